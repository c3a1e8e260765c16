package com.brarotra.sdk.internal.server.response.impl;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads a load request returned, in the order they are to be tried.
 */
public class BaseLoadAdSuccessResponse {
  public final List<BaseAdData> ads = new ArrayList<>();
  private final String requestId;

  public BaseLoadAdSuccessResponse(String requestId) {
    this.requestId = requestId;
  }

  public String getRequestId() {
    return requestId;
  }
}
