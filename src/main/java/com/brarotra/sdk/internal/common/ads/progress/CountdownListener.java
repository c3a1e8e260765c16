package com.brarotra.sdk.internal.common.ads.progress;

/**
 * Hears a {@link CountdownView}: its end, and the one click it takes after that.
 */
public interface CountdownListener {

  void onClick();

  void onFinished();
}
