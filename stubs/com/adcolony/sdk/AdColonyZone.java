// Stand-in for the AdColony SDK (4.x API), an ad service not rebuilt here: only what the adapter calls.
package com.adcolony.sdk;

public class AdColonyZone {
  private final String zoneId;

  AdColonyZone( String zoneId ) {
    this.zoneId = zoneId;
  }

  public String getZoneID() {
    return zoneId;
  }
}
