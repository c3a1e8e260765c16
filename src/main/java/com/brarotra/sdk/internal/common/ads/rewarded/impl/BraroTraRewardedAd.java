/*
 * Loads and shows this SDK's own rewarded video ad. load runs two independent steps: caching a
 * video and pre-loading the ad's HTML page. Each step sets its flag and calls tryFinishLoad, which
 * reports loaded once both flags are set, while any failure goes through failLoad. The finished
 * flag lets only the first outcome of a load reach the listener. loadAd opens the rewarded video
 * activity and maps its callbacks to shown, closed, completed and failed events.
 */
package com.brarotra.sdk.internal.common.ads.rewarded.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;

import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivity;
import com.brarotra.sdk.common.ads.interstitial.activity.IBraroTraActivityListener;
import com.brarotra.sdk.common.ads.video.activity.BraroTraRewardedVideoActivity;
import com.brarotra.sdk.internal.utils.Logger;
import com.brarotra.sdk.internal.core.cache.CacheStore;
import com.brarotra.sdk.internal.cache.video.CacheListener;
import com.brarotra.sdk.internal.cache.video.VideoCache;
import com.brarotra.sdk.internal.common.ads.interstitial.events.AdEvent;
import com.brarotra.sdk.internal.common.ads.interstitial.html.HtmlAdListener;
import com.brarotra.sdk.internal.common.ads.interstitial.html.HtmlAdView;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.BraroTraRewardedVideoAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.VideoData;

import java.net.URI;
import java.util.List;
import java.util.Locale;

public class BraroTraRewardedAd extends RewardedAd<BraroTraRewardedVideoAdData> {
  /**
   * Application context saved by load; until then it is null, so the cache checks, and with them
   * isReady, report false.
   */
  Context appContext;

  private HtmlAdView htmlView;
  private boolean pageLoaded = false;
  private boolean videoLoaded = false;

  /**
   * Once set, no further loaded or failed callback is sent until the next load.
   */
  private boolean finished = false;

  public BraroTraRewardedAd( BraroTraRewardedVideoAdData data, RewardedAdListener listener ) {
    super( data, listener );
  }

  @Override public boolean isReady() {
    return hasPlayableVideo() && isPageLoaded();
  }

  /**
   * True if any listed video, not only the first, is already cached, so a video cached after a
   * size switch still counts toward isReady.
   */
  private boolean hasPlayableVideo() {
    List<VideoData> videos = data.videos;
    if (videos != null) {
      for (VideoData videoData : videos) {
        String videoUrl = videoData.url;
        if (videoUrl != null && appContext != null && CacheStore.isCached(videoUrl, appContext)) {
          return true;
        }
      }
    }

    return false;
  }

  private boolean isFirstVideoCached() {
    String url = getFirstVideoUrl();
    return url != null && appContext != null && CacheStore.isCached( url, appContext );
  }

  private boolean isPageLoaded() {
    return pageLoaded;
  }

  @Override public void load( final Context context ) {
    // When this check fails, load returns without sending any callback to the listener.
    if ( isActivityDeclared( context, "com.brarotra.sdk.common.ads.video.activity.BraroTraRewardedVideoActivity" ) ) {
      appContext = context.getApplicationContext();
      // The flags are cleared so that this load waits for fresh video and page results and
      // reports its own outcome.
      videoLoaded = false;
      pageLoaded = false;
      finished = false;

      // The video step may report at once if the first video is already cached; finished keeps a
      // later page failure from sending a second outcome.
      loadVideo(context);

      loadHtml( context );
    }
  }

  private void loadVideo( final Context context ) {
    if ( isFirstVideoCached() ) {
      onVideoReady();
    } else {
      List<VideoData> videos = data.videos;

      if (videos != null && videos.size() > 0) {
        // With three videos and none cached, the request is flagged as backup; with a single
        // video, or with any video already cached, it is not.
        boolean isBackup = videos.size() > 1 && !hasPlayableVideo();
        cacheVideo(videos.get(0), isBackup, context);
      } else {
        failLoad( "Video url not found" );
      }
    }
  }

