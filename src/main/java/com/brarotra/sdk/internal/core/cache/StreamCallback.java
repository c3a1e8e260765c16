package com.brarotra.sdk.internal.core.cache;

/**
 * Hears the progress of {@link CacheStore#save}.
 */
public interface StreamCallback {
    /**
     * @param size bytes read so far
     * @return true to stop the download and keep nothing
     */
    boolean onBytesRead(int size);
}
