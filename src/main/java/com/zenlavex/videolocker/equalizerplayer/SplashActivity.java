/*
 * Shows the launch screen, starts loading ads, then routes on to MainActivity. When app lock is
 * enabled in preferences it goes through the pattern lock; otherwise it waits 2.5 seconds and goes
 * directly. It loads its own interstitial and also has the shared InterstitialAdManager load ads,
 * so all of them are loading while routing happens.
 */
package com.zenlavex.videolocker.equalizerplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zenlavex.videolocker.equalizerplayer.Utils.InterstitialAdManager;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;
import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;

public class SplashActivity extends AppCompatActivity {
    public static boolean interstitialLoaded = false;

    /**
     * Read by PatternLoakActivity to decide whether to show an ad after a successful unlock.
     */
    public static boolean passwordVerified = false;

    private InterstitialAd interstitialAd;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(SplashActivity.this, getResources().getString(R.string.interstitial));
        loadInterstitialAd();
        InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
        interstitialAdManager.loadFacebookAd(SplashActivity.this);
        interstitialAdManager.loadGoogleAd(SplashActivity.this);
        if (PrefsHelper.getBoolean(SplashActivity.this, Constants.appLockKey)) {
            // The "SplashActivity" extra makes the lock screen open MainActivity on success. This
            // screen finishes at once, so its own interstitial is never shown on this path.
            startActivity(new Intent(this, PatternLoakActivity.class).putExtra("Activity", "SplashActivity"));
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                    try {
                        // The ad shows only if loading finished within the 2500 ms wait.
                        // interstitialAd can be null if loadInterstitialAd hit an exception before
                        // assigning it.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2500);
        }
    }

    public void loadInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(SplashActivity.this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B6C12550416AA2AF8430AC847A396C5A").build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override public void onAdLoaded() { }

                @Override public void onAdClosed() { }

                @Override public void onAdFailedToLoad(int i) { }
            });

        } catch (Exception ignored) { }
    }
}
