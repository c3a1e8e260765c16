package com.brarotra.sdk.internal.server.request.impl.data.ad;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad data shared by every network: the ad's id from the ad JSON. Subclasses add their own fields
 * after these, in the Parcel and in the JSON.
 */
public abstract class BaseAdData implements Parcelable {

    public String id;

    public BaseAdData() {

    }

    protected BaseAdData(Parcel in) {
        this.id = in.readString();
    }

    /**
     * @return Name of the ad network that serves this ad
     */
    public abstract String getName();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public void parseJson(JSONObject data) {
        id = data.optString("id", null);
    }

    /**
     * The ad's id and network, as sent with statistics events.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("id", id);
            result.put("network", getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
