/*
 * Wraps Unity Ads. load initializes the SDK, registers one listener, and requests the placement,
 * and the listener turns Unity's events for that placement into the notify calls. isReady and show
 * go straight to Unity Ads by placement id. release removes the same listener object that load
 * added.
 */
package com.brarotra.sdk.internal.common.ads.rewarded.impl;

import android.app.Activity;
import android.content.Context;

import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.UnityAdsRewardedVideoAdData;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Rewarded ad served through Unity Ads. Unity Ads calls every listener for every placement, so
 * events of other placements are skipped; its errors name no placement and all reach this ad.
 */
public class UnityAdsRewardedAd extends RewardedAd<UnityAdsRewardedVideoAdData> {

  /**
   * The listener is held in a field so that release can remove the very object load added.
   */
  private final IUnityAdsListener unityListener = new IUnityAdsListener() {
    @Override public void onUnityAdsReady( String placementId ) {
      // Events of other placements are ignored: every check compares the id with data.placementId.
      if ( placementId.equals( data.placementId ) ) {
        notifyLoaded();
      }
    }

    @Override public void onUnityAdsStart( String placementId ) {
      if ( placementId.equals( data.placementId ) ) {
        notifyShown();
      }
    }

    @Override public void onUnityAdsFinish( String placementId, UnityAds.FinishState result ) {
      if ( placementId.equals( data.placementId ) ) {
        // Completed is reported only for COMPLETED and always comes before closed; a skipped or
        // failed finish still closes.
        if ( result == UnityAds.FinishState.COMPLETED ) {
          notifyCompleted();
        }
        notifyClosed();
      }
    }

    @Override public void onUnityAdsError( UnityAds.UnityAdsError error, String message ) {
      // Unity's errors carry no placement, so every error fails this ad.
      onFailed( message );
    }
  };

  public UnityAdsRewardedAd( UnityAdsRewardedVideoAdData data, RewardedAdListener listener ) {
    super( data, listener );
  }

  @Override public void load( Context context ) {
    // The third argument false turns test mode off.
    UnityAds.initialize( context, data.gameId, false );
    // The listener is added before load, so the ready event for this placement is not missed.
    UnityAds.addListener( unityListener );
    UnityAds.load( data.placementId );
  }

  @Override public boolean isReady() {
    // Readiness is asked of Unity Ads by placement id, with no state kept here.
    return UnityAds.isReady( data.placementId );
  }

  /**
   * The context must be the Activity to show in.
   */
  @Override public void loadAd( Context context ) {
    super.loadAd( context );
    // The cast throws ClassCastException if the context is not an Activity.
    UnityAds.show( (Activity) context, data.placementId );
  }

  @Override public String getNetworkName() {
    return "unityads";
  }

  @Override public void release() {
    // Only the listener is removed; nothing else is freed here.
    UnityAds.removeListener( unityListener );
  }
}
