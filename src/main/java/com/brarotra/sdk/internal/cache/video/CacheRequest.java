package com.brarotra.sdk.internal.cache.video;

import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.VideoData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One video to cache, with the lock its task holds while it runs.
 */
public class CacheRequest {
    final VideoData data;
    final Lock lock = new ReentrantLock();

    public CacheRequest(VideoData data) {
        this.data = data;
    }
}
