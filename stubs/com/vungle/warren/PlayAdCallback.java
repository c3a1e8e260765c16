// Stand-in for the Vungle SDK (6.x API), an ad service not rebuilt here: only what the adapter calls.
package com.vungle.warren;

public interface PlayAdCallback {
  void onAdStart( String placementId );

  void onAdClick( String placementId );

  void onAdRewarded( String placementId );

  void onAdEnd( String placementId );

  void onError( String placementId, VungleException exception );
}
