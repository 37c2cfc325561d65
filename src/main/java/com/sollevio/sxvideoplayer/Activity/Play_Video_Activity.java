/*
 * A full-screen video player built on ExoPlayer. It takes a serialized list of videos and a start
 * index from its intent, adds the chosen video to a History table, and plays entries from that
 * list. The user can step next or previous, pick from a horizontal list, change speed, resize mode
 * or orientation, lock the controls, mute, open an equalizer, set a sleep timer, or hand playback
 * to a service. Each video's position is saved by id in PlaybackPositionDb when it is left, so the
 * resume dialog can offer it later. Drags on the player view seek (horizontal), set volume (right
 * half, vertical) or set brightness (left half, vertical). Shared state such as player,
 * currentIndex, playlist and playbackPosition sits in public fields, and every handler object
 * built here is handed the whole activity.
 */
package com.sollevio.sxvideoplayer.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.VideoListAdapter;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.sollevio.sxvideoplayer.R;
import com.sollevio.sxvideoplayer.Service.BackgroundService;
import com.sollevio.sxvideoplayer.Service.VideoMusicPlayInBg;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.pesonal.adsdk.AppOpenManager;

import database.HistoryDbHelper;
import database.PlaybackPositionDb;

import dialogs.ResumePlaybackDialog;

import equalizer.EqualizerDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;

import handlers.NextVideoResumeCallback;
import handlers.PlaybackStateListener;
import handlers.PlayerTimerTask;
import handlers.PlayerTouchListener;
import handlers.PrevVideoResumeCallback;
import handlers.SpeedDownClickListener;
import handlers.SpeedUpClickListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import listener.PlayerCallback;
import listener.VideoClickListener;

import model.VideoModel;

import prefs.AppPreferences;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import utils.AppUtils;

/**
 * The lint suppression covers setOnTouchListener on playerView in onCreate, where touch handling
 * is passed to PlayerTouchListener together with the gesture detector.
 */
@SuppressLint("ClickableViewAccessibility")
public class Play_Video_Activity extends AppCompatActivity implements View.OnClickListener, PlayerCallback {

    /**
     * Request code for the overlay-permission settings screen opened by the music-play button.
     * onActivityResult sends it to startBackgroundPlay once the permission is granted, while the
     * popup-player menu uses 1234 for its own path.
     */
    private final int REQUEST_CODE_PLAY_IN_BACKGROUND = 1235;
    public RecyclerView videoList;
    public SimpleExoPlayer player;
    public VideoListAdapter videoListAdapter;
    public PlayerView playerView;
    /**
     * Position in milliseconds that playCurrent and preparePlayer seek to after preparing. It is
     * set to 0 whenever a video without a saved position, or a list pick, starts.
     */
    public long playbackPosition = 0;
    /**
     * The list received through the intent; onCreate then assigns playlist to this same list
     * object, so both names refer to one list, which playCurrent reads as videos and preparePlayer
     * reads as playlist.
     */
    public ArrayList<VideoModel> videos = new ArrayList<>();
    public ArrayList<VideoModel> playlist = new ArrayList<>();
    /**
     * Index into that list of the video now playing; next and previous change it before the player
     * is rebuilt.
     */
    public int currentIndex;
    public ImageView equalizerButton, lockButton, unlockButton, cropButton, backButton,
            repeatButton, nextButton, prevButton, rotateButton, rewindButton, forwardButton, muteButton, musicPlayButton,
            listButton, moreButton, nightModeButton;
    public TextView playbackSpeedText, titleText, brightnessText, volumeText;
    /**
     * Pixel width of the screen in the current orientation. It splits touches into left and right
     * halves and sizes the title text.
     */
    public int screenWidth;
    /**
     * Captured once in onCreate from playlist.size(); the next button compares the new index
     * against it to decide whether to finish.
     */
    public int videoCount;
    public LinearLayout brightnessBox, volumeBox;
    /**
     * Mirrors the resize mode set on playerView so the crop button can cycle FIT, FILL, ZOOM and
     * back to FIT; onCreate starts it at FIT.
     */
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
    /**
     * Window brightness in the 0 to 1 range applied by playCurrent, loaded from LAST_BRIGHTNESS
     * with 0.5 when nothing is saved.
     */
    public float brightness;
    /**
     * Speed factor, for example 1.25 when the dialog value is 125.
     */
    public float playbackSpeed;
    /**
     * Assigned when the speed dialog opens; the local of the same name in onCreate shadows it and
     * leaves this field unset, so setPlaybackSpeed needs the dialog to have been opened first.
     */
    public TextView speedText;
    public int maxVolume;
    /**
     * -1 means unset. The first vertical drag on the left half reads the window brightness into
     * it, and nothing resets it afterwards, so each later drag is measured from that first value.
     */
    public float baseBrightness = -1f;
    public DisplayMetrics displayMetrics;
    public android.media.AudioManager audioManager;
    /**
     * Same scheme for volume: -1 until the first vertical drag on the right half records the
     * stream volume.
     */
    public int initialVolume = -1;
    /**
     * Runs PlayerTimerTask once a minute; finish and onDestroy cancel it.
     */
    public Timer updateTimer;
    public PlaybackParameters speedEffect;
    /**
     * Speed in hundredths (100 is 1.0x), seeded each time the speed dialog opens.
     */
    public AtomicInteger speedAtomic;
    public Context context;
    /**
     * Stores each video's last position as a string of milliseconds, keyed by video id.
     */
    public PlaybackPositionDb historyDb;
    public TextView tvFastFword, tvFastFwordAll, tvFastFwordTaregt;
    public LinearLayout FastFwordBox;
    public ImageView volumeIcon;
    public TextView tvTimerOff, timerMin15, timerMin30, timerMin45, timerMin60;
    public TextView tvTimer;
    public WindowManager.LayoutParams lp;
    public LinearLayout llTimer;

