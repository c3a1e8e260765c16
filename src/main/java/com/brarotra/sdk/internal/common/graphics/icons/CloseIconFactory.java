package com.brarotra.sdk.internal.common.graphics.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarotra.sdk.R;

/**
 * Icon that replaces the countdown's number once the ad can be closed.
 */
public class CloseIconFactory {

  public static Bitmap createCloseIcon(Context context) {
    return BitmapFactory.decodeResource(context.getResources(), R.drawable.brarotra_close);
  }
}
