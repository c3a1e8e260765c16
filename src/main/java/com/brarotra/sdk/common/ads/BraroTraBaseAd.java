package com.brarotra.sdk.common.ads;

import android.content.Context;

import java.util.UUID;

/**
 * Base class of the SDK's ads: the app's context, the ad zone, and the session id its statistics
 * events carry.
 */
public abstract class BraroTraBaseAd {
  protected final Context context;
  protected final int zoneId;
  protected final String sessionId = UUID.randomUUID().toString();

  public BraroTraBaseAd(Context context, int zoneId) {
    this.context = context;
    this.zoneId = zoneId;
  }
}
