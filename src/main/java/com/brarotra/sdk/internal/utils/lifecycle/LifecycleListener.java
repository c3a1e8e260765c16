package com.brarotra.sdk.internal.utils.lifecycle;

/**
 * Hears the app come to the foreground and go to the background.
 */
public interface LifecycleListener {

    void onStart();

    void onStop();
}
