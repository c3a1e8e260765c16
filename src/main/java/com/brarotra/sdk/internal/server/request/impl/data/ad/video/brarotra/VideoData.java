/*
 * Describes one video variant (url, duration, size, quality), filled either from a JSON object or
 * from a Parcel. readFromJson requires all four keys. A missing or non-integer value throws
 * JSONException unchecked, leaving any fields read before it already set.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoData implements Parcelable {

    public int duration;
    public int size;
    public String url;
    public int quality;

    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    public VideoData() {

    }

    /**
     * Field order url, duration, size, quality must match writeToParcel.
     */
    protected VideoData(final Parcel in) {
        this.url = in.readString();
        this.duration = in.readInt();
        this.size = in.readInt();
        this.quality = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeInt(size);
        dest.writeInt(quality);
    }

    public void readFromJson(final JSONObject jsonObject) {
        try {
            // get* rather than opt*, so an absent key fails instead of defaulting to empty or
            // zero.
            url = jsonObject.getString("url");
            duration = jsonObject.getInt("duration");
            size = jsonObject.getInt("size");
            quality = jsonObject.getInt("quality");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Lets the checked JSONException escape without a throws clause.
        throw (T) thrown;
    }
}
