/*
 * Runs the AppLovin, Unity Ads, AdColony and Vungle adapters through RewardedAdFactory and checks
 * the adapter class it returns, the order of load, show and reward events, and the failure message
 * when the ad-level id is empty. Every event goes through one shared listener into one list, which
 * is cleared after each ad. The main looper is idled after each call because the results arrive as
 * posted main-thread callbacks. A second test checks that the Vungle data's three ids survive a
 * round trip through a Parcel.
 */
package com.brarotra.sdk.internal.common.ads.rewarded.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;

import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAd;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdFactory;
import com.brarotra.sdk.internal.common.ads.rewarded.RewardedAdListener;
import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.AdcolonyRewardedVideoAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.AppLovinRewardedVideoAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.UnityAdsRewardedVideoAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.VungleRewardedVideoAdData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MediationRewardedAdTest {

  // data class, app-level key, ad-level key, adapter class, failure message for an empty ad-level id
  private static final Object[][] NETWORKS = {
      { (Supplier<BaseAdData>) AppLovinRewardedVideoAdData::new, "sdk_key", "ad_unit_id",
          AppLovinRewardedAd.class, "Empty SDK key or ad unit id" },
      { (Supplier<BaseAdData>) UnityAdsRewardedVideoAdData::new, "game_id", "placement_id",
          UnityAdsRewardedAd.class, "Empty game id or placement id" },
      { (Supplier<BaseAdData>) AdcolonyRewardedVideoAdData::new, "app_id", "zone_id",
          AdcolonyRewardedAd.class, "No fill for zone ''" },
      { (Supplier<BaseAdData>) VungleRewardedVideoAdData::new, "app_id", "placement_id",
          VungleRewardedAd.class, "Empty placement id" },
  };

  private final List<String> events = new ArrayList<>();

  private final RewardedAdListener listener = new RewardedAdListener() {
    @Override public void onLoaded( RewardedAd ad ) { events.add( "loaded" ); }

    @Override public void onFailed( RewardedAd ad, String message ) { events.add( "failed: " + message ); }

    @Override public void onShown( RewardedAd ad ) { events.add( "shown" ); }

    @Override public void onClosed( RewardedAd ad ) { events.add( "closed" ); }

    @Override public void onClicked( RewardedAd ad ) { events.add( "clicked" ); }

    @Override public void onCompleted( RewardedAd ad ) { events.add( "completed" ); }
  };

  @SuppressWarnings("unchecked")
  private RewardedAd create( Object[] network, String appId, String adId ) throws Exception {
    BaseAdData data = ( (Supplier<BaseAdData>) network[0] ).get();
    // Fills the data from JSON whose id is "ad-" plus the ad-level id, with a settings object
    // holding the network's two keys; for Vungle with "app-2" and "" this is {id: "ad-", settings:
    // {app_id: "app-2", placement_id: ""}}.
    data.parseJson( new JSONObject().put( "id", "ad-" + adId ).put( "settings",
        new JSONObject().put( (String) network[1], appId ).put( (String) network[2], adId ) ) );
    // The test expects the factory to return the adapter class listed in network[3] for each data
    // type.
    return RewardedAdFactory.create( data, listener );
  }

  @Test public void eachNetworkLoadsShowsAndRewardsOrFails() throws Exception {
    Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
    for ( Object[] network : NETWORKS ) {
      RewardedAd ad = create( network, "app-1", "unit-1" );
      assertEquals( network[3], ad.getClass() );
      ad.load( RuntimeEnvironment.getApplication() );
      shadowOf( Looper.getMainLooper() ).idle();
      assertEquals( List.of( "loaded" ), events );
      assertTrue( ad.isReady() );
      // loadAd with the activity is the call that plays the ad here: after it, the events gain
      // shown, completed and closed in that order.
      ad.loadAd( activity );
      shadowOf( Looper.getMainLooper() ).idle();
      assertEquals( List.of( "loaded", "shown", "completed", "closed" ), events );
      ad.release();
      events.clear();

      // The same network with an empty ad-level id must fail with the message in network[4]; for
      // AdColony that message quotes the empty zone as ''.
      RewardedAd failing = create( network, "app-2", "" );
      failing.load( RuntimeEnvironment.getApplication() );
      shadowOf( Looper.getMainLooper() ).idle();
      // network[3] + "" puts the adapter class in the assertion message, so a failure names the
      // network that broke.
      assertEquals( network[3] + "", List.of( "failed: " + network[4] ), events );
      assertFalse( failing.isReady() );
      failing.release();
      events.clear();
    }
  }

  @Test public void idsSurviveParcel() {
    VungleRewardedVideoAdData data = new VungleRewardedVideoAdData();
    data.id = "ad-9";
    data.appId = "app-9";
    data.placementId = "placement-9";
    Parcel parcel = Parcel.obtain();
    // Writes, rewinds to position 0 and reads back through CREATOR; without setDataPosition(0),
    // reading would start at the end of the written data.
    data.writeToParcel( parcel, 0 );
    parcel.setDataPosition( 0 );
    VungleRewardedVideoAdData copy = VungleRewardedVideoAdData.CREATOR.createFromParcel( parcel );
    assertEquals( List.of( "ad-9", "app-9", "placement-9" ), List.of( copy.id, copy.appId, copy.placementId ) );
  }
}
