package com.brarotra.sdk.internal.common.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;
import com.brarotra.sdk.internal.utils.Logger;

import org.json.JSONObject;

/**
 * One ad of one network, built from its ad data.
 */
public abstract class AdInfo<T extends BaseAdData> {

  protected T data;

  public AdInfo( T data ) {
    this.data = data;
  }

  public abstract void load( Context context );

  protected abstract void onFailed( String errorMessage );

  /**
   * @return whether the ad can be shown in the caller's own activity
   */
  protected boolean canShowIn( Activity activity ) {
    return true;
  }

  public abstract String getNetworkName();

  /**
   * Frees what the network holds for this ad.
   */
  public abstract void release();

  /**
   * @return the ad data's JSON, sent with statistics events
   */
  public JSONObject getEventData() {
    return data.toJson();
  }

  /**
   * @return whether the app's manifest declares the activity of the given class name
   */
  protected boolean isActivityDeclared( Context context, String className ) {
    try {
      context.getPackageManager().getActivityInfo( new ComponentName( context, className ), 0 );
      return true;
    } catch ( PackageManager.NameNotFoundException e ) {
      Logger.log( className + " is not declared in AndroidManifest.xml" );
      return false;
    }
  }

  /**
   * Runs before an ad shows.
   */
  protected void prepareShow( Context context ) {
    Logger.log( "Showing " + getNetworkName() + " ad" );
  }
}
