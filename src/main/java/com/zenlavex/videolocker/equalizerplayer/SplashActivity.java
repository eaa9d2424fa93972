package com.zenlavex.videolocker.equalizerplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.c;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.j;
import com.zenlavex.videolocker.equalizerplayer.Utils.InterstitialAdManager;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;
import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;

public class SplashActivity extends c {
    public static boolean interstitialLoaded = false;

    public static boolean passwordVerified = false;

    private i interstitialAd;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        j.a(SplashActivity.this, getResources().getString(R.string.interstitial));
        loadInterstitialAd();
        InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();
        interstitialAdManager.loadFacebookAd(SplashActivity.this);
        interstitialAdManager.loadGoogleAd(SplashActivity.this);
        if (PrefsHelper.getBoolean2(SplashActivity.this, Constants.appLockKey)) {
            startActivity(new Intent(this, PatternLoakActivity.class).putExtra("Activity", "SplashActivity"));
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                    try {
                        if (interstitialAd != null && interstitialAd.a()) {
                            interstitialAd.b();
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
            interstitialAd = new i(SplashActivity.this);
            interstitialAd.a(getResources().getString(R.string.interstitial));
            d_2 adRequest = new d_2.a().b("B650466489D314D2E70E6F96C872F488").a();
            interstitialAd.a(adRequest);
            interstitialAd.a(new b_2() {
                @Override public void a() { }

                @Override public void c() { }

                @Override public void a(int i) { }
            });

        } catch (Exception ignored) { }
    }
}
