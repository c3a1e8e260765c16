/*
 * Robolectric tests of the own-network rewarded video ad from load to close, served by a local
 * HttpServer. The server answers 64 KB for most paths, 512 KB in paced 8 KB pieces under /slow,
 * and 404 under /missing. adData builds the ad JSON, load runs it through RewardedAdFactory and
 * waits for a callback, and show starts the ad's activity. The listener appends each callback to
 * heard and the server appends each path to requests, and every test asserts on these two lists.
 */
package com.brarotra.sdk.common.ads.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarotra.sdk.internal.cache.video.VideoCache;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdFactory;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdListener;
import com.brarotra.sdk.internal.common.ads.rewarded.impl.BraroTraRewardedAd;
import com.brarotra.sdk.internal.core.cache.CacheStore;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.BraroTraRewardedVideoAdData;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BraroTraRewardedVideoTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Copy-on-write lists, because the server thread and download threads add while the test thread
   * reads.
   */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private final List<String> heard = new CopyOnWriteArrayList<>();
  private HttpServer server;

  private final RewardedAdListener listener = new RewardedAdListener() {
    @Override public void onLoaded(RewardedAd ad) { heard.add("loaded"); }
    @Override public void onFailed(RewardedAd ad, String message) { heard.add("failed " + message); }
    @Override public void onShown(RewardedAd ad) { heard.add("shown"); }
    @Override public void onClosed(RewardedAd ad) { heard.add("closed"); }
    @Override public void onClicked(RewardedAd ad) { heard.add("clicked"); }
    @Override public void onCompleted(RewardedAd ad) { heard.add("completed"); }
  };

  @Before
  public void startServer() throws Exception {
    // VideoCache is process-wide; each test gets one bound to its own app and looper.
    Field instance = VideoCache.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    // Port 0 asks the system for a free port; url() reads the chosen one back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requests.add(path);
      // Paths starting with /slow get 64 pieces with a 10 ms pause after each, about 0.64 s or
      // more, so a size-aware download can give up.
      boolean slow = path.startsWith("/slow");
      if (path.startsWith("/missing")) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        // The declared length equals the bytes written: 8 pieces of 8 KB is 64 KB, and 64 pieces
        // is 512 KB.
        exchange.sendResponseHeaders(200, slow ? 512 * 1024 : 64 * 1024);
        try (OutputStream out = exchange.getResponseBody()) {
          for (int i = 0; i < (slow ? 64 : 8); i++) {
            out.write(new byte[8 * 1024]);
            out.flush();
            if (slow) Thread.sleep(10);
          }
        } catch (Exception ignored) {
          // the client stops reading a slow download
        }
      }
      // Closing ends the exchange on every path, including the 404 and an aborted slow one.
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** Ad JSON whose video_list has the given [path, declared size] pairs, best quality first. */
  private BraroTraRewardedVideoAdData adData(Object... videos) throws Exception {
    JSONArray list = new JSONArray();
    // Each pair is a path then a size. quality counts down from the array length, so with two
    // pairs the first gets 4 and the second 2.
    for (int i = 0; i < videos.length; i += 2) {
      list.put(new JSONObject().put("url", url((String) videos[i])).put("duration", 30)
          .put("size", videos[i + 1]).put("quality", videos.length - i));
    }
    // Besides the video list, the ad carries an id, an html page and the token.
    JSONObject json = new JSONObject().put("id", "ad-1").put("html", "<html><body>end card</body></html>")
        .put("browser", false)
        .put("settings", new JSONObject().put("video_token", "tok").put("video_list", list));
    BraroTraRewardedVideoAdData data = new BraroTraRewardedVideoAdData();
    data.parseJson(json);
    return data;
  }

  /** Loads as an app does; the host finishes the preloaded page, as a browser engine would. */
  private RewardedAd load(BraroTraRewardedVideoAdData data) throws Exception {
    heard.clear();
    RewardedAd ad = RewardedAdFactory.create(data, listener);
    ad.load(app);
    // The preloaded WebView is private, so reflection reaches it to call onPageFinished, because
    // Robolectric's WebView loads no page itself.
    Field htmlView = BraroTraRewardedAd.class.getDeclaredField("htmlView");
    htmlView.setAccessible(true);
    WebView page = (WebView) htmlView.get(ad);
    shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
    // Waits up to 200 rounds of 50 ms, about 10 s, for the first callback, draining the main
    // looper each round so callbacks posted from download threads arrive.
    for (int i = 0; i < 200 && heard.isEmpty(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return ad;
  }

  @Test
  public void loadsCachesAndReusesTheVideo() throws Exception {
    // /best declares 64 KB, what the server sends; only that first video is fetched, as the
    // requests list shows.
    BraroTraRewardedVideoAdData data = adData("/best", 64 * 1024, "/backup", 1000);
    RewardedAd ad = load(data);
    assertEquals(Arrays.asList("loaded"), heard);
    assertTrue(ad.isReady());
    assertTrue(CacheStore.isCached(url("/best"), app));
    assertEquals(Arrays.asList("/best"), requests);

    // A Parcel round trip keeps the videos, and a new ad from it needs no request.
    RewardedAd again = load(BraroTraRewardedVideoAdData.CREATOR.createFromParcel(parcel(data)));
    assertEquals(Arrays.asList("loaded"), heard);
    assertTrue(again.isReady());
    // Still one request: the rebuilt ad found /best already in CacheStore.
    assertEquals(1, requests.size());
  }

  private static android.os.Parcel parcel(BraroTraRewardedVideoAdData data) {
    android.os.Parcel parcel = android.os.Parcel.obtain();
    data.writeToParcel(parcel, 0);
    // Rewinds so createFromParcel reads from the start of what writeToParcel wrote.
    parcel.setDataPosition(0);
    return parcel;
  }

  @Test
  public void loadFailures() throws Exception {
    // A 404 on the only video fails the load with exactly one callback.
    RewardedAd ad = load(adData("/missing", 1000));
    assertEquals(1, heard.size());
    assertTrue(heard.get(0).startsWith("failed"));
    assertFalse(ad.isReady());

    // An empty video list fails with this exact message.
    load(adData());
    assertEquals(Arrays.asList("failed Video url not found"), heard);
  }

  @Test
  public void slowDownloadSwitchesToTheSmallerVideo() throws Exception {
    // The first video declares 100,000,000 bytes and arrives slowly, so the test expects it to be
    // dropped and left uncached, and the small one loaded in its place.
    RewardedAd ad = load(adData("/slow", 100_000_000, "/small", 1000));
    assertEquals(Arrays.asList("loaded"), heard);
    assertTrue(ad.isReady());
    assertFalse(CacheStore.isCached(url("/slow"), app));
    assertTrue(CacheStore.isCached(url("/small"), app));
  }

  private ActivityController<BraroTraRewardedVideoActivity> show(RewardedAd ad) {
    heard.clear();
    // loadAd starts the activity through the app; the shadow returns that Intent, so Robolectric
    // builds the activity with its extras.
    ad.loadAd(app);
    return Robolectric.buildActivity(BraroTraRewardedVideoActivity.class,
        shadowOf(app).getNextStartedActivity()).setup();
  }

  private static Bitmap icon(View button) {
    // Takes the Bitmap from the button's BitmapDrawable so it can be compared by identity with the
    // activity's icons.
    return ((BitmapDrawable) ((android.widget.ImageView) button).getDrawable()).getBitmap();
  }

  @Test
  public void playsTheVideoThenTheEndCardAndCloses() throws Exception {
    ActivityController<BraroTraRewardedVideoActivity> controller = show(load(adData("/video", 1000)));
    BraroTraRewardedVideoActivity activity = controller.get();
    String path = CacheStore.getCachedFile(url("/video"), app).getAbsolutePath();
    // The activity plays the cached file's path, not the URL.
    assertEquals(path, shadowOf(activity.videoView).getVideoPath());

    // The host's player: prepared, then played to the end.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    MediaPlayer player = new MediaPlayer();
    player.setDataSource(path);
    player.prepare();
    // Calls the view's prepared listener with the test's player, as the start of playback would.
    shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
    // The countdown is the second child of the root layout's parent and becomes visible once the
    // video is prepared.
    View countdown = ((ViewGroup) activity.rootLayout.getParent()).getChildAt(1);
    assertEquals(View.VISIBLE, countdown.getVisibility());

    // Each tap toggles between volume 0 with the off icon and volume 1 with the on icon.
    activity.muteButton.performClick();
    assertEquals(0F, shadowOf(player).getLeftVolume(), 0F);
    assertSame(activity.volumeOffIcon, icon(activity.muteButton));
    activity.muteButton.performClick();
    assertEquals(1F, shadowOf(player).getLeftVolume(), 0F);
    assertSame(activity.volumeOnIcon, icon(activity.muteButton));

    // Back from the background: the view released its player, a tap before the next one is
    // prepared is ignored, and the seek back restarts the countdown.
    controller.pause().stop();
    // EMULATE makes calls on the released player act as on a device instead of silently
    // succeeding.
    shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    player.release();
    controller.restart().resume();
    // This tap comes before a new player is prepared. The later tap must mute, which shows this
    // one changed nothing.
    activity.muteButton.performClick();
    MediaPlayer next = new MediaPlayer();
    next.setDataSource(path);
    next.prepare();
    shadowOf(activity.videoView).getOnPreparedListener().onPrepared(next);
    // Completes the seek back to the saved position, which is when the countdown restarts.
    shadowOf(next).invokeSeekCompleteListener();
    activity.muteButton.performClick();
    assertEquals(0F, shadowOf(next).getLeftVolume(), 0F);

    // The end of the video shows the end card container.
    shadowOf(activity.videoView).getOnCompletionListener().onCompletion(player);
    assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
    // Not closable before the countdown ends.
    countdown.performClick();
    assertFalse(activity.isFinishing());
    // Taps every 100 ms for up to 50 rounds, about 5 s, until the countdown ends and a tap
    // finishes the activity.
    for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
      countdown.performClick();
    }
    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
    // Each callback is heard once, in this order: shown at start, completed at the end of the
    // video, closed at destroy.
    assertEquals(Arrays.asList("shown", "completed", "closed"), heard);
  }

  @Test
  public void failsWithoutTheCachedVideo() throws Exception {
    RewardedAd ad = load(adData("/gone", 1000));
    // Deletes the cached file after a successful load, so showing the ad has nothing to play.
    assertTrue(CacheStore.getCachedFile(url("/gone"), app).delete());
    BraroTraRewardedVideoActivity activity = show(ad).get();
    // A failed open gives one failure callback with this message and finishes the activity.
    assertEquals(Arrays.asList("failed Failed to open"), heard);
    assertTrue(activity.isFinishing());
  }
}
