/*
 * Stand-in for Google Mobile Ads, which is not served here: only the members the app calls. There
 * is no ad network, so every load fails (reported on the main thread, as the SDK does) and nothing
 * is ever loaded or shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
