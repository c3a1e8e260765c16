/*
 * Holds one rewarded video ad: its HTML, a browser flag, a video token and a list of video
 * variants. parseJson fills it from server JSON and orders the variants by quality, highest first.
 * The Parcel constructor and writeToParcel carry the same fields between Android components. Both
 * pass the superclass's part first, and they must keep the same field order.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseRewardedVideoAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Simple POJO for rewarded video request
 */
public class BraroTraRewardedVideoAdData extends BaseRewardedVideoAdData {

    public String html;
    public boolean openInBrowser;
    public String token;
    public List<VideoData> videos = new ArrayList<>();

    public static final Parcelable.Creator<BraroTraRewardedVideoAdData> CREATOR = new Parcelable.Creator<BraroTraRewardedVideoAdData>() {
        public BraroTraRewardedVideoAdData createFromParcel(Parcel in) {
            return new BraroTraRewardedVideoAdData(in);
        }

        public BraroTraRewardedVideoAdData[] newArray(int size) {
            return new BraroTraRewardedVideoAdData[size];
        }
    };


    public BraroTraRewardedVideoAdData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * following value.
     */
    protected BraroTraRewardedVideoAdData(Parcel in) {
        super(in);
        this.html = in.readString();
        this.openInBrowser = in.readByte() != 0;
        this.token = in.readString();
        // readList appends into the list already created by the field initializer.
        in.readList(videos, VideoData.class.getClassLoader());
    }

    @Override
    public String getName() {
        return "BraroTra";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(html);
        dest.writeByte((byte) (openInBrowser ? 1 : 0));
        dest.writeString(token);
        dest.writeList(videos);
    }

    @Override
    public void parseJson(JSONObject data) {
        try {
            super.parseJson(data);
            html = data.optString("html");
            // A missing "browser" key counts as opening in the browser.
            openInBrowser = data.optBoolean("browser", true);
            // getJSONObject and getJSONArray throw when "settings" or "video_list" is absent; the
            // outer catch rethrows that unchecked.
            JSONObject settings = data.getJSONObject("settings");
            token = settings.optString("video_token");
            JSONArray videoList = settings.getJSONArray("video_list");
            for (int i = 0, size = videoList.length(); i < size; i++) {
                // Each entry has its own try, so an entry missing a required key is logged and
                // skipped while the others are kept.
                try {
                    JSONObject video = videoList.getJSONObject(i);
                    VideoData videoData = new VideoData();
                    videoData.readFromJson(video);
                    // Appends to the existing list, so a second parseJson call on the same
                    // instance adds the entries again.
                    videos.add(videoData);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Sorts highest quality first: qualities 360, 720, 480 become 720, 480, 360.
            // Collections.sort is stable, so equal qualities keep their JSON order.
            Collections.sort(videos, new Comparator<VideoData>() {
                @Override
                public int compare(VideoData lhs, VideoData rhs) {
                    return lhs.quality > rhs.quality ? -1 : (lhs.quality == rhs.quality ? 0 : 1);
                }
            });
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public JSONObject toJson() {
        // Adds only the token on top of the superclass JSON.
        JSONObject result = super.toJson();
        try {
            result.put("token", token);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type T is unchecked, so a checked exception leaves as is; the
        // return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
