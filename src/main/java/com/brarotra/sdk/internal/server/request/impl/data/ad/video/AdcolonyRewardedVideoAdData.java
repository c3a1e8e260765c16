/*
 * Holds the two AdColony identifiers of one rewarded ad. They are filled from the ad JSON by
 * parseJson or from a Parcel through CREATOR, and written back by writeToParcel and toJson. The
 * Parcel layout is the base id, then appId, then zoneId, so reads must follow that order.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseRewardedVideoAdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdColony rewarded ad: the app id and the zone id from the ad's settings.
 */
public class AdcolonyRewardedVideoAdData extends BaseRewardedVideoAdData {

    public String appId;
    public String zoneId;

    /**
     * Android rebuilds this class from a Parcel through this field, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<AdcolonyRewardedVideoAdData> CREATOR = new Parcelable.Creator<AdcolonyRewardedVideoAdData>() {
        public AdcolonyRewardedVideoAdData createFromParcel(Parcel in) {
            return new AdcolonyRewardedVideoAdData(in);
        }

        public AdcolonyRewardedVideoAdData[] newArray(int size) {
            return new AdcolonyRewardedVideoAdData[size];
        }
    };

    public AdcolonyRewardedVideoAdData() {

    }

    /**
     * super(in) takes the id off the Parcel first; swapping the two reads below would swap appId
     * and zoneId.
     */
    protected AdcolonyRewardedVideoAdData(Parcel in) {
        super(in);
        this.appId = in.readString();
        this.zoneId = in.readString();
    }

    @Override
    public String getName() {
        return "AdColony";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(appId);
        dest.writeString(zoneId);
    }

    /**
     * Without a "settings" object this throws a NullPointerException.
     */
    @Override
    public void parseJson(JSONObject data) {
        super.parseJson(data);
        JSONObject settings = data.optJSONObject("settings");
        // optString without a fallback gives an empty string for a missing key, so a parsed ad
        // never has null ids here.
        appId = settings.optString("app_id");
        zoneId = settings.optString("zone_id");
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        try {
            // Only the zone id joins the id and network name; the app id is left out of the
            // statistics JSON.
            result.put("zone_id", zoneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
