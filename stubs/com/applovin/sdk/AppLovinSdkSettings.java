// Stand-in for the AppLovin MAX SDK, an ad service not rebuilt here: only what the adapter calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
  public AppLovinSdkSettings( Context context ) {}
}
