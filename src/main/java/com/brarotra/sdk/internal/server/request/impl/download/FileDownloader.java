/*
 * Downloads a URL into a directory on the calling thread. It writes a file named from the start
 * time plus a name derived from the URL path, and returns the file's absolute path. While
 * streaming it reports progress to every registered listener, then reports completion with the
 * path. cancel() sets a volatile flag that the read loop checks after each read. When set, the
 * partial file is deleted and download returns null without notifying completion. Any exception,
 * checked ones included, is rethrown unchecked to the caller.
 */
package com.brarotra.sdk.internal.server.request.impl.download;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brarotra.sdk.internal.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileDownloader {

    private Set<DownloadListener> listeners = new HashSet<>();
    /**
     * volatile so that a cancel() from another thread is seen by the read loop.
     */
    volatile boolean cancelled = false;

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void cancel() {
        cancelled = true;
    }

    public String download(String url, String dirName, Context context) {
        // Keep-alive is turned off only below API level 8 (Froyo).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            System.setProperty("http.keepAlive", "false");
        File dir = new File(dirName);
        if (!dir.exists())
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        try {
            URL urlObject = new URL(url);
            URI uriObject = new URI(url);
            InputStream inputStream;
            int total, count;
            int chunk;
            long timeMilis = System.currentTimeMillis();
            Logger.log("download begin url: " + urlObject);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObject
                    .openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // Reading a header opens the connection; a Location value changes only the URI used
            // for the file name, not where bytes are read from.
            String location = urlConnection.getHeaderField("Location");
            if (!TextUtils.isEmpty(location)) {
                uriObject = URI.create(location);
            }
            // The time prefix separates repeated downloads of the same name, e.g. "1234_clip.mp4".
            String fileName = timeMilis + "_" + resolveFileName(uriObject, urlConnection.getHeaderFields());
            Logger.log("downloaded file name: " + fileName);
            File destFile = new File(dir, fileName);
            total = urlConnection.getContentLength();
            // An unknown length (-1) is treated as 5 MB for progress, so the reported fraction can
            // pass 1 when the real file is larger.
            if (total <= 0) {
                total = 5 * 1024 * 1024;
            }
            inputStream = urlConnection.getInputStream();
            BufferedInputStream in = new BufferedInputStream(inputStream);
            FileOutputStream fos = new FileOutputStream(destFile.getAbsolutePath());
            BufferedOutputStream out = new BufferedOutputStream(fos);
            // report progress about every 1% of the file, but at least every 100 KB
            chunk = total / 100;
            if (chunk <= 100 * 1024)
                chunk = 100 * 1024;

            byte data[] = new byte[1024];
            int totalReaded = 0;
            int unreported = 0;
            try {
                while ((count = in.read(data)) != -1) {
                    if (cancelled) {
                        // The file is deleted while the streams are still open; the finally block
                        // closes them afterwards.
                        destFile.delete();
                        return null;
                    }
                    // publishing the progress....
                    unreported += count;
                    out.write(data, 0, count);
                    // Progress fires only once a full step has built up, so a final remainder
                    // smaller than one step is never reported as progress.
                    if (unreported >= chunk) {
                        totalReaded += unreported;
                        notifyProgress((float) totalReaded / total, totalReaded);
                        unreported = 0;
                    }
                }
                out.close();
                Logger.log("download ready in "
                        + ((System.currentTimeMillis() - timeMilis) / 1000)
                        + " sec");
            } catch (OutOfMemoryError e) {
                // Turns the Error into an Exception so the outer catch rethrows it like any other
                // failure.
                throw new Exception();
            } finally {
                out.close();
                in.close();
                urlConnection.disconnect();
            }
            // Reached only when the loop ends without cancellation and after the streams are
            // closed.
            notifyComplete(destFile.getAbsolutePath());
            return destFile.getAbsolutePath();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public void notifyProgress(float fraction, int bytesDownloaded) {
        for (DownloadListener listener : listeners) {
            // Percent is truncated: a fraction of 0.0199 reports 1.
            listener.onProgress((int) (fraction * 100), bytesDownloaded);
        }
    }

    public void notifyComplete(String path) {
        for (DownloadListener listener : listeners) {
            listener.onComplete(path);
        }
    }

    /**
     * Takes the last segment of the URI path. If the first Content-Type value has an "image/"
     * part, its subtype is appended unless already present, e.g. "/a/pic" with "image/png;
     * charset=x" gives "pic.png". Returns null when the path or the header map is null.
     */
    private String resolveFileName(URI uri, Map<String, List<String>> headersMap) {
        String fileName = null;
        String path = uri.getPath();
        if (path != null && headersMap != null) {
            File file = new File(path);
            fileName = file.getName();
            List<String> contentTypeList = headersMap.get("Content-Type");
            if (contentTypeList != null && !contentTypeList.isEmpty() && contentTypeList.get(0) != null) {
                // Splits off parameters such as charset so that each part is tested separately.
                String[] contentType = contentTypeList.get(0).split(";");
                for (String type : contentType) {
                    if (type.contains("image/")) {
                        String extension = "." + type.split("/")[1];
                        if (!fileName.endsWith(extension))
                            fileName += extension;
                        break;
                    }
                }
            }
        }
        return fileName;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same unchecked cast as the other helpers, letting download declare no checked
        // exceptions.
        throw (T) thrown;
    }

}
