package com.brarotra.sdk.internal.common.graphics.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarotra.sdk.R;

/**
 * Icon of the video's sound button when the sound is on.
 */
public class SoundIconProvider {

  public static Bitmap getBitmap(Context context) {
    return BitmapFactory.decodeResource(context.getResources(), R.drawable.brarotra_sound_on);
  }
}
