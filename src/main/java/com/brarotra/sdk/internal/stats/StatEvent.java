/*
 * Captures one statistics record and serialises it for upload. The constructor takes the
 * timestamp, network speed and network type at the moment the event is created, not when it is
 * sent. toJson maps the fields to short JSON keys.
 */
package com.brarotra.sdk.internal.stats;

import android.content.Context;

import com.brarotra.sdk.internal.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StatEvent {
  private String sessionId;
  private String requestId;
  private int zoneId;
  private String time;
  private String eventType;
  private float speed;
  private String networkType;
  private String event;
  private JSONObject data;

  public StatEvent(String sessionId, String requestId, int zoneId, String eventType, String event, JSONObject eventData, Context context) {
    this.sessionId = sessionId;
    this.requestId = requestId;
    this.zoneId = zoneId;
    this.eventType = eventType;
    // Local time with milliseconds and a numeric UTC offset such as +0300. Locale.US keeps the
    // digits ASCII whatever the device locale.
    this.time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    this.speed = NetworkSpeedMeter.getSpeed();
    this.networkType = NetworkUtils.getNetworkType(context);
    this.event = event;
    this.data = eventData;
  }

  public JSONObject toJson() {
    JSONObject jsonObject = new JSONObject();
    // A JSONException is caught, and the object built so far is returned. If speed is NaN or
    // infinite, put throws, and "network_type", "data" and "event" are left out.
    try {
      jsonObject.put("sid", sessionId);
      // JSONObject.put with a null value removes the key, so a null request id or null data is
      // omitted rather than sent as null.
      jsonObject.put("rid", requestId);
      jsonObject.put("zone", zoneId);
      jsonObject.put("time", time);
      jsonObject.put("type", eventType);
      jsonObject.put("speed", speed);
      jsonObject.put("network_type", networkType);
      jsonObject.put("data", data);
      jsonObject.put("event", event);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }
}
