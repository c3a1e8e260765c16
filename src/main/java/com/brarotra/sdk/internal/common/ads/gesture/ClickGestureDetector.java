/*
 * Converts touch events on one view into a single click callback. Presses and moves that stay
 * inside the view go to the GestureDetector machinery through a TouchListener bound to the same
 * view. A move outside the bounds tells that listener to cancel. A lift calls the registered
 * ClickListener directly, without passing through onTouchEvent.
 */
package com.brarotra.sdk.internal.common.ads.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brarotra.sdk.internal.utils.Logger;

public class ClickGestureDetector extends GestureDetector {

  private ClickListener clickListener;
  private final TouchListener gestureListener;
  private final View view;

  public ClickGestureDetector( Context context, View view ) {
    this( context, view, new TouchListener(view) );
  }

  /**
   * Private so that one TouchListener instance is both passed to GestureDetector and kept in a
   * field, letting cancelClick reach the listener that receives the forwarded events.
   */
  private ClickGestureDetector( Context context, View view, TouchListener gestureListener ) {
    super( context, gestureListener );
    this.gestureListener = gestureListener;
    this.view = view;
    setIsLongpressEnabled( false );
  }

  public void handleTouch( MotionEvent motionEvent ) {
    switch ( motionEvent.getAction() ) {
      case MotionEvent.ACTION_DOWN:
        onTouchEvent( motionEvent );
        break;
      case MotionEvent.ACTION_UP:
        if ( clickListener != null ) {
          clickListener.onClick();
        } else {
          Logger.log( "View's onUserClick() is not registered." );
        }

        break;
      case MotionEvent.ACTION_MOVE:
        if ( isInsideView( motionEvent, view ) ) {
          onTouchEvent( motionEvent );
        } else {
          cancelClick();
        }

        break;
    }
  }

  public void setClickListener( ClickListener clickListener ) {
    this.clickListener = clickListener;
  }

  void cancelClick() {
    gestureListener.cancelClick();
  }

  private boolean isInsideView( MotionEvent event, View view ) {
    if ( event == null || view == null ) {
      return false;
    }

    float x = event.getX();
    float y = event.getY();

    return x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight();
  }

  public interface ClickListener {

    void onClick();
  }

}
