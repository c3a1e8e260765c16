/*
 * Uploads a Bitmap to a URL on a two-thread pool. The image is scaled so its longer side fits a
 * limit, compressed to JPEG, encrypted with a token, Base64-encoded and written gzip-compressed as
 * the request body. The URL's own s and q query parameters choose the size limit and the JPEG
 * quality. The result, or any thrown error, reaches the listener as onSuccess or onFailure through
 * a handler on the thread that created the singleton.
 */
package com.brarotra.sdk.internal.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.brarotra.sdk.internal.core.Crypto;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public class ImageUploader {
    private static volatile ImageUploader instance;
    private final ThreadPoolExecutor executor;
    private final BlockingQueue<Runnable> queue;
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private Context context;
    /**
     * Binds to the looper of the thread that creates the singleton.
     */
    private UploadHandler handler;

    private ImageUploader(Context context) {
        this.context = context;
        queue = new LinkedBlockingQueue<>();
        // Two core and two maximum threads with an unbounded queue: at most two uploads run at
        // once, and further ones wait in order.
        executor = new ThreadPoolExecutor(2, 2, 1, keepAliveUnit, queue);
        handler = new UploadHandler(this);
    }

    /**
     * Double-checked locking on the volatile field creates one instance, keeping only the
     * application context. Contexts passed on later calls are ignored.
     */
    public static ImageUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageUploader.class) {
                if (instance == null) {
                    instance = new ImageUploader(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Scales so the longer side equals size while keeping the aspect ratio. For example, 1600x900
     * with size 400 gives k 0.25 and a 400x225 bitmap. An image already within size in both sides
     * is compressed as is, and any Throwable makes the result null.
     */
    private byte[] scaleToJpeg (Bitmap src, int size, int quality) {
        byte[] result = null;
        try {
            int sw = src.getWidth();
            int sh = src.getHeight();
            if (sw > size || sh > size) {
                float k = sw > sh ? (float)size/sw : (float)size/sh;
                int w = (int)(sw * k);
                int h = (int)(sh * k);
                src = Bitmap.createScaledBitmap(src, w, h, true);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            src.compress(Bitmap.CompressFormat.JPEG, quality, out);
            result = out.toByteArray();
        } catch (Throwable e) { }
        return result;
    }

    public void upload(final Bitmap bitmap, final String token, final String url, final UploadListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    System.setProperty("http.keepAlive", "false");
                }

                // Defaults of a 400-pixel longest side and quality 30 are used unless the URL
                // overrides them.
                int size = 400;
                int quality = 30;
                try {
                    // For a URL ending ?s=800&q=70 the image is limited to 800 pixels at quality
                    // 70. A missing, empty or non-numeric parameter leaves its default in place.
                    Uri uri = Uri.parse(url);
                    String sParam = uri.getQueryParameter("s");
                    if (!TextUtils.isEmpty(sParam)) {
                        try {
                            size = Integer.parseInt(sParam);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    String qParam = uri.getQueryParameter("q");
                    if (!TextUtils.isEmpty(qParam)) {
                        try {
                            quality = Integer.parseInt(qParam);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Out-of-range values fall back to the defaults, so q=150 becomes 30 and s=0 or a
                // negative s becomes 400.
                if (quality < 0 || quality > 100) {
                    quality = 30;
                }

                if (size <= 0) {
                    size = 400;
                }

                HttpURLConnection connection = null;
                try {
                    byte[] jpeg = scaleToJpeg(bitmap, size, quality);
                    // The token's default-charset bytes are the key. Base64.DEFAULT inserts line
                    // breaks into the encoded text.
                    byte[] data = Base64.encode(Crypto.encrypt(token.getBytes(), jpeg), Base64.DEFAULT);
                    URL targetUrl = new URL(url);
                    connection = (HttpURLConnection) targetUrl.openConnection();
                    // setDoOutput makes HttpURLConnection send a POST. The header tells the server
                    // that the body is gzip-compressed.
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(new GZIPOutputStream(connection.getOutputStream())));
                    writer.write(new String(data));
                    // Closing the writer flushes the chain and writes the gzip trailer. It has to
                    // happen before getResponseCode, which sends the request and waits for the
                    // reply.
                    writer.close();
                    int code = connection.getResponseCode();
                    // Any 2xx code counts as success.
                    final boolean success = code >= 200 && code < 300;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                listener.onSuccess();
                            } else {
                                listener.onFailure();
                            }
                        }
                    });
                } catch (Throwable e) {
                    // HTTP results and exceptions alike reach the listener through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };

        executor.execute(task);
    }

    /**
     * Adds no message handling. upload uses it only to post listener callbacks to the thread of
     * the looper it was bound to.
     */
    private static class UploadHandler extends Handler {
        private final WeakReference<ImageUploader> owner;

        public UploadHandler(ImageUploader owner) {
            this.owner = new WeakReference<>(owner);
        }
    }
}
