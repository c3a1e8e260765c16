/*
 * Drives CountdownView under Robolectric, idling the main looper by hand so its timers can run,
 * and reads its state through child indices: the tests treat child 1 as the number text, 2 as the
 * close icon and 3 as the progress ring. They check how a countdown ends, how a resumed countdown
 * sets the ring, and that a countdown resumed at or past its end drops its timer.
 */
package com.brarotra.sdk.internal.common.ads.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountdownViewTest {
  private final CountdownView view = new CountdownView(RuntimeEnvironment.getApplication());

  @Test
  public void endsWithTheCloseIconAndTakesOneClick() throws Exception {
    final List<String> heard = new ArrayList<>();
    view.addListener(new CountdownListener() {
      @Override public void onClick() { heard.add("click"); }
      @Override public void onFinished() { heard.add("finished"); }
    });
    view.setCountdown(1, 0, -1);
    assertEquals("1", ((TextView) view.getChildAt(1)).getText().toString());
    // A click before the end must neither reach the listener nor show the close icon; the final
    // list below confirms that this click was not counted.
    view.performClick();
    assertEquals(View.INVISIBLE, view.getChildAt(2).getVisibility());

    // Sleeps in real time and idles the looper up to 50 times, about 5 seconds, until onFinished
    // arrives.
    for (int i = 0; i < 50 && heard.isEmpty(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());
    assertEquals(View.INVISIBLE, view.getChildAt(1).getVisibility());
    // Two clicks after the end should add only one "click", as the expected list shows.
    view.performClick();
    view.performClick();
    assertEquals(Arrays.asList("finished", "click"), heard);
  }

  @Test
  public void aResumedCountdownCountsTheDelayStep() {
    CircleProgressView ring = (CircleProgressView) view.getChildAt(3);
    // With a delay of 1000 the ring gets one extra step, so max is 5 + 1 = 6 and progress is 2 + 1
    // = 3; with -1 below, they stay at 5 and 2.
    view.setCountdown(5, 2, 1000);
    assertEquals(6, ring.getMax());
    assertEquals(3F, ring.getProgress(), 0F);
    view.setCountdown(5, 2, -1);
    assertEquals(5, ring.getMax());
    assertEquals(2F, ring.getProgress(), 0F);
    view.cancelTicking();
  }

  @Test
  public void aCountdownResumedAtOrPastItsEndStopsItsTimer() throws Exception {
    // Reads the private secondTimer field by reflection; the test expects it to become null once
    // the timer stops.
    Field timer = CountdownView.class.getDeclaredField("secondTimer");
    timer.setAccessible(true);
    for (int finished : new int[] {5, 6}) {
      view.setCountdown(5, finished, -1);
      for (int i = 0; i < 30 && timer.get(view) != null; i++) {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
      }
      assertNull(timer.get(view));
    }
  }
}
