// Stand-in for the AdColony SDK (4.x API), an ad service not rebuilt here: only what the adapter calls.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class AdColony {
  private static String appId;
  private static List<String> zoneIds;
  static AdColonyRewardListener rewardListener;

  public static boolean configure( Context context, String appId, String... zoneIds ) {
    AdColony.appId = appId;
    AdColony.zoneIds = Arrays.asList( zoneIds );
    return !appId.isEmpty();
  }

  /** Not filled on an empty app id or zone id, or a zone not given to configure. */
  public static void requestInterstitial( String zoneId, AdColonyInterstitialListener listener ) {
    new Handler( Looper.getMainLooper() ).post( () -> {
      if ( appId.isEmpty() || zoneId.isEmpty() || !zoneIds.contains( zoneId ) ) {
        listener.onRequestNotFilled( new AdColonyZone( zoneId ) );
      } else {
        listener.onRequestFilled( new AdColonyInterstitial( zoneId, listener ) );
      }
    } );
  }

  public static void setRewardListener( AdColonyRewardListener listener ) {
    rewardListener = listener;
  }
}
