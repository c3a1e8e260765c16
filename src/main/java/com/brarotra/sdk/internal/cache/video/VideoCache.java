/*
 * Downloads a video's URL into CacheStore on a small thread pool and reports the outcome to
 * listeners through a handler. cache() wraps the VideoData in a CacheRequest and queues a
 * CacheTask. The task holds the request's lock while it checks CacheStore, opens an
 * HttpURLConnection and passes the response stream to CacheStore.save. In streaming mode a save
 * callback estimates the download rate. If the file looks too slow to finish in 15 seconds, the
 * task reports onSlowDownload and sets finished, so no completion or error is posted for that task
 * afterwards.
 */
package com.brarotra.sdk.internal.cache.video;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.brarotra.sdk.internal.utils.Logger;
import com.brarotra.sdk.internal.core.cache.CacheStore;
import com.brarotra.sdk.internal.core.cache.StreamCallback;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.VideoData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoCache {
    private static volatile VideoCache instance;
    private final ThreadPoolExecutor executor;
    private final BlockingQueue<Runnable> queue;
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private Context context;
    private MainHandler handler;

    private VideoCache(Context context) {
        this.context = context;
        queue = new LinkedBlockingQueue<>();
        // Two core and two maximum threads with an unbounded queue mean at most two downloads run
        // at once and the rest wait in arrival order; the one-second keep-alive only applies to
        // threads above the core count, and there are none.
        executor = new ThreadPoolExecutor(2, 2, 1, keepAliveUnit, queue);
        // A Handler built without a Looper argument binds to the looper of the calling thread,
        // which is the thread that first calls getInstance. All listener callbacks run on that
        // thread, so it must have a looper.
        handler = new MainHandler();
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance. Only the
     * application context is kept, and the context passed on any later call is ignored.
     */
    public static VideoCache getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoCache.class) {
                if (instance == null) {
                    instance = new VideoCache(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public void cache(VideoData data, boolean stream, CacheListener listener) {
        // Each call gets its own task carrying just this listener, run later on a pool thread.
        CacheTask task = new CacheTask(new CacheRequest(data), stream, listener);
        executor.execute(task);
    }

    private static class MainHandler extends Handler {}

    public class CacheTask implements Runnable {
        CacheRequest source;
        Set<CacheListener> listeners = new HashSet<>();
        boolean streaming;
        /**
         * Set only by the slow-download path; once true, notifyComplete and notifyError post
         * nothing for this task.
         */
        boolean finished = false;

        public CacheTask(CacheRequest source, boolean streaming, CacheListener listener) {
            this.source = source;
            this.streaming = streaming;
            listeners.add(listener);
        }

        @Override
        public void run() {
            // The lock is held across the cache check and the download, so another task using the
            // same lock waits until this save ends and then finds the file cached.
            source.lock.lock();
            String url = source.data.url;
            if (!CacheStore.isCached(url, context)) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                        // Before Froyo, HTTP keep-alive is switched off for the whole process
                        // through a system property.
                        System.setProperty("http.keepAlive", "false");
                    }
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setDoInput(true);
                        InputStream input = connection.getInputStream();
                        final Date start = new Date();
                        // The boolean from save picks between onCached and onFailed below.
                        boolean result = CacheStore.save(url, input, context, new StreamCallback() {
                            boolean notified = false;
                            @Override
                            public boolean onBytesRead(int size) {
                                boolean result = false;

                                // Checked once: reports the speed when the file is unlikely to load within 15 seconds
                                if (streaming && !notified) {
                                    long timeDiff = new Date().getTime() - start.getTime();
                                    if (size >= (1024 * 128) || timeDiff > 15000) {
                                        notified = true;
                                        // Example: 131072 after 2000 ms gives a speed of 65.536
                                        // per ms; times 15000 that is 983040, so a video whose
                                        // data.size is larger counts as slow. If timeDiff is 0 the
                                        // speed is infinite (NaN when size is 0), and the slow
                                        // test is false.
                                        float speed = (float) size / timeDiff;
                                        if (speed * 15000 < source.data.size) {
                                            // This true is handed back to CacheStore.save; for
                                            // every other call, and whenever streaming is false,
                                            // the callback returns false.
                                            result = true;
                                            finished = true;
                                            notifySlowDownload(speed);
                                        }
                                    }
                                }

                                return result;
                            }
                        });
                        if (result) {
                            notifyComplete();
                        } else {
                            notifyError("Cache error");
                        }
                    } catch (Exception e) {
                        final String message = e.getMessage();
                        e.printStackTrace();
                        notifyError(message);
                    } catch (OutOfMemoryError e) {
                        final String message = e.getMessage();
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyError(message);
                            }
                        });
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } finally {
                    // Releases the lock whether the download succeeded, failed or threw.
                    source.lock.unlock();
                }
            } else {
                // The already-cached path unlocks first and then posts completion the same way a
                // fresh download does.
                source.lock.unlock();
                notifyComplete();
            }
        }

        private void notifyComplete() {
            if (!finished) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (CacheListener listener : listeners) {
                            listener.onCached();
                        }
                    }
                });
            }
        }

        private void notifySlowDownload(final float speed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (CacheListener listener : listeners) {
                        listener.onSlowDownload(speed);
                    }
                }
            });
        }

        /**
         * Logs the message and passes it to each listener's onFailed on the handler thread; the
         * message is null when the exception carried none.
         */
        private void notifyError(final String message) {
            if (!finished) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(message);
                        for (CacheListener listener : listeners) {
                            listener.onFailed(message);
                        }
                    }
                });
            }
        }
    }
}
