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
   * Chooses the implementation by the runtime type of the ad data. It returns null when adInfo is
   * null or of any other type, so callers must check the result. The order of the checks only
   * matters if one of these data classes extends another.
   */
  public static RewardedAd create( BaseAdData adInfo, RewardedAdListener listener) {
    RewardedAd result = null;
    if ( adInfo instanceof AppLovinRewardedVideoAdData ) {
      result = new AppLovinRewardedAd( (AppLovinRewardedVideoAdData) adInfo, listener);
    } else if ( adInfo instanceof UnityAdsRewardedVideoAdData ) {
      result = new UnityAdsRewardedAd( (UnityAdsRewardedVideoAdData) adInfo, listener);
    } else if ( adInfo instanceof AdcolonyRewardedVideoAdData ) {
      result = new AdcolonyRewardedAd( (AdcolonyRewardedVideoAdData) adInfo, listener);
    } else if ( adInfo instanceof VungleRewardedVideoAdData ) {
      result = new VungleRewardedAd( (VungleRewardedVideoAdData) adInfo, listener);
    } else if ( adInfo instanceof BraroTraRewardedVideoAdData ) {
      result = new BraroTraRewardedAd( (BraroTraRewardedVideoAdData) adInfo, listener);
    }
    return result;
  }
}
