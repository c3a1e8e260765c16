package com.brarotra.sdk.internal.common.ads.interstitial.html;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;

import com.brarotra.sdk.internal.common.ads.interstitial.events.AdEvent;

import java.net.URI;

/**
 * Hears an {@link HtmlAdView} and the requests of its page.
 */
public interface HtmlAdListener {

  /**
   * The page asked to close.
   */
  void onClose();

  void onLoaded( View view );

  void onFailed( String message );

  void onSkipAvailable( boolean skipAvailable );

  void onUseCustomClose( boolean useCustomClose );

  /**
   * A link was followed; inside tells to open it in the ad rather than in the browser.
   */
  void onOpenUrl( URI url, boolean inside );

  void onUserInteraction( int x, int y, int scrollX, int scrollY, int duration, boolean isClick );

  void onVideoEvent( boolean isVideoCompleted, AdEvent adEvent );

  boolean onJsAlert( String message, JsResult result );

  boolean onConsoleMessage( ConsoleMessage consoleMessage );

  void onPlayVideo( String url );

  void onStorePicture( String url );

  void onCreateCalendarEvent( String url );
}
