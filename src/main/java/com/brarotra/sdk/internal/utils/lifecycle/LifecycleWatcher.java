/*
 * Turns activity start and stop callbacks into app-wide foreground and background events for one
 * LifecycleListener. It keeps a count of started activities and is registered on the Application,
 * so it covers every activity.
 */
package com.brarotra.sdk.internal.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts the app's started activities: the first to start means the app came to the foreground,
 * the last to stop that it went to the background.
 */
public class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    private final LifecycleListener listener;
    /**
     * Activities started and not yet stopped; it moves only on the main thread, where the
     * callbacks arrive.
     */
    private int started;

    private LifecycleWatcher(LifecycleListener listener) {
        this.listener = listener;
    }

    public static void register(Context context, LifecycleListener listener) {
        // A null context registers nothing, so the listener never hears anything.
        if (context != null) {
            ((Application) context.getApplicationContext())
                    .registerActivityLifecycleCallbacks(new LifecycleWatcher(listener));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The old value is compared. Going from one activity to another starts the new one before
        // stopping the old, so the count goes 1, 2, 1 and neither event fires.
        if (started++ == 0) {
            listener.onStart();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Reaches zero only when the last started activity stops, so rotating or switching screens
        // does not report the background.
        if (--started == 0) {
            listener.onStop();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
