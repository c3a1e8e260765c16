/*
 * A WebView with JavaScript on that loads the given HTML as soon as it is built. It passes its
 * page's events to one listener: a finished page as loaded, an error as failed, each followed link
 * as onOpenUrl, and a window close as onClose. Because loading starts in the constructor, the
 * listener must be ready to hear events before construction returns.
 */
package com.brarotra.sdk.internal.common.ads.interstitial.html;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;

/**
 * Shows an ad's HTML and reports its page to an {@link HtmlAdListener}: loaded or failed, links it
 * follows, and window.close() as a close.
 */
public class HtmlAdView extends WebView {

  public HtmlAdView( Context context, String html, final boolean openInBrowser, final HtmlAdListener listener ) {
    super( context );
    getSettings().setJavaScriptEnabled( true );
    setWebViewClient( new WebViewClient() {
      @Override public void onPageFinished( WebView view, String url ) {
        listener.onLoaded( view );
      }

      @Override public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        listener.onFailed( description );
      }

      @Override public boolean shouldOverrideUrlLoading( WebView view, String url ) {
        // Returning true keeps the WebView from navigating on its own. inside is the inverse of
        // openInBrowser, and URI.create throws if the URL is malformed.
        listener.onOpenUrl( URI.create( url ), !openInBrowser );
        return true;
      }
    } );
    setWebChromeClient( new WebChromeClient() {
      @Override public void onCloseWindow( WebView window ) {
        listener.onClose();
      }
    } );
    loadDataWithBaseURL( null, html, "text/html", "UTF-8", null );
  }
}
