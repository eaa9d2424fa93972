package com.zenlavex.videolocker.equalizerplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mediastore.VideoIndexProvider;

/** The device the tests run the app on, and the user's hands. */
final class TestSupport {

    /** Media index registered, storage permission granted, the app's static state fresh. */
    static void device() throws Exception {
        // FileProvider keeps its roots per authority for the process: drop the last test's storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(VideoIndexProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.allVideos = new ArrayList<>();
        MyApplication.selectedVideos = new ArrayList<>();
        MyApplication.appLocked = false;
        MainActivity.hiddenPaths = null;
        VideoListActivity.reloadHandler = null;
    }

    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * A real 2 s H.264/AAC clip (64x48) at that path on external storage; the host's metadata
     * reports the given duration and the size for it, whichever way the app opens it.
     */
    static File video(String path, long durationMs) throws Exception {
        File file = storage(path);
        file.getParentFile().mkdirs();
        try (InputStream clip = TestSupport.class.getResourceAsStream("/small.mp4")) {
            Files.copy(clip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String[] sources = {file.getAbsolutePath(), Uri.fromFile(file).toString(), FileProvider.getUriForFile(
                RuntimeEnvironment.getApplication(), "com.zenlavex.videolocker.equalizerplayer.provider", file).toString()};
        for (String source : sources) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        }
        return file;
    }

    /** Runs the main looper, letting background work go on, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Opens the screen the given one started last, as the system would. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** The row at that adapter position, once bound and its animations over. */
    static View row(Activity activity, int listId, int position) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks that item of the row's "more" menu. */
    static void menu(Activity activity, int listId, int position, int itemId) {
        row(activity, listId, position).findViewById(R.id.videolistmoreOption).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the main screen's settings sheet. */
    static Dialog settings(Activity main) {
        main.findViewById(R.id.moreOption).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Answers OK to the confirmation dialog on screen. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger going down at the first point, through the others, and up at the last. */
    static void drag(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** A finger held on the view until its long press fires, and lifted right after. */
    static void longPress(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.postDelayed(() -> view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 1, 1, 0)), ViewConfiguration.getLongPressTimeout() + 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws a pattern on a 3x3 lock view, cells numbered 1 to 9 row by row. */
    static void drawPattern(View lockView, int... cells) {
        shadowOf(getMainLooper()).idle();
        float[] xy = new float[cells.length * 2];
        for (int i = 0; i < cells.length; i++) {
            xy[2 * i] = ((cells[i] - 1) % 3 + 0.5f) * lockView.getWidth() / 3;
            xy[2 * i + 1] = ((cells[i] - 1) / 3 + 0.5f) * lockView.getHeight() / 3;
        }
        drag(lockView, xy);
    }
}
