/*
 * Holds the AppLovin MAX SDK key and ad unit id of one rewarded ad. They are filled from the ad
 * JSON by parseJson or from a Parcel through CREATOR, and written back by writeToParcel and
 * toJson. The Parcel holds the base id, then sdkKey, then adUnitId, and the Parcel constructor
 * reads them in that same order.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseRewardedVideoAdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppLovin MAX rewarded ad: the SDK key and the ad unit id from the ad's settings.
 */
public class AppLovinRewardedVideoAdData extends BaseRewardedVideoAdData {

    public String sdkKey;
    public String adUnitId;

    /**
     * Android rebuilds this class from a Parcel through this field, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<AppLovinRewardedVideoAdData> CREATOR = new Parcelable.Creator<AppLovinRewardedVideoAdData>() {
        public AppLovinRewardedVideoAdData createFromParcel(Parcel in) {
            return new AppLovinRewardedVideoAdData(in);
        }

        public AppLovinRewardedVideoAdData[] newArray(int size) {
            return new AppLovinRewardedVideoAdData[size];
        }
    };

    public AppLovinRewardedVideoAdData() {

    }

    /**
     * The id is read by super(in) before these two, matching writeToParcel; swapping them would
     * swap the key and the unit id.
     */
    protected AppLovinRewardedVideoAdData(Parcel in) {
        super(in);
        this.sdkKey = in.readString();
        this.adUnitId = in.readString();
    }

    @Override
    public String getName() {
        return "AppLovin";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(sdkKey);
        dest.writeString(adUnitId);
    }

    /**
     * Without a "settings" object this throws a NullPointerException.
     */
    @Override
    public void parseJson(JSONObject data) {
        super.parseJson(data);
        JSONObject settings = data.optJSONObject("settings");
        // A missing key gives an empty string from optString, never null.
        sdkKey = settings.optString("sdk_key");
        adUnitId = settings.optString("ad_unit_id");
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        try {
            // Only the ad unit id is added for statistics; the SDK key is never put into this
            // JSON.
            result.put("ad_unit_id", adUnitId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
