package com.brarotra.sdk.common.ads.interstitial.activity;

import android.content.Context;

import com.brarotra.sdk.internal.common.InternalBaseActivity;
import com.brarotra.sdk.internal.common.ads.interstitial.html.HtmlAdListener;
import com.brarotra.sdk.internal.common.ads.interstitial.html.HtmlAdView;

/**
 * The SDK's HTML ad activity; of it, this build has the HTML preload that rewarded videos use.
 */
public class BraroTraActivity extends InternalBaseActivity {

  /**
   * Loads an ad's HTML off screen, so that it shows at once later; the listener hears when the
   * page has loaded.
   */
  public static HtmlAdView preLoadHtml( Context context, String html, boolean openInBrowser, HtmlAdListener listener ) {
    return new HtmlAdView( context, html, openInBrowser, listener );
  }
}
