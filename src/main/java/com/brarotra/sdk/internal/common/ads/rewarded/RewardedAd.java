/*
 * Base for rewarded ads built on AdInfo: it keeps one optional listener and forwards each
 * lifecycle event to it, doing nothing when the listener is null. loadAd only delegates to
 * prepareShow, and subclasses decide readiness through isReady.
 */
package com.brarotra.sdk.internal.common.ads.rewarded;

import android.content.Context;

import com.brarotra.sdk.internal.common.ads.AdInfo;
import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseRewardedVideoAdData;

public abstract class RewardedAd<T extends BaseRewardedVideoAdData> extends AdInfo<T> {

  private RewardedAdListener listener;

  public RewardedAd( T data, RewardedAdListener listener ) {
    super( data );
    this.listener = listener;
  }

  public void loadAd( Context context ) {
    prepareShow( context );
  }

  protected void notifyLoaded() {
    if ( listener != null ) {
      listener.onLoaded( this );
    }
  }


  /**
   * Final, so subclasses report failures by calling this rather than changing how the listener
   * receives them.
   */
  @Override
  protected final void onFailed( final String errorMessage ) {
    if ( listener != null ) {
      listener.onFailed( this, errorMessage );
    }
  }

  protected void notifyShown() {
    if ( listener != null ) {
      listener.onShown( this );
    }
  }

  protected void notifyClosed() {
    if ( listener != null ) {
      listener.onClosed( this );
    }
  }

  protected void notifyClicked() {
    if ( listener != null ) {
      listener.onClicked( this );
    }
  }

  protected void notifyCompleted() {
    if ( listener != null ) {
      listener.onCompleted( this );
    }
  }

  public abstract boolean isReady();
}
