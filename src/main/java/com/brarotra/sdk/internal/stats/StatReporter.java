/*
 * Collects StatEvents in a static list and posts them as one JSON batch from a single background
 * thread. addEvent appends an event and starts a send once 50 are pending and no send is running;
 * a lifecycle stop forces a send regardless. pendingEvents and the sending flag are shared between
 * callers and the send thread under LOCK. A 2xx reply drops exactly the events sent. Any other
 * status waits 5 s and retries if the batch is still full, and a thrown error keeps the events for
 * a later send. init sets the context used for the app name and hooks the lifecycle.
 */
package com.brarotra.sdk.internal.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.brarotra.sdk.internal.utils.lifecycle.LifecycleListener;
import com.brarotra.sdk.internal.utils.lifecycle.LifecycleWatcher;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class responsible for statistics collecting and sending
 */
public class StatReporter {

  private static final int BATCH_MAX_SIZE = 50;
  /**
   * System property that points the reporter at another stat server.
   */
  public static final String STAT_URL_PROPERTY = "brarotra.stat.url";
  private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
  private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
  /**
   * One thread and an unbounded queue, so sends run one at a time in submission order.
   */
  private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, KEEP_ALIVE_UNIT, taskQueue);

  /**
   * True from queueing a send until its outcome is handled; it blocks further size-triggered
   * sends.
   */
  private static volatile boolean sending = false;

  private static List<StatEvent> pendingEvents = new ArrayList<StatEvent>();

  @SuppressLint("StaticFieldLeak")
  private static Context appContext;

  private static final Object LOCK = new Object();

  public static void addEvent(StatEvent event) {
    synchronized (LOCK) {
      pendingEvents.add(event);
    }
    flushIfNeeded(false);
  }

  private static boolean isBatchFull() {
    // Callers hold LOCK; true at 50 or more pending events.
    return pendingEvents.size() >= BATCH_MAX_SIZE;
  }

  private static void flushIfNeeded(boolean force) {
    synchronized (LOCK) {
      // A forced flush sends even with fewer than 50 events pending or with a send already
      // running.
      if ((isBatchFull() && !sending) || force) {
        sendEvents();
      }
    }
  }

  private static void removeSentEvents(int count) {
    synchronized (LOCK) {
      sending = false;
      // Only the events of the batch that was sent are dropped. Events added during the send are
      // kept.
      pendingEvents.subList(0, count).clear();
    }
  }

  private static void sendEvents() {
    // Set before the task is queued, while the caller holds LOCK.
    sending = true;
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
          System.setProperty("http.keepAlive", "false");
        }
        HttpURLConnection connection = null;
        try {
          // The system property, read at each send, overrides the default server address.
          connection = (HttpURLConnection) new URL(System.getProperty(STAT_URL_PROPERTY, "https://api.statcollector.example/stat")).openConnection();
          connection.setDoOutput(true);
          OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

          JSONArray jsonEvents = new JSONArray();

          synchronized (LOCK) {
            // Takes at most the first 50 events under the lock. For example, with 70 pending, 50
            // are sent and 20 wait for a later batch.
            for (int i = 0; i < pendingEvents.size() && i < BATCH_MAX_SIZE; i++) {
              jsonEvents.put(pendingEvents.get(i).toJson());
            }
          }

          JSONObject sendObject = new JSONObject();
          sendObject.put("os", "android");
          if (appContext != null) {
            sendObject.put("app_name", appContext.getPackageName());
          }
          sendObject.put("sdk_version", "2.1.2");
          sendObject.put("events", jsonEvents);

          wr.write(sendObject.toString());
          wr.close();

          int r = connection.getResponseCode();

          if (r >= 200 && r < 300) {
            // Removed here, before the single send thread takes the next batch, so that no batch
            // repeats events of another.
            removeSentEvents(jsonEvents.length());
          } else {
            synchronized (LOCK) {
              sending = false;
            }
            // Sleeps on the single send thread, delaying any queued send by 5 s, then retries only
            // if 50 or more events are still pending.
            Thread.sleep(5000);
            flushIfNeeded(false);
          }
        } catch (Throwable e) {
          e.printStackTrace();
          synchronized (LOCK) {
            // No retry is scheduled after a thrown error. The events stay until a full batch or a
            // forced flush triggers the next send.
            sending = false;
          }
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }

      }
    };
    executor.execute(runnable);
  }

  public static void init(final Context context) {
    if (context != null) {
      // Only the application context is kept in the static field.
      appContext = context.getApplicationContext();
    }
    // When the watcher reports stop, pending events are forced out and speed measuring ends; start
    // resumes measuring.
    LifecycleWatcher.register(context, new LifecycleListener() {
      @Override
      public void onStart() {
        NetworkSpeedMeter.start();
      }

      @Override
      public void onStop() {
        StatReporter.flushIfNeeded(true);
        NetworkSpeedMeter.stop();
      }
    });
  }
}
