package com.brarotra.sdk.internal.common.ads.progress;

import android.content.Context;
import android.widget.ImageView;

/**
 * The video's sound button; its icon tells whether the sound is on.
 */
public class MuteImageView extends ImageView {

  public MuteImageView(Context context) {
    super(context);
  }
}
