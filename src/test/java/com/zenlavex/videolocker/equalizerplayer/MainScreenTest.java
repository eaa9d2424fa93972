/*
 * Exercises the app's first screens under Robolectric: the splash hand-off, MainActivity's storage
 * permission flow, its folder list with ad rows, and the settings sheet reached through
 * TestSupport.settings. Each test starts from TestSupport.device(), places video files with
 * TestSupport.video, opens screens with TestSupport.open and reads rows back through row and text.
 * Started activities are mostly checked as intents taken from the shadow activity; follow moves on
 * to the next screen only in the splash test. Lock state lives in PrefsHelper, so a test that
 * saves the pattern or lock flag changes every screen it opens after that.
 */
package com.zenlavex.videolocker.equalizerplayer;

import static android.os.Looper.getMainLooper;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.device;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.follow;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.open;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.row;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.settings;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.shows;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.storage;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.text;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.zenlavex.videolocker.equalizerplayer.Security.SecurityQuestion;
import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.InterstitialAdManager;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The main screen: permission, the folder list with its ad rows, the settings sheet. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Both storage permissions, in the order the grant-result arrays passed to
     * onRequestPermissionsResult below follow, entry by entry.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runs the shared TestSupport device setup before every test, so each test adds its own videos
     * and preferences on top of it.
     */
    @Before
    public void setUp() throws Exception {
        device();
    }

    private MainActivity openMain() {
        return open(MainActivity.class, new Intent());
    }

    /**
     * The splash delay lies between 2400 and 2500 ms: after 2400 ms the splash is still up, and
     * 100 ms more hands over to MainActivity. With a pattern saved and the lock flag on, the
     * splash instead finishes during its own start and sends PatternLoakActivity an "Activity"
     * extra naming itself.
     */
    @Test
    public void splashHandsOverToMainAfterItsTime_orToThePatternWhenTheAppIsLocked() throws Exception {
        SplashActivity splash = open(SplashActivity.class, new Intent());
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(2400));
        assertFalse(splash.isFinishing());
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(follow(splash) instanceof MainActivity);

        // Both values go to the application's preferences, which the splash opened next reads.
        PrefsHelper.saveString(RuntimeEnvironment.getApplication(), Constants.patternPasswordKey, "123");
        PrefsHelper.saveBoolean(RuntimeEnvironment.getApplication(), Constants.appLockKey, true);
        splash = open(SplashActivity.class, new Intent());
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PatternLoakActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashActivity", next.getStringExtra("Activity"));
    }

    /**
     * With rationale enabled, the request uses code 1, and the folder list has no adapter until a
     * grant arrives.
     */
    @Test
    public void storagePermission_deniedShowsSnackbarAndRationale_grantedLoadsFolders() throws Exception {
        video("Movies/trip.mp4", 1000);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        for (String permission : STORAGE) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        MainActivity main = openMain();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        RecyclerView list = main.findViewById(R.id.folderrecyclerView);
        assertEquals(null, list.getAdapter());

        // A denial shows both a "Permission Denied" snackbar text and an alert dialog explaining
        // why, and the list stays empty.
        main.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), "Permission Denied"));
        assertEquals("You need to allow access to all the permissions",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, list.getAdapter());

        // After the grant the list fills at once; the ad row at position 0 pushes the lone Movies
        // folder to row 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Movies", text(row(main, R.id.folderrecyclerView, 1), R.id.folderName));
    }

    /**
     * Ten folders are listed: the eight plain ones, the hidden ".statuses" folder, and the
     * document folder even though it holds a ".nomedia" file.
     */
    @Test
    public void folderList_countsPerFolderInNameOrder_withChatFoldersAndAdRowsEveryNine() throws Exception {
        String[] folders = {"Kids", "Movies", "Camera", "Download", "Music", "Zoo", "Trips", "Work"};
        for (String folder : folders) {
            video(folder + "/a.mp4", 1000);
        }
        video("Movies/b.mp4", 1000);
        video("Whatsapp/Media/.statuses/status.mp4", 1000);
        video("Telegram/Telegram Documents/doc.mp4", 1000);
        new File(storage("Telegram/Telegram Documents"), ".nomedia").createNewFile();

        MainActivity main = openMain();
        RecyclerView list = main.findViewById(R.id.folderrecyclerView);
        assertEquals(View.GONE, main.findViewById(R.id.folderrnovideolayout).getVisibility());
        // 10 folders plus ad rows at positions 0 and 9 give 12 rows: view type 2 for the two ads,
        // 1 for the folders at 1–8 and 10–11.
        assertEquals(12, list.getAdapter().getItemCount());
        for (int i = 0; i < 12; i++) {
            assertEquals("row " + i, i == 0 || i == 9 ? 2 : 1, list.getAdapter().getItemViewType(i));
        }
        List<String> shown = new ArrayList<>();
        // Rows 1 to 5 follow name order with the dot-prefixed folder first, and the count text
        // turns plural once a folder holds two videos, as Movies does with a.mp4 and b.mp4.
        for (int i = 1; i <= 5; i++) {
            View folder = row(main, R.id.folderrecyclerView, i);
            shown.add(text(folder, R.id.folderName) + ": " + text(folder, R.id.totalVideo));
        }
        assertEquals(List.of(".statuses: 1 video", "Camera: 1 video", "Download: 1 video", "Kids: 1 video",
                "Movies: 2 videos"), shown);

        // Row 5 is Movies; tapping its folder layout starts VideoListActivity with the folder's
        // name as the "FolderName" extra.
        row(main, R.id.folderrecyclerView, 5).findViewById(R.id.folderLayout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Movies", opened.getStringExtra("FolderName"));
    }

    /**
     * With no videos placed, the empty layout is shown and the list itself is GONE.
     */
    @Test
    public void folderList_withoutVideosShowsTheEmptyLayout() {
        MainActivity main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.folderrnovideolayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.folderrecyclerView).getVisibility());
    }

    /**
     * Once the looper runs, the first ad row's container has an AdView as its last child and is
     * itself GONE.
     */
    @Test
    public void adRows_fallBackFromTheNativeBannerToAdMob_thenHide_andInterstitialsShowNothing() throws Exception {
        video("Movies/trip.mp4", 1000);
        MainActivity main = openMain();
        ViewGroup adRow = row(main, R.id.folderrecyclerView, 0).findViewById(R.id.layoutListAds);
        shadowOf(getMainLooper()).idle();
        assertTrue(adRow.getChildAt(adRow.getChildCount() - 1) instanceof AdView);
        assertEquals(View.GONE, adRow.getVisibility());

        // Loading an interstitial and then asking to show it with argument 0 must leave
        // Constants.adShown false.
        InterstitialAdManager.getInstance().loadFacebookAd(main);
        shadowOf(getMainLooper()).idle();
        InterstitialAdManager.showAd(0);
        assertFalse(Constants.adShown);
    }

    /**
     * Share writes the app image to Share/Share.png in the external files dir and offers it as a
     * content URI inside a chooser, with text carrying the store details link for this package.
     */
    @Test
    public void settingsSheet_sharesTheAppImageOnce_andOpensRateMoreAndAdsLinks() throws Exception {
        MainActivity main = openMain();
        settings(main).findViewById(R.id.shareLayout).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + main.getPackageName()));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        File written = new File(main.getExternalFilesDir("Share"), "Share.png");
        assertTrue(written.length() > 0);
        // Shrinking the image to one byte and sharing again shows that an existing file is kept
        // rather than rewritten.
        Files.write(written.toPath(), new byte[]{1});
        settings(main).findViewById(R.id.shareLayout).performClick();
        assertEquals(1, written.length());

        // Rate opens the store details page for this package, More opens a developer page, and the
        // toolbar's ads icon fires a VIEW intent.
        settings(main).findViewById(R.id.rateLayout).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        settings(main).findViewById(R.id.moreLayout).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("/store/apps/developer?id="));
        main.findViewById(R.id.adsIcon).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Without a saved pattern the lock switch cannot turn on: MainActivity starts
     * SecurityQuestion, finishes itself and leaves the lock flag false.
     */
    @Test
    public void appLockSwitch_needsAPattern_followsTheSavedState_andLocksTheSplash() throws Exception {
        MainActivity main = openMain();
        settings(main).findViewById(R.id.appLockLayout).performClick();
        assertEquals(SecurityQuestion.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(PrefsHelper.getBoolean(main, Constants.appLockKey));

        // With pattern "1235" saved, a new MainActivity's sheet shows the switch off; one tap
        // turns it on, saves the flag, survives reopening the sheet, and makes the splash finish
        // at once.
        PrefsHelper.saveString(main, Constants.patternPasswordKey, "1235");
        main = openMain();
        Dialog sheet = settings(main);
        ImageView switchImage = sheet.findViewById(R.id.appLockImage);
        assertEquals(R.drawable.switch_off, shadowOf(switchImage.getDrawable()).getCreatedFromResId());
        sheet.findViewById(R.id.appLockLayout).performClick();
        assertEquals(R.drawable.switch_on, shadowOf(switchImage.getDrawable()).getCreatedFromResId());
        assertTrue(PrefsHelper.getBoolean(main, Constants.appLockKey));
        ImageView reopened = settings(main).findViewById(R.id.appLockImage);
        assertEquals(R.drawable.switch_on, shadowOf(reopened.getDrawable()).getCreatedFromResId());
        assertTrue(open(SplashActivity.class, new Intent()).isFinishing());

        ((View) reopened.getParent()).performClick();
        // Tapping the switch image's parent view toggles it too; this tap turns it off and clears
        // the saved flag.
        assertEquals(R.drawable.switch_off, shadowOf(reopened.getDrawable()).getCreatedFromResId());
        assertFalse(PrefsHelper.getBoolean(main, Constants.appLockKey));
    }
}
