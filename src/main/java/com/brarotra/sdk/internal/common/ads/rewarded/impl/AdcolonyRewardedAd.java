/*
 * Wraps AdColony. load configures the SDK, installs a reward listener, and requests an
 * interstitial whose callbacks map AdColony's events onto the ad's notify calls. isReady, show and
 * release all rely on the interstitial captured when the request is filled.
 */
package com.brarotra.sdk.internal.common.ads.rewarded.impl;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.AdcolonyRewardedVideoAdData;

/**
 * Rewarded ad served through AdColony. AdColony keeps one reward listener, so the last ad loaded
 * hears the rewards, and only those of its own zone count.
 */
public class AdcolonyRewardedAd extends RewardedAd<AdcolonyRewardedVideoAdData> {

  private AdColonyInterstitial interstitial;

  public AdcolonyRewardedAd( AdcolonyRewardedVideoAdData data, RewardedAdListener listener ) {
    super( data, listener );
  }

  @Override public void load( Context context ) {
    // The SDK is configured with the app and zone before anything is requested from it.
    AdColony.configure( context, data.appId, data.zoneId );
    AdColony.setRewardListener( new AdColonyRewardListener() {
      @Override public void onReward( AdColonyReward reward ) {
        // Counts only successful rewards whose zone equals this ad's zone; a reward from any other
        // zone is ignored.
        if ( reward.success() && reward.getZoneID().equals( data.zoneId ) ) {
          notifyCompleted();
        }
      }
    } );
    AdColony.requestInterstitial( data.zoneId, new AdColonyInterstitialListener() {
      @Override public void onRequestFilled( AdColonyInterstitial ad ) {
        // interstitial stays null until a fill arrives, so isReady reports false before that.
        interstitial = ad;
        notifyLoaded();
      }

      @Override public void onRequestNotFilled( AdColonyZone zone ) {
        // A no-fill ends in onFailed, with the zone id in the message.
        onFailed( "No fill for zone '" + zone.getZoneID() + "'" );
      }

      @Override public void onOpened( AdColonyInterstitial ad ) {
        notifyShown();
      }

      @Override public void onClosed( AdColonyInterstitial ad ) {
        notifyClosed();
      }

      @Override public void onClicked( AdColonyInterstitial ad ) {
        notifyClicked();
      }
    } );
  }

  @Override public boolean isReady() {
    // An interstitial that has expired counts as not ready, even though one was filled.
    return interstitial != null && !interstitial.isExpired();
  }

  @Override public void loadAd( Context context ) {
    super.loadAd( context );
    // This needs a filled interstitial, so check isReady before showing.
    interstitial.show();
  }

  @Override public String getNetworkName() {
    return "adcolony";
  }

  @Override public void release() {
    // Before any fill there is nothing to destroy.
    if ( interstitial != null ) {
      interstitial.destroy();
    }
  }
}
