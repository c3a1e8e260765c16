// Stand-in for the AppLovin MAX SDK, an ad service not rebuilt here: only what the adapter calls.
package com.applovin.mediation;

public interface MaxError {
  String getMessage();
}
