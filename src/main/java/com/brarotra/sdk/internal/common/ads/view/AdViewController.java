package com.brarotra.sdk.internal.common.ads.view;

import android.app.Activity;

import com.brarotra.sdk.internal.common.ads.interstitial.html.HtmlAdListener;
import com.brarotra.sdk.internal.common.ads.interstitial.html.HtmlAdView;

/**
 * Holds the view that shows an ad's HTML in an activity.
 */
public class AdViewController {
  private final HtmlAdView view;

  public AdViewController( Activity activity, String html, boolean openInBrowser, HtmlAdListener callback ) {
    view = new HtmlAdView( activity, html, openInBrowser, callback );
  }

  public HtmlAdView getView() {
    return view;
  }
}
