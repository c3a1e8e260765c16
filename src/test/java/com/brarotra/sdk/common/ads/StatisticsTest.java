/*
 * Robolectric tests of statistics reporting, in which events added to StatReporter are posted as
 * JSON batches to a local HTTP server. The first test checks that 50 events go out at once and the
 * rest when the app stops, and it checks the batch and event fields, including those an ad adds.
 * The second uses a raw HttpServer to check that failed, retried and overlapping sends lose no
 * events. The third checks ZoneAd's expiry messages, where ZoneAd is a minimal expirable ad that
 * counts its expired() calls.
 */
package com.brarotra.sdk.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.brarotra.sdk.internal.common.ads.rewarded.impl.BraroTraRewardedAd;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.BraroTraRewardedVideoAdData;
import com.brarotra.sdk.internal.server.response.impl.BaseLoadAdSuccessResponse;
import com.brarotra.sdk.internal.stats.StatEvent;
import com.brarotra.sdk.internal.stats.StatReporter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import statserver.StatServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private StatServer server;

  /** A caller's expirable ad. */
  static class ZoneAd extends BraroTraExpireBaseAd<BraroTraRewardedAd, BaseLoadAdSuccessResponse> {
    /**
     * Counts expired() calls, so the expiry test can tell whether a handler message was acted on.
     */
    int expiries;

    ZoneAd(Application app, BaseLoadAdSuccessResponse response, BraroTraRewardedVideoAdData data) {
      // Zone 7 is the number the first test later finds as "zone" in the reported event.
      super(app, 7);
      // The response supplies the reported "rid" and the ad data supplies the "data" object, both
      // asserted in the first test.
      this.response = response;
      this.adInfo = new BraroTraRewardedAd(data, null);
    }

    @Override public void expired() { expiries++; }

    @Override protected String getAdType() { return "rewarded"; }
  }

  @Before
  public void startServer() throws Exception {
    server = new StatServer(0, new File("."));
    // The endpoint is taken from this property, so every send in the test reaches this server.
    System.setProperty(StatReporter.STAT_URL_PROPERTY, server.url("/stat"));
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * Waits for count batches, then pauses and drains the main looper so the reporter's handling of
   * the answer finishes. It asserts that no extra batch came and returns the events of the last
   * one; with count 2 that is the second batch.
   */
  private JSONArray awaitBatch(int count) throws Exception {
    await(server.batches(), count);
    // The reporter drops the sent events once it has the server's answer.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(count, server.batches().size());
    return new JSONObject(server.batches().get(count - 1)).getJSONArray("events");
  }

  @Test
  public void sendsFullBatchesAndTheRestWhenTheAppStops() throws Exception {
    StatReporter.init(app);
    // The started activity lets a later stop put the app in the background, which is when the
    // leftover events are expected to be sent.
    ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    // Exactly 50 events fill one batch, which the test expects to be sent without waiting for the
    // app to stop.
    for (int i = 0; i < 50; i++) {
      StatReporter.addEvent(new StatEvent("session", "request", 3, "rewarded", "event" + i, null, app));
    }
    JSONArray events = awaitBatch(1);
    assertEquals(50, events.length());
    JSONObject batch = new JSONObject(server.batches().get(0));
    assertEquals("android", batch.getString("os"));
    assertEquals(app.getPackageName(), batch.getString("app_name"));
    assertEquals("2.1.2", batch.getString("sdk_version"));
    // Index 49 is the last of the 50, checked for every field a reported event carries.
    JSONObject event = events.getJSONObject(49);
    for (String key : new String[] {"sid", "rid", "zone", "time", "type", "speed", "network_type", "event"}) {
      assertTrue(key, event.has(key));
    }
    assertEquals("event49", event.getString("event"));

    BraroTraRewardedVideoAdData data = new BraroTraRewardedVideoAdData();
    // Gives an id and a token with an empty video list; both id and token are expected later in
    // the event's "data" object.
    data.parseJson(new JSONObject("{\"id\":\"ad-9\",\"settings\":{\"video_token\":\"tok\",\"video_list\":[]}}"));
    BaseLoadAdSuccessResponse response = new BaseLoadAdSuccessResponse("request-9");
    response.ads.add(data);
    ZoneAd ad = new ZoneAd(app, response, data);
    // The response holds only this ad, so there is no next ad to try.
    assertFalse(ad.hasNextAd());
    ad.reportEvent("shown");
    StatReporter.addEvent(new StatEvent("session", null, 3, "rewarded", "second", null, app));
    // Two events are below a full batch, so after the wait the server must still have seen only
    // the first batch.
    Thread.sleep(200);
    assertEquals(1, server.batches().size());

    // Stopping the only activity sends the two remaining events as the second batch, the ad's
    // event first.
    activity.pause().stop();
    events = awaitBatch(2);
    assertEquals(2, events.length());
    JSONObject reported = events.getJSONObject(0);
    // The session id comes from the ad, the request id from the response and the zone from
    // ZoneAd's constructor.
    assertEquals(ad.sessionId, reported.getString("sid"));
    assertEquals("request-9", reported.getString("rid"));
    assertEquals(7, reported.getInt("zone"));
    assertEquals("ad-9", reported.getJSONObject("data").getString("id"));
    assertEquals("tok", reported.getJSONObject("data").getString("token"));
  }

  /**
   * Builds events that differ only by name, so the test can tell which events landed in which
   * body.
   */
  private StatEvent event(String name) {
    return new StatEvent("session", "request", 3, "rewarded", name, null, app);
  }

  private static void await(List<String> bodies, int count) throws Exception {
    // Polls every 25 ms for at most 400 rounds, about 10 s, then fails with the count actually
    // seen.
    for (int i = 0; i < 400 && bodies.size() < count; i++) {
      Thread.sleep(25);
    }
    assertEquals(count, bodies.size());
  }

  @Test
  public void failedAndOverlappingSendsLoseNoEvents() throws Exception {
    // Copy-on-write, so the server thread can add bodies while the test thread reads them, in
    // arrival order.
    final List<String> bodies = new CopyOnWriteArrayList<>();
    // One status code per request, taken in order; an empty queue answers 200.
    final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
    // A one-slot array so the handler always reads the current latch; a zero count answers at
    // once, and a count of one holds the answer open.
    final CountDownLatch[] answer = {new CountDownLatch(0)};
    HttpServer stat = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    stat.createContext("/stat", exchange -> {
      bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      try {
        answer[0].await();
      } catch (InterruptedException ignored) {
      }
      Integer code = codes.poll();
      exchange.sendResponseHeaders(code == null ? 200 : code, -1);
      exchange.close();
    });
    stat.start();
    StatReporter.init(app);

    // Nothing listens: the send fails, and the next full batch still goes out.
    ServerSocket closed = new ServerSocket(0, 1, stat.getAddress().getAddress());
    closed.close();
    System.setProperty(StatReporter.STAT_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/stat");
    for (int i = 0; i < 50; i++) {
      StatReporter.addEvent(event("e" + i));
    }
    Thread.sleep(500);
    // From here sends reach the live server; the failed 50 are expected to arrive there later,
    // unchanged.
    System.setProperty(StatReporter.STAT_URL_PROPERTY, "http://127.0.0.1:" + stat.getAddress().getPort() + "/stat");
    // A 500 is sent again from the send thread 5 s later.
    codes.add(500);
    // The 51st event triggers a send. The two identical 50-event bodies expected next show that
    // the failed batch went first, got the 500, and went again, while e50 stayed behind.
    StatReporter.addEvent(event("e50"));
    await(bodies, 2);
    assertEquals(bodies.get(0), bodies.get(1));
    assertEquals(50, new JSONObject(bodies.get(1)).getJSONArray("events").length());

    // An event added while the app's stop sends the rest waits for the next stop.
    answer[0] = new CountDownLatch(1);
    // The stop sends the rest, e50, and the server keeps that request open.
    Robolectric.buildActivity(Activity.class).setup().pause().stop();
    await(bodies, 3);
    // Added while that send is unanswered, it is expected in neither earlier body, only alone in
    // the next stop's body.
    StatReporter.addEvent(event("late"));
    answer[0].countDown();
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    // A second stop sends what arrived during the held send.
    Robolectric.buildActivity(Activity.class).setup().pause().stop();
    await(bodies, 4);
    JSONArray events = new JSONObject(bodies.get(2)).getJSONArray("events");
    assertEquals("e50", events.getJSONObject(0).getString("event"));
    events = new JSONObject(bodies.get(3)).getJSONArray("events");
    assertEquals(1, events.length());
    assertEquals("late", events.getJSONObject(0).getString("event"));
    stat.stop(0);
  }

  @Test
  public void expiresOnItsThreadUnlessCancelled() throws Exception {
    // Uses an empty response and default ad data, only to drive the ad's handler.
    ZoneAd ad = new ZoneAd(app, new BaseLoadAdSuccessResponse("r"), new BraroTraRewardedVideoAdData());
    // The 15-minute timer's message, as it arrives when the timer fires.
    ((Handler) ad.handler).sendEmptyMessage(BraroTraExpireBaseAd.EXPIRED);
    // Draining the main looper delivers the message, so expired() runs once, on the main thread.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ad.expiries);

    ad.startExpireTimer();
    ((Handler) ad.handler).sendEmptyMessage(BraroTraExpireBaseAd.EXPIRED);
    // Cancelling after a restart must also drop the EXPIRED message already queued, so the count
    // stays at 1.
    ad.cancelExpireTimer();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ad.expiries);
  }
}