    public boolean isPaused = false;

    @Override
    public void onBackPressed() {
        // Back does nothing while the controls are locked. Otherwise the position is saved, with
        // "0" when there is no player, and the player is released before the activity closes with
        // RESULT_OK.
        if (!locked) {
            historyDb.savePosition(currentVideo.videoId, String.valueOf((player == null) ? "0" : player.getCurrentPosition()));
            if (player != null) {
                player.release();
            }
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    public int pendingSeek = 0;
    public HistoryDbHelper databaseHelper;
    /**
     * Model of the video on screen, used for the saved position on back and for the popup-player
     * service bundle.
     */
    public VideoModel currentVideo;
    /**
     * The service objects serve two roles: their getClass() names the service in intents, and the
     * code checks that class to see whether it is running. onDestroy is called on them directly
     * before a fresh start.
     */
    public BackgroundService videoService;
    public VideoMusicPlayInBg musicService;

    /**
     * Replaces the current player with a new one for playlist[currentIndex], so player must
     * already be non-null. The next and previous paths call it after setting currentIndex and
     * playbackPosition.
     */
    public void preparePlayer() {
        player.stop();
        player.release();
        player = new SimpleExoPlayer.Builder(context,
                new DefaultRenderersFactory(getBaseContext())).setTrackSelector(
                new DefaultTrackSelector(context)).setLoadControl(
                new DefaultLoadControl()).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "TikTok"));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // No DRM session is used, so the source can only play unprotected media.
        DrmSessionManager drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        Uri mp4VideoUri = Uri.parse(playlist.get(currentIndex).videoUri);
        // Progressive (non-adaptive) source that checks whether to keep loading every 1,048,576
        // bytes (1 MiB).
        MediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setDrmSessionManagerProvider(item -> drmSessionManager).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(mp4VideoUri));

