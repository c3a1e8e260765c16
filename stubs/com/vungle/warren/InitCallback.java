// Stand-in for the Vungle SDK (6.x API), an ad service not rebuilt here: only what the adapter calls.
package com.vungle.warren;

public interface InitCallback {
  void onSuccess();

  void onError( VungleException exception );

  void onAutoCacheAdAvailable( String placementId );
}
