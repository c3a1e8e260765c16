// Stand-in for the Unity Ads SDK (3.x API), an ad service not rebuilt here: only what the adapter calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UnityAds {
  public enum FinishState { COMPLETED }

  public enum UnityAdsError { INVALID_ARGUMENT }

  private static String gameId;
  private static final Set<IUnityAdsListener> listeners = new CopyOnWriteArraySet<>();
  private static final Set<String> ready = new HashSet<>();

  public static void initialize( Context context, String gameId, boolean testMode ) {
    UnityAds.gameId = gameId;
  }

  public static void addListener( IUnityAdsListener listener ) {
    listeners.add( listener );
  }

  public static void removeListener( IUnityAdsListener listener ) {
    listeners.remove( listener );
  }

  /** Fails on an empty game id or placement id. */
  public static void load( String placementId ) {
    new Handler( Looper.getMainLooper() ).post( () -> {
      boolean ok = !gameId.isEmpty() && !placementId.isEmpty();
      if ( ok ) {
        ready.add( placementId );
      }
      for ( IUnityAdsListener l : listeners ) {
        if ( ok ) {
          l.onUnityAdsReady( placementId );
        } else {
          l.onUnityAdsError( UnityAdsError.INVALID_ARGUMENT, "Empty game id or placement id" );
        }
      }
    } );
  }

  public static boolean isReady( String placementId ) {
    return ready.contains( placementId );
  }

  /**
   * Ignores the activity and plays nothing: start and a COMPLETED finish are posted at once,
   * whereas Unity Ads sends them around a played video.
   */
  public static void show( Activity activity, String placementId ) {
    ready.remove( placementId );
    Handler main = new Handler( Looper.getMainLooper() );
    main.post( () -> listeners.forEach( l -> l.onUnityAdsStart( placementId ) ) );
    main.post( () -> listeners.forEach( l -> l.onUnityAdsFinish( placementId, FinishState.COMPLETED ) ) );
  }
}
