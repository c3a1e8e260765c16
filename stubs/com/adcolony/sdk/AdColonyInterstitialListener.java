// Stand-in for the AdColony SDK (4.x API), an ad service not rebuilt here: only what the adapter calls.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
  public abstract void onRequestFilled( AdColonyInterstitial ad );

  public void onRequestNotFilled( AdColonyZone zone ) {}

  public void onOpened( AdColonyInterstitial ad ) {}

  public void onClosed( AdColonyInterstitial ad ) {}

  public void onClicked( AdColonyInterstitial ad ) {}
}
