/*
 * Wraps Vungle. load starts the SDK and requests the placement only from the init success
 * callback. Errors from init and from the ad request both go to onFailed. Each show passes a new
 * callback that maps start, click, reward and end onto shown, clicked, completed and closed.
 * isReady asks Vungle about the placement directly.
 */
package com.brarotra.sdk.internal.common.ads.rewarded.impl;

import android.content.Context;

import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.VungleRewardedVideoAdData;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleException;

/**
 * Rewarded ad served through Vungle. The ad is requested once the SDK has started.
 */
public class VungleRewardedAd extends RewardedAd<VungleRewardedVideoAdData> {

  public VungleRewardedAd( VungleRewardedVideoAdData data, RewardedAdListener listener ) {
    super( data, listener );
  }

  @Override public void load( Context context ) {
    // The ad request is nested in onSuccess, so it runs only after the SDK has started.
    Vungle.init( data.appId, context, new InitCallback() {
      @Override public void onSuccess() {
        Vungle.loadAd( data.placementId, new LoadAdCallback() {
          @Override public void onAdLoad( String placementId ) {
            notifyLoaded();
          }

          @Override public void onError( String placementId, VungleException exception ) {
            // A load error for the placement ends in onFailed, with the exception's message.
            onFailed( exception.getMessage() );
          }
        } );
      }

      @Override public void onError( VungleException exception ) {
        // A failure to start the SDK also ends in onFailed, and in that case no ad is requested.
        onFailed( exception.getMessage() );
      }

      // Auto-cached ads are ignored; only the explicit request above reports loaded.
      @Override public void onAutoCacheAdAvailable( String placementId ) {}
    } );
  }

  @Override public boolean isReady() {
    // Readiness is asked of Vungle by placement id, with no state kept here.
    return Vungle.canPlayAd( data.placementId );
  }

  @Override public void loadAd( Context context ) {
    super.loadAd( context );
    // Plays with a default AdConfig and a fresh callback for each show.
    Vungle.playAd( data.placementId, new AdConfig(), new PlayAdCallback() {
      @Override public void onAdStart( String placementId ) {
        notifyShown();
      }

      @Override public void onAdClick( String placementId ) {
        notifyClicked();
      }

      @Override public void onAdRewarded( String placementId ) {
        // The reward becomes completed, and onAdEnd below becomes closed.
        notifyCompleted();
      }

      @Override public void onAdEnd( String placementId ) {
        notifyClosed();
      }

      @Override public void onError( String placementId, VungleException exception ) {
        // An error during play is reported through onFailed.
        onFailed( exception.getMessage() );
      }
    } );
  }

  @Override public String getNetworkName() {
    return "vungle";
  }

  /**
   * Vungle holds no ad object to free: its callbacks end with the show.
   */
  @Override public void release() {

  }
}
