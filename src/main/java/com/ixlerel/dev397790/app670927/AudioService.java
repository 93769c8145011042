package com.ixlerel.dev397790.app670927;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.IOException;

/**
 * The playback service. A screen binds it, hands it the screen's playlist and starts it with the
 * play, pause, stop, next and previous actions; it plays the tracks one after the other with a
 * MediaPlayer, as the playlist's repeat and shuffle modes say, and tells the screens what it does
 * by local broadcasts. While it has a track it runs in the foreground, with a notification that
 * opens the playing screen.
 * <p>
 * The playlist managers tell it about each playlist they load, so that a request to play a
 * playlist by its id, with no screen open (after a download), finds it here.
 * When a playlist is expanded, they hand over the expanded one in its place.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    public enum PlayerState { Preparing, Playing, Paused, Stopped }

    private static final String PREFIX = "com.ixlerel.dev397790.app670927.";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PREFIX + "extra.PLAYLIST_MANAGER_PREFIX";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    private static final String CHANNEL = "audio_playback";

    /** The playlist a manager loaded last, or null. */
    static volatile Playlist loadedPlaylist;

    static void onPlaylistLoaded(Playlist playlist) {
        // Read once into a local wherever it is used, so a replacement from another thread cannot
        // slip in between the id check and the use.
        loadedPlaylist = playlist;
    }

    /** Called with the expanded playlist. */
    static void onPlaylistExpanded(Playlist playlist) {
        // Replaces the last load, so a play request waiting for this id gets the expanded tracks.
        loadedPlaylist = playlist;
    }

    /**
     * The track to play when the playlist asked for by id is loaded. A screen that hands over its
     * own playlist sets it to 0 and turns {@link #setRestoreState restoring} off.
     */
    public int startIndex;
    /** Whether the track at startIndex plays when the playlist asked for is loaded. */
    private boolean restoreState;
    private String pendingPlaylistId;
    private String pendingTitle;

    private final CacheBinder<AudioService> binder = new CacheBinder<AudioService>(this);
    private LocalBroadcastManager broadcastManager;
    private MediaPlayer player;
    private Playlist playlist;
    /** The track in the player; never null, so that screens can compare their rows with it. */
    private AudioItem currentItem = AudioItem.empty();
    private PlayerState state = PlayerState.Stopped;
    private String nowPlayingText = "";
    /** Whether the current track comes over the network rather than from a downloaded file. */
    private boolean streaming;
    private int playerType;
    private BroadcastReceiver playlistReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without the extra keeps the previous player type. It goes out with every state
        // broadcast.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            // Only a playing track pauses. Preparing, Paused and Stopped ignore the request.
            if (state == PlayerState.Playing) {
                player.pause();
                setState(PlayerState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // Starts only when advance reports a next track; otherwise the current track plays on.
            if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
                start(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                playlist.previous();
                // Restarts only when previous() leaves a valid index.
                if (playlist.isValidIndex(playlist.getCurrentIndex())) {
                    start(playlist.getCurrentIndex());
                }
            }
        }
        // Not sticky: a killed service is not restarted with a null intent, which the extra reads
        // above do not allow for.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
        }
        player.release();
        super.onDestroy();
    }

    /**
     * Plays the track of the intent. A download's intent names its playlist: when that is not the
     * one here, it is taken from its manager's last load, or the manager is asked to load it.
     */
    private void play(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, 0);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        String title = intent.getStringExtra(EXTRA_TITLE);
        // With no id, or the id of the playlist held here, play at once. Any other id waits for
        // that playlist.
        if (playlistId == null || (playlist != null && playlistId.equals(playlist.id))) {
            play(findTrack(index, title));
            return;
        }
        // Kept for playLoadedPlaylist, which may run later from the manager's reply.
        startIndex = index;
        pendingTitle = title;
        pendingPlaylistId = playlistId;
        // If a screen hands over its own playlist meanwhile, it turns this off, and the late reply
        // then plays nothing.
        restoreState = true;
        Playlist loaded = loadedPlaylist;
        if (loaded != null && playlistId.equals(loaded.id)) {
            playLoadedPlaylist(true);
            return;
        }
        String prefix = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX);
        // The manager replies with its prefix plus one of these three suffixes. Any of them ends
        // the wait.
        IntentFilter filter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(prefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent reply) {
                // One-shot: the receiver is unregistered on the first reply, whichever it is.
                broadcastManager.unregisterReceiver(this);
                playlistReceiver = null;
                // Only PLAYLIST_LOADED counts as success. NOT_LOADED and ERROR both end in the
                // not-loaded error.
                playLoadedPlaylist(reply.getAction().endsWith(".PLAYLIST_LOADED"));
            }
        };
        broadcastManager.registerReceiver(playlistReceiver, filter);
        try {
            ((PendingIntent) intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT)).send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled load intent gets no reply, so the wait ends here with the not-loaded
            // error.
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
            playLoadedPlaylist(false);
        }
    }

    /** Plays the track asked for once its playlist is loaded, unless a screen has taken over. */
    private void playLoadedPlaylist(boolean loaded) {
        // Runs at most once per request: an earlier run or a screen's setRestoreState(false) turns
        // later calls into no-ops.
        if (!restoreState) {
            return;
        }
        restoreState = false;
        Playlist playlist = loadedPlaylist;
        // The id check drops a playlist that was loaded for some other request.
        if (loaded && playlist != null && pendingPlaylistId.equals(playlist.id)) {
            setPlaylist(playlist);
            play(findTrack(startIndex, pendingTitle));
        } else {
            fail(getString(R.string.playback_playlist_not_loaded));
        }
    }

    /** The index of the track with the title, when the track at the index has another. */
    private int findTrack(int index, String title) {
        AudioItem item = playlist == null ? null : playlist.getItem(index);
        // The title wins over the index. Example: index 2 with title "B" in tracks A, B, C gives
        // 1. When no track has the title, the index stands.
        if (title != null && (item == null || !title.equals(item.title))) {
            for (int i = 0; i < playlist.size(); i++) {
                if (title.equals(playlist.getItem(i).title)) {
                    return i;
                }
            }
        }
        return index;
    }

    /** Resumes the track when it is the paused one, else starts it (the first for none). */
    private void play(int index) {
        // A negative index means the first track. An index past the end plays nothing.
        index = Math.max(index, 0);
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        // Resumes only when paused on an identical track; otherwise the track starts from the
        // beginning.
        if (state == PlayerState.Paused && AudioItem.isSame(currentItem, playlist.getItem(index))) {
            player.start();
            setState(PlayerState.Playing);
        } else {
            start(index);
        }
    }

    /** Makes the track current and has the player prepare it; it starts once it is prepared. */
    private void start(int index) {
        // Reset first, because setDataSource is allowed only in the idle state.
        player.reset();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // A track with no title shows its address.
        nowPlayingText = TextUtils.isEmpty(currentItem.title) ? currentItem.uri : currentItem.title;
        setState(PlayerState.Preparing);
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
        // Cleared for every track; only a downloadable track with no cached file sets it again.
        streaming = false;
        try {
            if (currentItem.isAsset()) {
                // Closing the descriptor once setDataSource returns is allowed; the player keeps
                // its own.
                try (AssetFileDescriptor asset = getAssets().openFd(currentItem.getAssetPath(playlist.folder))) {
                    player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                }
            } else {
                // a file's path, or an http(s) address: its downloaded file when the screens' cache has one
                AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
                // Streams when the track is downloadable and not cached, or when no cache map is
                // registered. Example: a downloaded remote file plays from its cached path, while
                // a local file plays from its own path.
                streaming = currentItem.isDownloadable() && (cache == null || !cache.isCached(currentItem.uri));
                player.setDataSource(streaming || !currentItem.isDownloadable() ? currentItem.uri : cache.getFilePath(currentItem.uri));
            }
            // onPrepared starts playback. A failure while preparing arrives in onError.
            player.prepareAsync();
        } catch (IOException e) {
            // openFd and setDataSource throw here. fail then stops the service.
            fail(getString(R.string.playback_unable_to_play, nowPlayingText));
        }
    }

    private void stop() {
        player.reset();
        setState(PlayerState.Stopped);
        // While a screen is still bound, the service lives on until it unbinds.
        stopSelf();
    }

    /** Stops, then reports the error: the screens show it in place of the track's title. */
    private void fail(String message) {
        // Stops first, so the screens get STOPPED before the error.
        stop();
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            // Mirrored into the playlist, which screens also hold.
            playlist.playerState = newState;
        }
        if (newState == PlayerState.Stopped) {
            // Stopped leaves the foreground. Every other state reposts the notification under the
            // same id, updating its icon and title.
            stopForeground(true);
        } else {
            startForeground(R.id.playback_notification, buildNotification());
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    /** The ongoing notification: the playing track; a tap opens the playlist's screen. */
    private Notification buildNotification() {
        // Only built for states other than Stopped, all of which follow a start with a playlist
        // set. The playlist id must name a screen class.
        Intent screen = new Intent().setClassName(this, playlist.id).putExtra("fromNotification", true);
        PendingIntent open = PendingIntent.getActivity(this, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing but its name. LOW importance
            // posts without sound.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.playback_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(state == PlayerState.Paused ? android.R.drawable.ic_media_pause
                        : android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setOngoing(true)
                .setContentIntent(open)
                .build();
    }

    private void broadcast(Intent intent) {
        // A receiver's filter must list CATEGORY_DEFAULT for these intents to match it.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When advance reports no next track, playback stops and the service with it.
        if (playlist.advance(Playlist.AdvanceReason.END_OF_TRACK)) {
            start(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(getString(R.string.playback_unable_to_play, nowPlayingText));
        // Returning true keeps onCompletion from being called after the error.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, mp.getCurrentPosition()));
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Whether the track at startIndex plays when the playlist asked for is loaded. */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** Whether the current track comes over the network as it plays. */
    public boolean isStreaming() {
        return streaming;
    }

    /** Whether a track is prepared, so that its duration and position are known. */
    public boolean hasTrack() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    /** The text that tells what plays: the current track's title, or its address. */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** In milliseconds; -1 when unknown. */
    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    /** In milliseconds; -1 when unknown. */
    public int getCurrentPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    /** Moves the track to the position (milliseconds); POSITION_CHANGED follows. */
    public void seekTo(int position) {
        if (hasTrack()) {
            // Ignored with no prepared track, and then no POSITION_CHANGED follows.
            player.seekTo(position);
        }
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            // With no playlist the mode is dropped, and getRepeatMode reports OFF.
            playlist.repeatMode = mode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist == null ? Playlist.RepeatMode.OFF : playlist.repeatMode;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist == null ? Playlist.ShuffleMode.SEQUENTIAL : playlist.shuffleMode;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
