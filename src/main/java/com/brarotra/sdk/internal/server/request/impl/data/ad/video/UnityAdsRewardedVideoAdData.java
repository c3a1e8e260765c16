/*
 * Holds the Unity Ads game id and placement id of one rewarded ad. They are filled from the ad
 * JSON by parseJson or from a Parcel through CREATOR, and written back by writeToParcel and
 * toJson. The Parcel holds the base id, then gameId, then placementId, and the Parcel constructor
 * must read them in that same order.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseRewardedVideoAdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity Ads rewarded ad: the game id and the placement id from the ad's settings.
 */
public class UnityAdsRewardedVideoAdData extends BaseRewardedVideoAdData {

    public String gameId;
    public String placementId;

    /**
     * Android rebuilds this class from a Parcel through this field, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<UnityAdsRewardedVideoAdData> CREATOR = new Parcelable.Creator<UnityAdsRewardedVideoAdData>() {
        public UnityAdsRewardedVideoAdData createFromParcel(Parcel in) {
            return new UnityAdsRewardedVideoAdData(in);
        }

        public UnityAdsRewardedVideoAdData[] newArray(int size) {
            return new UnityAdsRewardedVideoAdData[size];
        }
    };

    public UnityAdsRewardedVideoAdData() {

    }

    /**
     * super(in) reads the id first; these reads follow writeToParcel's order, and swapping them
     * would exchange the two ids.
     */
    protected UnityAdsRewardedVideoAdData(Parcel in) {
        super(in);
        this.gameId = in.readString();
        this.placementId = in.readString();
    }

    @Override
    public String getName() {
        return "UnityAds";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(gameId);
        dest.writeString(placementId);
    }

    /**
     * Without a "settings" object this throws a NullPointerException.
     */
    @Override
    public void parseJson(JSONObject data) {
        super.parseJson(data);
        JSONObject settings = data.optJSONObject("settings");
        // optString gives an empty string when a key is missing, so neither field is null after
        // parsing.
        gameId = settings.optString("game_id");
        placementId = settings.optString("placement_id");
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        try {
            // Statistics get the placement id beside the id and network name; the game id is not
            // sent.
            result.put("placement_id", placementId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