  private void cacheVideo(final VideoData video, final boolean isBackup, final Context context) {
    VideoCache.getInstance( context ).cache( video, isBackup, new CacheListener() {
      @Override public void onCached() {
        Logger.log( String.format( Locale.US, "BraroTraRewardedVideo: loaded video %s:%d", data.token, video.quality ) );
        BraroTraRewardedAd.this.onVideoReady();
      }

      @Override public void onFailed( String error ) {
        failLoad( error );
      }

      @Override public void onSlowDownload(float minSpeed) {
        // switch to the first video small enough for the measured speed, else to the last one
        List<VideoData> videos = BraroTraRewardedAd.this.data.videos;
        boolean cachedOne = false;
        for (VideoData videoData : videos) {
          // With minSpeed 2 the limit is 30000, so the first video smaller than that is cached
          // instead; if there is none, the last video is used. Both retries pass isBackup false
          // and report through the same listener logic.
          if(videoData.size < 15000 * minSpeed) {
            cacheVideo(videoData, false, context);
            cachedOne = true;
            break;
          }
        }

        if(!cachedOne)
          cacheVideo(videos.get(videos.size() - 1), false, context);
      }
    } );
  }

  private void onVideoReady() {
    videoLoaded = true;
    tryFinishLoad();
  }

  private String getFirstVideoUrl() {
    List<VideoData> videos = data.videos;
    if ( videos != null && videos.size() > 0 ) {
      return videos.get(0).url;
    } else {
      return null;
    }
  }

  private void loadHtml( final Context context ) {
    if ( isPageLoaded() ) {
      tryFinishLoad();
    } else {
      htmlView = BraroTraActivity.preLoadHtml(context, data.html, data.openInBrowser, new HtmlAdListener() {
        @Override public void onClose() {}

        @Override public void onLoaded( View v ) {
          pageLoaded = true;
          // The view reference is held only while the page loads and is dropped on either outcome.
          htmlView = null;

          tryFinishLoad();
        }

        @Override public void onFailed( String mes ) {
          failLoad( mes );
          htmlView = null;
        }

        @Override public void onSkipAvailable( boolean skipAvailable ) {}

        @Override public void onUseCustomClose( boolean u ) {}

        @Override public void onOpenUrl( URI url, boolean inside ) {}

        @Override public void onUserInteraction( int x, int y, int scrollX, int scrollY, int duration, boolean isClick ) {}

        @Override public void onVideoEvent( boolean isVideoCompleted, AdEvent adEvent ) {}

        @Override public boolean onJsAlert( String message, JsResult jr ) {
          return false;
        }

        @Override public boolean onConsoleMessage( ConsoleMessage cm ) {
          return false;
        }

        @Override public void onPlayVideo( String url ) {}

        @Override public void onStorePicture( String url ) {}

        @Override public void onCreateCalendarEvent( String url ) {}

      } );
    }
  }

  private void tryFinishLoad() {
    // Both flags are needed because video and page can finish in either order; only the second one
    // to finish sends loaded.
    if(!finished && videoLoaded && pageLoaded){
      finished = true;
      super.notifyLoaded();
    }
  }

  private void failLoad( String mes ) {
    if(!finished) {
      finished = true;
      super.onFailed(mes);
    }
  }

  @Override protected boolean canShowIn( Activity context ) {
    // False for every activity; this ad is shown through its own activity, which loadAd starts.
    return false;
  }

  @Override public void loadAd( Context context ) {
    // super.loadAd runs prepareShow before the activity is started.
    super.loadAd( context );
    BraroTraRewardedVideoActivity.start( context, data, new IBraroTraActivityListener() {
      @Override public void shown() {
        notifyShown();
      }

      @Override public void clicked() {

      }

      @Override public void closed() {
        notifyClosed();
      }

      @Override public void failed() {
        // Goes straight to onFailed, so unlike load failures it is not held back by the finished
        // flag.
        onFailed("Failed to open");
      }

      @Override public void completed() {
        notifyCompleted();
      }
    } );
  }

  @Override public String getNetworkName() {
    return "brarotra";
  }

  @Override public void release() {

  }

}
