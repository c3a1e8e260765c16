package com.brarotra.sdk.common.ads.interstitial.activity;

/**
 * Hears what happens in an ad activity.
 */
public interface IBraroTraActivityListener {

  void shown();

  void clicked();

  void closed();

  void failed();

  void completed();
}
