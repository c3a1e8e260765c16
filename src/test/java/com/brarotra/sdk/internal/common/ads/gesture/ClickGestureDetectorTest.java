/*
 * Checks under Robolectric that a tap which drags a short way but stays inside a laid-out view
 * still counts as exactly one click for the detector's listener.
 */
package com.brarotra.sdk.internal.common.ads.gesture;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickGestureDetectorTest {

  @Test
  public void downMoveInsideAndUpGiveOneClick() {
    Context context = RuntimeEnvironment.getApplication();
    View view = new View(context);
    // Gives the view a 100 by 100 box, so the points (10,10) and (20,20) both lie inside it.
    view.layout(0, 0, 100, 100);
    ClickGestureDetector detector = new ClickGestureDetector(context, view);
    final int[] clicks = {0};
    detector.setClickListener(() -> clicks[0]++);
    detector.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    detector.handleTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 20, 0));
    detector.handleTouch(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 20, 20, 0));
    assertEquals(1, clicks[0]);
  }
}
