/*
 * Shows one audio playlist in a RecyclerView with play, pause, next, previous, shuffle and repeat
 * controls, and drives an AudioService and an AudioCacheService that are bound in onStart and
 * unbound in onStop. The playlist is either built directly from resource arrays in onCreate or,
 * when it is expandable, requested from a separate playlist manager service whose results come
 * back as local broadcasts to PlaylistManagerReceiver. State, position and now-playing broadcasts
 * from the audio service reach AudioServiceReceiver, which updates the seek bar, time labels and
 * buttons only while the service plays this screen's playlist. Cache events start CacheSyncTask,
 * which reconciles each row's cache record with the files on disk and the playback state off the
 * main thread. Ringtone, notification and alarm requests from the row menu pass through
 * write-settings and storage permission steps, with pendingPermissionRequest and pendingTrackIndex
 * carrying the request across the dialogs.
 */
package com.ixlerel.dev397790.app670927;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.format.DateUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity itself is the click listener for the control buttons and the track click and track
 * menu listener given to PlaylistAdapter in refreshPlaylistView, so row taps arrive at
 * onTrackClick and row long-presses at onCreateTrackMenu.
 */
public class Audioplayer_1586706063_e4cdae8da1 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Registered on the local broadcast manager in onStart for the state, position, now-playing
     * text, track-changed and error actions, and unregistered in onStop; as an inner class it
     * reads and writes the activity's views and fields directly.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are dropped when the service is unbound or plays another playlist, so
            // this screen keeps the "no track" state that updateNowPlaying gives it in that case.
            if (!Audioplayer_1586706063_e4cdae8da1.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must be the name of an AudioService.PlayerState constant:
                // valueOf throws IllegalArgumentException for any other name and
                // NullPointerException when the extra is missing.
                String state = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlayerState.valueOf(state)) {
                    // A new track is loading: the pause button already shows, and the bar and
                    // label go back to 0:00 before the first position broadcast arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop nulls the seekBar field, so it is looked up again here before it
                        // is reset.
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // The title is cleared only when it shows something other than the "no
                        // track" text, so a screen that already says "no track" keeps saying it.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateNowPlaying rereads duration, position and title from the service
                        // and schedules progressUpdater, which keeps polling while the service is
                        // playing.
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        // While paused the current-time label blinks through blinkTask; the
                        // Preparing, Stopped and Playing branches call stopTimeBlink, which stops
                        // it and leaves the label visible.
                        updatePlayPauseButtons(false);
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                        break;
                    default:
                        break;
                }
                // Every recognised state rebinds all rows of the list so that they reflect the new
                // playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is applied to the seek bar whose maximum updateNowPlaying set
                    // from getDuration, so both use the same unit, and the label shows the same
                    // value through TimeFormatter.
                    int position = intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the "no track" string; otherwise, when the
                // service is stopped and the title is not "no track", the title is cleared the
                // same way the Stopped branch clears it.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if (!"com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev397790.app670927.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without a message leaves the
                // title as it was.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /** Brings the cache entries of the playlist in line with the files on disk and the playback state. */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute; the task reads the activity's playlist, cacheService
         * and audioService fields directly from its background thread.
         */
        Audioplayer_1586706063_e4cdae8da1 activity;

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground always returns a Boolean, so the cast holds; rows are redrawn only
            // when a record changed and the task was not cancelled, so a task cancelled by a newer
            // syncCache or by onStop leaves the list alone.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = this.activity.playlist;
            boolean changed = false;
            // With no playlist or no bound cache service there is nothing to compare and the
            // result stays false.
            if (currentPlaylist != null && this.activity.cacheService != null) {
                boolean cacheAvailable = StorageUtils.isStorageAvailable();
                boolean downloadAllowed = StorageUtils.isAutoDownloadEnabled();
                // With a bound audio service the loop below also tracks playing, streaming and
                // paused statuses; without one only the pinned and downloaded records are
                // reconciled.
                if (this.activity.audioService != null) {
                    boolean isSamePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When the service plays a different playlist, each row is compared against
                    // AudioItem.empty() instead of the service's current item, and the status
                    // update at the end of the loop is skipped because it also needs
                    // isSamePlaylist.
                    AudioItem playingItem = isSamePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = this.activity.playlist.size();
                    // isCancelled is checked before each row so a cancelled sync stops early;
                    // changes already made to the cache service stay in place.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String name = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            if (this.activity.cacheService.hasItem(name)) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(name);
                                // A pinned record stays pinned only while storage is available and
                                // its file exists; otherwise it is unpinned and the list must be
                                // redrawn.
                                if (cacheItem.pinned) {
                                    if (!(cacheAvailable && this.activity.hasCachedFile(name))) {
                                        this.activity.cacheService.setPinned(name, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    if (cacheAvailable && this.activity.hasCachedFile(name)) {
                                        this.activity.cacheService.setPinned(name, true);
                                    } else {
                                        this.activity.cacheService.setStatus(name, CacheItem.CacheStatus.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheStatus cacheStatus = cacheItem.status;
                                // A queued track starts downloading only when auto download is
                                // allowed and the item is a downloadable file rather than a live
                                // stream.
                                if (downloadAllowed && cacheStatus == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        this.activity.cacheService.download(item.uri);
                                    }
                                } else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING) && (!isSamePlaylist || !isPlayingItem)) {
                                    this.activity.cacheService.setStatus(name, CacheItem.CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                            // The row the service plays gets STREAMING or PLAYING while playing
                            // and PAUSED while paused, whether or not it already had a cache
                            // record; in any other service state its record is left as it is.
                            if (isSamePlaylist && isPlayingItem) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.cacheService.setStatus(name, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        this.activity.cacheService.setStatus(name, CacheItem.CacheStatus.PLAYING);
                                    }
                                    changed = true;
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.cacheService.setStatus(name, CacheItem.CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the pinned and downloaded reconciliation above
                    // runs, with no playback statuses.
                    int size = this.activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            String name = item.uri;
                            if (this.activity.cacheService.hasItem(name)) {
                                CacheItem cacheItem = this.activity.cacheService.getCacheItem(name);
                                if (cacheItem.pinned) {
                                    if (cacheAvailable && this.activity.hasCachedFile(name)) {
                                        // A pinned record whose file is present needs no change,
                                        // so the row is skipped without setting changed.
                                        continue;
                                    }
                                    this.activity.cacheService.setPinned(name, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
                                        // Records that are neither pinned nor downloaded are left
                                        // untouched here.
                                        continue;
                                    }
                                    if (cacheAvailable && this.activity.hasCachedFile(name)) {
                                        this.activity.cacheService.setPinned(name, true);
                                    } else {
                                        this.activity.cacheService.setStatus(name, CacheItem.CacheStatus.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            return changed;
        }
    }

    /**
     * Registered in onStart for the cache service's downloaded and deleted broadcasts and
     * unregistered in onStop.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A finished download or a deleted file changes the rows' cache records.
            syncCache();
        }
    }

    /**
     * Handles the results of the LOAD, EXPAND and SAVE requests sent by onCreate,
     * openPlaylistManager and savePlaylist; the playlist itself is handed over through the
     * manager's static current playlist, not through the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // passToService stays 1 only when the service is bound and has no playlist or already
            // holds this one; only then is the new list handed to it below.
            int passToService = 1;
            if ("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    passToService = 0;
                }
                // Repeat and shuffle come from the stored preferences, so the user's last choice
                // overrides whatever modes the loaded playlist carried.
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist loaded = Audioplayer_1586706063_e4cdae8da1_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist carries the service's current track and player state
                    // into the new list before refreshPlaylistView builds or updates the adapter,
                    // which may start autoplay.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getCurrentShuffleMode());
                    updateRepeatIndicator(getCurrentRepeatMode());
                    // The merged playlist, with the stored modes, is written back through the
                    // manager.
                    savePlaylist();
                    // When passToService != 0, audioService is non-null, because the condition above
                    // sets it to 0 whenever the service is null.
                    if (passToService != 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateNowPlaying();
                    // Once the playlist object has been replaced, a paused session on this list
                    // restarts the blinking time label.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlayerState.Paused && blinkTask != null) {
                        blinkTask.start();
                    }
                }
                return;
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved playlist could be loaded, the playlist is expanded again from the
                // resource arrays.
                openPlaylistManager();
                return;
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a loaded playlist except that no save is sent, since
                // openPlaylistManager asks the manager to save after expanding, and the refresh
                // animation stops even when no playlist came back.
                if (audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    passToService = 0;
                }
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist expanded = Audioplayer_1586706063_e4cdae8da1_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getCurrentShuffleMode());
                    updateRepeatIndicator(getCurrentRepeatMode());
                    if (passToService != 0) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            } else {
                if ("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.ERROR".equals(action)) {
                    // The status extra must name a PlaylistStatus constant; only an expand error
                    // stops the refresh animation, and every other error status is ignored.
                    String status = intent.getStringExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS");
                    if (status != null) {
                        switch (PlaylistStatus.valueOf(status)) {
                            case ERROR_EXPANDING:
                                stopRefreshAnimation();
                                return;
                            default:
                                return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's set and error broadcasts and unregistered
     * in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET".equals(action) && "com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private static boolean enabledFlag = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached
     * for the "material" style.
     */
    private static AndromoActivity.ActivityHelper parentHelper = new AndromoActivity.ActivityHelper();
    /**
     * -1 until onCreate fills it from AppInfo; the share actions name this category when they have
     * no track text.
     */
    int appCategory = -1;
    /**
     * Item whose details are being fetched for the progress dialog 3; saved in the instance state,
     * cleared by showTrackInfo, by cancelling the dialog and by onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Scroll offset of the track info dialog, saved across recreation and reapplied in
     * onPrepareDialog; showTrackInfo resets it to 0 for new details.
     */
    int trackInfoScrollY;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioService audioService;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    /**
     * At most one sync runs at a time, because syncCache cancels the previous task before starting
     * a new one.
     */
    private CacheSyncTask cacheSyncTask;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioCacheApi dataTask;
    String trackInfoTitle;
    /**
     * The list shown on screen; onServiceConnected replaces it with the service's own object when
     * both are the same playlist, so index and state changes made by either side are seen by both.
     */
    private Playlist playlist;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Looked up again by updateNowPlaying and nulled in onStop, so a stale view from before the
     * stop is never updated.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Nulled in onStop and playTrack so that updateNowPlaying replaces the title and the next
     * setTrackTitle looks the view up again.
     */
    private TextView trackTitleView;
    private int toolbarColor;
    private View trackInfoView;
    /**
     * The running details fetch for dialog 3; cancelled when that dialog is cancelled or the
     * activity is destroyed.
     */
    InfoTask trackInfoTask;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing; saved in the instance
     * state and compared with the "no track" string to decide whether a new title may replace it.
     */
    private String statusText;
    /**
     * These switches gate the row menu entries and their handlers; all start true and nothing in
     * this class changes them.
     */
    private boolean notificationEnabled = true;
    private boolean ringtoneEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareEnabled = true;
    private boolean alarmEnabled = true;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * ARGB white at partial opacity until applyThemeColors sets the theme's colors; activeColor
     * tints enabled controls and inactiveColor tints shuffle and repeat when they are off.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * serviceBound is set by the connection callback; serviceBinding marks a bind in progress so
     * onStart does not bind twice and onStop still unbinds a pending bind.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    String trackInfoDescription;
    String trackInfoYear;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoShoutcast;
    /**
     * Request code 1, 2 or 3 and the row it applies to, kept while the write-settings or storage
     * dialogs are open; -1 means no request is pending.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;
    /**
     * True while the track info dialog 2 is shown; saved across recreation and also makes onCreate
     * ask for the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * One Toast object reused by showToast so that quick toggles replace the text instead of
     * queueing new toasts.
     */
    private Toast toast = null;
    /**
     * playlistExpandable says the playlist comes through the manager service; needRefreshAction
     * keeps the refresh menu item; progressWhenReady asks onCreateOptionsMenu to start the refresh
     * animation once that item exists.
     */
    private boolean playlistExpandable;
    private boolean needRefreshAction;
    private boolean progressWhenReady;
    private MenuItem refreshMenuItem;
    /**
     * Uri of the last stream whose details could not be fetched, checked by isNewHtml; volatile
     * makes a write from any thread visible to the main thread.
     */
    volatile String lastBadHtml;
    /**
     * True only for a fresh launch that did not come from the notification; the first time the
     * playlist and the service are both ready, track 0 is played if the service is free, and the
     * flag is cleared.
     */
    private boolean pendingPlaylistRefresh;
    /**
     * Set when the activity is retained across a configuration change and cleared in onPause.
     */
    private boolean retainingInstance;
    private boolean textBlinkVisible = false;
    /**
     * Bound to the thread that creates the activity, so posted work such as removing or showing
     * dialogs runs on the main thread after the current callback returns.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index requested by the launching intent on a fresh create, or -1; it is played once,
     * by refreshPlaylistView or onServiceConnected, whichever has both playlist and service first.
     */
    private int autoPlayTrack = -1;
    /**
     * The binder is a CacheBinder whose serviceRef gives the cache service instance; syncCache
     * runs right after binding so rows show the cache records as soon as the service is available.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            cacheService = (AudioCacheService) ((CacheBinder) iBinder).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.requestLoad("Audioplayer_1586706063_e4cdae8da1_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            dataTask = null;
        }
    };
    /**
     * The audio service's binder is also read as a CacheBinder and its serviceRef gives the
     * AudioService instance.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            audioService = (AudioService) ((CacheBinder) iBinder).serviceRef.get();
            serviceBound = true;
            // Views are brought in line with the service before the playlists are merged below.
            updateNowPlaying();
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlayerState.Paused && blinkTask != null) {
                blinkTask.start();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes this screen's list and starts
                // from index 0 without restoring an earlier state.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setRestoreState(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startIndex = 0;
                    audioService.setRestoreState(false);
                    PlaylistAdapter audioListAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (audioListAdapter != null) {
                        audioListAdapter.setPlaylist(servicePlaylist);
                    }
                }
                // A track requested through the launching intent takes priority over the default
                // first-track start; both pending flags are cleared so playback starts only once.
                // As in refreshPlaylistView, it starts only when the service is stopped or is
                // paused on another playlist.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (mayPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingPlaylistRefresh = false;
                } else if (pendingPlaylistRefresh) {
                    if (mayPlay) {
                        playTrack(0);
                    }
                    pendingPlaylistRefresh = false;
                }
            }
            // Indicators are redrawn because the current modes may come from the service when no
            // preferences are available.
            updateShuffleIndicator(getCurrentShuffleMode());
            updateRepeatIndicator(getCurrentRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };
    /**
     * The runnable is driven by BlinkTask, which the receivers start on pause and stopTimeBlink
     * stops; each run flips the current time label between shown and hidden.
     */
    private BlinkTask blinkTask = new BlinkTask(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                int visibility;
                // Swaps the current-time text between VISIBLE and INVISIBLE; INVISIBLE keeps the
                // layout from shifting while it blinks.
                if (textBlinkVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
                currentTimeView.setVisibility(visibility);
                textBlinkVisible = !textBlinkVisible;
            }
        }
    });
    /**
     * Polls the service every second while it plays, rescheduling itself through
     * seekBar.postDelayed; it stops once the service is not playing or the service or seek bar is
     * gone, and a position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
                    }
                }
            }
        }
    };

    /**
     * Builds the share text "Title (artist, album, year)", leaving out empty parts, and adds the
     * item name when the item has details. For title "Song", album "LP" and year "1999" with no
     * artist, the result is "Song (LP, 1999)". Items without a title fall back to their name, and
     * a null item, or one without a name, gives an empty string.
     */
    private String buildListeningText(AudioItem audioItem) {
        StringBuilder stringBuilder = new StringBuilder();
        String text = "";
        if (audioItem != null && audioItem.title != null && audioItem.title.length() > 0) {
            stringBuilder.append(audioItem.title);
            String artist = audioItem.artist;
            String album = audioItem.album;
            String year = audioItem.year;
            // Each flag is 1 when the field has text; the branches below join only the present
            // parts with ", " inside one pair of parentheses, so a track with only a year gives
            // "Song (1999)".
            int hasArtist = (artist == null || artist.length() <= 0) ? 0 : 1;
            int hasAlbum = (album == null || album.length() <= 0) ? 0 : 1;
            int hasYear = (year == null || year.length() <= 0) ? 0 : 1;
            if (hasArtist != 0 || hasAlbum != 0 || hasYear != 0) {
                stringBuilder.append(" (");
                if (hasArtist != 0) {
                    stringBuilder.append(artist);
                    if (hasAlbum != 0) {
                        stringBuilder.append(", ").append(album);
                    }
                    if (hasYear != 0) {
                        stringBuilder.append(", ").append(year);
                    }
                } else if (hasAlbum != 0) {
                    stringBuilder.append(album);
                    if (hasYear != 0) {
                        stringBuilder.append(", ").append(year);
                    }
                } else if (hasYear != 0) {
                    stringBuilder.append(year);
                }
                stringBuilder.append(")");
            }
            // Downloadable items have their uri appended after a space, so the shared text names
            // the file as well as the track.
            if (audioItem.isDownloadable()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append(audioItem.uri);
            }
            text = stringBuilder.toString();
        } else if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
            text = audioItem.uri;
        }
        // Non-empty text is placed into the listening_to string resource; an empty result is
        // returned unchanged so callers can fall back to the category text.
        return text.length() > 0 ? getString(R.string.listening_to, text) : text;
    }

    private boolean canWriteSettings() {
        // Before Android 6.0 (API 23) writing system settings needs no runtime grant, so the check
        // passes there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1586706063_e4cdae8da1_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private static String getEventName() {
        // Gives "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    private SharedPreferences getPrefs() {
        // Private preferences file that holds REPEAT_MODE and PLAYLIST_MODE; it is separate from
        // getPreferences, which holds the list position.
        return getSharedPreferences("com.ixlerel.dev397790.app670927.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.RepeatMode loadRepeatModePref() {
        SharedPreferences prefs = getPrefs();
        // Defaults to OFF when nothing is stored; valueOf throws IllegalArgumentException if the
        // stored text is not a RepeatMode name.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadShuffleModePref() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Defaults to SEQUENTIAL when nothing is stored; a stored text that is not a
            // ShuffleMode name makes valueOf throw.
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    private void restoreListPosition() {
        // Reads the listIndex that saveListPosition writes on pause and on refresh, defaulting to
        // the first row.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void startRefreshAnimation() {
        // When the menu item does not exist yet, the request is remembered in progressWhenReady
        // and onCreateOptionsMenu starts the animation later.
        boolean pending = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        }
        progressWhenReady = pending;
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    private void updateNowPlaying() {
        // The seek bar is looked up each time because onStop clears the field.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Unbound service or a different playlist: the bar is disabled and both times, the
            // title and the buttons reset to the idle "no track" state.
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);
            // With a track loaded the bar's maximum is the duration; the title is replaced only
            // when the title view was dropped, no text was set or "no track" shows, so an error
            // message or broadcast title is not overwritten.
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                String format;
                int position = audioService.getCurrentPosition();
                // A position or duration of -1 is shown as 0:00; for example a duration of -1 with
                // a position of 5000 shows 5000 through TimeFormatter on the left and 0:00 on the
                // right.
                if (position != -1) {
                    seekBar.setProgress(position);
                    format = TimeFormatter.format(position);
                } else {
                    seekBar.setProgress(0);
                    format = "0:00";
                }
                setCurrentTime(format);
                int duration = audioService.getDuration();
                if (duration != -1) {
                    format = TimeFormatter.format(duration);
                } else {
                    format = "0:00";
                }
                setTotalTime(format);
                // progressUpdater is scheduled only while playing, and it schedules itself again
                // each second until playback stops.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek; progress set by the receivers or progressUpdater
                    // arrives with fromUser false and does not seek, and the label follows the
                    // thumb even when another playlist plays.
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the row position and the group id selects the action, matching
        // onCreateTrackMenu; an id of -1 goes straight to the superclass.
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            Intent intent;
            switch (menuItem.getGroupId()) {
                case 1:
                    // For groups 1 to 3 the storage check runs at once when writing settings is
                    // allowed; otherwise the write-settings screen is offered first and
                    // onActivityResult resumes with request 50.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            handleStoragePermission(1, itemId);
                            break;
                        }
                        requestWriteSettingsPermission(1, itemId);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            handleStoragePermission(2, itemId);
                            break;
                        }
                        requestWriteSettingsPermission(2, itemId);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            handleStoragePermission(3, itemId);
                            break;
                        }
                        requestWriteSettingsPermission(3, itemId);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(itemId);
                            if (item != null) {
                                String shareText = buildListeningText(item);
                                // A track without title or name is shared with the category name
                                // instead.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, AppInfo.getCategoryName(this, appCategory));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemId);
                        if (item != null) {
                            // The item is remembered and the progress dialog 3 is shown;
                            // onPrepareDialog starts the details fetch for it.
                            pendingTrackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemId);
                        // Downloads the track and plays it afterwards: the play intent carries the
                        // track index, playlist id, manager prefix, title and a pending intent to
                        // load the saved playlist, and is itself wrapped as an immutable
                        // PendingIntent for the cache service to fire.
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            // Separate request codes from IdGenerator keep the two PendingIntents
                            // distinct, since pending intents with the same target and request
                            // code would be matched as one.
                            int autoplayRequestCode = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = item.title;
                            Intent autoplayIntent = new Intent("com.ixlerel.dev397790.app670927.audio.action.PLAY", null, this, AudioService.class);
                            autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", itemId);
                            autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1586706063_e4cdae8da1_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1586706063_e4cdae8da1_PlaylistManager.createLoadIntent(this, "Audioplayer_1586706063_e4cdae8da1_playlist.json");
                            autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
                            PendingIntent pendingAutoplayIntent = PendingIntent.getService(this, autoplayRequestCode, autoplayIntent, PendingIntent.FLAG_IMMUTABLE);
                            if (pendingAutoplayIntent != null) {
                                // A bound cache service is called directly; otherwise the service
                                // is started with a DOWNLOAD intent carrying the same uri,
                                // autoplay flag and pending intent.
                                if (cacheService != null) {
                                    cacheService.downloadFile(item.uri, false, true, pendingAutoplayIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", item.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT", pendingAutoplayIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                                break;
                            }
                            // Reached only when no PendingIntent could be created.
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemId);
                        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                            // Plain download without autoplay, for downloadable non-live items
                            // only, either through the bound service or by starting it with a
                            // DOWNLOAD intent.
                            if (cacheService == null) {
                                intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", item.uri);
                                intent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", false);
                                startService(intent);
                                break;
                            }
                            cacheService.download(item.uri);
                        }
                    }
                    break;
                case 13:
                    // Cancelling a download needs a bound cache service; without one the selection
                    // does nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(itemId);
                        if (item != null) {
                            cacheService.cancelDownload(item.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(itemId);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service plays, so a menu opened on another row has no effect.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    // On the track being played the service seeks to the start and the stored
                    // progress resets; on any other row only the stored progress resets, which
                    // needs the cache service, and rows are redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.startIndex = 0;
                            audioService.setRestoreState(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(itemId), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(itemId);
                        if (item != null) {
                            // Deleting the cached file goes to the bound service, or starts the
                            // cache service with a DELETE intent when it is not bound.
                            if (cacheService == null) {
                                intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", item.uri);
                                startService(intent);
                                break;
                            }
                            cacheService.deleteCachedFile(item.uri);
                        }
                    }
                    break;
                default:
                    // Unknown group ids go to the superclass; every handled group returns true
                    // even when its conditions stopped it from doing anything.
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        boolean gettingTrackInfo;
        boolean fromNotification;
        super.onCreate(bundle);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1586706063_e4cdae8da1_activity_title);
        ViewStub viewStub = findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id, which onToolbarSwatchReady later looks up
            // as R.id.music_controls.
            viewStub.setInflatedId(View.NO_ID);
            // A stub that yields no view is hidden so it takes no space.
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton = findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        this.recyclerView = findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip relayout when only row contents change.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appCategory == -1) {
            this.appCategory = AppInfo.getCategory(this);
        }
        if (bundle != null) {
            // A saved pending item also counts as fetching details, so the load below uses a max
            // age of 0.
            gettingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = gettingTrackInfo;
            // The bundle keys must match those written in onSaveInstanceState.
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingTrackInfoItem = bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A recreated screen does not play the launching intent's track again.
            this.autoPlayTrack = bundle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Playback of track 0 on first load is wanted only on a fresh launch that did not come
        // from the notification.
        this.pendingPlaylistRefresh = bundle == null && !fromNotification;
        // While the manager is already loading, no new request is sent and the PLAYLIST_LOADED or
        // PLAYLIST_EXPANDED broadcast supplies the list; the expandable flags are computed only on
        // a fresh create, as a recreated screen restored them above.
        if (Audioplayer_1586706063_e4cdae8da1_PlaylistManager.isLoading(this)) {
            if (bundle == null) {
                this.needRefreshAction = Playlist.isExpandable(this, R.array.Audioplayer_1586706063_e4cdae8da1_track_types, R.array.Audioplayer_1586706063_e4cdae8da1_track_files);
                this.playlistExpandable = this.needRefreshAction;
            }
            if (Audioplayer_1586706063_e4cdae8da1_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1586706063_e4cdae8da1_track_types, R.array.Audioplayer_1586706063_e4cdae8da1_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Max age is 0 while the track info dialog is shown or being fetched, and one day
                // (86,400,000 ms) otherwise.
                long maxAge = (this.showingTrackInfo || gettingTrackInfo) ? 0L : DateUtils.DAY_IN_MILLIS;
                Intent loadIntent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.action.LOAD", null, this, Audioplayer_1586706063_e4cdae8da1_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1586706063_e4cdae8da1_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays with
                // the stored modes; its id is the class name, so every instance of this screen
                // produces the same id.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.name = "Audioplayer_1586706063_e4cdae8da1/playlist_2";
                Playlist.PlaylistExpander withResources = playlistExpander.fromResources(this, R.array.Audioplayer_1586706063_e4cdae8da1_track_files, R.array.Audioplayer_1586706063_e4cdae8da1_track_titles, R.array.Audioplayer_1586706063_e4cdae8da1_track_descriptions, R.array.Audioplayer_1586706063_e4cdae8da1_track_types);
                withResources.type = Playlist.PlaylistType.AUTOMATIC;
                withResources.shuffleMode = getCurrentShuffleMode();
                withResources.repeatMode = getCurrentRepeatMode();
                withResources.id = getClass().getName();
                this.playlist = withResources.build();
                refreshPlaylistView();
            }
        }
        // The volume keys control the music stream, so they set the playback volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
        // White tells applyThemeColors to take the colors from the toolbar theme.
        applyThemeColors(Color.WHITE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Both OK and cancel clear showingTrackInfo, so a recreated activity does
                        // not show the dialog again.
                        Audioplayer_1586706063_e4cdae8da1.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1586706063_e4cdae8da1.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the running fetch, forgets the
                        // pending item and removes the dialog so the next request creates and
                        // prepares a new one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is always shown as an action with the share icon, or removed entirely
        // when sharing is switched off.
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for playlists that can be refreshed; a refresh animation
        // requested before the menu existed starts now that the item is known.
        if (needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // The details fetch is cancelled and the pending item dropped; the service reference is
        // released here while unbinding already happened in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                // The scroll position is saved before the playlist is expanded again so
                // refreshPlaylistView can scroll back to it.
                saveListPosition();
                openPlaylistManager();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.repeat_mode_all:
                // Repeat choices need a playlist; without one the item is passed on as unhandled.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                String trackName;
                String shareText = "";
                // With no service track the text comes from the playlist's current item, if any;
                // otherwise it uses the service's now-playing text, unless that is "no track",
                // followed by the uri of a downloadable current item.
                if (audioService == null || !audioService.hasTrack()) {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        shareText = buildListeningText(playlist.getCurrentItem());
                    }
                } else {
                    trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, trackName);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isDownloadable()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppInfo.getCategoryName(this, this.appCategory));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            default:
                handled = false;
                break;
        }
        if (handled || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list scroll position, player state and current track are written on every pause.
        saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View heading;
        if (id == 2) {
            if (this.showingTrackInfo) {
                if (this.trackInfoView != null) {
                    textView = this.trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty or missing title shows the "no title" text.
                        textView.setText((this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) ? getString(R.string.track_has_no_title) : this.trackInfoTitle);
                    }
                    heading = this.trackInfoView.findViewById(R.id.artist_heading);
                    View line = this.trackInfoView.findViewById(R.id.artist_line);
                    textView = this.trackInfoView.findViewById(R.id.artist_text);
                    // Each section's heading, line and text are hidden together when its field is
                    // empty, and shown with the text otherwise; the same pattern repeats for
                    // album, year, stream details and description.
                    if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = this.trackInfoView.findViewById(R.id.album_heading);
                    line = this.trackInfoView.findViewById(R.id.album_line);
                    textView = this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = this.trackInfoView.findViewById(R.id.year_heading);
                    line = this.trackInfoView.findViewById(R.id.year_line);
                    textView = this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(this.trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = this.trackInfoView.findViewById(R.id.description_heading);
                    line = this.trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                            return;
                        }
                        return;
                    }
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog is laid out, when
                            // the description's height is known.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        } else if (id == 3) {
            final AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem != null) {
                // Live streams fetch details from their uri unless it is the last uri that failed,
                // in which case the dialog shows at once with no stream details.
                if (audioItem.type.isLiveStream()) {
                    if (isNewHtml(audioItem.uri)) {
                        this.pendingTrackInfoItem = audioItem;
                        // A failing URL is remembered, so the next request for it skips the fetch.
                        Audioplayer_1586706063_e4cdae8da1_MetadataListener streamCallback = new Audioplayer_1586706063_e4cdae8da1_MetadataListener(this, audioItem);
                        DownloadManager metadataFetchTask = new DownloadManager(streamCallback);
                        this.trackInfoTask = metadataFetchTask;
                        metadataFetchTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, DownloadResult.empty());
                    return;
                }
                this.pendingTrackInfoItem = audioItem;
                Audioplayer_1586706063_e4cdae8da1_MetadataListener fileCallback = new Audioplayer_1586706063_e4cdae8da1_MetadataListener(this, audioItem);
                // Asset files are opened from the playlist folder: folder "music" and name "a.mp3"
                // give "music/a.mp3", while a null or empty folder uses the name alone.
                if (audioItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(fileCallback);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String name = audioItem.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + name : name;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Audioplayer_1586706063_e4cdae8da1_ShowInfoTask(this, audioItem));
                        }
                        return;
                    }
                }
                // Any other item is read by LocalInfoTask from its uri.
                LocalInfoTask localInfoTask = new LocalInfoTask(fileCallback);
                this.trackInfoTask = localInfoTask;
                localInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // No pending item, for example after the process was restarted: the progress dialog is
            // removed through the handler, not during preparation, and the user is told.
            if (this.handler != null) {
                this.handler.post(new Audioplayer_1586706063_e4cdae8da1_ErrorToastTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu shuffleSubMenu = menuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                MenuItem shuffleItem = shuffleSubMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu repeatSubMenu = menuItem.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                int repeatItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = repeatSubMenu.findItem(repeatItemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request codes 1, 2 and 3 map to the ringtone, notification and alarm sound types;
                // the grant needs a first result entry that is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared whatever the outcome, so a denied permission is not
        // retried later.
        this.pendingPermissionRequest = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Ads are reloaded on restart only for expandable playlists.
        if (this.playlistExpandable) {
            AdManager.reload();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause resets it.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the dialog only while it is shown; otherwise the last
        // stored value is saved.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding stops a second bind while the first is still connecting.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev397790.app670927.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheBound)
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter intentFilter;
        if (this.audioServiceReceiver == null) {
            intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.cacheReceiver == null) {
            intentFilter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
            intentFilter.addAction(AudioCacheService.BROADCAST_DELETED);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new AudioCacheServiceReceiver();
            this.localBroadcastManager.registerReceiver(this.cacheReceiver, intentFilter);
        }
        if (this.ringtoneReceiver == null) {
            intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        updateNowPlaying();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1586706063_e4cdae8da1_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // A bind still in progress is also undone, since unbindService applies to a connection
        // that has not connected yet.
        if (this.serviceBound || this.serviceBinding) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheServiceConnection);
            this.cacheBound = false;
        }
        if (this.cacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        // White means no toolbar color; the controls keep their background and only the theme
        // colors are applied.
        if (backgroundColor != Color.WHITE) {
            this.toolbarColor = backgroundColor;
            LinearLayout linearLayout = findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private void applyThemeColors(int color) {
        // Applies the colors to the controls: play, pause, previous, next and the three text views
        // get the active color, while shuffle and repeat start with the inactive color until the
        // indicator updates choose per mode.
        int themeId;
        // With white the active color comes from the toolbar theme's primary text color; the
        // inactive color comes from its secondary text color, defaulting to the active one.
        if (color == Color.WHITE) {
            themeId = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
            // A theme id of 0 means the attribute could not be resolved, and activeColor keeps its
            // earlier value.
            if (themeId != 0) {
                this.activeColor = DisplayUtils.getTextColor(DisplayUtils.resolveTheme(this, themeId));
            }
        } else {
            this.activeColor = color;
        }
        this.inactiveColor = this.activeColor;
        themeId = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            this.inactiveColor = DisplayUtils.getInactiveColor(DisplayUtils.resolveTheme(this, themeId), this.activeColor);
        }
        ImageView imageView = findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.activeColor);
        }
        textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.activeColor);
        }
        imageView = findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.activeColor);
        }
    }

    private void handleStoragePermission(final int requestCode, final int trackIndex) {
        // The request is stored first because the dialog and the system request answer later
        // through callbacks; with the grant already present it is carried out at once and cleared.
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackIndex = trackIndex;
        // Without the grant, the rationale dialog shows first when the system asks for one.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button goes on to the permission request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1586706063_e4cdae8da1.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                return;
                            default:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // Without a need for rationale the system is asked directly, and
            // onRequestPermissionsResult receives the same request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        switch (requestCode) {
            case 1:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingTrackIndex = -1;
    }

    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Reports a phone when there is no telephony service; PHONE_TYPE_NONE means no phone, so no
        // ringtone can be set.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private boolean isNewHtml(String html) {
        // A null uri is never new, so it never triggers a stream fetch.
        return html != null && !html.equals(this.lastBadHtml);
    }

    private boolean isPlayingThisPlaylist() {
        // Gate used by the receivers and controls: true only when the service is bound and holds
        // the same playlist as this screen.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean hasCachedFile(String key) {
        // A cache file counts only if the cache service gives a path for the key and the file exists.
        return this.cacheService != null && key != null && key.length() > 0 && new File(this.cacheService.getFilePath(key)).exists();
    }

    private void syncCache() {
        // Called when the cache service connects and on each cache broadcast; the previous task is
        // cancelled with interruption before a new one starts.
        if (this.cacheSyncTask != null)
            this.cacheSyncTask.cancel(true);
        this.cacheSyncTask = new CacheSyncTask();
        this.cacheSyncTask.activity = this;
        this.cacheSyncTask.execute();
    }

    private void syncServicePlaylist(Playlist newPlaylist) {
        // Hands a new playlist to the service while keeping the service's current track: when the
        // service list differs from this screen's list but is the same playlist, the track is
        // located in the new list and made current there.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.verify();
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A service playing a different playlist keeps it; the new list is not
                        // handed over.
                        return;
                    }
                    // The service index is kept when its item is still the service's current item;
                    // otherwise the current item is searched in the new list by item, then by uri.
                    // For example, if the service's current item now sits at row 5 of the new
                    // list, index 5 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's player state so rows can show what is playing.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 50 returns from the system write-settings screen; with the grant the stored
        // request moves on to the storage check, otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingTrackIndex != -1) {
                    handleStoragePermission(this.pendingPermissionRequest, this.pendingTrackIndex);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.next:
                    // Next and previous go to the service when it plays this playlist; otherwise
                    // only the playlist's current index moves and the rows are redrawn, without
                    // starting playback.
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                        startService(intent);
                        return;
                    } else if (this.playlist != null) {
                        this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.pause:
                    if (this.audioService != null) {
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(pauseIntent);
                    }
                    return;
                case R.id.play:
                    if (this.audioService != null) {
                        // Play hands this playlist to the service and plays its current index, or
                        // index 0 when there is no playlist.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.startIndex = 0;
                        Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    return;
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        Intent previousIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                        startService(previousIntent);
                        return;
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    }
                case R.id.stop:
                    if (this.audioService != null) {
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(stopIntent);
                    }
                    return;
                case R.id.indicator_shuffle:
                    // The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast
                    // with the new state.
                    if (getCurrentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        return;
                    }
                case R.id.indicator_repeat:
                    // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                    switch (getCurrentRepeatMode()) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as a click on a row that no longer has an adapter position, are
        // ignored.
        if (position >= 0) {
            playTrack(position);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    @Override
    public final void onCreateTrackMenu(ContextMenu contextMenu, int position) {
        // The group ids 1, 2, 3, 4 and 6 used here select the actions in onContextItemSelected,
        // and the row position becomes the item id.
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only on devices that have a phone.
            if (this.ringtoneEnabled && hasPhone()) {
                contextMenu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    private void openPlaylistManager() {
        // Gives the manager a playlist that carries only name, type, modes and id, and passes the
        // resource array ids in the intent; the manager expands, saves and answers with
        // PLAYLIST_EXPANDED or ERROR, while the refresh animation runs.
        Intent intent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1586706063_e4cdae8da1_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.name = "Audioplayer_1586706063_e4cdae8da1/playlist_2";
        playlistExpander.type = Playlist.PlaylistType.AUTOMATIC;
        playlistExpander.shuffleMode = getCurrentShuffleMode();
        playlistExpander.repeatMode = getCurrentRepeatMode();
        playlistExpander.id = getClass().getName();
        Audioplayer_1586706063_e4cdae8da1_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1586706063_e4cdae8da1_track_files);
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1586706063_e4cdae8da1_track_titles);
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1586706063_e4cdae8da1_track_descriptions);
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1586706063_e4cdae8da1_track_types);
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1586706063_e4cdae8da1_playlist.json");
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            // The current index is set even when playback cannot start, so the rows still mark the
            // chosen track.
            this.playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter audioListAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        // Playback starts only when the adapter has an item at that index and a service reference
        // exists; the title view is dropped so updateNowPlaying shows the new track's title.
        if ((audioListAdapter != null ? audioListAdapter.getItem(trackIndex) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            this.audioService.setRestoreState(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            this.trackTitleView = null;
            // If the connection was lost meanwhile, the service is bound again with the same play
            // intent, and onServiceConnected refreshes the views.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateNowPlaying();
        }
    }

    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        // The adapter is created on the first call and only receives the new playlist afterwards,
        // so the RecyclerView keeps its adapter.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1586706063_e4cdae8da1));
        } else {
            PlaylistAdapter audioListAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (audioListAdapter != null) {
                audioListAdapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        // Autoplay and the first-load start need the service; when it is not bound yet both flags
        // stay set and onServiceConnected handles them.
        if (this.playlist != null && this.audioService != null) {
            // Auto play starts only if the service is stopped, or paused on another playlist, so
            // a paused session on this list is not restarted.
            if (this.autoPlayTrack >= 0) {
                boolean isSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.pendingPlaylistRefresh) {
                    return;
                }
                boolean isSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
            }
            this.pendingPlaylistRefresh = false;
        }
    }

    private void savePlaylist() {
        // The playlist to save is passed through the manager's static current playlist, so it must
        // be set before the service handles the SAVE intent.
        Intent intent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.action.SAVE", null, this, Audioplayer_1586706063_e4cdae8da1_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1586706063_e4cdae8da1_playlist.json");
        Audioplayer_1586706063_e4cdae8da1_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    private void saveListPosition() {
        if (this.layoutManager != null) {
            // Saves the first fully visible row, which restoreListPosition scrolls back to, plus
            // the player state and current track of the playlist.
            int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no row is fully visible; position 0 is saved then.
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text survives recreation
        // through the instance state.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
        // Stores the pending request and offers the system write-settings screen for this package;
        // the outcome arrives in onActivityResult with request code 50.
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev397790.app670927"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        // The same click listener serves both buttons, and its which argument tells positive from
        // negative.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Called with the fetched details, or DownloadResult.empty() when there are none; dialog work
     * is posted to the handler so it runs on the main thread after the caller returns.
     */
    void showTrackInfo(final AudioItem audioItem, final DownloadResult audioItemInfo) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String shoutcastText;
                    if (audioItemInfo != null && audioItemInfo != DownloadResult.empty()) {
                        String newline = System.getProperty("line.separator");
                        // A song title from the stream is added under the item title with a blank
                        // line, so "Radio" with song "Live Set" becomes "Radio", an empty line and
                        // "Live Set"; the remaining lines list status, listeners, peak, maximum
                        // and bitrate.
                        trackInfoTitle = audioItemInfo.getSongTitle().length() > 0 ? audioItem.title + newline + newline + audioItemInfo.getSongTitle() : audioItem.title;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(Audioplayer_1586706063_e4cdae8da1.this.getString(audioItemInfo.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newline);
                        stringBuilder.append(Audioplayer_1586706063_e4cdae8da1.this.getString(R.string.metadata_current_listeners, audioItemInfo.currentListeners, audioItemInfo.uniqueListeners)).append(newline);
                        stringBuilder.append(Audioplayer_1586706063_e4cdae8da1.this.getString(R.string.metadata_peak_listeners, audioItemInfo.peakListeners)).append(newline);
                        stringBuilder.append(Audioplayer_1586706063_e4cdae8da1.this.getString(R.string.metadata_max_listeners, audioItemInfo.maxListeners)).append(newline);
                        stringBuilder.append(Audioplayer_1586706063_e4cdae8da1.this.getString(R.string.metadata_bitrate, audioItemInfo.bitrate));
                        shoutcastText = stringBuilder.toString();
                    } else {
                        trackInfoTitle = audioItem.title;
                        shoutcastText = "";
                    }
                    trackInfoShoutcast = shoutcastText;
                    // Artist, album and year are cleared, so onPrepareDialog hides those sections
                    // and shows title, stream details and description.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    private void setTrackAsSound(int trackIndex, int soundType) {
        // Checks run in order: external storage mounted, playlist present, valid index, not a live
        // stream, and a phone for ringtones; each failure shows its own toast, and success starts
        // SetRingtoneService with the item, folder and sound type.
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (hasPhone() || soundType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    private void showToast(String message) {
        // Empty or null messages show nothing; otherwise one reused toast takes the text so
        // repeated taps replace the message.
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    private void stopTimeBlink() {
        // Nothing happens until the current time view has been looked up; afterwards the label
        // always ends visible even if the blink had hidden it.
        if (this.blinkTask != null && this.currentTimeView != null) {
            this.blinkTask.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Exactly one of play and pause is visible, and pause shows only while playing this
        // screen's playlist.
        boolean showPause = playing && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = findViewById(R.id.pause);
        }
        if (this.pauseButton == null) {
            return;
        }
        if (showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
        } else {
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView view = findViewById(R.id.indicator_repeat);
        if (view != null) {
            // OFF and any other mode use the plain repeat icon in the inactive color; ONE_TRACK
            // uses the repeat-one icon and ALL_TRACKS the plain icon, both in the active color.
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(DisplayUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton view = findViewById(R.id.indicator_shuffle);
        if (view != null) {
            // SHUFFLE keeps the current drawable and only switches to the active tint.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    view.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    view.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    view.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        Playlist servicePlaylist;
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            // Turning shuffle on reshuffles this screen's list; the service's list is shuffled
            // separately only when it does not hold the same tracks as this list, and the mode is
            // stored under PLAYLIST_MODE.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameTracks(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // The mode goes to the service, to this screen's playlist, to the indicator and to
        // REPEAT_MODE in the preferences, with an optional toast.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private Playlist.RepeatMode getCurrentRepeatMode() {
        // The stored preference wins; the playlist, then the service, then OFF are used only when
        // loadRepeatModePref returns null.
        Playlist.RepeatMode repeatMode = loadRepeatModePref();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getCurrentShuffleMode() {
        // Same order as for repeat: preference first, then the playlist, then the service, then
        // SEQUENTIAL.
        Playlist.ShuffleMode shuffleMode = loadShuffleModePref();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private String getSoundTypeName(int soundType) {
        // Maps the RingtoneManager type to its display name for the toasts in setTrackAsSound.
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // Only the ringtone, notification and alarm types are valid.
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }
}
