// Stand-in for the AdColony SDK (4.x API), an ad service not rebuilt here: only what the adapter calls.
package com.adcolony.sdk;

public class AdColonyReward {
  private final String zoneId;
  private final boolean success;

  AdColonyReward( String zoneId, boolean success ) {
    this.zoneId = zoneId;
    this.success = success;
  }

  public boolean success() {
    return success;
  }

  public String getZoneID() {
    return zoneId;
  }
}
