package com.brarotra.sdk.internal.common.ads.rewarded;

import com.brarotra.sdk.internal.common.ads.rewarded.impl.AdcolonyRewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.impl.AppLovinRewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.impl.BraroTraRewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.impl.UnityAdsRewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.impl.VungleRewardedAd;
import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.AdcolonyRewardedVideoAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.AppLovinRewardedVideoAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.UnityAdsRewardedVideoAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.VungleRewardedVideoAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.BraroTraRewardedVideoAdData;

public class RewardedAdFactory {
  /**
   * Chooses the implementation by the runtime type of the ad data. It returns null when adData is
   * null or of any other type, so callers must check the result. The order of the checks only
   * matters if one of these data classes extends another.
   */
  public static RewardedAd create( BaseAdData adData, RewardedAdListener listener) {
    RewardedAd result = null;
    if ( adData instanceof AppLovinRewardedVideoAdData ) {
      result = new AppLovinRewardedAd( (AppLovinRewardedVideoAdData) adData, listener);
    } else if ( adData instanceof UnityAdsRewardedVideoAdData ) {
      result = new UnityAdsRewardedAd( (UnityAdsRewardedVideoAdData) adData, listener);
    } else if ( adData instanceof AdcolonyRewardedVideoAdData ) {
      result = new AdcolonyRewardedAd( (AdcolonyRewardedVideoAdData) adData, listener);
    } else if ( adData instanceof VungleRewardedVideoAdData ) {
      result = new VungleRewardedAd( (VungleRewardedVideoAdData) adData, listener);
    } else if ( adData instanceof BraroTraRewardedVideoAdData ) {
      result = new BraroTraRewardedAd( (BraroTraRewardedVideoAdData) adData, listener);
    }
    return result;
  }
}
