package com.brarotra.sdk.internal.server.request.impl.download;

/**
 * Hears a {@link FileDownloader}'s progress and completion.
 */
public interface DownloadListener {

    void onProgress(int percent, int bytesDownloaded);

    void onComplete(String path);
}
