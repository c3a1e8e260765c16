// Stand-in for the AppLovin MAX SDK, an ad service not rebuilt here: only what the adapter calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
  private final String sdkKey;

  private AppLovinSdk( String sdkKey ) {
    this.sdkKey = sdkKey;
  }

  public static AppLovinSdk getInstance( String sdkKey, AppLovinSdkSettings settings, Context context ) {
    return new AppLovinSdk( sdkKey );
  }

  public String getSdkKey() {
    return sdkKey;
  }
}
