package com.brarotra.sdk.internal.stats;

import android.net.TrafficStats;
import android.os.SystemClock;

/**
 * The device's average download speed, in KB/s, over the time the app is in the foreground: the
 * bytes received since {@link #start()}, up to {@link #stop()}, over the time between.
 */
public class NetworkSpeedMeter {
  private static long startBytes;
  private static long startTime;
  private static boolean running;
  private static float lastSpeed;

  public static synchronized void start() {
    startBytes = TrafficStats.getTotalRxBytes();
    startTime = SystemClock.elapsedRealtime();
    running = true;
  }

  public static synchronized void stop() {
    lastSpeed = getSpeed();
    running = false;
  }

  public static synchronized float getSpeed() {
    if (!running) {
      return lastSpeed;
    }
    long bytes = TrafficStats.getTotalRxBytes() - startBytes;
    long millis = SystemClock.elapsedRealtime() - startTime;
    // TrafficStats answers UNSUPPORTED (-1) on devices that don't count.
    if (millis <= 0 || startBytes == TrafficStats.UNSUPPORTED || bytes < 0) {
      return 0;
    }
    return bytes / 1024F * 1000F / millis;
  }
}
