package com.zenlavex.videolocker.equalizerplayer;

import android.app.Application;
import android.content.Context;

import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.h.k;
import com.google.android.exoplayer2.h.m;
import com.google.android.exoplayer2.h.o;
import com.google.android.exoplayer2.h.q;
import com.google.android.exoplayer2.i.t;
import com.zenlavex.videolocker.equalizerplayer.Utils.FontHelper;
import com.zenlavex.videolocker.equalizerplayer.model.VideoItem;

import java.util.ArrayList;

public class MyApplication extends Application {
    public static ArrayList<VideoItem> allVideos = new ArrayList<>();

    public static boolean appLocked;

    public static ArrayList<VideoItem> selectedVideos = new ArrayList<>();

    protected String userAgent;

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.e.a.a(base);
    }

    @Override public void onCreate() {
        super.onCreate();
        userAgent = t.a(this, "Video Player");
        FontHelper.setAppFont(getApplicationContext(), "SERIF", "fonts/Montserrat-Light.otf");
    }

    public f.a buildDataSourceFactory(k bandwidthMeter) {
        return new m(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public q.b buildHttpDataSourceFactory(k bandwidthMeter) {
        return new o(userAgent, bandwidthMeter);
    }
}
