package com.brarotra.sdk.internal.common.ads.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the touched view as pressed from DOWN until the finger leaves it.
 */
public class TouchListener extends GestureDetector.SimpleOnGestureListener {
  private final View view;

  public TouchListener( View view ) {
    this.view = view;
  }

  @Override public boolean onDown( MotionEvent e ) {
    view.setPressed( true );
    return true;
  }

  public void cancelClick() {
    view.setPressed( false );
  }
}
