/*
 * Holds the Vungle app id and placement id of one rewarded ad. They are filled from the ad JSON by
 * parseJson or from a Parcel through CREATOR, and written back by writeToParcel and toJson. The
 * Parcel holds the base id, then appId, then placementId, and the Parcel constructor must read
 * them in that same order.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseRewardedVideoAdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vungle rewarded ad: the app id and the placement id from the ad's settings.
 */
public class VungleRewardedVideoAdData extends BaseRewardedVideoAdData {

    public String appId;
    public String placementId;

    /**
     * Android rebuilds this class from a Parcel through this field, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<VungleRewardedVideoAdData> CREATOR = new Parcelable.Creator<VungleRewardedVideoAdData>() {
        public VungleRewardedVideoAdData createFromParcel(Parcel in) {
            return new VungleRewardedVideoAdData(in);
        }

        public VungleRewardedVideoAdData[] newArray(int size) {
            return new VungleRewardedVideoAdData[size];
        }
    };

    public VungleRewardedVideoAdData() {

    }

    /**
     * The id comes first through super(in); these reads mirror writeToParcel, and swapping them
     * would exchange the ids.
     */
    protected VungleRewardedVideoAdData(Parcel in) {
        super(in);
        this.appId = in.readString();
        this.placementId = in.readString();
    }

    @Override
    public String getName() {
        return "Vungle";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(appId);
        dest.writeString(placementId);
    }

    /**
     * Without a "settings" object this throws a NullPointerException.
     */
    @Override
    public void parseJson(JSONObject data) {
        super.parseJson(data);
        JSONObject settings = data.optJSONObject("settings");
        // For a missing key optString gives an empty string, not null.
        appId = settings.optString("app_id");
        placementId = settings.optString("placement_id");
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        try {
            // Only the placement id is added for statistics; the app id is not sent.
            result.put("placement_id", placementId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
