/*
 * Loads and shows full-screen interstitial ads. One Facebook and one AdMob interstitial are kept
 * in static fields, so showAd can be called without an instance. loadFacebookAd creates the
 * Facebook ad and reloads it after each dismissal or click; if loading errors, loadGoogleAd builds
 * the AdMob ad, which reloads itself when closed. showAd prefers a loaded Facebook ad, falls back
 * to a loaded AdMob ad, and does nothing if neither is ready.
 */
package com.zenlavex.videolocker.equalizerplayer.Utils;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.zenlavex.videolocker.equalizerplayer.R;

import java.util.Random;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    /**
     * Replaced on each loadFacebookAd call; showAd and the listener callbacks read whichever
     * object is current.
     */
    private static InterstitialAd fbInterstitial;
    private static com.google.android.gms.ads.InterstitialAd gmsInterstitial;

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void loadFacebookAd(final Context context) {
        try {
            AdSettings.addTestDevice("db7e6d5d-2a7e-4e18-a3c4-dc5e75f4d309");
            fbInterstitial = new InterstitialAd(context, context.getResources().getString(R.string.fb_full));
            fbInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reloading right after dismissal keeps a fresh ad ready for the next showAd
                    // call.
                    fbInterstitial.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Fall back to the AdMob interstitial
                    loadGoogleAd(context);
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // A click also starts a reload, so the next showAd can use a new ad.
                    fbInterstitial.loadAd();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            fbInterstitial.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadGoogleAd(Context context) {
        gmsInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        gmsInterstitial.setAdUnitId(context.getResources().getString(R.string.interstitial));
        gmsInterstitial.loadAd(new AdRequest.Builder().addTestDevice("1CAC5AE05090C9CC7583D6886151CC68").build());
        gmsInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after a close use a plain AdRequest without the test-device setting of
                // the first load.
                gmsInterstitial.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }
        });
    }

    // Shows an interstitial with a 1 in adFrequency chance; 0 always tries to show one
    public static void showAd(int adFrequency) {
        try {
            // With adFrequency 3, nextInt yields 0, 1 or 2, so an ad is attempted on about one
            // call in three. A value of 0 bypasses nextInt, which would throw on 0, and a negative
            // value throws inside nextInt and is caught below.
            int adRemFrequency = adFrequency != 0 ? new Random().nextInt(adFrequency) : adFrequency;
            if (adRemFrequency == 0) {
                if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                    fbInterstitial.show();
                    // The flag is set only when show() is actually called on a loaded ad.
                    Constants.adShown = true;
                } else {
                    if (gmsInterstitial != null && gmsInterstitial.isLoaded()) {
                        gmsInterstitial.show();
                        Constants.adShown = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
