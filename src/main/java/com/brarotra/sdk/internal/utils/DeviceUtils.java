/*
 * Tells whether the device's API level reaches Honeycomb; isAnimationSupported gives the same
 * answer.
 */
package com.brarotra.sdk.internal.utils;

import android.os.Build;

public class DeviceUtils {

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Property animators need Honeycomb.
     */
    public static boolean isAnimationSupported() {
        return isHoneycombOrLater();
    }
}
