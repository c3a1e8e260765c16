package com.brarotra.sdk.internal.server.request.impl.data.ad;

import android.os.Parcel;

/**
 * Base of the rewarded video ad data of every network.
 */
public abstract class BaseRewardedVideoAdData extends BaseAdData {

    public BaseRewardedVideoAdData() {

    }

    protected BaseRewardedVideoAdData(Parcel in) {
        super(in);
    }
}
