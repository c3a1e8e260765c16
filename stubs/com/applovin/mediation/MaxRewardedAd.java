// Stand-in for the AppLovin MAX SDK, an ad service not rebuilt here: only what the adapter calls.
package com.applovin.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd {
  private final MaxAd ad = new MaxAd() {};
  private final String adUnitId;
  private final AppLovinSdk sdk;
  private MaxRewardedAdListener listener;
  private boolean ready;

  private MaxRewardedAd( String adUnitId, AppLovinSdk sdk ) {
    this.adUnitId = adUnitId;
    this.sdk = sdk;
  }

  public static MaxRewardedAd getInstance( String adUnitId, AppLovinSdk sdk, Context context ) {
    return new MaxRewardedAd( adUnitId, sdk );
  }

  public void setListener( MaxRewardedAdListener listener ) {
    this.listener = listener;
  }

  /** Fails on an empty SDK key or ad unit id. */
  public void loadAd() {
    new Handler( Looper.getMainLooper() ).post( () -> {
      if ( sdk.getSdkKey().isEmpty() || adUnitId.isEmpty() ) {
        listener.onAdLoadFailed( adUnitId, () -> "Empty SDK key or ad unit id" );
      } else {
        ready = true;
        listener.onAdLoaded( ad );
      }
    } );
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * Plays nothing and ignores the activity: it posts displayed, rewarded and hidden straight away,
   * whereas MAX first shows a full-screen ad.
   */
  public void showAd( Activity activity ) {
    ready = false;
    Handler main = new Handler( Looper.getMainLooper() );
    main.post( () -> listener.onAdDisplayed( ad ) );
    main.post( () -> listener.onUserRewarded( ad, new MaxReward() {} ) );
    main.post( () -> listener.onAdHidden( ad ) );
  }

  public void destroy() {
    ready = false;
  }
}
