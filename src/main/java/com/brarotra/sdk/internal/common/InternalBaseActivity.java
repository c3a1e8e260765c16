package com.brarotra.sdk.internal.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.widget.FrameLayout;

import com.brarotra.sdk.common.ads.interstitial.activity.IBraroTraActivityListener;
import com.brarotra.sdk.internal.common.ads.interstitial.events.AdEvent;
import com.brarotra.sdk.internal.common.ads.interstitial.html.HtmlAdListener;
import com.brarotra.sdk.internal.common.ads.progress.CountdownListener;
import com.brarotra.sdk.internal.common.ads.progress.CountdownView;
import com.brarotra.sdk.internal.common.ads.view.AdViewController;

import java.net.URI;

/**
 * Base of the SDK's ad activities: reports shown, clicked, completed, failed and closed to the
 * listener it was launched with, and lays a countdown over the content; a click on the finished
 * countdown closes the activity.
 */
public abstract class InternalBaseActivity extends Activity {
  /**
   * The listener of the last launch; an activity takes it in onCreate.
   */
  private static IBraroTraActivityListener launchListener;

  protected AdViewController adViewController;
  protected ContainerLayout containerLayout;
  private IBraroTraActivityListener listener;
  private boolean shown = false;

  public static void launch( Context from, Intent intent, IBraroTraActivityListener listener ) {
    launchListener = listener;
    if ( !( from instanceof Activity ) ) {
      intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    }
    from.startActivity( intent );
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    listener = launchListener;
    containerLayout = new ContainerLayout( this );
  }

  /**
   * Puts the countdown above the content added so far, in the top right corner.
   */
  protected void initLayout() {
    CountdownView countdown = containerLayout.countdownView;
    containerLayout.addView( countdown, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT ) );
    countdown.setGravityPadding( Gravity.TOP | Gravity.RIGHT );
    countdown.addListener( new CountdownListener() {
      @Override public void onClick() {
        finish();
      }

      @Override public void onFinished() {
      }
    } );
  }

  @Override
  protected void onResume() {
    super.onResume();
    if ( !shown && !isFinishing() ) {
      shown = true;
      listener.shown();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if ( shown && isFinishing() ) {
      listener.closed();
    }
  }

  protected void onVideoCompleted() {
    listener.completed();
  }

  protected void onVideoError() {
    listener.failed();
  }

  protected void onVideoNotFound() {
    listener.failed();
  }

  /**
   * The activity's root: its content, with the countdown that initLayout adds on top.
   */
  public static class ContainerLayout extends FrameLayout {
    final CountdownView countdownView;

    ContainerLayout( Context context ) {
      super( context );
      countdownView = new CountdownView( context );
    }

    public void setProgressVisible( boolean visible ) {
      countdownView.setVisibility( visible ? View.VISIBLE : View.GONE );
    }

    /**
     * Counts down from total seconds, position of them already played. The countdown draws in
     * its own white, whatever the color.
     */
    public void setProgress( int total, int position, int color ) {
      countdownView.setCountdown( total, position, -1 );
    }

    public void pauseProgress() {
      countdownView.cancelTicking();
    }
  }

  /**
   * Hears the ad's HTML page: a link counts as a click and opens, in the browser unless it is to
   * open inside the ad; the page's close closes the activity.
   */
  public class AdViewCallback implements HtmlAdListener {
    @Override public void onClose() {
      finish();
    }

    @Override public void onOpenUrl( URI url, boolean inside ) {
      listener.clicked();
      if ( inside ) {
        adViewController.getView().loadUrl( url.toString() );
      } else {
        startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url.toString() ) ) );
      }
    }

    @Override public void onLoaded( View view ) {}

    @Override public void onFailed( String message ) {}

    @Override public void onSkipAvailable( boolean skipAvailable ) {}

    @Override public void onUseCustomClose( boolean useCustomClose ) {}

    @Override public void onUserInteraction( int x, int y, int scrollX, int scrollY, int duration, boolean isClick ) {}

    @Override public void onVideoEvent( boolean isVideoCompleted, AdEvent adEvent ) {}

    @Override public boolean onJsAlert( String message, JsResult result ) {
      return false;
    }

    @Override public boolean onConsoleMessage( ConsoleMessage consoleMessage ) {
      return false;
    }

    @Override public void onPlayVideo( String url ) {}

    @Override public void onStorePicture( String url ) {}

    @Override public void onCreateCalendarEvent( String url ) {}
  }
}
