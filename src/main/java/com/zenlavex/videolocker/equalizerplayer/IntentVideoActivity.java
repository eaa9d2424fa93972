/*
 * Plays the videos that an incoming VIEW, SEND or SEND_MULTIPLE intent of a video type carries,
 * using ExoPlayer in a fullscreen activity, once both storage permissions are granted. onCreate
 * either calls initialize at once or waits for onRequestPermissionsResult. initialize reads the
 * playlist and wires the views, the touch gestures and the overlay. onStart or onResume then call
 * initializePlayer, which builds the player and track selector, joins the playlist URIs into one
 * source and seeks to the saved window and position. onPause saves that window and position and
 * releases the player, and any player error sets needsSourceReload so the next initializePlayer
 * rebuilds the source. Scrolls on the player view go through GestureListener to seek, volume or
 * brightness, and hideOverlayHandler applies the pending seek and hides the overlay boxes when the
 * finger lifts.
 */
package com.zenlavex.videolocker.equalizerplayer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.zenlavex.videolocker.equalizerplayer.Equalizer.EqualizerFragment;
import com.zenlavex.videolocker.equalizerplayer.player.PlayerEventListener;
import com.zenlavex.videolocker.equalizerplayer.player.TrackSelectionHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.UUID;

public class IntentVideoActivity extends AppCompatActivity
    implements View.OnClickListener, Player.EventListener, PlayerControlView.VisibilityListener {

  /**
   * The three track buttons stay hidden unless a renderer of their type has track groups;
   * updateButtonVisibility stores that renderer's index in the button's tag, and onClick passes it
   * to the selection dialog.
   */
  private ImageButton videoButton;
  private ImageButton audioButton;
  private ImageButton textButton;
  /**
   * onClick ignores any view whose parent is not this layout; its visibility follows the player
   * controller through onVisibilityChange.
   */
  private LinearLayout controlsRoot;


  private SimpleExoPlayer player;
  /**
   * Overwritten by each buildMediaSource call, so after a playlist is built it holds the last URI.
   */
  Uri currentUri;
  private ImageButton ratioButton;
  private ImageButton equalizerButton;
  private DefaultTrackSelector trackSelector;
  private TrackSelectionHelper trackDialogHelper;
  private PlayerEventListener playerEventListener;
  /**
   * Advanced by each ratio click through 0, 1, 2, 3 and back to 0, then passed to
   * PlayerView.setResizeMode.
   */
  private int resizeMode = 0;
  private PlayerView playerView;
  private ImageButton rotationLockButton;
  /**
   * Holds the orientation the rotation-lock button asked for last; because it starts true, the
   * first click asks for portrait.
   */
  boolean isLandscape = true;
  /**
   * -1 means no saved window, so initializePlayer starts at window 0; onPause and
   * onRestoreInstanceState set it to a playlist index.
   */
  int currentIndex = -1;
  /**
   * Compared by reference in onTracksChanged, so the unsupported-track toasts appear once for each
   * new track group array.
   */
  private TrackGroupArray lastTrackGroups;
  /**
   * Set by every player error; it makes initializePlayer rebuild and prepare the source even
   * though a player already exists.
   */
  private boolean needsSourceReload;
  /**
   * Written by updateResumePosition and clearResumePosition; the seek in initializePlayer uses
   * currentIndex and selectedPosition, not these fields.
   */
  private int resumeWindowIndex;
  private long resumePosition;
  /**
   * Read once in initialize; a vertical scroll that starts right of half this width adjusts
   * volume, otherwise brightness.
   */
  private int screenWidth;
  /**
   * -1 means no brightness gesture is under way; the first scroll step of a gesture captures the
   * window brightness here and onGestureEnd resets it.
   */
  private float gestureStartBrightness = -1;
  /**
   * -1 means no volume gesture is under way; captured from the music stream on the first step and
   * reset by onGestureEnd.
   */
  private int gestureStartVolume = -1;
  private AudioManager audioManager;
  private int maxVolume;
  /**
   * Target in milliseconds computed by seekByGesture during a horizontal scroll; -1 means no seek
   * is pending. Message 3 applies it after the finger lifts.
   */
  private long pendingSeekPosition = -1;
  /**
   * Saved playback position in milliseconds; C.TIME_UNSET makes the seek go to the window's
   * default position.
   */
  long selectedPosition;

  /**
   * Filled by readPlaylist; each entry becomes one MediaSource, so its indexes match the player's
   * window indexes.
   */
  ArrayList<Uri> playlistUris = new ArrayList<>();


  /**
   * Copied from the old player by releasePlayer and applied only when a new player is created.
   */
  private boolean playWhenReady;

  /**
   * Built with the bandwidth meter and used for media data; manifests are loaded through a factory
   * built without the meter.
   */
  private DataSource.Factory mediaDataSourceFactory;
  private Handler handler;
  /**
   * Installed as the process-wide default CookieHandler by initialize; the static block sets it to
   * accept cookies only from the original server.
   */
  private static final CookieManager cookieManager;
  private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
  /**
   * Null unless the intent carries a DRM scheme UUID; passed to every source factory in
   * buildMediaSource.
   */
  private DrmSessionManager drmSessionManager;
  private OverlayController overlay;

    /**
     * Runs on the main looper. onGestureEnd sends message 3 at once to apply a pending seek and
     * message 4 after a delay to hide every overlay box.
     */
    private Handler hideOverlayHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {

        case 3:
          // The check keeps a touch release with no horizontal scroll from seeking, and the reset
          // to -1 keeps a later release from repeating the same seek.
          if (pendingSeekPosition >= 0) {
            playerView.getPlayer().seekTo((int) pendingSeekPosition);
            pendingSeekPosition = -1;
          }
          break;
        case 4:
          overlay.select(R.id.app_video_volume_box).hide();
          overlay.select(R.id.app_video_brightness_box).hide();
          overlay.select(R.id.app_video_fastForward_box).hide();
          overlay.select(R.id.app_video_ratio_box).hide();
          break;
          }
    }
  };
  static {
    cookieManager = new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  // Activity lifecycle

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fullscreen is requested before the permission check, so it holds even while initialize waits
    // for the permission result.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Until both permissions are granted, initialize has not run and playerView and the buttons
    // are null, which is why dispatchKeyEvent and onNewIntent test playerView.
    if (!hasStoragePermission()) {
      requestStoragePermission();
    } else {
      initialize();
    }
  }

  /**
   * True only when both write and read are granted; if either is missing, both are requested
   * again.
   */
  private boolean hasStoragePermission() {
    int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
    int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
    return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
  }

  private void requestStoragePermission() {
    // Request code 200 is the one onRequestPermissionsResult matches.
    ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 200);
  }

  private void showPermissionRationale(DialogInterface.OnClickListener mListenerSettings) {
    // The positive button runs the given listener; Cancel only dismisses the dialog, so initialize
    // never runs.
    new AlertDialog.Builder(this).setMessage("You need to allow access to both the permissions").setPositiveButton("OK", mListenerSettings).setNegativeButton("Cancel", null).create().show();
  }


  /**
   * finish() in readPlaylist only schedules the activity to close, so the rest of this setup still
   * runs after a rejected intent.
   */
  public void initialize() {
    readPlaylist();
    playWhenReady = true;
    clearResumePosition();
    mediaDataSourceFactory = getDataSourceFactory(true);
    // Created on the calling main thread; withListeners posts the media source and DRM events to
    // it.
    handler = new Handler();


    // The shared manager is installed only when another handler is the default, so repeated calls
    // leave it in place.
    CookieHandler currentHandler = CookieHandler.getDefault();
    if (currentHandler != cookieManager) {
      CookieHandler.setDefault(cookieManager);
    }

    setContentView(R.layout.activity_player);

    audioButton = findViewById(R.id.btnAudio);
    videoButton = findViewById(R.id.btnVideo);
    textButton = findViewById(R.id.btnText);
    equalizerButton = findViewById(R.id.btnEqualizer);
    rotationLockButton = findViewById(R.id.btnrotationlock);
    // Portrait also clears fullscreen so the status bar shows; returning to landscape sets
    // fullscreen again.
    rotationLockButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isLandscape) {
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          isLandscape = false;
        } else {
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          isLandscape = true;
        }
      }
    });
    equalizerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The equalizer attaches to the current player's audio session, so a click needs a live
        // player, as between initializePlayer and onPause.
        EqualizerFragment.newBuilder()
                .setAccentColor(getResources().getColor(R.color.colorPrimary))
                .setAudioSessionId(player.getAudioSessionId())
                .build()
                .show(getSupportFragmentManager(), "");
      }
    });
    findViewById(R.id.root).setOnClickListener(this);
    controlsRoot = findViewById(R.id.controls_root);
    ratioButton = findViewById(R.id.btnRatio);
    ratioButton.setOnClickListener(this);
    playerView = findViewById(R.id.player_view);
    // Controller show and hide events reach onVisibilityChange, which applies the same visibility
    // to controlsRoot.
    playerView.setControllerVisibilityListener(this);
    playerView.requestFocus();
    overlay = new OverlayController(IntentVideoActivity.this);
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // The music stream's top volume index, used to scale a vertical scroll into a volume step.
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
    playerView.setClickable(true);
    playerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // When the detector reports the event as handled, as for a single tap because
        // onSingleTapUp returns true, the end-of-gesture step is skipped.
        if (gestureDetector.onTouchEvent(event))
          return true;
        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_UP:
            onGestureEnd();
            break;
        }
        // Returning false lets the clickable view's own touch handling run as well.
        return false;
      }
    });
  }


  /**
   * Fills playlistUris from the intent: the URIs a VIEW, SEND or SEND_MULTIPLE of a video type
   * carries. PlayerActivity overrides it to play the app's own list.
   */
  protected void readPlaylist() {
    // Only a video MIME type with one of the three actions fills the list; any other intent calls
    // finish and leaves it as it was.
    Intent data = getIntent();
    String action = data.getAction();
    String type = data.getType();
    Log.e(action+"=================", "init: "+type);
    if (Intent.ACTION_SEND.equals(action) && type != null) {
      if (type.startsWith("video/")) {
        // SEND carries a single URI in EXTRA_STREAM.
        playlistUris.add((Uri) data.getParcelableExtra(Intent.EXTRA_STREAM));
      } else {
        finish();
      }
    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
      if (type.startsWith("video/")) {
       // SEND_MULTIPLE replaces the list with the extra's own list of URIs.
       playlistUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      } else {
        finish();
      }
    } else if (Intent.ACTION_VIEW.equals(action) && type != null) {
      if (type.startsWith("video/")) {
        // VIEW carries its URI in the intent data.
        Uri uri = data.getData();
        playlistUris.add(uri);
      } else {
        finish();
      }
    } else {
      finish();
    }
  }

  /**
   * Releases the player, stores the new intent and reads its playlist, so the next
   * initializePlayer plays the new intent's videos from their start. Before initialize has run
   * (storage permission not yet granted), initialize reads the playlist itself.
   */
  @Override
  public void onNewIntent(Intent intent) {
    releasePlayer();
    // releasePlayer has just saved the old player's play state; setting true afterwards makes the
    // new videos start playing.
    playWhenReady = true;
    clearResumePosition();
    setIntent(intent);
    // Resetting the index makes initializePlayer start the new playlist at window 0 instead of the
    // old saved window.
    currentIndex = -1;
    playlistUris = new ArrayList<>();
    if (playerView != null) {
      readPlaylist();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Above API 17 the player is built here; on 17 and below onResume builds it.
    if (Util.SDK_INT > 17) {
      initializePlayer();
    }
  }


  @Override
  public void onResume() {
    super.onResume();
    // onPause releases the player, so a pause followed by a resume without onStart rebuilds it
    // here.
    if (Util.SDK_INT <= 17 || player == null) {
      initializePlayer();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // C.TIME_UNSET is the same value passed to the player when no index has been saved.
    selectedPosition = C.TIME_UNSET;
    if (savedInstanceState != null) {
      // A missing key gives index 0 rather than -1, so a restored state always resumes at a
      // window.
      selectedPosition = savedInstanceState.getLong("selectedposition", C.TIME_UNSET);
      currentIndex = savedInstanceState.getInt("currentSongIndex", 0);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the window and position that onPause last took from the player, read back by
    // onRestoreInstanceState.
    outState.putLong("selectedposition", selectedPosition);
    outState.putInt("currentSongIndex", currentIndex);
  }


  @Override
  public void onPause() {
    super.onPause();
    if (player != null) {
      // Unlike releasePlayer, this keeps playWhenReady and the track objects; player becomes null,
      // so the next initializePlayer builds them anew anyway.
      currentIndex = player.getCurrentWindowIndex();
      selectedPosition = player.getCurrentPosition();
      player.stop();
      player.release();
      player = null;


    }
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 200:
        // Results come in request order, write at index 0 and read at index 1; an empty array, as
        // when the request is cancelled, does nothing.
        if (grantResults.length > 0) {
          boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
          boolean readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

          if (writeAccepted && readAccepted) {
            initialize();
          }
          else {
            Toast.makeText(this, "Permission Denied, You cannot storage.", Toast.LENGTH_SHORT).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              // The rationale dialog, whose OK re-requests both permissions, appears only when the
              // system reports that a rationale should be shown; otherwise only the toast appears.
              if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                      requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 200);
                    }
                  }
                });
              }
            }
          }
        }
        break;
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The key event goes to the activity first. The player view handles it only if super did not.
    // Before initialize has run (storage permission not yet granted) there is no player view.
    if (playerView == null) {
      return super.dispatchKeyEvent(event);
    }
    // Any key first brings up the controller.
    playerView.showController();
    return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
  }

  // OnClickListener implementation
  @Override
  public void onClick(View view) {
    // Only buttons placed directly in controlsRoot are handled.
    if (view.getParent() != controlsRoot) {
      return;
    }
    if (view.getId() == R.id.btnRatio) {
      resizeMode++;
      // Example: from 3 the next click gives 4, which resets to 0.
      if (resizeMode > 3) {
        resizeMode = 0;
      }
      playerView.setResizeMode(resizeMode);
    } else if (trackSelector.getCurrentMappedTrackInfo() != null) {
      if (view.getId() == R.id.btnAudio) {
        trackDialogHelper.showSelectionDialog(this, "Audio", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
      } else if (view.getId() == R.id.btnVideo) {
        trackDialogHelper.showSelectionDialog(this, "Video", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
      } else if (view.getId() == R.id.btnText) {
        trackDialogHelper.showSelectionDialog(this, "Text", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
      }
    }
  }

  // ExoPlayer.EventListener implementation

  @Override
  public void onLoadingChanged(boolean isLoading) {
    // Do nothing.
  }

  @Override
  public void onVisibilityChange(int visibility) {
    controlsRoot.setVisibility(visibility);
  }

  // Internal methods

  private void initializePlayer() {
    // Any exception while building the player or source is caught and only logged, leaving the
    // fields as far as setup got.
    try {
    Intent intent = getIntent();
    boolean needNewPlayer = player == null;
    if (needNewPlayer) {
      AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
          new AdaptiveTrackSelection.Factory();
      trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
      trackDialogHelper = new TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
      // Cleared so the first track change of the new player runs the unsupported-track checks
      // again.
      lastTrackGroups = null;
      playerEventListener = new PlayerEventListener(trackSelector);


      // A malformed UUID string throws here and ends in the outer catch.
      UUID drmSchemeUuid =
          intent.hasExtra("drm_scheme_uuid")
              ? UUID.fromString(intent.getStringExtra("drm_scheme_uuid"))
              : null;
      drmSessionManager = null;
      if (drmSchemeUuid != null) {
        String drmLicenseUrl = intent.getStringExtra("drm_license_url");
        String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
        try {
          drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray);
        } catch (UnsupportedDrmException e) {
          // Below API 18 the message is "not supported"; otherwise it depends on whether the
          // scheme itself is unsupported. The return leaves player null.
          int errorStringId = Util.SDK_INT < 18 ? R.string.error_drm_not_supported
              : e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.error_drm_unsupported_scheme
                  : R.string.error_drm_unknown;
          showError(errorStringId);
          return;
        }
      }

      player =
          new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
          .setTrackSelector(trackSelector).build();
      player.addListener(this);
      // The same listener receives player, analytics and metadata events, and withListeners adds
      // it to every media source too.
      player.addListener((Player.EventListener) playerEventListener);
      player.addAnalyticsListener(playerEventListener);
      player.addMetadataOutput(playerEventListener);
      playerView.setPlayer(player);
      // The saved play state is applied only to a newly created player.
      player.setPlayWhenReady(playWhenReady);
    }
    if (needNewPlayer || needsSourceReload) {
      MediaSource[] videoSources = new MediaSource[playlistUris.size()];
      for (int i=0; i < playlistUris.size(); i++) {
        videoSources[i] = buildMediaSource(playlistUris.get(i));
      }
      // A single URI is used as it is; otherwise each URI becomes one window of a
      // ConcatenatingMediaSource, so currentIndex indexes the playlist. An empty playlist gives an
      // empty concatenation.
      MediaSource mediaSource = videoSources.length == 1 ? videoSources[0]
          : new ConcatenatingMediaSource(videoSources);


      // prepare is told not to reset the position or state; the seek that follows sets the start
      // point.
      player.prepare(mediaSource, false, false);

      // Resumes at the index and position saved by onPause or onRestoreInstanceState (that window's
      // default position once clearResumePosition has run); otherwise playback starts at window 0.
      if (currentIndex >= 0) {
        player.seekTo(currentIndex, selectedPosition);
      } else {
        player.seekTo(0, C.TIME_UNSET);
      }
      // Cleared after a rebuild so a later onStart with the same player does not prepare the
      // source again.
      needsSourceReload = false;
      // Right after prepare there may be no mapped track info, in which case all three track
      // buttons stay hidden until onTracksChanged runs.
      updateButtonVisibility();
    }
    } catch (Exception e) {
      Log.e("==========   ", "initializePlayer: "+e.getMessage());
    }
  }

  private MediaSource buildMediaSource(Uri uri) {
    currentUri = uri;
    // ExoPlayer infers the type from the URI path, for example an .m3u8 path gives HLS and a plain
    // file gives TYPE_OTHER.
    int type = Util.inferContentType(uri);
    switch (type) {
      case C.TYPE_DASH:
        // Chunks load through the metered factory, while the manifest uses a new factory built
        // without the bandwidth meter.
        return withListeners(new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
            getDataSourceFactory(false)).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri)));
      case C.TYPE_SS:
        return withListeners(new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
            getDataSourceFactory(false)).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri)));
      case C.TYPE_HLS:
        return withListeners(new HlsMediaSource.Factory(mediaDataSourceFactory)
            .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri)));
      case C.TYPE_OTHER:
        return withListeners(new ProgressiveMediaSource.Factory(mediaDataSourceFactory,
            new DefaultExtractorsFactory()).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri)));
      default: {
        // Any other type throws, and initializePlayer's catch logs it.
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  private MediaSource withListeners(MediaSource source) {
    // Source and DRM events are posted to handler, which runs on the main thread.
    source.addEventListener(handler, playerEventListener);
    source.addDrmEventListener(handler, playerEventListener);
    return source;
  }

  private DrmSessionManager buildDrmSessionManager(UUID uuid,
      String licenseUrl, String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
    // Below API 18 no DRM manager is built and no exception is thrown, so playback continues
    // without DRM.
    if (Util.SDK_INT < 18) {
      return null;
    }
    HttpMediaDrmCallback drmCallback =
        new HttpMediaDrmCallback(licenseUrl, getHttpDataSourceFactory(false));
    if (keyRequestPropertiesArray != null) {
      // The array is read as key and value pairs; an odd trailing entry is ignored. Example:
      // ["A","1","B"] sets only A=1, since the loop stops when i reaches 2.
      for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
        drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
            keyRequestPropertiesArray[i + 1]);
      }
    }
    return new DefaultDrmSessionManager(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null);
  }

  @Override
  public void onBackPressed() {
    // Releasing first stores the play state before the activity finishes.
    releasePlayer();
    super.onBackPressed();
  }

  private void releasePlayer() {
    if (player != null) {
      // Saved so the next player starts in the same play or pause state.
      playWhenReady = player.getPlayWhenReady();
      updateResumePosition();
      player.release();
      player = null;
      // These belong to the released player; the next initializePlayer builds new ones because
      // player is null.
      trackSelector = null;
      trackDialogHelper = null;
      playerEventListener = null;
    }
  }

  private void updateResumePosition() {
    resumeWindowIndex = player.getCurrentWindowIndex();
    // The position is never negative; otherwise the sentinel C.TIME_UNSET is used.
    resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
        : C.TIME_UNSET;
  }

  private void clearResumePosition() {
    resumeWindowIndex = -1;
    resumePosition = C.TIME_UNSET;
    selectedPosition = C.TIME_UNSET;
  }

  /**
   * Returns a DataSource factory from the application.
   *
   * @param useBandwidthMeter Whether to pass {@link #bandwidthMeter} to the application.
   * @return A DataSource factory.
   */
  private DataSource.Factory getDataSourceFactory(boolean useBandwidthMeter) {
    // The application object must be MyApplication, or this cast throws.
    return ((MyApplication) getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
  }

  /**
   * Returns an HttpDataSource factory from the application.
   *
   * @param useBandwidthMeter Whether to pass {@link #bandwidthMeter} to the application.
   * @return An HttpDataSource factory.
   */
  private HttpDataSource.Factory getHttpDataSourceFactory(boolean useBandwidthMeter) {
    return ((MyApplication) getApplication())
        .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
  }

  // User controls

  private void updateButtonVisibility() {
    // All three are hidden first, so a type with no renderer that has tracks keeps its button
    // hidden.
    videoButton.setVisibility(View.GONE);
    audioButton.setVisibility(View.GONE);
    textButton.setVisibility(View.GONE);
    if (player == null) {
      return;
    }

    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) {
      return;
    }

    // Renderers with no track groups are skipped; if two renderers share a type, the later index
    // ends up in the button's tag.
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      if (mappedTrackInfo.getTrackGroups(i).length == 0) {
        continue;
      }
      switch (player.getRendererType(i)) {
        case C.TRACK_TYPE_AUDIO:
          audioButton.setTag(i);
          audioButton.setVisibility(View.VISIBLE);
          audioButton.setOnClickListener(this);
          break;
        case C.TRACK_TYPE_VIDEO:
          videoButton.setTag(i);
          videoButton.setOnClickListener(this);
          videoButton.setVisibility(View.VISIBLE);
          break;
        case C.TRACK_TYPE_TEXT:
          textButton.setTag(i);
          textButton.setOnClickListener(this);
          textButton.setVisibility(View.VISIBLE);
          break;
      }
    }
  }

  private void showControls() {
    // Shows the custom controls row whether or not the player controller is visible.
    controlsRoot.setVisibility(View.VISIBLE);
  }

  private void showError(int messageId) {
    showToast(getString(messageId));
  }

  private void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

  // ExoPlayer.EventListener implementation

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    // Do nothing.
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    // Do nothing.

  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // At the end of playback the controls row is forced visible; the buttons are refreshed on
    // every state change.
    if (playbackState == Player.STATE_ENDED) {
      showControls();
    }
    updateButtonVisibility();
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
    if (needsSourceReload) {
      // This will only occur if the user has performed a seek whilst in the error state. Update the
      // resume position so that if the user then retries, playback will resume from the position to
      // which they seek.
      updateResumePosition();
    }
  }

  /**
   * Only source errors are checked. The whole cause chain is walked, so a wrapped cause still
   * matches.
   */
  private static boolean isBehindLiveWindow(ExoPlaybackException e) {
    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
      return false;
    }
    Throwable cause = e.getSourceException();
    while (cause != null) {
      if (cause instanceof BehindLiveWindowException) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  private String formatTime(long position) {
    // Example: 3725000 ms is 3725 s, giving 01:02:05; 65000 ms has no hours and gives 01:05.
    int totalSeconds = (int) (position / 1000);

    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;

    return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
  }

  @Override
  public void onPlayerError(ExoPlaybackException e) {
    // A message is built only for decoder initialization failures; every other error shows no
    // toast.
    String errorString = null;
    if (e.type == ExoPlaybackException.TYPE_RENDERER) {
      Exception cause = e.getRendererException();
      if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
            (MediaCodecRenderer.DecoderInitializationException) cause;
        // No codec info means no decoder was found: the cause was a failed decoder query, a secure
        // decoder was required, or none exists for the MIME type.
        if (decoderInitializationException.codecInfo == null) {
          if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
            errorString = getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.secureDecoderRequired) {
            errorString = getString(R.string.error_no_secure_decoder,
                decoderInitializationException.mimeType);
          } else {
            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
          }
        } else {
          errorString = getString(R.string.error_instantiating_decoder,
              decoderInitializationException.codecInfo.name);
        }
      }
    }
    if (errorString != null) {
      showToast(errorString);
    }
    // Every error marks the source for rebuilding on the next initializePlayer.
    needsSourceReload = true;
    // A stream that fell behind the live window is rebuilt at once; with the position cleared, the
    // seek goes to the current window's default position.
    if (isBehindLiveWindow(e)) {
      clearResumePosition();
      initializePlayer();
    } else {
      // For other errors the position is recorded and the controls shown, and the source is
      // rebuilt when initializePlayer next runs.
      updateResumePosition();
      updateButtonVisibility();
      showControls();
    }
  }


  @Override
  public void onTracksChanged(TrackGroupArray trackGroups,
      TrackSelectionArray trackSelections) {
    updateButtonVisibility();
    // The checks run only for a new track group array, so the same tracks never toast twice.
    if (trackGroups != lastTrackGroups) {
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
      if (mappedTrackInfo != null) {
        // A toast appears when the video renderer has tracks but supports none of them; the audio
        // check below works the same way.
        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
          showError(R.string.error_unsupported_video);
        }
        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
          showError(R.string.error_unsupported_audio);
        }
      }
      lastTrackGroups = trackGroups;
    }
  }



  public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Set on each touch down, so the first scroll of a gesture fixes its direction and screen side
     * for the rest of that gesture.
     */
    private boolean firstScroll = false;// 每次触摸屏幕后，第一次scroll的标志
    private boolean isHorizontalScroll = false;
    private boolean isRightHalf = false;

    @Override
    public boolean onDown(MotionEvent e) {
      firstScroll = true;
      return super.onDown(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // Returning true makes the detector report taps as handled, so the touch listener skips
      // onGestureEnd for them.
      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // e1 is the down event, so these distances are measured from where the gesture began, not
      // from the last step; the adjusters add them to the values captured at the start. Example:
      // an upward move of 250 px on a 1000 px tall view gives +0.25.
      float y_changed = e1.getY() - e2.getY();
      float x_changed = e1.getX() - e2.getX();
      float vol_percent = y_changed / playerView.getHeight();
      float bri_percent = y_changed / playerView.getHeight();
      float startX = e1.getX();
      if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
        // Direction comes from the first step's deltas, with a tie counted as horizontal; the side
        // comes from the starting X.
        isHorizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
        isRightHalf = startX > 0.5f * screenWidth;
        firstScroll = false;// 第一次scroll执行完成，修改标志
      }

      if (isHorizontalScroll) {
          // Moving right makes x_changed negative, so the seek fraction is positive. Example: 540
          // px to the right on a 1080 px wide view gives +0.5.
          float seek_percent = -x_changed / playerView.getWidth();
          seekByGesture(seek_percent);
        } else if (isRightHalf) {
          adjustVolume(vol_percent);
        } else adjustBrightness(bri_percent);

      return super.onScroll(e1, e2, distanceX, distanceY);
    }
  }

  private void adjustBrightness(float percent) {
    // Captured once per gesture. A window brightness of zero or below, including the negative
    // value meaning the system setting is followed, starts from 0.5.
    if (gestureStartBrightness < 0) {
      gestureStartBrightness = getWindow().getAttributes().screenBrightness;
      if (gestureStartBrightness <= 0.00f)
        gestureStartBrightness = 0.50f;
      if (gestureStartBrightness < 0.01f)
        gestureStartBrightness = 0.01f;
    }
    Log.d(this.getClass().getSimpleName(), "brightness:" + gestureStartBrightness + ",percent:" + percent);
    overlay.select(R.id.app_video_brightness_box).show();
    WindowManager.LayoutParams lpa = getWindow().getAttributes();
    // The result is kept within 0.01 to 1.0. Example: start 0.5 with +0.7 gives 1.2, which becomes
    // 1.0 and shows "100%".
    lpa.screenBrightness = gestureStartBrightness + percent;
    if (lpa.screenBrightness > 1.0f)
      lpa.screenBrightness = 1.0f;
    else if (lpa.screenBrightness < 0.01f)
      lpa.screenBrightness = 0.01f;
    overlay.select(R.id.app_video_brightness).setText(((int) (lpa.screenBrightness * 100)) + "%");

    getWindow().setAttributes(lpa);
  }

  private void adjustVolume(float percent) {
    // Captured once per gesture; a negative reading is treated as 0.
    if (gestureStartVolume == -1) {
      gestureStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      if (gestureStartVolume < 0) gestureStartVolume = 0;
    }

    // Example: maxVolume 15, start 5 and fraction 0.4 give (int) 6.0 + 5 = 11, within 0 to 15,
    // shown as 11 / 15 * 100, which is 73%.
    int index = (int) (percent * maxVolume) + gestureStartVolume;
    if (index > maxVolume) index = maxVolume;
    else if (index < 0) index = 0;

    // change volume
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

    // show volume status on screen
    int i = (int) ((index * 1.0) / maxVolume * 100);
    String s = i + "%";
    // A level of zero shows "off" together with the muted icon.
    if (i == 0) s = "off";
    // show volume
    overlay.select(R.id.app_video_volume_icon).setIconResource(i == 0 ?
        R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
    //隐藏 亮度窗
    overlay.select(R.id.app_video_brightness_box).hide();
    // The other boxes are hidden so that only the volume box shows during a volume gesture.
    overlay.select(R.id.app_video_ratio_box).hide();
    overlay.select(R.id.app_video_volume_box).show();
    overlay.select(R.id.app_video_volume).setText(s).show();
  }

  private void seekByGesture(float percent) {
    // The step spans the lesser of 100 s and the time left, so near the end both directions
    // shrink.
    long currentPosition = playerView.getPlayer().getCurrentPosition();
    long duration = playerView.getPlayer().getDuration();
    // Example: position 30 s, duration 60 s gives a span of 30000 ms; +0.5 adds 15000 ms, so the
    // target is 45 s, shown as "+15s" and "00:45/01:00".
    long width = Math.min(100 * 1000, duration - currentPosition);
    long seekTime = (long) (width * percent);
    pendingSeekPosition = (seekTime + currentPosition);
    if (pendingSeekPosition > duration) {
      pendingSeekPosition = duration;
    } else if (pendingSeekPosition <= 0) {
      // Example of a backward clamp: position 10 s, duration 300 s, span 100 s and -0.5 give
      // -40000 ms, so the target becomes 0 and the shown change becomes -10 s.
      pendingSeekPosition = 0;
      seekTime = -currentPosition;
    }
    int showSeekTime = (int) seekTime / 1000;
    // Changes under one whole second leave the seek overlay as it is, though the target is still
    // stored.
    if (showSeekTime != 0) {
      overlay.select(R.id.app_video_fastForward_box).show();
      String seekTimeString = (showSeekTime > 0) ? "+" + showSeekTime : showSeekTime + "";
      overlay.select(R.id.app_video_fastForward).setText(seekTimeString + "s");
      overlay.select(R.id.app_video_fastForward_target).setText(formatTime(pendingSeekPosition) + "/");
      overlay.select(R.id.app_video_fastForward_all).setText(formatTime(duration));
    }
  }

  /**
   * select looks up a view by id and keeps it as the target of the chained calls that follow; an
   * id not found in the layout makes show, hide and setText do nothing.
   */
  class OverlayController {

    private final Activity activity;
    private View        currentView;

    public OverlayController(Activity activity) {
      this.activity = activity;
    }

    public OverlayController select(int id) {
      this.currentView = IntentVideoActivity.this.findViewById(id);
      return this;
    }

    public OverlayController setIconResource(int id) {
      // Only an ImageView target takes the icon; any other view is left unchanged.
      if (currentView instanceof ImageView) {
        ((ImageView) (currentView)).setImageResource(id);
      }
      return this;
    }

    public OverlayController show() {
      if (currentView != null)
        currentView.setVisibility(View.VISIBLE);
      return this;
    }

    public OverlayController hide() {
      if (currentView != null)
        currentView.setVisibility(View.GONE);
      return this;
    }

    public OverlayController setText(CharSequence text) {
      if (currentView != null && currentView instanceof TextView)
        ((TextView) currentView).setText(text);
      return this;
    }
  }

  /**
   * Resets the start levels so the next gesture reads the current brightness and volume. A pending
   * seek is sent at once, replacing a queued one, and the hide message is restarted so the boxes
   * vanish 500 ms after the last gesture ends.
   */
  private void onGestureEnd() {
    gestureStartVolume = -1;
    gestureStartBrightness = -1;

    if (pendingSeekPosition >= 0) {
      hideOverlayHandler.removeMessages(3);
      hideOverlayHandler.sendEmptyMessage(3);
    }
    // 0.5秒后发送隐藏
    hideOverlayHandler.removeMessages(4);
    hideOverlayHandler.sendEmptyMessageDelayed(4, 500);
  }
}
