package com.brarotra.sdk.internal.common.ads.interstitial.events;

/**
 * An event of a video inside an HTML ad, as reported to {@link
 * com.brarotra.sdk.internal.common.ads.interstitial.html.HtmlAdListener#onVideoEvent}.
 */
public class AdEvent {
}
