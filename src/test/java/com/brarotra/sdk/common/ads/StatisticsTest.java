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

import java.io.File;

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
    int expiries;

    ZoneAd(Application app, BaseLoadAdSuccessResponse response, BraroTraRewardedVideoAdData data) {
      super(app, 7);
      this.response = response;
      this.adInfo = new BraroTraRewardedAd(data, null);
    }

    @Override public void expired() { expiries++; }

    @Override protected String getAdType() { return "rewarded"; }
  }

  @Before
  public void startServer() throws Exception {
    server = new StatServer(0, new File("."));
    System.setProperty(StatReporter.STAT_URL_PROPERTY, server.url("/stat"));
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private JSONArray awaitBatch(int count) throws Exception {
    for (int i = 0; i < 200 && server.batches().size() < count; i++) {
      Thread.sleep(25);
    }
    // The reporter posts the removal of the sent events once it has the server's answer.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(count, server.batches().size());
    return new JSONObject(server.batches().get(count - 1)).getJSONArray("events");
  }

  @Test
  public void sendsFullBatchesAndTheRestWhenTheAppStops() throws Exception {
    StatReporter.init(app);
    ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    for (int i = 0; i < 50; i++) {
      StatReporter.addEvent(new StatEvent("session", "request", 3, "rewarded", "event" + i, null, app));
    }
    JSONArray events = awaitBatch(1);
    assertEquals(50, events.length());
    JSONObject batch = new JSONObject(server.batches().get(0));
    assertEquals("android", batch.getString("os"));
    assertEquals(app.getPackageName(), batch.getString("app_name"));
    assertEquals("2.1.2", batch.getString("sdk_version"));
    JSONObject event = events.getJSONObject(49);
    for (String key : new String[] {"sid", "rid", "zone", "time", "type", "speed", "network_type", "event"}) {
      assertTrue(key, event.has(key));
    }
    assertEquals("event49", event.getString("event"));

    BraroTraRewardedVideoAdData data = new BraroTraRewardedVideoAdData();
    data.parseJson(new JSONObject("{\"id\":\"ad-9\",\"settings\":{\"video_token\":\"tok\",\"video_list\":[]}}"));
    BaseLoadAdSuccessResponse response = new BaseLoadAdSuccessResponse("request-9");
    response.ads.add(data);
    ZoneAd ad = new ZoneAd(app, response, data);
    assertFalse(ad.hasNextAd());
    ad.reportEvent("shown");
    StatReporter.addEvent(new StatEvent("session", null, 3, "rewarded", "second", null, app));
    Thread.sleep(200);
    assertEquals(1, server.batches().size());

    activity.pause().stop();
    events = awaitBatch(2);
    assertEquals(2, events.length());
    JSONObject reported = events.getJSONObject(0);
    assertEquals(ad.sessionId, reported.getString("sid"));
    assertEquals("request-9", reported.getString("rid"));
    assertEquals(7, reported.getInt("zone"));
    assertEquals("ad-9", reported.getJSONObject("data").getString("id"));
    assertEquals("tok", reported.getJSONObject("data").getString("token"));
  }

  @Test
  public void expiresOnItsThreadUnlessCancelled() throws Exception {
    ZoneAd ad = new ZoneAd(app, new BaseLoadAdSuccessResponse("r"), new BraroTraRewardedVideoAdData());
    // The 15-minute timer's message, as it arrives when the timer fires.
    ((Handler) ad.handler).sendEmptyMessage(BraroTraExpireBaseAd.EXPIRED);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ad.expiries);

    ad.startExpireTimer();
    ((Handler) ad.handler).sendEmptyMessage(BraroTraExpireBaseAd.EXPIRED);
    ad.cancelExpireTimer();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ad.expiries);
  }
}
