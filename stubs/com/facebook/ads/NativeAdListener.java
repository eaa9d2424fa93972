/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls. There is no ad network, so every load reports an error and the app falls back.
 */
package com.facebook.ads;

public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
