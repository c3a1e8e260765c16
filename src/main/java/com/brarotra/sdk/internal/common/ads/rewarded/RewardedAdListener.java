package com.brarotra.sdk.internal.common.ads.rewarded;

/**
 * What an app hears of a rewarded ad.
 */
public interface RewardedAdListener {

  void onLoaded( RewardedAd ad );

  void onFailed( RewardedAd ad, String message );

  void onShown( RewardedAd ad );

  void onClosed( RewardedAd ad );

  void onClicked( RewardedAd ad );

  void onCompleted( RewardedAd ad );
}
