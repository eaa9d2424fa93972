/*
 * Robolectric tests that drive VideoListActivity over real clip files that TestSupport.video
 * places on the host's external storage, where VideoIndexProvider finds them anew on each query.
 * Each test opens a folder screen and acts on rows, menus and dialogs. It then checks the files on
 * disk, the static MyApplication lists and flag, and the PrefsHelper values the screen writes.
 * Work the screen does off the main thread is awaited by polling with waitFor, never by a fixed
 * sleep.
 */
package com.zenlavex.videolocker.equalizerplayer;

import static android.os.Looper.getMainLooper;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.confirm;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.device;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.longPress;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.menu;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.open;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.row;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.storage;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.text;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.video;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/** One folder's videos: the list, selection, delete, hide, share and details. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * The folder screen's RecyclerView; every row, menu and count helper below looks rows up in
     * it.
     */
    private static final int LIST = R.id.privaterecyclerview;

    @Before
    public void setUp() throws Exception {
        // Resets the static selection and video lists and the lock flag, so the counts asserted
        // below start from empty lists and not from a previous test.
        device();
    }

    /**
     * Loading ends in one of two states: the empty-folder layout is shown, or the list gets an
     * adapter. Waiting for either one covers empty and non-empty folders alike.
     */
    private static VideoListActivity openFolder(String folder) throws Exception {
        VideoListActivity screen = open(VideoListActivity.class, new Intent().putExtra("FolderName", folder));
        waitFor(() -> screen.findViewById(R.id.privatenovideolayout).getVisibility() == View.VISIBLE
                || ((RecyclerView) screen.findViewById(LIST)).getAdapter() != null);
        return screen;
    }

    /**
     * Position 0 is always a header row, so one item is subtracted: three videos give an adapter
     * of 4 items and a result of 3. A hidden list counts as zero rows.
     */
    private static int videoRows(VideoListActivity screen) {
        RecyclerView list = screen.findViewById(LIST);
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() - 1 : 0;
    }

    @Test
    public void folderVideos_onlyThatFolderByTitle_withAHeaderEveryNine_andSizeAndDuration() throws Exception {
        // Files are written from v10 down to v01, so the title order checked below cannot come
        // from the order in which they were created.
        for (int i = 10; i >= 1; i--) {
            video(String.format("Movies/v%02d.mp4", i), 65000);
        }
        video("Camera/other.mp4", 1000);
        try (RandomAccessFile first = new RandomAccessFile(storage("Movies/v01.mp4"), "rw")) {
            // 1572864 bytes is 1.5 x 1048576, which the row shows as "1.50 mb". The 65000 ms given
            // above is 1 min 5 s, shown as "00:01:05".
            first.setLength(1572864);
        }
        VideoListActivity screen = openFolder("Movies");
        assertEquals("Movies", ((TextView) screen.findViewById(R.id.headerTxt)).getText().toString());
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(LIST)).getAdapter();
        // Ten Movies videos plus two header rows; Camera/other.mp4 is left out because it sits in
        // another folder.
        assertEquals(12, adapter.getItemCount());
        for (int i = 0; i < 12; i++) {
            // View type 2 marks the headers at positions 0 and 9, so eight videos fill the first
            // block and the last two videos follow the second header.
            assertEquals("row " + i, i == 0 || i == 9 ? 2 : 1, adapter.getItemViewType(i));
        }
        View first = row(screen, LIST, 1);
        assertEquals("v01", text(first, R.id.videoName));
        assertEquals("1.50 mb", text(first, R.id.videoSize));
        assertEquals("00:01:05", text(first, R.id.videoDuration));
        assertEquals("v02", text(row(screen, LIST, 2), R.id.videoName));

        VideoListActivity empty = openFolder("Nothing");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.privatenovideolayout).getVisibility());

        // With the saved sort key set to "desc", the same folder reopened lists v10 first.
        PrefsHelper.saveString(empty, Constants.sortKey, "desc");
        assertEquals("v10", text(row(openFolder("Movies"), LIST, 1), R.id.videoName));
    }

    @Test
    public void selection_longPressThenTaps_selectAllAndClear_showAndHideTheButtons() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            video("Movies/" + name + ".mp4", 1000);
        }
        VideoListActivity screen = openFolder("Movies");
        View[] buttons = {screen.findViewById(R.id.selectall), screen.findViewById(R.id.unhideSelectedVideo),
                screen.findViewById(R.id.deleteSelectedVideo)};
        longPress(row(screen, LIST, 1).findViewById(R.id.videoLayout));
        assertEquals(1, MyApplication.selectedVideos.size());
        assertEquals(View.VISIBLE, row(screen, LIST, 1).findViewById(R.id.selectLayout).getVisibility());
        for (View button : buttons) {
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        // A second long press on a row that is already selected leaves the count at 1.
        longPress(row(screen, LIST, 1).findViewById(R.id.videoLayout));
        assertEquals(1, MyApplication.selectedVideos.size());
        // While a selection is active, a plain tap adds a row; tapping a selected row removes it.
        row(screen, LIST, 2).findViewById(R.id.videoLayout).performClick();
        assertEquals(2, MyApplication.selectedVideos.size());
        row(screen, LIST, 1).findViewById(R.id.videoLayout).performClick();
        row(screen, LIST, 2).findViewById(R.id.videoLayout).performClick();
        // Lets posted UI updates run before the button visibility is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, MyApplication.selectedVideos.size());
        for (View button : buttons) {
            assertEquals(View.GONE, button.getVisibility());
        }
        assertEquals(View.GONE, row(screen, LIST, 1).findViewById(R.id.selectLayout).getVisibility());

        row(screen, LIST, 3).findViewById(R.id.videoLayout).performLongClick();
        buttons[0].performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, MyApplication.selectedVideos.size());
        // After select-all, the button's drawable is built from ic_selectall.
        assertEquals(R.drawable.ic_selectall, shadowOf(((ImageView) buttons[0]).getDrawable()).getCreatedFromResId());
        buttons[0].performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, MyApplication.selectedVideos.size());
        for (View button : buttons) {
            assertEquals(View.GONE, button.getVisibility());
        }
    }

    @Test
    public void delete_selectedAndFromTheItemMenu_removesTheFilesAndReloads() throws Exception {
        File a = video("Movies/a.mp4", 1000);
        File b = video("Movies/b.mp4", 1000);
        File c = video("Movies/c.mp4", 1000);
        VideoListActivity screen = openFolder("Movies");
        row(screen, LIST, 1).findViewById(R.id.videoLayout).performLongClick();
        row(screen, LIST, 2).findViewById(R.id.videoLayout).performClick();
        screen.findViewById(R.id.deleteSelectedVideo).performClick();
        confirm();
        // Deletion finishes off the main thread, so the test polls until both files are gone and
        // one video row remains.
        waitFor(() -> !a.exists() && !b.exists() && videoRows(screen) == 1);
        assertEquals("c", text(row(screen, LIST, 1), R.id.videoName));

        menu(screen, LIST, 1, R.id.deleteVideo);
        confirm();
        // Deleting the last video leaves the folder empty, which brings back the empty layout.
        waitFor(() -> !c.exists() && screen.findViewById(R.id.privatenovideolayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void hide_selectedAndFromTheItemMenu_movesIntoVidplayerAndSavesTheFolder() throws Exception {
        File a = video("Movies/a.mp4", 1000);
        File b = video("Movies/b.mp4", 1000);
        File other = video("Camera/a.mp4", 1000);
        VideoListActivity screen = openFolder("Movies");
        row(screen, LIST, 1).findViewById(R.id.videoLayout).performLongClick();
        screen.findViewById(R.id.unhideSelectedVideo).performClick();
        confirm();
        // The hidden file lands in .vidplayer. VideoIndexProvider skips folders that start with a
        // dot, so the row leaves the list.
        waitFor(() -> storage(".vidplayer/a.mp4").exists() && !a.exists() && videoRows(screen) == 1);
        // Exact equality shows that the saved list holds one entry, mapping the file name to its
        // original folder.
        assertEquals("{\"a.mp4\":\"" + a.getParent() + "\"}", PrefsHelper.getPrefList(screen));
        // Both files are copies of the same clip, so equal lengths show that the moved file kept
        // its full content.
        assertEquals(storage("Movies/b.mp4").length(), storage(".vidplayer/a.mp4").length());

        menu(screen, LIST, 1, R.id.hideVideo);
        confirm();
        waitFor(() -> storage(".vidplayer/b.mp4").exists() && !b.exists() && videoRows(screen) == 0);
        assertTrue(PrefsHelper.getPrefList(screen).contains("\"b.mp4\":\"" + b.getParent() + "\""));
        assertTrue(MyApplication.appLocked);

        // Camera/a.mp4 shares its name with a file already hidden. It is stored as 1_a.mp4, so the
        // first copy is not overwritten.
        menu(openFolder("Camera"), LIST, 1, R.id.hideVideo);
        confirm();
        // The saved list is read through a context that is still open, since the Camera screen
        // itself is not kept.
        waitFor(() -> PrefsHelper.getPrefList(screen).contains("\"1_a.mp4\":\"" + other.getParent() + "\""));
        assertTrue(storage(".vidplayer/a.mp4").exists() && storage(".vidplayer/1_a.mp4").exists() && !other.exists());
    }

    @Test
    public void share_offersTheFileThroughTheProvider_orSaysItCannot() throws Exception {
        video("Movies/a.mp4", 1000);
        VideoListActivity screen = openFolder("Movies");
        menu(screen, LIST, 1, R.id.shareVideo);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenlavex.videolocker.equalizerplayer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Movies/a.mp4"));

        // The stored path is replaced with one the screen cannot share; the asserted toast is the
        // screen's answer.
        MyApplication.allVideos.get(0).setPath("/proc/version");
        menu(screen, LIST, 1, R.id.shareVideo);
        assertEquals("Can't share this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void details_showNamePathSizeDurationDateAndResolution() throws Exception {
        // 3725000 ms is 3600 + 120 + 5 seconds, shown as "01:02:05". TestSupport.video registered
        // the 64x48 resolution for this file.
        File a = video("Movies/a.mp4", 3725000);
        VideoListActivity screen = openFolder("Movies");
        menu(screen, LIST, 1, R.id.videoDetail);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("Name : a", text(details.findViewById(R.id.nameDetail), R.id.nameDetail));
        assertEquals("Path : " + a.getPath(), text(details.findViewById(R.id.pathDetail), R.id.pathDetail));
        assertEquals("Size : 11.35 kb", text(details.findViewById(R.id.sizeDetail), R.id.sizeDetail));
        assertEquals("Duration : 01:02:05", text(details.findViewById(R.id.durationDetail), R.id.durationDetail));
        // The expected date uses the same pattern on the file's own last-modified time, so the
        // check does not depend on the clock.
        assertEquals("Date : " + new SimpleDateFormat("MMM dd,yyyy").format(new Date(a.lastModified())),
                text(details.findViewById(R.id.dateDetail), R.id.dateDetail));
        assertEquals("Resolution :64*48", text(details.findViewById(R.id.resolutionDetail), R.id.resolutionDetail));
    }
}
