/*
 * Runs the SDK's rewarded video flow end to end as a Robolectric JUnit test, which main can also
 * launch. It writes a blank video file, serves it with StatServer, and points StatReporter at that
 * server's /stat address. It then builds ad data whose only video is that file, loads the ad, and
 * shows it. Where Android itself would act, the test acts instead: it finishes the page, drives
 * the player, and clicks the countdown. The listener and the polling loops share the loaded flag.
 * At the end the test prints how many stat batches the server received.
 */
package com.brarotra.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.brarotra.sdk.common.ads.video.activity.BraroTraRewardedVideoActivity;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdFactory;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdListener;
import com.brarotra.sdk.internal.common.ads.rewarded.impl.BraroTraRewardedAd;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.BraroTraRewardedVideoAdData;
import com.brarotra.sdk.internal.stats.StatReporter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import statserver.StatServer;

/**
 * An app's use of the SDK: load a BraroTra rewarded video served by the stubs/ server on
 * 127.0.0.1, then show it. Robolectric is the Android host; the host's parts (the browser engine
 * finishing the page, the player, the user's taps) are marked as such.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoExample {
  /**
   * Written by the listener's onLoaded and read by the wait loop; volatile so that a write made on
   * another thread is seen by the test thread.
   */
  private volatile boolean loaded;

  public static void main(String[] args) {
    // The exit code is 0 only when the test passes, so a script can check the result.
    System.exit(new JUnitCore().run(RewardedVideoExample.class).wasSuccessful() ? 0 : 1);
  }

  /**
   * Sleeps in 50 ms steps and runs the main looper's queued tasks after each step, so posted
   * callbacks get their turn while real time passes; idleFor(100) makes about two rounds.
   */
  private static void idleFor(long millis) throws InterruptedException {
    for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File folder = Files.createTempDirectory("ad-files").toFile();
    // 256 KiB of zero bytes, the same size the video entry below declares.
    Files.write(new File(folder, "ad.mp4").toPath(), new byte[256 * 1024]);
    StatServer server = new StatServer(0, folder);
    // The stat address is set as a system property before StatReporter.init runs on the next line.
    System.setProperty(StatReporter.STAT_URL_PROPERTY, server.url("/stat"));
    StatReporter.init(app);

    BraroTraRewardedVideoAdData data = new BraroTraRewardedVideoAdData();
    // The ad has one video, the served file, and an end card with one link.
    data.parseJson(new JSONObject()
        .put("id", "example-ad")
        .put("html", "<html><body><a href='https://example.com'>Install</a></body></html>")
        .put("settings", new JSONObject().put("video_token", "example").put("video_list",
            new org.json.JSONArray().put(new JSONObject().put("url", server.url("/ad.mp4"))
                .put("duration", 1).put("size", 256 * 1024).put("quality", 1)))));
    // Each callback prints its event, and onLoaded also sets the flag that ends the wait below.
    RewardedAd ad = RewardedAdFactory.create(data, new RewardedAdListener() {
      @Override public void onLoaded(RewardedAd ad) { loaded = true; System.out.println("loaded, ready: " + ad.isReady()); }
      @Override public void onFailed(RewardedAd ad, String message) { System.out.println("failed: " + message); }
      @Override public void onShown(RewardedAd ad) { System.out.println("shown"); }
      @Override public void onClosed(RewardedAd ad) { System.out.println("closed"); }
      @Override public void onClicked(RewardedAd ad) { System.out.println("clicked"); }
      @Override public void onCompleted(RewardedAd ad) { System.out.println("completed"); }
    });
    ad.load(app);
    // Host: the browser engine finishes the preloaded end card.
    Field htmlView = BraroTraRewardedAd.class.getDeclaredField("htmlView");
    htmlView.setAccessible(true);
    WebView page = (WebView) htmlView.get(ad);
    // Robolectric's WebView renders nothing, so the page's finish is reported by hand through the
    // client that HtmlAdView installed.
    shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
    // Waits at most 100 rounds of about 100 ms, about 10 s in all, and stops early once onLoaded
    // has fired.
    for (int i = 0; i < 100 && !loaded; i++) {
      idleFor(100);
    }

    // Showing starts an activity; Robolectric records the intent, and the test builds the activity
    // from it and takes it through create and resume.
    ad.loadAd(app);
    ActivityController<BraroTraRewardedVideoActivity> controller = Robolectric.buildActivity(
        BraroTraRewardedVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    BraroTraRewardedVideoActivity activity = controller.get();

    // Host: the player prepares the cached video and plays it to the end.
    VideoView video = findVideoView((ViewGroup) activity.findViewById(android.R.id.content));
    // This is the path of the video file the activity handed to its VideoView.
    String path = shadowOf(video).getVideoPath();
    // Registers a 1000 ms duration with no preparation delay for that path, so the shadow player
    // can prepare it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    MediaPlayer player = new MediaPlayer();
    player.setDataSource(path);
    player.prepare();
    // Fires the VideoView's own listeners in the order a real player would: prepared first, then
    // completion.
    shadowOf(video).getOnPreparedListener().onPrepared(player);
    shadowOf(video).getOnCompletionListener().onCompletion(player);

    // Host: the user taps the countdown until it has finished and closes, and the activity goes away.
    ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    // Each round idles about 100 ms and then clicks child 1. The countdown acts only on a click
    // after it has ended, so the test keeps clicking, up to 50 times, until finish() has run.
    for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
      idleFor(100);
      container.getChildAt(1).performClick();
    }
    // The activity is finishing, so onDestroy in InternalBaseActivity reports closed.
    controller.pause().stop().destroy();
    // Gives queued main-thread work half a second before the received batches are counted.
    idleFor(500);
    System.out.println("stat batches received: " + server.batches().size());
    server.stop();
  }

  /**
   * Searches the tree depth first and returns the first VideoView in child order, or null if none
   * is found.
   */
  private static VideoView findVideoView(ViewGroup group) {
    for (int i = 0; i < group.getChildCount(); i++) {
      if (group.getChildAt(i) instanceof VideoView) {
        return (VideoView) group.getChildAt(i);
      }
      if (group.getChildAt(i) instanceof ViewGroup) {
        VideoView found = findVideoView((ViewGroup) group.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
