/*
 * Plays short videos through PlayerActivity and IntentVideoActivity and checks what the player and
 * its views report. The play helper builds each screen with Robolectric, records its controller in
 * screens, and blocks through TestSupport.waitFor until the ExoPlayer behind R.id.player_view
 * reaches STATE_READY; releasePlayers pauses every recorded screen afterwards. Screens come from
 * the folder list, from MainActivity's last-play button, or from VIEW, SEND and SEND_MULTIPLE
 * intents built here. Gestures are replayed on the player view with TestSupport.drag, and the
 * equalizer is reached through the dialog its button opens.
 */
package com.zenlavex.videolocker.equalizerplayer;

import static android.os.Looper.getMainLooper;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.device;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.drag;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.open;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.row;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.video;
import static com.zenlavex.videolocker.equalizerplayer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenlavex.videolocker.equalizerplayer.Equalizer.EqualizerFragment;
import com.zenlavex.videolocker.equalizerplayer.Utils.Constants;
import com.zenlavex.videolocker.equalizerplayer.Utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The player screen: from the lists and from other apps, its gestures and buttons, the equalizer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Application context, used for preferences, the FileProvider URI, the audio service and toast
     * strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built in a test, in build order; releasePlayers pauses each, and one test
     * reads screens.get(1), relying on that order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        device();
    }

    /**
     * Runs after each test whatever its outcome, pausing every recorded screen.
     */
    @After
    public void releasePlayers() {
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
    }

    /** Opens a player screen and waits until its player is ready to play. */
    private <T extends Activity> T play(Class<T> screen, Intent intent) throws Exception {
        // setup drives create, start and resume, so the condition below reads the player view of a
        // resumed screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        T activity = controller.get();
        // Durations, timelines and media items read after this returns reflect the loaded media.
        waitFor(() -> player(activity).getPlaybackState() == Player.STATE_READY);
        return activity;
    }

    /**
     * The view's player is cast to SimpleExoPlayer, which the tests use for seeking, the track
     * selector and the audio session id.
     */
    private static SimpleExoPlayer player(Activity screen) {
        return (SimpleExoPlayer) ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
    }

    /**
     * A VIEW intent like one another app would send: a file URI typed video/mp4.
     */
    private static Intent view(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/mp4");
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The Movies list has an ad row at 0, so row 2 is b.mp4; tapping it starts the player with
     * action "New".
     */
    @Test
    public void tappingAVideo_playsItFromTheFolderList_savesItsPath_andLastPlayOpensItAgain() throws Exception {
        video("Movies/a.mp4", 2000);
        File b = video("Movies/b.mp4", 2000);
        VideoListActivity list = open(VideoListActivity.class, new Intent().putExtra("FolderName", "Movies"));
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.privaterecyclerview)).getAdapter() != null);
        row(list, R.id.privaterecyclerview, 2).findViewById(R.id.videoLayout).performClick();
        Intent tapped = shadowOf(list).getNextStartedActivity();
        assertEquals("New", tapped.getAction());

        // The player gets the whole folder as two windows and starts on b; a 2000 ms video must
        // report a duration between 1900 and 2200 ms, and b's path is saved as the last played
        // video.
        SimpleExoPlayer player = player(play(PlayerActivity.class, tapped));
        assertEquals(2, player.getCurrentTimeline().getWindowCount());
        assertEquals(Uri.fromFile(b), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getDuration() > 1900 && player.getDuration() < 2200);
        assertEquals(b.getPath(), PrefsHelper.getString(app, Constants.lastPlayedVideoKey));

        // Since the path was saved, MainActivity shows its last-play button, and tapping it plays
        // b again.
        MainActivity main = open(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lastPlay).getVisibility());
        main.findViewById(R.id.lastPlay).performClick();
        SimpleExoPlayer again = player(play(PlayerActivity.class, shadowOf(main).getNextStartedActivity()));
        assertEquals(Uri.fromFile(b), again.getCurrentMediaItem().playbackProperties.uri);
    }

    @Test
    public void otherAppsIntents_viewSendAndSendMultipleOfAVideoPlay_otherTypesOrActionsClose_drmExtrasAreTakenIn() throws Exception {
        File a = video("Movies/a.mp4", 2000);
        File b = video("Movies/b.mp4", 2000);
        assertEquals(1, player(play(IntentVideoActivity.class, view(a))).getCurrentTimeline().getWindowCount());
        Uri shared = FileProvider.getUriForFile(app, "com.zenlavex.videolocker.equalizerplayer.provider", a);
        SimpleExoPlayer sent = player(play(IntentVideoActivity.class,
                new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, shared)));
        assertEquals(shared, sent.getCurrentMediaItem().playbackProperties.uri);
        ArrayList<Uri> both = new ArrayList<>(List.of(Uri.fromFile(a), Uri.fromFile(b)));
        assertEquals(2, player(play(IntentVideoActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("video/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, both))).getCurrentTimeline().getWindowCount());

        // An image type, or an action such as EDIT, makes the screen finish during setup.
        assertTrue(open(IntentVideoActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(a), "image/png")).isFinishing());
        assertTrue(open(IntentVideoActivity.class, new Intent(Intent.ACTION_EDIT)
                .setDataAndType(Uri.fromFile(a), "video/mp4")).isFinishing());
        // DRM extras: a scheme UUID, a license URL and key request properties as name/value pairs;
        // the odd-length array leaves "odd" without a value, yet playback still reaches READY.
        play(IntentVideoActivity.class, view(a).putExtra("drm_scheme_uuid", "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
                .putExtra("drm_license_url", "http://localhost/license")
                .putExtra("drm_key_request_properties", new String[]{"name", "value", "odd"}));
    }

    /**
     * With storage permissions denied the screen waits, and a back key press (down, then up)
     * finishes it while waiting.
     */
    @Test
    public void aKeyBeforeThePermission_aNewIntentsVideo_andALiveStreamFallenBehind_startAfresh() throws Exception {
        File a = video("Movies/a.mp4", 2000);
        File b = video("Movies/b.mp4", 2000);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<IntentVideoActivity> waiting = Robolectric.buildActivity(IntentVideoActivity.class, view(a)).setup();
        screens.add(waiting);
        waiting.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waiting.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(waiting.get().isFinishing());
        // Runs the shared setup again before the next screen is opened.
        device();

        IntentVideoActivity screen = play(IntentVideoActivity.class, view(a));
        // Index 1, because the waiting screen above was recorded first.
        ActivityController<?> controller = screens.get(1);
        player(screen).seekTo(1500);
        // A new intent delivered between pause and resume switches to b and starts it below 1000
        // ms rather than at the 1500 ms reached in a.
        controller.pause().newIntent(view(b)).resume();
        waitFor(() -> player(screen).getPlaybackState() == Player.STATE_READY);
        assertEquals(Uri.fromFile(b), player(screen).getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player(screen).getCurrentPosition() < 1000);

        player(screen).seekTo(1500);
        controller.pause().resume();
        player(screen).setPlayWhenReady(false);
        // A BehindLiveWindowException given to onPlayerError takes the position from 1500 ms back
        // below 1000 ms.
        screen.onPlayerError(ExoPlaybackException.createForSource(new BehindLiveWindowException()));
        assertTrue(player(screen).getCurrentPosition() < 1000);
    }

    /**
     * With playback paused, drags run on the player view in fractions of its size: the right half
     * for volume, the left half for brightness, horizontally for seeking.
     */
    @Test
    public void gesturesAndButtons_volumeBrightnessSeek_ratioRotation_andTrackDialogs() throws Exception {
        IntentVideoActivity screen = play(IntentVideoActivity.class, view(video("Movies/a.mp4", 2000)));
        SimpleExoPlayer player = player(screen);
        player.setPlayWhenReady(false);
        PlayerView view = screen.findViewById(R.id.player_view);
        float w = view.getWidth();
        float h = view.getHeight();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume starts at 1 so the rise below can be computed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        // An upward drag of half the view's height on the right raises the volume by max/2, capped
        // at max; with a maximum of 15 that is 1 + 7 = 8, shown as 8*100/15 = "53%".
        drag(view, 0.75f * w, 0.75f * h, 0.75f * w, 0.6f * h, 0.75f * w, 0.25f * h);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.min(max, max / 2 + 1), volume);
        assertEquals(volume * 100 / max + "%", shown(screen, R.id.app_video_volume));
        // A drag down nearly the whole height takes the volume to 0, which shows as "off" rather
        // than "0%".
        drag(view, 0.75f * w, 0.05f * h, 0.75f * w, 0.2f * h, 0.75f * w, 0.95f * h);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("off", shown(screen, R.id.app_video_volume));

        // A quarter-height upward drag on the left sets window brightness to 0.75, shown as "75%".
        drag(view, 0.25f * w, 0.75f * h, 0.25f * w, 0.65f * h, 0.25f * w, 0.5f * h);
        assertEquals(0.75f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("75%", shown(screen, R.id.app_video_brightness));

        // A drag across nearly the full width shows "+1s", target "00:01/" and total "00:02"; once
        // the main looper runs, the position is past 1500 ms.
        drag(view, 0.05f * w, 0.5f * h, 0.2f * w, 0.5f * h, 0.95f * w, 0.5f * h);
        assertEquals("+1s", shown(screen, R.id.app_video_fastForward));
        assertEquals("00:01/", shown(screen, R.id.app_video_fastForward_target));
        assertEquals("00:02", shown(screen, R.id.app_video_fastForward_all));
        shadowOf(getMainLooper()).idle();
        assertTrue(player.getCurrentPosition() > 1500);

        // Each ratio tap moves the resize mode on: 1, 2, 3, then back to 0, so four taps return to
        // the mode it started in.
        for (int mode : new int[]{1, 2, 3, 0}) {
            screen.findViewById(R.id.btnRatio).performClick();
            assertEquals(mode, view.getResizeMode());
        }
        // Rotation lock toggles: the first tap asks for portrait and clears FLAG_FULLSCREEN, the
        // second asks for landscape and sets it again.
        screen.findViewById(R.id.btnrotationlock).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screen.findViewById(R.id.btnrotationlock).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Both unsupported-track toasts were shown for this file; the text button is hidden while
        // the video button stays visible.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_unsupported_video)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_unsupported_audio)));
        assertEquals(View.GONE, screen.findViewById(R.id.btnText).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnVideo).getVisibility());
        // The audio button opens a track dialog of three entries; choosing position 1 disables the
        // renderer whose index the button holds as its tag.
        screen.findViewById(R.id.btnAudio).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog tracks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, tracks.getListView().getCount());
        tracks.getListView().performItemClick(null, 1, 1);
        int audioRenderer = (Integer) screen.findViewById(R.id.btnAudio).getTag();
        assertTrue(((com.google.android.exoplayer2.trackselection.DefaultTrackSelector) player.getTrackSelector())
                .getParameters().getRendererDisabled(audioRenderer));
    }

    /**
     * The equalizer dialog holds five seek bars, and its fragment, found under the empty tag, was
     * given the player's audio session id.
     */
    @Test
    public void equalizer_showsOneSliderPerBand_andMovingOneSetsThatBandOnThePlayersSession() throws Exception {
        IntentVideoActivity screen = play(IntentVideoActivity.class, view(video("Movies/a.mp4", 2000)));
        screen.findViewById(R.id.btnEqualizer).performClick();
        shadowOf(getMainLooper()).idle();
        List<SeekBar> bands = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), bands);
        assertEquals(5, bands.size());

        EqualizerFragment dialog = (EqualizerFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        assertEquals(player(screen).getAudioSessionId(), dialog.getArguments().getInt("audioSessionId"));
        // The Equalizer is held in a static field of EqualizerFragment, so reflection reads it
        // with a null receiver.
        Field kept = EqualizerFragment.class.getDeclaredField("equalizer");
        kept.setAccessible(true);
        Equalizer equalizer = (Equalizer) kept.get(null);
        // Firing the third bar's listener with progress 300 sets band 2 to level 300 and leaves
        // band 1 at 0.
        shadowOf(bands.get(2)).getOnSeekBarChangeListener().onProgressChanged(bands.get(2), 300, true);
        assertEquals(300, equalizer.getBandLevel((short) 2));
        assertEquals(0, equalizer.getBandLevel((short) 1));
    }

    /**
     * Depth-first walk in child order, so bands holds seek bars in layout order; views inside a
     * SeekBar are not searched.
     */
    private static void collect(View view, List<SeekBar> bands) {
        if (view instanceof SeekBar) {
            bands.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), bands);
            }
        }
    }
}
