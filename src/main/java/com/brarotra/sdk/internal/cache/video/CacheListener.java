package com.brarotra.sdk.internal.cache.video;

/**
 * Hears the outcome of {@link VideoCache#cache}.
 */
public interface CacheListener {

    void onCached();

    void onFailed(String error);

    /**
     * The video would take over 15 s at the measured speed, in bytes per millisecond; the
     * download was stopped.
     */
    void onSlowDownload(float minSpeed);
}
