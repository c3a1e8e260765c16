/*
 * Wraps AppLovin MAX. load gets the SDK for the key and the rewarded ad for the ad unit, then sets
 * a listener before it requests the ad. That listener maps MAX's events onto the notify calls: a
 * user reward becomes completed, hiding becomes closed, and both load and display failures go to
 * onFailed. Showing needs the Activity to show in.
 */
package com.brarotra.sdk.internal.common.ads.rewarded.impl;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAd;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.AppLovinRewardedVideoAdData;

/**
 * Rewarded ad served through AppLovin MAX. The reward is reported as completed.
 */
public class AppLovinRewardedAd extends RewardedAd<AppLovinRewardedVideoAdData> {

  private MaxRewardedAd rewardedAd;

  public AppLovinRewardedAd( AppLovinRewardedVideoAdData data, RewardedAdListener listener ) {
    super( data, listener );
  }

  @Override public void load( Context context ) {
    // The SDK instance is looked up by data.sdkKey, with settings built from the context.
    AppLovinSdk sdk = AppLovinSdk.getInstance( data.sdkKey, new AppLovinSdkSettings( context ), context );
    // Gets the MAX rewarded ad for data.adUnitId, tied to that SDK.
    rewardedAd = MaxRewardedAd.getInstance( data.adUnitId, sdk, context );
    rewardedAd.setListener( new MaxRewardedAdListener() {
      @Override public void onAdLoaded( MaxAd ad ) {
        notifyLoaded();
      }

      @Override public void onAdLoadFailed( String adUnitId, MaxError error ) {
        onFailed( error.getMessage() );
      }

      @Override public void onAdDisplayed( MaxAd ad ) {
        notifyShown();
      }

      @Override public void onAdDisplayFailed( MaxAd ad, MaxError error ) {
        // A failure to display goes to onFailed, just as a failure to load does.
        onFailed( error.getMessage() );
      }

      @Override public void onAdClicked( MaxAd ad ) {
        notifyClicked();
      }

      @Override public void onAdHidden( MaxAd ad ) {
        notifyClosed();
      }

      // The reward is reported as completed, separately from onAdHidden, which reports the close.
      @Override public void onUserRewarded( MaxAd ad, MaxReward reward ) {
        notifyCompleted();
      }
    } );
    // The request goes out only after the listener is set, so no load event is missed.
    rewardedAd.loadAd();
  }

  @Override public boolean isReady() {
    // Returns false until load has run, since rewardedAd is still null then.
    return rewardedAd != null && rewardedAd.isReady();
  }

  /**
   * The context must be the Activity to show in.
   */
  @Override public void loadAd( Context context ) {
    super.loadAd( context );
    // The cast throws ClassCastException if the context is not an Activity.
    rewardedAd.showAd( (Activity) context );
  }

  @Override public String getNetworkName() {
    return "applovin";
  }

  @Override public void release() {
    // Before load there is no ad to destroy.
    if ( rewardedAd != null ) {
      rewardedAd.destroy();
    }
  }
}
