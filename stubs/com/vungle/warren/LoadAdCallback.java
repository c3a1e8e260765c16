// Stand-in for the Vungle SDK (6.x API), an ad service not rebuilt here: only what the adapter calls.
package com.vungle.warren;

public interface LoadAdCallback {
  void onAdLoad( String placementId );

  void onError( String placementId, VungleException exception );
}
