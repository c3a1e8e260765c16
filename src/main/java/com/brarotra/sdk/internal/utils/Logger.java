/*
 * Sends debug messages to the Android log under one tag, printing a null message as "null".
 */
package com.brarotra.sdk.internal.utils;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class Logger {
    private static final String TAG = "BraroTra";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
