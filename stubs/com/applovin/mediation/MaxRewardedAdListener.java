// Stand-in for the AppLovin MAX SDK, an ad service not rebuilt here: only what the adapter calls.
package com.applovin.mediation;

public interface MaxRewardedAdListener {
  void onAdLoaded( MaxAd ad );

  void onAdLoadFailed( String adUnitId, MaxError error );

  void onAdDisplayed( MaxAd ad );

  void onAdDisplayFailed( MaxAd ad, MaxError error );

  void onAdClicked( MaxAd ad );

  void onAdHidden( MaxAd ad );

  void onUserRewarded( MaxAd ad, MaxReward reward );
}
