// Stand-in for the AdColony SDK (4.x API), an ad service not rebuilt here: only what the adapter calls.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
  private final String zoneId;
  private final AdColonyInterstitialListener listener;
  private boolean expired;

  AdColonyInterstitial( String zoneId, AdColonyInterstitialListener listener ) {
    this.zoneId = zoneId;
    this.listener = listener;
  }

  /** Plays once: afterwards the ad is expired. */
  public void show() {
    expired = true;
    Handler main = new Handler( Looper.getMainLooper() );
    main.post( () -> listener.onOpened( this ) );
    main.post( () -> AdColony.rewardListener.onReward( new AdColonyReward( zoneId, true ) ) );
    main.post( () -> listener.onClosed( this ) );
  }

  public boolean isExpired() {
    return expired;
  }

  public void destroy() {
    expired = true;
  }
}
