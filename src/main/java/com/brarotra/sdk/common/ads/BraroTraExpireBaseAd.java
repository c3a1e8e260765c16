/*
 * Holds one loaded ad response, the ad currently shown from it and a 15-minute expiry timer, and
 * reports stat events for that ad. startExpireTimer arms a java.util.Timer whose background thread
 * posts an EXPIRED message to a Handler. The handler calls expired() on the looper of the thread
 * that constructed the ad. cancelExpireTimer stops both the timer and any message already queued.
 * reportEvent tags each event with the response's request id and the current ad's event data.
 */
package com.brarotra.sdk.common.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brarotra.sdk.internal.common.ads.AdInfo;
import com.brarotra.sdk.internal.stats.StatEvent;
import com.brarotra.sdk.internal.stats.StatReporter;
import com.brarotra.sdk.internal.server.response.impl.BaseLoadAdSuccessResponse;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for expirable ads.
 * When ad expires, a call to {@link #expired()} method performed
 */
public abstract class BraroTraExpireBaseAd<T extends AdInfo, K extends BaseLoadAdSuccessResponse> extends BraroTraBaseAd {
  protected K response;
  protected T adInfo;
  /**
   * Current loaded ad position
   */
  protected int currentIndex;

  private Timer expireTimer;

  /**
   * Built in a field initializer with the no-argument Handler constructor, so it binds to the
   * Looper of the thread that constructs the ad.
   */
  ExpireHandler handler = new ExpireHandler(this);

  /**
   * Static nested class, so a queued message holds no implicit reference to the ad. Once the weak
   * reference is cleared, the message is dropped.
   */
  private static class ExpireHandler extends Handler {

    private final WeakReference<BraroTraExpireBaseAd> adRef;

    public ExpireHandler(BraroTraExpireBaseAd ad) {
      this.adRef = new WeakReference<>(ad);
    }

    @Override
    public void handleMessage(Message msg) {
      BraroTraExpireBaseAd ad = adRef.get();
      if (ad != null) {
        ad.handleExpireMessage(msg);
      }
    }
  }

  public static final int EXPIRED = 0;

  public BraroTraExpireBaseAd(Context context, int zoneId) {
    super(context, zoneId);
  }

  /**
   * Notify that Ad is expired
   */
  public abstract void expired();

  /**
   * @return Type of current ad
   */
  protected abstract String getAdType();

  /**
   * Starts 15 min expire timer.
   */
  protected void startExpireTimer() {
    // Cancelling first leaves at most one pending timer, and every call restarts the full 900000
    // ms (1000 * 60 * 15).
    cancelExpireTimer();
    expireTimer = new Timer();
    expireTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Runs on the Timer's own thread. Posting to the handler moves expired() onto the
        // handler's looper thread.
        handler.sendEmptyMessage(EXPIRED);
      }
    }, 1000 * 60 * 15);
  }

  /**
   * Cancel current timer
   */
  protected void cancelExpireTimer() {
    if (expireTimer != null) {
      expireTimer.cancel();
      expireTimer.purge();
      expireTimer = null;
      // cancel previous scheduled messages
      handler.removeMessages(EXPIRED);
    }
  }

  private void handleExpireMessage(Message msg) {
    switch (msg.what) {
      case EXPIRED: {
        expired();
        break;
      }
    }
  }

  protected boolean hasNextAd() {
    // Example: with 3 ads, index 1 gives 2 < 3 (true) and index 2 gives 3 < 3 (false).
    return currentIndex + 1 < response.ads.size();
  }

  protected void reportEvent(String event) {
    // Either response or adInfo may still be null here. The event is then sent with a null request
    // id or null event data.
    final String requestId = response == null ? null : response.getRequestId();
    StatEvent statEvent = new StatEvent(sessionId, requestId,
        zoneId, getAdType(), event, adInfo == null ? null : adInfo.getEventData(), context);
    StatReporter.addEvent(statEvent);
  }
}
