// Stand-in for the Vungle SDK (6.x API), an ad service not rebuilt here: only what the adapter calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
  private static final Set<String> loaded = new HashSet<>();

  /** Fails on an empty app id. */
  public static void init( String appId, Context context, InitCallback callback ) {
    new Handler( Looper.getMainLooper() ).post( () -> {
      if ( appId.isEmpty() ) {
        callback.onError( new VungleException( "Empty app id" ) );
      } else {
        callback.onSuccess();
      }
    } );
  }

  /** Fails on an empty placement id. */
  public static void loadAd( String placementId, LoadAdCallback callback ) {
    new Handler( Looper.getMainLooper() ).post( () -> {
      if ( placementId.isEmpty() ) {
        callback.onError( placementId, new VungleException( "Empty placement id" ) );
      } else {
        loaded.add( placementId );
        callback.onAdLoad( placementId );
      }
    } );
  }

  public static boolean canPlayAd( String placementId ) {
    return loaded.contains( placementId );
  }

  public static void playAd( String placementId, AdConfig settings, PlayAdCallback callback ) {
    loaded.remove( placementId );
    Handler main = new Handler( Looper.getMainLooper() );
    main.post( () -> callback.onAdStart( placementId ) );
    main.post( () -> callback.onAdRewarded( placementId ) );
    main.post( () -> callback.onAdEnd( placementId ) );
  }
}
