/*
 * Drives the locker screens end to end under Robolectric. Each test starts from device(), opens
 * real activities, taps and draws on their views, and then checks saved preferences, toasts,
 * started intents and files in storage. The private helpers wrap the lock screen. lock opens it as
 * if launched from a named screen. unlock draws cells and reports which activity was started.
 * openHidden waits until the hidden list has an adapter. Cells are numbered 1 to 9 row by row, as
 * in MaterialLockView's simple pattern, so drawing 1, 2, 3, 6 is saved as "1236".
 */
package com.zenlavex.videolocker.equalizerplayer;

import static android.os.Looper.getMainLooper;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.confirm;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.device;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.drawPattern;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.follow;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.longPress;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.menu;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.open;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.row;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.settings;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.storage;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.text;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.video;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavex.videolocker.equalizerplayer.Security.ForgotPassword;
import com.zenlavex.videolocker.equalizerplayer.Security.SecurityQuestion;
import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

/** The locker: set-up, the pattern lock, the forgotten pattern, the hidden videos. */
@RunWith(RobolectricTestRunner.class)
public class LockerTest {
    /**
     * The hidden-video list, which the row and menu helpers index into.
     */
    private static final int LIST = R.id.privaterecyclerview;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from what device() sets up.
        device();
    }

    private static PatternLoakActivity lock(String from) {
        // The "Activity" extra names the caller. The tests show that "SplashActivity" leads to
        // MainActivity on success, while the settings route leads to HiddenVideoActivity.
        return open(PatternLoakActivity.class, new Intent().putExtra("Activity", from));
    }

    /** Draws on the lock screen and returns the screen it opens, if any. */
    private static String unlock(PatternLoakActivity lock, int... cells) {
        drawPattern(lock.findViewById(R.id.privatepattern_lock), cells);
        // Lets work posted up to 200 ms ahead run before the started intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(lock).getNextStartedActivity();
        // Null when nothing was started, as after a wrong pattern.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static HiddenVideoActivity openHidden() throws Exception {
        HiddenVideoActivity hidden = open(HiddenVideoActivity.class, new Intent());
        // Waits for the adapter instead of assuming it is attached by the time open returns.
        waitFor(() -> ((RecyclerView) hidden.findViewById(LIST)).getAdapter() != null);
        return hidden;
    }

    @Test
    public void setup_fromTheSettingsSheet_refusesAnEmptyAnswer_thenSavesQuestionAnswerAndPattern() throws Exception {
        // No question or pattern is saved in this test, so the hide-video entry leads to set-up.
        MainActivity main = open(MainActivity.class, new Intent());
        settings(main).findViewById(R.id.hideVideoLayout).performClick();
        assertTrue(main.isFinishing());
        Activity setup = follow(main);
        assertTrue(setup instanceof SecurityQuestion);

        // Next with an empty answer shows a toast and keeps the pattern grid hidden.
        setup.findViewById(R.id.nextButton).performClick();
        assertEquals("Please enter the answer", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, setup.findViewById(R.id.patternView).getVisibility());
        ((Spinner) setup.findViewById(R.id.questionSpinner)).setSelection(1);
        ((EditText) setup.findViewById(R.id.answerText)).setText("Rex");
        setup.findViewById(R.id.nextButton).performClick();
        // The top row followed by the middle-right cell gives "1236".
        drawPattern(setup.findViewById(R.id.patternView), 1, 2, 3, 6);

        // Spinner item 1 is this question, and its text is stored as shown.
        assertEquals("In which city were you born?", PrefsHelper.getString(app, Constants.securityQuestionKey));
        assertEquals("Rex", PrefsHelper.getString(app, Constants.securityAnswerKey));
        assertTrue(PrefsHelper.getBoolean(app, Constants.questionSetKey));
        assertEquals("1236", PrefsHelper.getString(app, Constants.patternPasswordKey));
        assertTrue(setup.isFinishing());
        // After saving, set-up finishes and opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void patternLock_opensHiddenVideosOrMain_refusesAWrongPattern_andLeadsToRecovery() throws Exception {
        // Unlike the set-up test, a pattern is stored here, and the same settings entry opens the
        // lock screen.
        PrefsHelper.saveString(app, Constants.patternPasswordKey, "1235");
        MainActivity main = open(MainActivity.class, new Intent());
        settings(main).findViewById(R.id.hideVideoLayout).performClick();
        PatternLoakActivity lock = (PatternLoakActivity) follow(main);

        // 1, 2, 3 is only a prefix of "1235", so nothing is started and the title asks for the
        // correct pattern.
        assertNull(unlock(lock, 1, 2, 3));
        assertEquals("Enter Correct Pattern", ((TextView) lock.findViewById(R.id.private_title)).getText().toString());
        // The right pattern on the settings route opens the hidden videos and closes the lock.
        assertEquals(HiddenVideoActivity.class.getName(), unlock(lock, 1, 2, 3, 5));
        assertTrue(lock.isFinishing());

        // The same pattern on the splash route goes to MainActivity instead.
        assertEquals(MainActivity.class.getName(), unlock(lock("SplashActivity"), 1, 2, 3, 5));
        PatternLoakActivity forgot = lock("SplashActivity");
        forgot.findViewById(R.id.btn_forgotpassword).performClick();
        assertEquals(ForgotPassword.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPattern_rightAnswerSetsANewPattern_thatTheLockThenAccepts() {
        // The stored answer has a capital letter, so the later "rice" tests the case-insensitive
        // match.
        PrefsHelper.saveString(app, Constants.securityQuestionKey, "What is your favourite food?");
        PrefsHelper.saveString(app, Constants.securityAnswerKey, "Rice");
        PrefsHelper.saveString(app, Constants.patternPasswordKey, "123");
        ForgotPassword forgot = open(ForgotPassword.class, new Intent());
        assertEquals("What is your favourite food?", ((TextView) forgot.findViewById(R.id.questionText)).getText().toString());
        // Both a blank and a wrong answer are refused, and the grid stays hidden.
        for (String wrong : new String[]{"", "Bread"}) {
            ((EditText) forgot.findViewById(R.id.answerText)).setText(wrong);
            forgot.findViewById(R.id.submitButton).performClick();
            assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, forgot.findViewById(R.id.patternView).getVisibility());
        }
        ((EditText) forgot.findViewById(R.id.answerText)).setText("rice");
        forgot.findViewById(R.id.submitButton).performClick();
        // The bottom row is saved as "789" and replaces "123".
        drawPattern(forgot.findViewById(R.id.patternView), 7, 8, 9);
        assertEquals("789", PrefsHelper.getString(app, Constants.patternPasswordKey));
        assertTrue(forgot.isFinishing());

        PatternLoakActivity lock = lock("SplashActivity");
        // The old pattern no longer unlocks; the new one does.
        assertNull(unlock(lock, 1, 2, 3));
        assertEquals(MainActivity.class.getName(), unlock(lock, 7, 8, 9));
    }

    @Test
    public void hiddenVideos_listed_selectedAllAndUnhiddenToTheirFolderOrDcim() throws Exception {
        // The second argument becomes the duration checked below: 65000 ms shows as 00:01:05.
        File a = video(".vidplayer/a.mp4", 65000);
        File b = video(".vidplayer/b.mp4", 65000);
        // Records Movies as the home folder of a.mp4; b.mp4 has no entry, so it is expected to go
        // back to DCIM.
        PrefsHelper.setPrefList(app, "{\"a.mp4\":\"" + storage("Movies").getPath() + "\"}");
        open(MainActivity.class, new Intent());
        HiddenVideoActivity hidden = openHidden();
        View first = row(hidden, LIST, 0);
        // Compared as a set, because the test does not rely on row order.
        assertEquals(Set.of("a.mp4", "b.mp4"), Set.of(text(first, R.id.videoName), text(row(hidden, LIST, 1), R.id.videoName)));
        assertEquals("11.35 kb", text(first, R.id.videoSize));
        assertEquals("00:01:05", text(first, R.id.videoDuration));

        // A long press starts selection and shows the unhide button.
        longPress(first.findViewById(R.id.videoLayout));
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.unhideSelectedVideo).getVisibility());
        // After a second long press on the first row, exactly one video is selected.
        longPress(row(hidden, LIST, 0).findViewById(R.id.videoLayout));
        assertEquals(1, MyApplication.selectedVideos.size());
        hidden.findViewById(R.id.selectall).performClick();
        // Runs the posted UI updates from select-all before the count is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, MyApplication.selectedVideos.size());
        hidden.findViewById(R.id.unhideSelectedVideo).performClick();
        confirm();
        // Each file goes to its recorded folder or to DCIM, and the emptied list shows the
        // no-video layout.
        waitFor(() -> storage("Movies/a.mp4").exists() && storage("DCIM/b.mp4").exists()
                && hidden.findViewById(R.id.privatenovideolayout).getVisibility() == View.VISIBLE);
        assertFalse(a.exists() || b.exists());
        // The restored name is also removed from the in-memory map of hidden paths.
        assertFalse(MainActivity.hiddenPaths.containsKey("a.mp4"));
    }

    @Test
    public void unhide_aFileWithNoReadableDurationIsListedAndRestored_andAFileOfTheSameNameAtHomeIsKept() throws Exception {
        video(".vidplayer/a.mp4", 1000);
        // A one-byte file that is not a video, so it has no readable duration; it must still be
        // listed and restored.
        Files.write(storage(".vidplayer/b.mp4").toPath(), new byte[]{1});
        File home = video("DCIM/a.mp4", 1000);
        // A two-byte file with the same name already at home, which the restore must not
        // overwrite.
        Files.write(home.toPath(), new byte[]{7, 7});
        HiddenVideoActivity hidden = openHidden();
        assertEquals(2, ((RecyclerView) hidden.findViewById(LIST)).getAdapter().getItemCount());
        row(hidden, LIST, 0).findViewById(R.id.videoLayout).performLongClick();
        hidden.findViewById(R.id.selectall).performClick();
        shadowOf(getMainLooper()).idle();
        hidden.findViewById(R.id.unhideSelectedVideo).performClick();
        confirm();
        waitFor(() -> storage("DCIM/b.mp4").exists() && storage("DCIM/1_a.mp4").exists()
                && hidden.findViewById(R.id.privatenovideolayout).getVisibility() == View.VISIBLE);
        // The home file keeps its two bytes, while the restored copy is saved as 1_a.mp4.
        assertEquals(2, home.length());
    }

    @Test
    public void hiddenVideoMenu_unhidesDeletesSharesAndDetails_andATapPlaysTheVideo() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            video(".vidplayer/" + name + ".mp4", 1000);
        }
        HiddenVideoActivity hidden = openHidden();
        // Row order is not fixed, so each step reads the name from the row it acts on.
        String unhidden = text(row(hidden, LIST, 0), R.id.videoName);
        // The row menu's hide item unhides the video to DCIM once confirmed.
        menu(hidden, LIST, 0, R.id.hideVideo);
        confirm();
        waitFor(() -> !storage(".vidplayer/" + unhidden).exists() && storage("DCIM/" + unhidden).exists()
                && ((RecyclerView) hidden.findViewById(LIST)).getAdapter().getItemCount() == 2);
        String deleted = text(row(hidden, LIST, 0), R.id.videoName);
        // Delete removes the file from the hidden folder and its row from the list.
        menu(hidden, LIST, 0, R.id.deleteVideo);
        confirm();
        waitFor(() -> !storage(".vidplayer/" + deleted).exists()
                && ((RecyclerView) hidden.findViewById(LIST)).getAdapter().getItemCount() == 1);

        String last = text(row(hidden, LIST, 0), R.id.videoName);
        menu(hidden, LIST, 0, R.id.shareVideo);
        // The share goes through a chooser, so the real share intent is inside EXTRA_INTENT.
        Intent share = shadowOf(hidden).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/.vidplayer/" + last));
        menu(hidden, LIST, 0, R.id.videoDetail);
        // The details dialog's name line reads "Name : " followed by the file name.
        assertEquals("Name : " + last, text(ShadowDialog.getLatestDialog().findViewById(R.id.nameDetail), R.id.nameDetail));

        row(hidden, LIST, 0).findViewById(R.id.videoLayout).performClick();
        Intent play = shadowOf(hidden).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("New", play.getAction());
        // The "position" extra indexes MyApplication.allVideos, which is the list PlayerActivity
        // plays from.
        assertEquals(storage(".vidplayer/" + last).getPath(), MyApplication.allVideos.get(play.getIntExtra("position", -1)).getPath());
    }
}