        player.prepare(videoSource);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        // Seeking after prepare applies playbackPosition, which is 0 for a fresh start or a saved
        // value chosen through the resume dialog.
        player.seekTo(playbackPosition);
        player.setPlaybackParameters(speedEffect);
        // With a speed of 1.5 this shows "1.5X".
        playbackSpeedText.setText(String.format("%sX", playbackSpeed));
        titleText.setText(playlist.get(currentIndex).displayName);
        // currentVideo is updated here so that a later back press saves the new video's position.
        currentVideo = playlist.get(currentIndex);
        // A fresh player starts with no listeners, so the state listener is attached again on
        // every rebuild.
        player.addListener(new PlaybackStateListener(this));
    }

    /**
     * Builds a default player for videos[currentIndex] and applies the saved window brightness
     * first. Unlike preparePlayer, it neither releases an existing player nor adds a listener;
     * onCreate and the list-click handler do those around this call.
     */
    public final void playCurrent() {
        lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);

        player = new SimpleExoPlayer.Builder(this).build();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, "TikTok"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DrmSessionManager drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        Uri mp4VideoUri = Uri.parse(videos.get(currentIndex).videoUri);
        MediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setDrmSessionManagerProvider(item -> drmSessionManager).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(mp4VideoUri));

        player.prepare(videoSource);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        player.setPlaybackParameters(speedEffect);
        player.seekTo(playbackPosition);
        titleText.setText(videos.get(currentIndex).displayName);
    }

    public Boolean locked = Boolean.FALSE;

    /**
     * Takes the speed in hundredths. For example, 150 becomes a factor of 1.5, the label "1.5X",
     * and PlaybackParameters with speed 1.5 and pitch 1. The factor is stored in preferences so
     * the next onCreate and dialog start from it.
     */
    public final void setPlaybackSpeed(int playbackSpeedSub) {
        speedText.setText(Integer.toString(playbackSpeedSub));
        playbackSpeed = playbackSpeedSub / 100f;
        playbackSpeedText.setText(String.format("%sX", playbackSpeed));
        speedEffect = new PlaybackParameters(playbackSpeed, 1f);
        player.setPlaybackParameters(speedEffect);
        AppPreferences.getInstance(getApplicationContext()).setPlaybackSpeed(playbackSpeed);
    }

    public final void unlockControls() {
        // This flips locked rather than clearing it, so callers invoke it only while locked: the
        // unlock button is shown only then, and onPause and the sleep timer check locked first.
        locked = !locked;
        findViewById(R.id.bottom_control).setVisibility(View.VISIBLE);
        findViewById(R.id.center_left_control).setVisibility(View.VISIBLE);
        findViewById(R.id.top_control).setVisibility(View.VISIBLE);
        findViewById(R.id.center_right_control).setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.INVISIBLE);
        // Clears the saved LOCK flag that the lock button sets to true.
        AppPreferences.getInstance(getApplicationContext()).putBoolean("LOCK", false);
    }

    // stop the foreground playback of the background music service
    private void stopForgroundService() {
        // The stop action is sent only when the music service's class is running; startService
        // delivers it to that running service through the intent action STOP_FOREGROUND.
        if (AppUtils.isServiceRunning(context, musicService.getClass())) {
            Intent stopIntent = new Intent(context, VideoMusicPlayInBg.class);
            stopIntent.setAction("STOP_FOREGROUND");
            startService(stopIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1234 comes from the popup-player menu item. Once overlay permission exists, any
        // running instance of the popup service is destroyed, and a new one is started with the
        // current video and its position in milliseconds.
        if (requestCode == 1234) {
            if (!Settings.canDrawOverlays(this)) {
                // You don't have permission
                showPermissionDialog();
            } else {
                if (AppUtils.isServiceRunning(context, videoService.getClass()))
                    videoService.onDestroy();

                // The screen is switched to portrait before the popup service starts.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                Intent intent = new Intent(this, videoService.getClass());
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoModel", currentVideo);
                intent.putExtra("Bundle", bundle);
                intent.putExtra("currentPosition", player.getCurrentPosition());
                startService(intent);
                // onBackPressed saves the position, releases the player and closes this screen,
                // unless the controls are locked.
                onBackPressed();
            }
        } else if (requestCode == REQUEST_CODE_PLAY_IN_BACKGROUND) {
            // Same permission check for the music-play request; on success, playback moves to the
            // background music service.
            if (!Settings.canDrawOverlays(this)) {
                // You don't have permission
                showPermissionDialog();
            } else {
                startBackgroundPlay();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, which is why
        // these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        // The class's simple name is added to AppOpenManager.excludedActivities once; the contains
        // check keeps repeated launches from adding duplicates.
        if (!AppOpenManager.excludedActivities.contains(getClass().getSimpleName()))
            AppOpenManager.excludedActivities.add(getClass().getSimpleName());

        videoList = findViewById(R.id.rcvVideos);
        playerView = findViewById(R.id.player_view);
        equalizerButton = findViewById(R.id.equalizer);
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        titleText = findViewById(R.id.title);
        rotateButton = findViewById(R.id.rotate);
        lockButton = findViewById(R.id.lock);
        unlockButton = findViewById(R.id.unlock);
        cropButton = findViewById(R.id.exo_crop);
        backButton = findViewById(R.id.back);
        // This local shadows the speedText field, which is assigned only later by the speed
        // dialog.
        TextView speedText = findViewById(R.id.text);
        playbackSpeedText = findViewById(R.id.pspeed);
        repeatButton = findViewById(R.id.repeat);
        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.prev);
        volumeIcon = findViewById(R.id.app_video_volume_icon);
        ImageView brightnessIcon = findViewById(R.id.app_video_brightness_icon);
        brightnessText = findViewById(R.id.app_video_brightness);
        tvFastFword = findViewById(R.id.app_video_fastForward);
        tvFastFwordAll = findViewById(R.id.app_video_fastForward_all);
        tvFastFwordTaregt = findViewById(R.id.app_video_fastForward_target);
        volumeText = findViewById(R.id.app_video_volume);
        brightnessBox = findViewById(R.id.app_video_brightness_box);
        FastFwordBox = findViewById(R.id.app_video_fastForward_box);
        volumeBox = findViewById(R.id.app_video_volume_box);
        rewindButton = findViewById(R.id.exo_rew);
        forwardButton = findViewById(R.id.exo_ffwd);
        muteButton = findViewById(R.id.ivMute);
        muteButton.setOnClickListener(this);
        listButton = findViewById(R.id.ivListVideos);
        listButton.setOnClickListener(this);
        moreButton = findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);
        nightModeButton = findViewById(R.id.ivNightMode);
        // getInstance is called before AppPreferences.context is read. That context is
        // null-checked, and the night-mode button shows only when NIGHT_MODE is true in the named
        // preferences.
        AppPreferences.getInstance(this);
        Context prefContext = AppPreferences.context;
        nightModeButton.setVisibility((prefContext != null
                && prefContext.getSharedPreferences(AppPreferences.prefName, MODE_PRIVATE).getBoolean("NIGHT_MODE", false))
                ? View.VISIBLE : View.GONE);
        llTimer = findViewById(R.id.llTimer);
        tvTimerOff = findViewById(R.id.tvTimerOff);
        // With no timer running, the Off option starts out highlighted.
        tvTimerOff.setTextColor(getResources().getColor(R.color.timerSetColor));
        timerMin15 = findViewById(R.id.timerMin15);
        timerMin30 = findViewById(R.id.timerMin30);
        timerMin45 = findViewById(R.id.timerMin45);
        timerMin60 = findViewById(R.id.timerMin60);
        tvTimer = findViewById(R.id.tvTimer);
        tvTimer.setVisibility(View.GONE);
        musicPlayButton = findViewById(R.id.ivMusicPlay);
        musicPlayButton.setOnClickListener(this);

        context = this;
        historyDb = new PlaybackPositionDb(context);
        databaseHelper = new HistoryDbHelper(context);
        videoService = BackgroundService.getInstance(context);
        // The music service object is a static instance created on first use and given this
        // activity's context.
        VideoMusicPlayInBg.context = context;
        if (VideoMusicPlayInBg.instance == null) {
            VideoMusicPlayInBg.instance = new VideoMusicPlayInBg();
        }
        musicService = VideoMusicPlayInBg.instance;
        // Opening the player tells a running music service to leave the foreground.
        stopForgroundService();

        currentIndex = getIntent().getIntExtra("position", 0);
        // Callers must supply a "Bundle" extra holding the "videos" list; "position" defaults to 0
        // when absent.
        videos = (ArrayList<VideoModel>) getIntent().getBundleExtra("Bundle").getSerializable("videos");
        currentVideo = videos.get(currentIndex);

        // add the video to the history table if it isn't there yet
        Cursor historyCursor = databaseHelper.getReadableDatabase()
                .rawQuery("select * from History where strVideoId=?", new String[]{currentVideo.videoId}, null);
        // The row count is read and the cursor closed before any write takes place.
        int historyCount = historyCursor.getCount();
        historyCursor.close();
        // A new History row is inserted only when none exists for this video id, so replaying a
        // video leaves its row unchanged.
        if (historyCount <= 0) {
            SQLiteDatabase writableDatabase = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("strVideoId", currentVideo.videoId);
            values.put("strFolderName", currentVideo.folderName);
            values.put("strTumbPath", currentVideo.thumbPath);
            values.put("strDisplayName", currentVideo.displayName);
            values.put("strSize", currentVideo.size);
            values.put("strDuration", currentVideo.duration);
            values.put("strDateModification", currentVideo.dateModification);
            values.put("strTitle", currentVideo.title);
            values.put("strVideoUri", currentVideo.videoUri);
            values.put("strResolution", currentVideo.resolution);
            values.put("strOrientation", Integer.valueOf(currentVideo.orientation));
            try {
                writableDatabase.insert("History", null, values);
            } catch (Exception e) {
                new RuntimeException("Database DataInsert Exception ", e);
            }
        }

        playbackPosition = 0;
        // playlist and videos are the same list from here on, and videoCount is fixed at its size.
        playlist = videos;
        videoCount = playlist.size();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Playback starts in FIT mode, with the crop icon matching what the crop cycle's FIT
        // branch sets.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        cropButton.setImageResource(R.drawable.ic_full);
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        // Restore the last saved brightness
        AppPreferences.getInstance(this);
        prefContext = AppPreferences.context;
        brightness = prefContext != null
                ? prefContext.getSharedPreferences(AppPreferences.prefName, MODE_PRIVATE).getFloat("LAST_BRIGHTNESS", 0.5f)
                : 0.5f;

        audioManager = (android.media.AudioManager) getSystemService(AUDIO_SERVICE);
        // The saved speed is loaded, applied through speedEffect and written back unchanged.
        playbackSpeed = AppPreferences.getInstance(this).getPlaybackSpeed();
        speedEffect = new PlaybackParameters(playbackSpeed, 1f);
        playbackSpeedText.setText(String.format("%sX", playbackSpeed));
        AppPreferences.getInstance(getApplicationContext()).setPlaybackSpeed(playbackSpeed);
        displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars, giving the full physical screen size.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // The maximum music-stream index scales the volume drag, so a full-height drag covers the
        // whole range.
        maxVolume = audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);

        // playCurrent must run before the listener registration and anything else below that uses
        // player.
        playCurrent();

        backButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        playbackSpeedText.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        playbackSpeedText.setText(String.format("%sX", playbackSpeed));

        // Portrait takes the smaller dimension and landscape the larger. On a 1080 by 2340 screen
        // in portrait, screenWidth is 1080 and the narrow title is 1080 / 7 = 154 px wide; in
        // landscape it is 2340.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            setTitleWidthNarrow();
        } else {
            screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            setTitleWidthFull();
        }

        if (videos != null) {
            titleText.setText(videos.get(currentIndex).displayName);
        } else {
            // Without a list, the title comes from the intent data: the last path segment for file
            // URIs, the DISPLAY_NAME column for content URIs, and an empty string otherwise.
            String scheme = getIntent().getData().getScheme();
            String result = "";
            if (scheme.equals("file")) {
                result = getIntent().getData().getLastPathSegment();
            } else if (scheme.equals("content")) {
                String lastPathSegment = "";
                Cursor cursor = getContentResolver().query(getIntent().getData(), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    lastPathSegment = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                }

                result = lastPathSegment;
            }
            titleText.setText(result);
        }

        // register the player event listener
        PlaybackStateListener playbackStateListener = new PlaybackStateListener(this);
        player.addListener(playbackStateListener);

        //******************  gesture for player  ******************
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        // Single-finger gestures go to GestureListener, and double taps are mapped to the rewind
        // and forward buttons.
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener());
        playerView.setClickable(true);
        playerView.setOnTouchListener(new PlayerTouchListener(this, gestureDetector));

        // The first run comes 60 s after start and then every 60 s, on the Timer's own background
        // thread.
        updateTimer = new Timer();
        updateTimer.scheduleAtFixedRate(new PlayerTimerTask(this), 60000,
                60000);

        // The mute icon starts red when the music stream is already at 0.
        if (audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) <= 0) {
            muteButton.setColorFilter(getResources().getColor(R.color.red));
        } else {
            muteButton.setColorFilter(getResources().getColor(R.color.white));
        }

        // The list adapter is built here with the starting index; the list button rebuilds it
        // before showing the list.
        setupPlaylist();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == lockButton) {
            // Lock hides the four control groups as INVISIBLE, so they keep their layout space,
            // and shows only the unlock button. While locked, drag gestures and back presses are
            // ignored.
            locked = !locked;
            findViewById(R.id.bottom_control).setVisibility(View.INVISIBLE);
            findViewById(R.id.center_left_control).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_control).setVisibility(View.INVISIBLE);
            findViewById(R.id.center_right_control).setVisibility(View.INVISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            AppPreferences.getInstance(getApplicationContext()).putBoolean("LOCK", true);
        } else if (v == nextButton) {
            // The position of the video being left is saved before the index moves.
            historyDb.savePosition(playlist.get(currentIndex).videoId,
                    String.valueOf(player.getCurrentPosition()));
            currentIndex += 1;

            if (currentIndex < videoCount) {
                if (player != null) {
                    player.stop();
                }

                // When the next video has a saved position, the resume dialog decides how to start
                // it through NextVideoResumeCallback, which is given this activity; otherwise
                // playback starts from 0.
                if (historyDb.hasSavedPosition(playlist.get(currentIndex).videoId)) {
                    ResumePlaybackDialog alert =
                            new ResumePlaybackDialog(context, playlist.get(currentIndex).title, new NextVideoResumeCallback(this));
                    alert.show();
                } else {
                    playbackPosition = 0;
                    preparePlayer();
                }
            } else {
                // Past the last video the player stops and the screen finishes; currentIndex is
                // left equal to videoCount.
                player.stop();
                finish();
            }
        } else if (v == prevButton) {
            historyDb.savePosition(playlist.get(currentIndex).videoId,
                    String.valueOf(player.getCurrentPosition()));
            currentIndex -= 1;
            if (player != null) {
                player.stop();
            }

            // Pressing previous on the first video clamps the index back to 0, so the index goes
            // 0, then -1, then 0, and that same video is prepared again.
            if (currentIndex < 0) {
                currentIndex = 0;
            }

            if (historyDb.hasSavedPosition(playlist.get(currentIndex).videoId)) {
                ResumePlaybackDialog alert =
                        new ResumePlaybackDialog(context, playlist.get(currentIndex).title, new PrevVideoResumeCallback(this));
                alert.show();
            } else {
                playbackPosition = 0;
                preparePlayer();
            }
        } else if (v == unlockButton) {
            unlockControls();
        } else if (v == cropButton) {
            // Each tap moves one step through FIT, FILL, ZOOM and back to FIT, and the icon
            // changes with it.
            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                cropButton.setImageResource(R.drawable.ic_fit);
            } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                cropButton.setImageResource(R.drawable.ic_zoom);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
            } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                cropButton.setImageResource(R.drawable.ic_full);
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            }
        } else if (v == playbackSpeedText) {

            // custom dialog
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_playback);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageButton sdown = dialog.findViewById(R.id.sdown);
            ImageButton sup = dialog.findViewById(R.id.sup);
            speedText = dialog.findViewById(R.id.dspeed);
            // The dialog starts from the stored speed in hundredths, so 1.25 shows as 125. The
            // speed buttons' listeners receive this activity.
            speedAtomic = new AtomicInteger((int) (AppPreferences.getInstance(this).getPlaybackSpeed() * 100));
            speedText.setText(Integer.toString(speedAtomic.get()));
            sdown.setOnClickListener(new SpeedDownClickListener(this));
            sup.setOnClickListener(new SpeedUpClickListener(this));
            dialog.show();

        } else if (v == repeatButton) {
            // Repeat is a two-state toggle. In repeat-one mode, next and previous are tinted and
            // made unclickable. The new state is written under the key "start".
            if (AppPreferences.getInstance(getApplicationContext()).isRepeatOn()) {
                repeatButton.setImageResource(R.drawable.ic_repeat);
                // repeat off
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
                nextButton.setColorFilter(getResources().getColor(R.color.white));
                prevButton.setColorFilter(getResources().getColor(R.color.white));
                nextButton.setClickable(true);
                prevButton.setClickable(true);
                AppPreferences.getInstance(getApplicationContext()).putBoolean("start", false);
            } else {
                repeatButton.setImageResource(R.drawable.ic_repeatone);
                // repeat the current video
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
                nextButton.setColorFilter(getResources().getColor(R.color.repeatOnColor));
                prevButton.setColorFilter(getResources().getColor(R.color.repeatOnColor));
                prevButton.setClickable(false);
                nextButton.setClickable(false);
                AppPreferences.getInstance(getApplicationContext()).putBoolean("start", true);
            }
        } else if (v == rotateButton) {
            // The opposite sensor orientation is requested; onConfigurationChanged then resizes
            // the title.
            setRequestedOrientation(getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT ?
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (v == equalizerButton) {
            int sessionId = player.getAudioSessionId();
            Log.v("sessionId", sessionId + "");
            // An audio session id of 0 means the player has no audio session yet, so the equalizer
            // is not opened.
            if (sessionId == 0) {
                Toast.makeText(this, "No Sound", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog's colours are static fields, set before the instance is created; the
                // session id is passed through a field, and the bundle is empty.
                EqualizerDialog.backgroundColor = ContextCompat.getColor(this, R.color.equalizerTheme);
                EqualizerDialog.textColor = ContextCompat.getColor(this, R.color.white);
                ContextCompat.getColor(this, R.color.playingCardColor);
                ContextCompat.getColor(this, R.color.primaryDarkColor);
                EqualizerDialog.sliderColor = ContextCompat.getColor(this, R.color.white);
                Bundle bundle = new Bundle();

                EqualizerDialog eq = new EqualizerDialog();
                eq.audioSessionId = sessionId;
                eq.setArguments(bundle);
                eq.show(getSupportFragmentManager(), "eq");
            }
        } else if (v == muteButton) {
            int volume = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);

            // Nonzero volume is muted to 0. At 0, the last saved volume is requested, and a saved
            // 0 is replaced by 100.
            if (volume != 0) {
                audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
                muteButton.setColorFilter(getResources().getColor(R.color.red));
            } else {
                muteButton.setColorFilter(getResources().getColor(R.color.white));
                audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,
                        AppPreferences.getInstance(getApplicationContext()).getLastVolume() == 0 ? 100 :
                                AppPreferences.getInstance(getApplicationContext()).getLastVolume(), 0);
            }
        } else if (v == listButton) {
            // The adapter is rebuilt so that its current index matches the video now playing, and
            // then the list is shown.
            setupPlaylist();
            videoList.setVisibility(View.VISIBLE);

        } else if (v == moreButton) {
            PopupMenu popup = new PopupMenu(context, moreButton);
            popup.getMenuInflater().inflate(R.menu.other_option, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Sleep timer opens the timer panel. Popup player asks for overlay permission
                    // with request 1234, and onActivityResult continues from there.
                    if (item.getItemId() == R.id.menuSleepTimer) {
                        llTimer.setVisibility(View.VISIBLE);
                    } else if (item.getItemId() == R.id.menuPopupPlayer) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())), 1234);
                    }
                    return false;
                }
            });
            popup.show();
        } else if (v == musicPlayButton) {
            // Before API 23 no overlay permission is needed, so background play starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                // You don't have permission
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_PLAY_IN_BACKGROUND);
            } else {
                startBackgroundPlay();
            }
        }
    }

    public CountDownTimer sleepTimer;
    public int selectedTimerMinutes = 0;

    /**
     * A fresh adapter is created on every call with the current list and index; the old one is
     * simply dropped.
     */
    public final void setupPlaylist() {
        if (videoListAdapter != null) {
            videoListAdapter = null;
        }

        videoListAdapter = new VideoListAdapter(context, videos, currentIndex,
                new VideoClickListener() {
                    @Override
                    public void onVideoClick(ArrayList<VideoModel> videos, VideoModel videoModel, int position) {

                        // The old player is stopped and released first, because playCurrent builds
                        // a new one without releasing anything.
                        if (player != null) {
                            player.stop();
                            player.release();
                        }

                        currentIndex = position;
                        playbackPosition = 0;
                        playCurrent();
                        // playCurrent adds no listener, so one is attached here for the new
                        // player.
                        player.addListener(new PlaybackStateListener(Play_Video_Activity.this));
                        currentVideo = videoModel;
                    }

                    @Override
                    public void onVideoAction(ArrayList<VideoModel> videos, VideoModel videoModel, int position) {

                    }
                });
        // A one-row horizontal grid, so the list scrolls sideways.
        videoList.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        videoList.setAdapter(videoListAdapter);

    }

    /**
     * Any running instance of either service is destroyed first. The music service is then started
     * with the whole list, the index, the position in milliseconds and the START_FOREGROUND
     * action. onBackPressed saves the position and closes this screen, so player must be non-null
     * here.
     */
    public void startBackgroundPlay() {
        if (AppUtils.isServiceRunning(context, videoService.getClass()))
            videoService.onDestroy();
        if (AppUtils.isServiceRunning(context, musicService.getClass()))
            musicService.onDestroy();

        Intent intent = new Intent(this, musicService.getClass());
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoList", videos);
        intent.putExtra("Bundle", bundle);
        intent.putExtra("videoPosition", currentIndex);
        intent.putExtra("currentPosition", player.getCurrentPosition());
        // for forgroundService
        intent.setAction("START_FOREGROUND");
        startService(intent);
        onBackPressed();
    }

    /**
     * Above 1.0x the speed drops in steps of 10 hundredths, and at or below 1.0x in steps of 5,
     * with 25 as the floor. For example, 110 gives 100, 100 gives 95, and 25 goes to 20, which is
     * below 24, so it returns to 25.
     */
    public final void decreaseSpeed(AtomicInteger speedOld) {
        if (speedOld.get() > 100) {
            speedOld.set(speedOld.get() - 10);
        } else {
            speedOld.set(speedOld.get() - 5);
            if (speedOld.get() < 24) {
                speedOld.set(speedOld.get() + 5);
            }
        }
        setPlaybackSpeed(speedOld.get());
    }

    /**
     * Below 1.0x the speed rises in steps of 5, and from 1.0x up in steps of 10, with 400 as the
     * ceiling. For example, 95 gives 100, 100 gives 110, and 400 goes to 410, which is above 401,
     * so it returns to 400.
     */
    public final void increaseSpeed(AtomicInteger speedOld) {
        if (speedOld.get() < 100) {
            speedOld.set(speedOld.get() + 5);
        } else {
            speedOld.set(speedOld.get() + 10);
            if (speedOld.get() > 401) {
                speedOld.set(speedOld.get() - 10);
            }
        }
        setPlaybackSpeed(speedOld.get());
    }

    /**
     * Only one countdown runs at a time: any earlier one is cancelled before the new one starts.
     */
    public final void startSleepTimer() {

        // Cancel the existing timer if it's not null
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }

        // A 15-minute choice counts down from 900000 ms with one tick per second.
        sleepTimer = new CountDownTimer(TimeUnit.MINUTES.toMillis(selectedTimerMinutes), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimer.setVisibility(View.VISIBLE);
                // With 125000 ms left, the label shows 00:02:05.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) (millisUntilFinished / 60000 % 60);
                int hours = (int) (millisUntilFinished / 3600000 % 24);
                tvTimer.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            }

            @Override
            public void onFinish() {
                tvTimer.setVisibility(View.GONE);
                // Locked controls are unlocked first, because onBackPressed does nothing while
                // locked and would otherwise leave the screen open.
                if (locked) {
                    unlockControls();
                }
                onBackPressed();
            }
        }.start();
    }

    /**
     * All five options are reset to white, and only the tapped one is highlighted. Tapping the
     * running duration again keeps the current countdown instead of restarting it. The panel is
     * hidden after every choice.
     */
    public void onTimerSet(View view) {


        tvTimerOff.setTextColor(getResources().getColor(R.color.white));
        timerMin15.setTextColor(getResources().getColor(R.color.white));
        timerMin30.setTextColor(getResources().getColor(R.color.white));
        timerMin45.setTextColor(getResources().getColor(R.color.white));
        timerMin60.setTextColor(getResources().getColor(R.color.white));

        switch (view.getId()) {
            case R.id.tvTimerOff:
                tvTimerOff.setTextColor(getResources().getColor(R.color.timerSetColor));
                // Off resets selectedTimerMinutes only when a timer exists, so choosing any
                // duration afterwards starts a new countdown.
                if (sleepTimer != null) {
                    sleepTimer.cancel();
                    sleepTimer = null;
                    tvTimer.setVisibility(View.GONE);
                    selectedTimerMinutes = 0;
                }
                break;

            case R.id.timerMin15:
                timerMin15.setTextColor(getResources().getColor(R.color.timerSetColor));
                if (selectedTimerMinutes != 15) {
                    selectedTimerMinutes = 15;
                    startSleepTimer();
                }
                break;

            case R.id.timerMin30:
                timerMin30.setTextColor(getResources().getColor(R.color.timerSetColor));
                if (selectedTimerMinutes != 30) {
                    selectedTimerMinutes = 30;
                    startSleepTimer();
                }
                break;

            case R.id.timerMin45:
                timerMin45.setTextColor(getResources().getColor(R.color.timerSetColor));
                if (selectedTimerMinutes != 45) {
                    selectedTimerMinutes = 45;
                    startSleepTimer();
                }
                break;

            case R.id.timerMin60:
                timerMin60.setTextColor(getResources().getColor(R.color.timerSetColor));
                if (selectedTimerMinutes != 60) {
                    selectedTimerMinutes = 60;
                    startSleepTimer();
                }
                break;

        }
        llTimer.setVisibility(View.GONE);
    }

    // Override the finish method to handle any cleanup
    @Override
    public void finish() {
        // The player is released and the minute timer cancelled as the screen finishes. Setting
        // updateTimer to null makes onDestroy's null check skip a second cancel.
        super.finish();
        // Release the player and handle any cleanup
        if (player != null) {
            player.release();
        }
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    public final void setTitleWidthFull() {
        ViewGroup.LayoutParams params = titleText.getLayoutParams();
        params.width = screenWidth;
        titleText.setLayoutParams(params);
    }

    public final void setTitleWidthNarrow() {
        ViewGroup.LayoutParams params = titleText.getLayoutParams();
        // In portrait the title gets one seventh of the screen width.
        params.width = (screenWidth / 7);
        titleText.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // displayMetrics is not refreshed here. Because the min and max of its two dimensions are
        // taken, the width still matches the new orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            setTitleWidthNarrow();
        } else {
            screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            setTitleWidthFull();
        }

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setTitleWidthFull();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setTitleWidthNarrow();
                break;
        }
    }

    public class GestureListener implements GestureDetector.OnGestureListener {

        /**
         * Per-gesture state. onDown sets isFirstScroll, so the first scroll event of a drag fixes
         * its direction, side and start position for the whole drag.
         */
        public boolean isFirstScroll, isHorizontalScroll, isRightSide;
        public long startPosition;

        @Override
        public boolean onDown(MotionEvent e) {
            isFirstScroll = true;
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                boolean isCurrentAnimating = playerView.isActivated();
                if (isCurrentAnimating) {
                    playerView.hideController();
                } else {
                    playerView.showController();
                }
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap closes the timer panel and the video list.
            llTimer.setVisibility(View.GONE);
            videoList.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Distances are measured from the gesture's first point. currentAction is positive for
            // an upward drag, and currentAction2 is positive for a leftward drag.
            float mOldX = e1.getX(), mOldY = e1.getY();
            float currentAction = mOldY - e2.getY();
            float currentAction2 = mOldX - e2.getX();
            if (isFirstScroll) {
                // A drag counts as horizontal when its first step moves at least as far sideways
                // as vertically, and as right-side when it starts past half of screenWidth.
                isHorizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                isRightSide = mOldX > screenWidth / 2f;
                startPosition = player.getCurrentPosition();
                isFirstScroll = false;
            }
            if (isHorizontalScroll) {
                if (!locked) {
                    // The seek fraction is the drag distance over the view width, positive to the
                    // right. The jump is capped at 50 s or at the time remaining, whichever is
                    // smaller. For example, width 2000 with a 400 px right drag gives 0.2; at 60 s
                    // of 10 min this makes 50000 × 0.2 = 10000 ms, so the seek goes to 01:10 and
                    // shows "+10s".
                    float seekPercent = -currentAction2 / playerView.getWidth();
                    long position = startPosition;
                    long duration = player.getDuration();
                    long deltaMax = Math.min(50 * 1000, duration - position);
                    long delta = (long) (deltaMax * seekPercent);
                    long newPosition = delta + position;
                    if (newPosition > duration) {
                        newPosition = duration;
                    } else if (newPosition <= 0) {
                        newPosition = 0;
                        delta = -position;
                    }
                    // Truncation to whole seconds means drags worth under one second neither show
                    // the box nor seek.
                    int showDelta = (int) delta / 1000;

                    if (showDelta != 0) {

                        FastFwordBox.setVisibility(View.VISIBLE);
                        String text = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
                        tvFastFword.setText(text + "s");
                        String text2 = Play_Video_Activity.this.formatTime(newPosition);
                        tvFastFwordTaregt.setText(text2 + "/");
                        String text3 = Play_Video_Activity.this.formatTime(duration);
                        tvFastFwordAll.setText(text3);
                        player.seekTo(newPosition);
                    }
                }
            } else {
                // The vertical drag over the view height, positive upward, drives both volume and
                // brightness.
                float percent = currentAction / playerView.getHeight();
                if (!locked) {
                    if (isRightSide) {
                        // right side up and down
                        if (initialVolume == -1) {
                            initialVolume =
                                    audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
                            if (initialVolume < 0) {
                                initialVolume = 0;
                            }
                        }
                        // For example, with a maximum of 15, a starting volume of 5 and an upward
                        // drag of half the height: 0.5 × 15 = 7 (after truncation), giving 12,
                        // which shows as 12 / 15 = 80%.
                        int volume = (int) (percent * maxVolume) + initialVolume;
                        if (volume > maxVolume) {
                            volume = maxVolume;
                        } else if (volume < 0) {
                            volume = 0;
                        }

                        audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC,
                                volume, 0);

                        int percentVolume = (int) (volume * 1.0 / maxVolume * 100.0);
                        String text = percentVolume + "%";

                        if (percentVolume == 0) {
                            text = "off";
                        }

                        volumeIcon.setImageResource(
                                percentVolume == 0 ? R.drawable.ic_volume_off_white :
                                        R.drawable.ic_volume_up_white);

                        brightnessBox.setVisibility(View.GONE);
                        volumeBox.setVisibility(View.VISIBLE);
                        volumeText.setVisibility(View.VISIBLE);
                        volumeText.setText(text);

                        // The mute icon follows the stream's actual volume after the change.
                        if (audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) <=
                                0) {
                            muteButton.setColorFilter(getResources().getColor(R.color.red));
                        } else {
                            muteButton.setColorFilter(getResources().getColor(R.color.white));
                        }

                        AppPreferences.getInstance(getApplicationContext());
                        // LAST_VOLUME is written with a synchronous commit on every scroll event,
                        // and the mute button restores it later.
                        int lastVolume = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
                        SharedPreferences.Editor editor = AppPreferences.context
                                .getSharedPreferences(AppPreferences.prefName, MODE_PRIVATE).edit();
                        editor.putInt("LAST_VOLUME", lastVolume);
                        editor.commit();
                    } else {
                        // left side up and down
                        if (baseBrightness < 0) {
                            // A missing or zero window brightness is replaced by 0.5, and values
                            // between 0 and 0.01 are raised to 0.01.
                            baseBrightness = getWindow().getAttributes().screenBrightness;
                            if (baseBrightness <= 0.00f) {
                                baseBrightness = 0.50f;
                            } else if (baseBrightness < 0.01f) {
                                baseBrightness = 0.01f;
                            }
                        }
                        brightnessBox.setVisibility(View.VISIBLE);
                        WindowManager.LayoutParams attributes = getWindow().getAttributes();
                        // The base plus the drag fraction is clamped to the range 0.01 to 1. For
                        // example, a base of 0.5 with an upward drag of 30% gives 0.8, shown as
                        // 80% and saved as LAST_BRIGHTNESS for the next launch.
                        attributes.screenBrightness = baseBrightness + percent;
                        if (attributes.screenBrightness > 1.0f) {
                            attributes.screenBrightness = 1.0f;
                        } else if (attributes.screenBrightness < 0.01f) {
                            attributes.screenBrightness = 0.01f;
                        }

                        int per = (int) (attributes.screenBrightness * 100);
                        brightnessText.setText(per + "%");
                        getWindow().setAttributes(attributes);
                        AppPreferences.getInstance(getApplicationContext());
                        SharedPreferences.Editor editor = AppPreferences.context
                                .getSharedPreferences(AppPreferences.prefName, MODE_PRIVATE).edit();
                        editor.putFloat("LAST_BRIGHTNESS", attributes.screenBrightness);
                        editor.commit();
                    }
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent velocityX, MotionEvent velocityY, float v, float v1) {
            Log.e("Fling", "onFling: ");
            return false;
        }
    }

    /**
     * Hours appear only when nonzero. For example, 70000 ms gives "01:10", and 3725000 ms gives
     * "01:02:05".
     */
    public final String formatTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) :
                String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Double taps are turned into clicks on the player's rewind and forward buttons; none of these
     * callbacks report the event as handled.
     */
    public class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }


        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // double tap on the right half fast-forwards, on the left half rewinds
            float mOldX = event.getX();
            (mOldX > screenWidth / 2f ? forwardButton : rewindButton).performClick();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    // Unlock the controls and pause playback when leaving the screen
    @Override
    public void onPause() {
        // Unlocking here also clears the saved LOCK flag. Playback is paused but the player is not
        // released, so its position survives the pause.
        if (locked) {
            unlockControls();
        }
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is released and the minute timer cancelled when the activity is destroyed.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (updateTimer != null) {
            updateTimer.cancel();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences.getInstance(getApplicationContext()).isRepeatOn();
    }

    /**
     * Cancels the dialog, then opens this package's overlay-permission settings page with request
     * code 2084.
     */
    public void requestOverlayPermission(DialogInterface dialog) {
        dialog.cancel();

        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));

        }
        startActivityForResult(intent, 2084);
    }

    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "Need Permissions";
        String msg = "This app needs permission to use this feature. You can grant them in app settings.";
        String setting = "GO TO SETTINGS";
        String cancel = "Cancel";

        builder.setTitle(title);

        builder.setMessage(msg);
        // Go to settings leads to requestOverlayPermission, and Cancel just closes the dialog.
        builder.setPositiveButton(setting, (dialog1, which) -> requestOverlayPermission(dialog1));
        builder.setNegativeButton(cancel, (dialog12, which) -> dialog12.cancel());
        builder.show();
    }
}
