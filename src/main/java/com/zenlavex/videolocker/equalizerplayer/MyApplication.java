/*
 * Sets up process-wide state at startup and builds ExoPlayer data source factories that share one
 * user agent. The static lists are shared by every screen in the process.
 */
package com.zenlavex.videolocker.equalizerplayer;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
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
        // Installed in attachBaseContext so that secondary dex files can be loaded before onCreate
        // or any other app code runs.
        MultiDex.install(base);
    }

    @Override public void onCreate() {
        super.onCreate();
        // userAgent stays null until this line runs, so the factory methods below need onCreate to
        // have completed.
        userAgent = Util.getUserAgent(this, "Video Player");
        FontHelper.setAppFont(getApplicationContext(), "SERIF", "fonts/Montserrat-Light.otf");
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Both factories get the same bandwidth meter. The default factory sends http and https
        // URIs to the HTTP factory and handles local files itself.
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }
}
