package com.zenlavex.videolocker.equalizerplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, as a user opens the app: SplashActivity (the manifest's launcher) under Robolectric
 * with MyApplication, storage permission granted, the splash time run out. It prints the screen in
 * front and the texts it shows, a list's rows one a line. The files under the folder named by
 * -Dvideos are copied first onto the emulated external storage, keeping their folders.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dvideos=/path/to/videos
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String videos = System.getProperty("videos");
        if (videos != null) {
            copy(new File(videos), Environment.getExternalStorageDirectory());
        }
        TestSupport.device();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        if (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = TestSupport.follow(screen);
        }
        System.out.println("Screen in front: " + screen.getClass().getSimpleName());
        List<String> lines = new ArrayList<>();
        describe(screen.getWindow().getDecorView(), lines);
        for (String line : lines) {
            System.out.println("  " + line);
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    private static void describe(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = new ArrayList<>();
                describe(list.getChildAt(i), row);
                if (!row.isEmpty()) {
                    lines.add("row: " + String.join(" | ", row));
                }
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }
}
