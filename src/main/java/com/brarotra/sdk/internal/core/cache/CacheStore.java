package com.brarotra.sdk.internal.core.cache;

import android.content.Context;

import com.brarotra.sdk.internal.hash.Hasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files downloaded for URLs, kept in the app's cache folder under the URL's hash.
 */
public class CacheStore {
    private static File fileFor(String url, Context context) {
        return new File(context.getCacheDir(), new Hasher().hash(url));
    }

    public static boolean isCached(String url, Context context) {
        return getCachedFile(url, context) != null;
    }

    /**
     * @return the cached file of the URL, or null when it is not cached
     */
    public static File getCachedFile(String url, Context context) {
        File file = fileFor(url, context);
        return file.exists() ? file : null;
    }

    /**
     * Reads the stream into a temporary file that becomes the URL's file once the stream ends, so
     * that a broken download never counts as cached.
     *
     * @return true when the whole stream is kept; false when the callback stopped it
     */
    public static boolean save(String url, InputStream input, Context context, StreamCallback callback)
            throws IOException {
        File file = fileFor(url, context);
        File temp = File.createTempFile(file.getName(), ".part", file.getParentFile());
        boolean stopped = false;
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int total = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
                if (callback.onBytesRead(total)) {
                    stopped = true;
                    break;
                }
            }
        } finally {
            input.close();
        }
        if (stopped || !temp.renameTo(file)) {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
            return false;
        }
        return true;
    }
}
