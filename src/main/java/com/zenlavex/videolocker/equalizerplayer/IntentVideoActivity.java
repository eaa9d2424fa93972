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
import android.support.v7.app.c;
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

import com.google.android.exoplayer2.a.d;
import com.google.android.exoplayer2.c.c_2;
import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.e.b_2;
import com.google.android.exoplayer2.e.c.h;
import com.google.android.exoplayer2.e.g;
import com.google.android.exoplayer2.e.i;
import com.google.android.exoplayer2.e.n;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.h.k;
import com.google.android.exoplayer2.h.q;
import com.google.android.exoplayer2.i.t;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.e;
import com.zenlavex.videolocker.equalizerplayer.Equalizer.EqualizerFragment;
import com.zenlavex.videolocker.equalizerplayer.player.PlayerEventListener;
import com.zenlavex.videolocker.equalizerplayer.player.TrackSelectionHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.UUID;

public class IntentVideoActivity extends c
    implements View.OnClickListener, f_2.a, com.google.android.exoplayer2.ui.a.c {

  private ImageButton videoButton;
  private ImageButton audioButton;
  private ImageButton textButton;
  private LinearLayout controlsRoot;


  private s player;
  Uri currentUri;
  private ImageButton ratioButton;
  private ImageButton equalizerButton;
  private com.google.android.exoplayer2.g.c trackSelector;
  private TrackSelectionHelper trackDialogHelper;
  private PlayerEventListener playerEventListener;
  private int resizeMode = 0;
  private SimpleExoPlayerView playerView;
  private ImageButton rotationLockButton;
  boolean isLandscape = true;
  int currentIndex = -1;
  private n lastTrackGroups;
  private boolean needsSourceReload;
  private int resumeWindowIndex;
  private long resumePosition;
  private int screenWidth;
  private float gestureStartBrightness = -1;
  private int gestureStartVolume = -1;
  private AudioManager audioManager;
  private int maxVolume;
  private long pendingSeekPosition = -1;
  long selectedPosition;

  ArrayList<Uri> playlistUris = new ArrayList<>();


  private boolean playWhenReady;

  private f.a mediaDataSourceFactory;
  private Handler handler;
  private static final CookieManager cookieManager;
  private static final k bandwidthMeter = new k();
  private IntentVideoActivity.OverlayController overlay;

    /**
     * Runs on the main looper. Message 3 applies the seek target chosen by a drag, then resets it
     * to -1 so it is applied only once. Message 4 hides every gesture overlay box.
     */
    private Handler hideOverlayHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {

        case 3:
          if (pendingSeekPosition >= 0) {
            playerView.getPlayer().a((long) (int)pendingSeekPosition);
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
    // One cookie manager is shared by every instance. initialize installs it as the process-wide
    // default only when a different handler is set.
    cookieManager = new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  // Activity lifecycle

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // initialize runs only after both storage permissions are granted. Otherwise it runs later
    // from onRequestPermissionsResult.
    if (!hasStoragePermission()) {
      requestStoragePermission();
    } else {
      initialize();
    }
  }

  private boolean hasStoragePermission() {
    int result = android.support.v4.content.a_2.b(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
    int result1 = android.support.v4.content.a_2.b(getApplicationContext(), READ_EXTERNAL_STORAGE);
    return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
  }

  private void requestStoragePermission() {
    android.support.v4.app.a.a(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 200);
  }

  private void showPermissionRationale(DialogInterface.OnClickListener mListenerSettings) {
    new android.support.v7.app.b.a(this).b("You need to allow access to both the permissions").a("OK", mListenerSettings).b("Cancel", null).b().show();
  }


  public void initialize() {
    Intent data = getIntent();
    String action = data.getAction();
    String type = data.getType();
    Log.e(action+"=================", "init: "+type);
    // Only video/ MIME types are accepted for SEND, SEND_MULTIPLE and VIEW. Any other action or
    // type calls finish().
    if (Intent.ACTION_SEND.equals(action) && type != null) {
      if (type.startsWith("video/")) {
        playlistUris.add((Uri) data.getParcelableExtra(Intent.EXTRA_STREAM));
      } else {
        finish();
      }
    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
      if (type.startsWith("video/")) {
       // Replaces the list instead of appending, so the incoming extra becomes the whole playlist.
       playlistUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      } else {
        finish();
      }
    } else if (Intent.ACTION_VIEW.equals(action) && type != null) {
      if (type.startsWith("video/")) {
        Uri uri = data.getData();
        playlistUris.add(uri);
      } else {
        finish();
      }
    } else {
      finish();
    }
    playWhenReady = true;
    clearResumePosition();
    mediaDataSourceFactory = getDataSourceFactory(true);
    handler = new Handler();


    CookieHandler currentHandler = CookieHandler.getDefault();
    if (currentHandler != cookieManager) {
      CookieHandler.setDefault(cookieManager);
    }

    setContentView(R.layout.activity_player);

    audioButton = (ImageButton) findViewById(R.id.btnAudio);
    videoButton = (ImageButton) findViewById(R.id.btnVideo);
    textButton = (ImageButton) findViewById(R.id.btnText);
    equalizerButton = (ImageButton) findViewById(R.id.btnEqualizer);
    rotationLockButton = (ImageButton) findViewById(R.id.btnrotationlock);
    rotationLockButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // isLandscape starts true to match the fullscreen flag set in onCreate. Each tap switches
        // between portrait without fullscreen and landscape with fullscreen.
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
        EqualizerFragment.newBuilder()
                .setAccentColor(getResources().getColor(R.color.colorPrimary))
                .setAudioSessionId(playerView.getPlayer().p())
                .build()
                .a(f(), "");
      }
    });
    findViewById(R.id.root).setOnClickListener(this);
    controlsRoot = (LinearLayout) findViewById(R.id.controls_root);
    ratioButton = (ImageButton) findViewById(R.id.btnRatio);
    ratioButton.setOnClickListener(this);
    playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
    playerView.setControllerVisibilityListener(this);
    playerView.requestFocus();
    overlay = new IntentVideoActivity.OverlayController(IntentVideoActivity.this);
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
    playerView.setClickable(true);
    playerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // GestureDetector does not report the end of a drag. ACTION_UP is caught here to commit
        // the seek and schedule hiding the overlay.
        if (gestureDetector.onTouchEvent(event))
          return true;
        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_UP:
            onGestureEnd();
            break;
        }
        return false;
      }
    });
  }


  /**
   * Releases the player and stores the new intent, so the next initializePlayer reads the new
   * intent's extras.
   */
  @Override
  public void onNewIntent(Intent intent) {
    releasePlayer();
    playWhenReady = true;
    clearResumePosition();
    setIntent(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Player creation uses the same threshold in onStart and onResume. onResume also rebuilds the
    // player after onPause has released it.
    if (t.a_4 > 17) {
      initializePlayer();
    }
  }


  @Override
  public void onResume() {
    super.onResume();
    if (t.a_4 <= 17 || player == null) {
      initializePlayer();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Long.MIN_VALUE + 1 is the same value passed to the player when no index has been saved.
    selectedPosition = -9223372036854775807L;
    if (savedInstanceState != null) {
      selectedPosition = savedInstanceState.getLong("selectedposition", -9223372036854775807L);
      currentIndex = savedInstanceState.getInt("currentSongIndex", 0);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("selectedposition", selectedPosition);
    outState.putInt("currentSongIndex", currentIndex);
  }


  /**
   * Saves the window index and position that initializePlayer seeks back to after rebuilding.
   * Nulling the player makes onResume create a new one.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (player != null) {
      currentIndex = player.i();
      selectedPosition = player.k();
      player.d();
      player.e();
      player = null;


    }
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 200:
        // Results follow the order of the request array: write first, then read.
        if (grantResults.length > 0) {
          boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
          boolean readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

          if (writeAccepted && readAccepted) {
            initialize();
          }
          else {
            Toast.makeText(this, "Permission Denied, You cannot storage.", Toast.LENGTH_SHORT).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              // The same request code 200 is used again, so the new result comes back to this
              // method.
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
    playerView.a();
    return super.dispatchKeyEvent(event) || playerView.a(event);
  }

  // OnClickListener implementation
  @Override
  public void onClick(View view) {
    // Only buttons whose direct parent is the control row are handled. Clicks on the root view
    // also arrive here and are ignored.
    if (view.getParent() != controlsRoot) {
      return;
    }
    if (view.getId() == R.id.btnRatio) {
      // Cycles through resize modes 0 to 3. For example, 3 steps to 4 and wraps to 0.
      resizeMode++;
      if (resizeMode > 3) {
        resizeMode = 0;
      }
      playerView.setResizeMode(resizeMode);
    } else if (trackSelector.a() != null) {
      if (view.getId() == R.id.btnAudio) {
        trackDialogHelper.showSelectionDialog(this, "Audio", trackSelector.a(), (Integer) view.getTag());
      } else if (view.getId() == R.id.btnVideo) {
        trackDialogHelper.showSelectionDialog(this, "Video", trackSelector.a(), (Integer) view.getTag());
      } else if (view.getId() == R.id.btnText) {
        trackDialogHelper.showSelectionDialog(this, "Text", trackSelector.a(), (Integer) view.getTag());
      }
    }
  }

  // ExoPlayer.EventListener implementation

  @Override
  public void onLoadingChanged(boolean isLoading) {
    // Do nothing.
  }

  /**
   * Keeps the custom control row visible exactly when the player view's controller is visible.
   */
  @Override
  public void a(int visibility) {
    controlsRoot.setVisibility(visibility);
  }

  // Internal methods

  private void initializePlayer() {
    try {
    Intent intent = getIntent();
    // releasePlayer nulls the track selector, helper and listener, so each new player gets fresh
    // ones.
    boolean needNewPlayer = player == null;
    if (needNewPlayer) {
      com.google.android.exoplayer2.g.a.a_2 adaptiveTrackSelectionFactory =
          new com.google.android.exoplayer2.g.a.a_2(bandwidthMeter);
      trackSelector = new com.google.android.exoplayer2.g.c(adaptiveTrackSelectionFactory);
      trackDialogHelper = new TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
      lastTrackGroups = null;
      playerEventListener = new PlayerEventListener(trackSelector);


      // DRM is optional and comes from intent extras. If the session manager cannot be built, an
      // error is shown and no player is created.
      UUID drmSchemeUuid =
          intent.hasExtra("drm_scheme_uuid")
              ? UUID.fromString(intent.getStringExtra("drm_scheme_uuid"))
              : null;
      com.google.android.exoplayer2.drm.c<com.google.android.exoplayer2.drm.f> drmSessionManager = null;
      if (drmSchemeUuid != null) {
        String drmLicenseUrl = intent.getStringExtra("drm_license_url");
        String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
        try {
          drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray);
        } catch (com.google.android.exoplayer2.drm.k e) {
          int errorStringId = t.a_4 < 18 ? R.string.error_drm_not_supported
              : e.a == 1 ? R.string.error_drm_unsupported_scheme
                  : R.string.error_drm_unknown;
          showError(errorStringId);
          return;
        }
      }

      player =
          g_2.a(new d_2(this, drmSessionManager, 2),
          trackSelector);
      player.a(this);
      player.a((f_2.a) playerEventListener);
      player.a((d) playerEventListener);
      player.a((e) playerEventListener);
      player.a((com.google.android.exoplayer2.metadata.e.a) playerEventListener);
      playerView.setPlayer(player);
      player.a(playWhenReady);
    }
    if (needNewPlayer || needsSourceReload) {
      String action = intent.getAction();
      // One source is built per URI. A single source is used directly; several are concatenated so
      // the player can step through them. An empty list gives a concatenation of zero sources.
      com.google.android.exoplayer2.e.i[] videoSources = new com.google.android.exoplayer2.e.i[playlistUris.size()];
      for (int i=0; i < playlistUris.size(); i++) {
        videoSources[i] = buildMediaSource(playlistUris.get(i));
      }
      com.google.android.exoplayer2.e.i mediaSource = videoSources.length == 1 ? videoSources[0]
          : new com.google.android.exoplayer2.e.d_2(videoSources);


      player.a(mediaSource, false, false);

      // Resumes at the index and position saved by onPause or onRestoreInstanceState; otherwise
      // playback starts at window 0.
      if (currentIndex >= 0) {
        player.a(currentIndex, selectedPosition);
      } else {
        player.a(0, -9223372036854775807L);
      }
      // onPlayerError sets needsSourceReload, and it is cleared once the source has been prepared
      // again.
      needsSourceReload = false;
      updateButtonVisibility();
    }
    } catch (Exception e) {
      // Any failure while building the player or sources, including an unsupported media type, is
      // only logged.
      Log.e("==========   ", "initializePlayer: "+e.getMessage());
    }
  }

  private com.google.android.exoplayer2.e.i buildMediaSource(Uri uri) {
    // After a playlist is built, currentUri holds the last URI in the list.
    currentUri = uri;
    int type = t.b(uri);
    switch (type) {
      case 0:
        return new com.google.android.exoplayer2.e.b.c(uri, getDataSourceFactory(false),
            new com.google.android.exoplayer2.e.b.f.a(mediaDataSourceFactory), handler, playerEventListener);
      case 1:
        return new com.google.android.exoplayer2.e.d.d(uri, getDataSourceFactory(false),
            new com.google.android.exoplayer2.e.d.a_2.a(mediaDataSourceFactory), handler, playerEventListener);
      case 2:
        return new h(uri, mediaDataSourceFactory,
            handler, playerEventListener);
      case 3:
        return new g(uri, mediaDataSourceFactory,
            new c_2(), handler, playerEventListener);
      default: {
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  private com.google.android.exoplayer2.drm.c<com.google.android.exoplayer2.drm.f> buildDrmSessionManager(UUID uuid,
      String licenseUrl, String[] keyRequestPropertiesArray) throws com.google.android.exoplayer2.drm.k {
    if (t.a_4 < 18) {
      return null;
    }
    com.google.android.exoplayer2.drm.h drmCallback =
        new com.google.android.exoplayer2.drm.h(licenseUrl, getHttpDataSourceFactory(false));
    // Properties form a flat list of name and value pairs. A trailing name with no value is
    // ignored; for example, {"A","1","B"} sets only A=1.
    if (keyRequestPropertiesArray != null) {
      for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
        drmCallback.a(keyRequestPropertiesArray[i],
            keyRequestPropertiesArray[i + 1]);
      }
    }
    return new com.google.android.exoplayer2.drm.a<>(uuid, com.google.android.exoplayer2.drm.g.a(uuid), drmCallback, null,
        handler, playerEventListener);
  }

  @Override
  public void onBackPressed() {
    releasePlayer();
    super.onBackPressed();
  }

  /**
   * Saves the play flag and resume position before releasing. The player-related fields are
   * cleared so initializePlayer builds everything again.
   */
  private void releasePlayer() {
    if (player != null) {
      playWhenReady = player.b();
      updateResumePosition();
      player.e();
      player = null;
      trackSelector = null;
      trackDialogHelper = null;
      playerEventListener = null;
    }
  }

  private void updateResumePosition() {
    resumeWindowIndex = player.i();
    // The position is never negative; otherwise the sentinel Long.MIN_VALUE + 1 is used.
    resumePosition = player.n() ? Math.max(0, player.k())
        : -9223372036854775807L;
  }

  private void clearResumePosition() {
    resumeWindowIndex = -1;
    resumePosition = -9223372036854775807L;
  }

  /**
   * Returns a DataSource factory from the application.
   *
   * @param useBandwidthMeter Whether to pass {@link #bandwidthMeter} to the application.
   * @return A DataSource factory.
   */
  private f.a getDataSourceFactory(boolean useBandwidthMeter) {
    return ((MyApplication) getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
  }

  /**
   * Returns an HttpDataSource factory from the application.
   *
   * @param useBandwidthMeter Whether to pass {@link #bandwidthMeter} to the application.
   * @return An HttpDataSource factory.
   */
  private q.b getHttpDataSourceFactory(boolean useBandwidthMeter) {
    return ((MyApplication) getApplication())
        .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
  }

  // User controls

  private void updateButtonVisibility() {
    // All track buttons are hidden first, so they stay hidden whenever the player or the mapped
    // track info is missing.
    videoButton.setVisibility(View.GONE);
    audioButton.setVisibility(View.GONE);
    textButton.setVisibility(View.GONE);
    if (player == null) {
      return;
    }

    com.google.android.exoplayer2.g.e.a mappedTrackInfo = trackSelector.a();
    if (mappedTrackInfo == null) {
      return;
    }

    for (int i = 0; i < mappedTrackInfo.a; i++) {
      // Renderers with no track groups are skipped. The loop index becomes the button tag.
      if (mappedTrackInfo.a(i).b == 0) {
        continue;
      }
      switch (player.a(i)) {
        case 1:
          audioButton.setTag(i);
          audioButton.setVisibility(View.VISIBLE);
          audioButton.setOnClickListener(this);
          break;
        case 2:
          videoButton.setTag(i);
          videoButton.setOnClickListener(this);
          videoButton.setVisibility(View.VISIBLE);
          break;
        case 3:
          textButton.setTag(i);
          textButton.setOnClickListener(this);
          textButton.setVisibility(View.VISIBLE);
          break;
      }
    }
  }

  private void showControls() {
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
  public void onTimelineChanged(com.google.android.exoplayer2.t timeline, Object manifest) {
    // Do nothing.
  }

  @Override
  public void onPlaybackParametersChanged(com.google.android.exoplayer2.n playbackParameters) {
    // Do nothing.

  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // 4 is the ended state
    if (playbackState == 4) {
      showControls();
    }
    updateButtonVisibility();
  }

  @Override
  public void onPositionDiscontinuity() {
    if (needsSourceReload) {
      // This will only occur if the user has performed a seek whilst in the error state. Update the
      // resume position so that if the user then retries, playback will resume from the position to
      // which they seek.
      updateResumePosition();
    }
  }

  /**
   * Only errors of type 0 are checked. The whole cause chain is walked, so a wrapped cause still
   * matches.
   */
  private static boolean isBehindLiveWindow(e_2 e) {
    if (e.a_4 != 0) {
      return false;
    }
    Throwable cause = e.a();
    while (cause != null) {
      if (cause instanceof b_2) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  /**
   * Hours do not wrap. For example, 3725000 ms gives "01:02:05" and 65000 ms gives "01:05".
   */
  private String formatTime(long position) {
    int totalSeconds = (int) (position / 1000);

    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;

    return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
  }

  @Override
  public void onPlayerError(e_2 e) {
    String errorString = null;
    if (e.a_4 == 1) {
      Exception cause = e.b();
      if (cause instanceof com.google.android.exoplayer2.d.b.a) {
        com.google.android.exoplayer2.d.b.a decoderInitializationException =
            (com.google.android.exoplayer2.d.b.a) cause;
        if (decoderInitializationException.c == null) {
          if (decoderInitializationException.getCause() instanceof com.google.android.exoplayer2.d.d.b) {
            errorString = getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.b) {
            errorString = getString(R.string.error_no_secure_decoder,
                decoderInitializationException.a);
          } else {
            errorString = getString(R.string.error_no_decoder, decoderInitializationException.a);
          }
        } else {
          errorString = getString(R.string.error_instantiating_decoder,
              decoderInitializationException.c);
        }
      }
    }
    if (errorString != null) {
      showToast(errorString);
    }
    // Any error marks the source for reloading. A behind-live-window error restarts right away
    // from the default position; other errors keep the resume position and show the controls.
    needsSourceReload = true;
    if (isBehindLiveWindow(e)) {
      clearResumePosition();
      initializePlayer();
    } else {
      updateResumePosition();
      updateButtonVisibility();
      showControls();
    }
  }


  @Override
  public void onTracksChanged(n trackGroups,
      com.google.android.exoplayer2.g.h trackSelections) {
    updateButtonVisibility();
    // Tracks are compared by reference, so unsupported-track warnings appear once per new set of
    // track groups.
    if (trackGroups != lastTrackGroups) {
      com.google.android.exoplayer2.g.e.a mappedTrackInfo = trackSelector.a();
      if (mappedTrackInfo != null) {
        // track type 2 is video, support value 1 means unsupported tracks
        if (mappedTrackInfo.c(2) == 1) {
          showError(R.string.error_unsupported_video);
        }
        // track type 1 is audio
        if (mappedTrackInfo.c(1) == 1) {
          showError(R.string.error_unsupported_audio);
        }
      }
      lastTrackGroups = trackGroups;
    }
  }



  /**
   * Direction and screen half are fixed by the first scroll event after each touch-down. Later
   * events in the same touch keep that mode even if the finger changes direction. Returning true
   * from the tap callbacks consumes taps inside the detector.
   */
  public class GestureListener extends GestureDetector.SimpleOnGestureListener {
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
      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Changes are measured from the touch-down event (e1), not from the previous scroll event,
      // so each value is the total drag so far. Dragging upward gives a positive value.
      float y_changed = e1.getY() - e2.getY();
      float x_changed = e1.getX() - e2.getX();
      float vol_percent = y_changed / playerView.getHeight();
      float bri_percent = y_changed / playerView.getHeight();
      float startX = e1.getX();
      if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
        isHorizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
        // The right half of the screen controls volume and the left half controls brightness. This
        // uses the width read once in initialize.
        isRightHalf = startX > 0.5f * screenWidth;
        firstScroll = false;// 第一次scroll执行完成，修改标志
      }

      if (isHorizontalScroll) {
          // Negated so that dragging to the right seeks forward.
          float seek_percent = -x_changed / playerView.getWidth();
          seekByGesture(seek_percent);
        } else if (isRightHalf) {
          adjustVolume(vol_percent);
        } else adjustBrightness(bri_percent);

      return super.onScroll(e1, e2, distanceX, distanceY);
    }
  }

  /**
   * The starting brightness is captured once per gesture. A window value of 0 or less means no
   * override is set, so 0.5 is used as the start. Values between 0 and 0.01 are raised to 0.01.
   */
  private void adjustBrightness(float percent) {
    if (gestureStartBrightness < 0) {
      gestureStartBrightness = getWindow().getAttributes().screenBrightness;
      if (gestureStartBrightness <= 0.00f)
        gestureStartBrightness = 0.50f;
      if (gestureStartBrightness < 0.01f)
        gestureStartBrightness = 0.01f;
    }
    Log.d(this.getClass().getSimpleName(), "brightness:" + gestureStartBrightness + ",percent:" + percent);
    overlay.select(R.id.app_video_brightness_box).show2();
    WindowManager.LayoutParams lpa = getWindow().getAttributes();
    // For example, starting at 0.5 and dragging a quarter of the view height upward gives 0.75,
    // shown as "75%". The result is kept within [0.01, 1.0].
    lpa.screenBrightness = gestureStartBrightness + percent;
    if (lpa.screenBrightness > 1.0f)
      lpa.screenBrightness = 1.0f;
    else if (lpa.screenBrightness < 0.01f)
      lpa.screenBrightness = 0.01f;
    overlay.select(R.id.app_video_brightness).setText2(((int) (lpa.screenBrightness * 100)) + "%");

    getWindow().setAttributes(lpa);
  }

  /**
   * The starting volume is read once per gesture, and onGestureEnd resets it to -1. For example,
   * with a maximum of 15, a start of 5 and half the view height dragged up: (int)(0.5*15)=7,
   * 7+5=12, shown as 80%.
   */
  private void adjustVolume(float percent) {
    if (gestureStartVolume == -1) {
      gestureStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      if (gestureStartVolume < 0) gestureStartVolume = 0;
    }

    // The index is clamped to [0, maxVolume]. A value of 0 shows "off" with the muted icon.
    int index = (int) (percent * maxVolume) + gestureStartVolume;
    if (index > maxVolume) index = maxVolume;
    else if (index < 0) index = 0;

    // change volume
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

    // show volume status on screen
    int i = (int) ((index * 1.0) / maxVolume * 100);
    String s = i + "%";
    if (i == 0) s = "off";
    // show volume
    overlay.select(R.id.app_video_volume_icon).setIconResource(i == 0 ?
        R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
    //隐藏 亮度窗
    overlay.select(R.id.app_video_brightness_box).hide();
    overlay.select(R.id.app_video_ratio_box).hide();
    overlay.select(R.id.app_video_volume_box).show2();
    overlay.select(R.id.app_video_volume).setText2(s).show2();
  }

  /**
   * Only computes a target; the seek itself happens in onGestureEnd through message 3. The drag
   * spans at most 100 s or the time left, whichever is less. For example, at 30 s of a 60 s clip
   * the span is 30000 ms, so dragging half the view width to the right gives +15000 ms, a target
   * of 45 s, shown as "+15s".
   */
  private void seekByGesture(float percent) {
    long currentPosition = playerView.getPlayer().k();
    long duration = playerView.getPlayer().j();
    long width = Math.min(100 * 1000, duration - currentPosition);
    long seekTime = (long) (width * percent);
    pendingSeekPosition = (seekTime + currentPosition);
    // The target is clamped to [0, duration]. When it is clamped to 0, the shown offset becomes
    // minus the current position, so the label matches the real jump back to the start.
    if (pendingSeekPosition > duration) {
      pendingSeekPosition = duration;
    } else if (pendingSeekPosition <= 0) {
      pendingSeekPosition = 0;
      seekTime = -currentPosition;
    }
    // The overlay updates only once the offset reaches a whole second; smaller drags leave it as
    // it was.
    int showSeekTime = (int) seekTime / 1000;
    if (showSeekTime != 0) {
      overlay.select(R.id.app_video_fastForward_box).show2();
      String seekTimeString = (showSeekTime > 0) ? "+" + showSeekTime : showSeekTime + "";
      overlay.select(R.id.app_video_fastForward).setText2(seekTimeString + "s");
      overlay.select(R.id.app_video_fastForward_target).setText2(formatTime(pendingSeekPosition) + "/");
      overlay.select(R.id.app_video_fastForward_all).setText2(formatTime(duration));
    }
  }

  /**
   * select() stores one view, and the chained calls act on that view. An id with no view, or a
   * view of the wrong type, makes the calls do nothing.
   */
  class OverlayController {

    private final Activity activity;
    private View        currentView;

    public OverlayController(Activity activity) {
      this.activity = activity;
    }

    public IntentVideoActivity.OverlayController select(int id) {
      this.currentView = IntentVideoActivity.this.findViewById(id);
      return this;
    }

    public IntentVideoActivity.OverlayController setIconResource(int id) {
      if (currentView instanceof ImageView) {
        ((ImageView) (currentView)).setImageResource(id);
      }
      return this;
    }

    public IntentVideoActivity.OverlayController show2() {
      if (currentView != null)
        currentView.setVisibility(View.VISIBLE);
      return this;
    }

    public IntentVideoActivity.OverlayController hide() {
      if (currentView != null)
        currentView.setVisibility(View.GONE);
      return this;
    }

    public IntentVideoActivity.OverlayController setText2(CharSequence text) {
      if (currentView != null && currentView instanceof TextView)
        ((TextView) currentView).setText(text);
      return this;
    }
  }

  /**
   * Clears the starting baselines so the next gesture reads fresh volume and brightness. A pending
   * seek is sent right away, replacing any queued copy.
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
