/*
 * Shows one fixed audio playlist in a list with play, pause, skip, shuffle and repeat controls,
 * and drives playback through a bound audio service while a bound cache service tracks downloaded
 * copies of tracks. onCreate either builds the playlist straight from the track resource arrays or
 * asks the playlist manager service to load it, and in that case the result arrives later as a
 * local broadcast. onStart binds both services and registers four local receivers; onStop saves
 * the playlist, cancels the cache sync, then unbinds and unregisters in turn. Commands reach the
 * audio service as startService intents whose actions the service itself supplies, and its state
 * comes back as broadcasts that move the seek bar, time labels, title and play/pause buttons.
 * Playback broadcasts are ignored unless the service holds this screen's playlist, and a per-track
 * context menu sets system sounds after permission steps, shares, downloads and opens track info
 * through managed dialogs.
 */
package com.ixlerel.dev397790.app670927;

import android.Manifest;
import android.app.Activity;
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * The list adapter calls back into this activity for row taps and row context menus, and the
 * control buttons share the single onClick handler below.
 */
public class Audioplayer_1588929526_7cd10ae26e extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.TrackClickListener,
        PlaylistAdapter.TrackMenuListener  {

    /**
     * Receives playback broadcasts from the audio service and mirrors them onto the seek bar, time
     * labels, title text and play/pause buttons.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch below matches one of the five actions registered in onStart; an action
            // not listed falls through and does nothing.
            final String action = intent.getAction();

            // Broadcasts about a playlist other than this screen's one must not move this screen's
            // seek bar or title, so nothing runs unless the service holds the same playlist.
            if (!isCurrentPlaylistPlaying()) return;

            // For a state change the STATE extra must be the exact name of a PlayerState constant,
            // because the switch below passes it to valueOf, which throws for a missing or unknown
            // name.
            if ("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED".equals(action)) {

                // Get extra from Intent
                final String stateName = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.STATE");
                final int playerType = intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE",
                        0);

                // Perform action based on state
                switch (AudioService.PlayerState.valueOf(stateName)) {

                    // Preparing starts a new track: the title comes from the service, the pause
                    // button shows, blinking stops, and the position is reset to zero before the
                    // track reports any progress.
                    case Preparing:

                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    // updateSeekBar re-reads duration and position from the service and schedules
                    // the one-second progress poll while the service is playing.
                    case Playing:
                        updateSeekBar();

                        updatePlayControls(true);
                        stopTimeBlink();
                        break;

                    // A paused player makes the current-time label blink; stopTimeBlink in the
                    // other states restores it to visible.
                    case Paused:
                        updatePlayControls(false);
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                        break;

                    // The seek bar field is cleared in onStop, so it is looked up again here
                    // before being reset to zero.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        updatePlayControls(false);
                        stopTimeBlink();

                        // The title is blanked only when it shows something other than the
                        // no-track text, so that text stays on screen once set.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;

                    default:
                        break;
                }

                // Rows draw per-track playing state, so every state change redraws the whole list.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra goes both to the bar and, formatted by TimeFormatter, to the
                // current-time label; a missing extra counts as position zero.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }

            } else if ("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text =
                        intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the no-track string. A non-empty text is
                // replaced by an empty title when the service is stopped and the title is not
                // already the no-track string.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlayerState.Stopped &&
                                statusText != null &&
                                !statusText.equals(getString(R.string.no_track)))
                            text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev397790.app670927.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without a message leaves the
                // title unchanged.
                final String message =
                        intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.ERROR_MESSAGE");
                if (message != null) setTrackTitle(message);
            }
        }
    }

    /**
     * A finished download or a deleted file changes the rows' cache records, so they are synced.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * A finished download or deletion can change any row's cache record, so the whole playlist
         * is checked again rather than just the affected item.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            syncCache();
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles results from the playlist manager service. The new playlist is read from the
     * manager's static current playlist, not from the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // syncPlaying must be computed before the playlist field is replaced, because
                // isSamePlaylist compares against the old playlist.
                final boolean syncPlaying = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                // Both modes are read before the playlist field changes, so the loaded copy takes
                // on the current repeat and shuffle settings rather than whatever it carried.
                final Playlist.RepeatMode rptMode = getRepeatMode();
                final Playlist.ShuffleMode shfMode = getShuffleMode();
                final Playlist newPlaylist =
                        Audioplayer_1588929526_7cd10ae26e_PlaylistManager.getCurrentPlaylist();

                // A null current playlist leaves the screen and service as they were.
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    playlist.repeatMode = rptMode;
                    playlist.shuffleMode = shfMode;

                    // Called after the field is replaced, so inside syncServicePlaylist the field
                    // and the argument are the same new playlist.
                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded playlist is written back through the manager right away; the
                    // expanded branch below does not do this because its expand request already
                    // asks for a save afterwards.
                    savePlaylist();

                    if (syncPlaying) {
                        // When the service held no playlist or held this same one, it adopts the
                        // fresh copy with a zero start index.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    // Sync player controls
                    updateSeekBar();
                    // updateSeekBar does not start the blink, so a player that was paused on this
                    // playlist gets its blinking time label back here.
                    if (audioService != null && isCurrentPlaylistPlaying()) {
                        if (audioService.getState() == AudioService.PlayerState.Paused) {
                            if (blinkTask != null)
                                blinkTask.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With nothing loadable, the playlist is rebuilt from the track resources by the
                // manager, which answers with PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the loaded branch except for the save, and the refresh animation
                // is stopped even when no playlist arrived, so the spinner cannot stay on.
                final boolean syncPlaying = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode rptMode = getRepeatMode();
                final Playlist.ShuffleMode shfMode = getShuffleMode();
                final Playlist newPlaylist =
                        Audioplayer_1588929526_7cd10ae26e_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    playlist.repeatMode = rptMode;
                    playlist.shuffleMode = shfMode;

                    syncServicePlaylist(playlist);

                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (syncPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshAnimation();
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must name a PlaylistStatus constant, since valueOf throws for an unknown
                // name; only ERROR_EXPANDING has an effect, ending the refresh spinner started by
                // expandPlaylist.
                final String statusName =
                        intent.getStringExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS");

                if (statusName != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Checks each track's cache record against the files on storage and against the player in the
     * background, and returns whether any record changed so the list is redrawn only when needed.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {

        /**
         * Must be set before execute, as syncCache does; doInBackground reads the activity's
         * playlist and services through it.
         */
        Audioplayer_1588929526_7cd10ae26e activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            // Without a playlist or a bound cache service there is nothing to check, and the
            // result is false.
            if (activity.playlist != null && activity.cacheService != null) {
                boolean updateUI = false;
                // Storage and auto-download settings are read once per run, so a change during the
                // pass takes effect on the next sync.
                final boolean mounted = StorageUtils.isStorageAvailable();
                final boolean autoDownload = StorageUtils.isAutoDownloadEnabled();
                // With a bound audio service the loop also writes player status into the records;
                // without one only the pin and file checks run, in the else branch.
                if (activity.audioService != null) {
                    // isCurrentPlaylist is true only when the service holds this screen's playlist;
                    // the per-track player status below depends on it.
                    final boolean isCurrentPlaylist =
                            activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

                    // AudioItem.empty() stands in for "no current item", so isSameAs below never
                    // receives null.
                    AudioItem playerItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    final int count = activity.playlist.size();
                    // The cancel check runs before each item, so cancel from syncCache or onStop
                    // ends the pass early; records already changed in this pass stay changed.
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) break;
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null)
                            continue;
                        final String path = item.uri;
                        // Compared against AudioItem.empty() when another playlist is playing,
                        // which keeps isCurrentItem false for every row here.
                        final boolean isCurrentItem = item.isSameAs(playerItem);
                        if (activity.cacheService.hasItem(path)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                            // A pinned record whose file is gone, or whose storage is unmounted,
                            // loses its pin. Example: a pinned track deleted from storage is
                            // unpinned and the list is marked for redraw.
                            if (cacheItem.pinned) {
                                // Pinned
                                final boolean valid = mounted && activity.hasCachedFile(path);
                                if (!valid) {
                                    activity.cacheService.setPinned(path, false);
                                    updateUI = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                // A downloaded but unpinned record is pinned when its file exists,
                                // and otherwise falls back to status NONE; both outcomes need a
                                // redraw.
                                final boolean valid = mounted && activity.hasCachedFile(path);
                                if (valid) {
                                    // Pin it
                                    activity.cacheService.setPinned(path, true);
                                } else {
                                    activity.cacheService.setStatus(path,
                                            CacheItem.CacheStatus.NONE);
                                }
                                updateUI = true;
                            }

                            // status comes from the cacheItem read at the top of this item, before
                            // any setStatus or setPinned call above.
                            final CacheItem.CacheStatus status = cacheItem.status;
                            // Queued items are downloaded only with auto-download on, and only
                            // when the item can be downloaded and is not a live stream.
                            if (autoDownload && status == CacheItem.CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.cacheService.download(item.uri);
                                }
                            } else if (status == CacheItem.CacheStatus.PLAYING ||
                                    status == CacheItem.CacheStatus.STREAMING) {
                                // A record still marked playing or streaming for a track that is
                                // not the service's current one is set to STOPPED, and the
                                // continue skips the player-status step for that item.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    activity.cacheService.setStatus(path,
                                            CacheItem.CacheStatus.STOPPED);
                                    updateUI = true;
                                    continue;
                                }
                            }
                        }

                        // The current track's record takes the live player state: STREAMING or
                        // PLAYING while playing, PAUSED while paused; a stopped player leaves the
                        // record unchanged.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming())
                                    activity.cacheService.setStatus(path,
                                            CacheItem.CacheStatus.STREAMING);
                                else
                                    activity.cacheService.setStatus(path,
                                            CacheItem.CacheStatus.PLAYING);
                                updateUI = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(path,
                                        CacheItem.CacheStatus.PAUSED);
                                updateUI = true;
                            }
                        }
                    }
                } else {
                    // Same pin and file checks as above, without any player status.
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) break;
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;
                        final String path = item.uri;
                        if (activity.cacheService.hasItem(path)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(path);
                            if (cacheItem.pinned) {
                                // Pinned
                                final boolean valid = mounted && activity.hasCachedFile(path);
                                if (!valid) {
                                    activity.cacheService.setPinned(path, false);
                                    updateUI = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                final boolean valid = mounted && activity.hasCachedFile(path);
                                if (valid) {
                                    // Pin it
                                    activity.cacheService.setPinned(path, true);
                                } else {
                                    activity.cacheService.setStatus(path,
                                            CacheItem.CacheStatus.NONE);
                                }
                                updateUI = true;
                            }
                        }
                    }
                }
                // true means at least one record changed, so onPostExecute redraws the list.
                return updateUI;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean updateUI) {
            // Runs on the main thread after the background pass; a cancelled run or a pass with no
            // changes leaves the list alone.
            if (this.isCancelled() || !updateUI) return;

            if (activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    // Activity
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Null only until onCreate looks it up; the receivers and most menu handlers read its adapter
     * without a null check.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Services
    private boolean cacheBound;
    /**
     * Null until cacheServiceConnection connects; the context menu falls back to startService
     * intents while it is null.
     */
    private AudioCacheService cacheService;
    private CacheSyncTask cacheSyncTask;
    private AudioCacheServiceReceiver cacheReceiver;
    private AudioCacheApi dataTask;
    /**
     * serviceBound is set by the connection callback; serviceBinding is set just before
     * bindService, so onStart does not bind a second time while a bind is still in flight.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Null before the first connection and after onDestroy; a disconnect clears only serviceBound,
     * not this field.
     */
    private AudioService audioService;
    /**
     * The four receivers are created and registered in onStart and unregistered and nulled in
     * onStop, so each is registered at most once at a time.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    // Ads & Flags
    int appCategory = -1;
    /**
     * -1 means no pending request. Holds the sound type and track between a permission dialog or
     * the write-settings screen and the callback that finishes the job.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;

    // General
    private Playlist playlist;
    /**
     * Refreshed from PodcastPreferences in onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private View trackInfoView;
    private Toast toast = null;
    /**
     * Both start as the same translucent white and are replaced by applyThemeColors; active tints
     * controls in use, inactive tints switched-off shuffle and repeat icons.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * Set only for non-white toolbar swatches, where it also paints the controls bar.
     */
    private int toolbarColor;
    /**
     * These four flags gate both the building of the track context menu and the handling of its
     * items.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    // Customize audio activity menu
    private boolean shareMenuEnabled = true;

    /**
     * True when the track resources need expansion by the playlist manager; decides between
     * loading through the manager and building in place, and is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * True on a fresh launch that did not come from the notification; the first refresh or service
     * connection with a bound service then plays track 0 if nothing else is playing.
     */
    private boolean pendingPlaylistRefresh;
    private boolean retainingInstance;
    /**
     * Flipped on each blink tick; the tick shows the label when this is true and hides it
     * otherwise.
     */
    private boolean textBlinkVisible = false;
    /**
     * Created when the activity is constructed, so runnables posted to it run on that thread;
     * track-info results use it to reach the dialogs.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;

    /**
     * Controls whether the options menu keeps the refresh item; set when the playlist comes from
     * the manager.
     */
    private boolean needRefreshAction;
    /**
     * Null until the menu is created, or when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh spinner should start once refreshMenuItem exists, and is saved so
     * a recreated screen shows the spinner again.
     */
    private boolean progressWhenReady;

    // Track info dialog
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the info dialog's description, applied after layout so a recreated dialog
     * opens at the same place.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null while the progress dialog is up, and saved so a
     * recreated screen knows a fetch was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Current info task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    InfoTask trackInfoTask;
    /**
     * Uri of the last item whose info dialog was shown; isNewBadHtml compares against it so a live
     * stream's info is fetched only when the uri differs from this one.
     */
    volatile String lastBadHtml;

    // Widget controls
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Cached views are looked up lazily by the setters below; onStop clears the seek bar and title
     * so they are found again after a restart.
     */
    private SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * Mirror of the title text, kept even when the view is missing, saved in onSaveInstanceState
     * and compared against the no-track string in several places.
     */
    private String statusText;
    private TextView totalTimeView;
    private TextView currentTimeView;

    // Blink time-text task
    private BlinkTask blinkTask = new BlinkTask(new Runnable() {
        // Each tick toggles the current-time label: since textBlinkVisible starts false the first
        // tick hides it, the next shows it, and so on.
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (textBlinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);
                textBlinkVisible = !textBlinkVisible;
            }
        }
    });

    /**
     * Track index from the launching intent, -1 when none; cleared after the first attempt to play
     * it so the same request never repeats.
     */
    private int autoPlayTrack = -1;

    /**
     * On connection the service adopts or shares this screen's playlist and any pending auto-play
     * request is carried out.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The audio service hands back the same binder type as the cache service; a different
            // binder type would throw ClassCastException here.
            CacheBinder binder = (CacheBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Run before the playlist checks below so the controls reflect whatever the service is
            // already doing.
            updateSeekBar();

            if (audioService != null && isCurrentPlaylistPlaying()) {
                // Sync player controls
                if (audioService.getState() == AudioService.PlayerState.Paused) {
                    if (blinkTask != null)
                        blinkTask.start();
                }
            }

            // A service already holding the same non-empty playlist keeps its own object, and this
            // screen switches to it so both share one list. A service with no or an empty playlist
            // takes this one. A service playing a different non-empty playlist is left alone.
            if (playlist != null && audioService != null) {
                final Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null
                        && serviceList.size() != 0) {
                    // Service already has a playlist
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        audioService.startIndex = 0;

                        // Reset player
                        audioService.setRestoreState(false);

                        // The adapter must show the service's object too, or row state would be
                        // read from the screen's discarded copy.
                        final PlaylistAdapter adapter =
                                (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // Assign playlist to service
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    // Reset player
                    audioService.setRestoreState(false);
                }

                // An explicit auto-play index wins over the first-track default, and both flags
                // are cleared so the same play request never runs twice. As in refreshList, it
                // starts only when the service is stopped or is paused on another playlist.
                final boolean mayPlay = audioService.isStopped()
                        || audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: a launch with auto-play index 4 and a stopped service plays track 4 and
                // clears both flags, so a later refreshList does not also play track 0.
                if (autoPlayTrack >= 0) {
                    if (mayPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingPlaylistRefresh = false;
                } else if (pendingPlaylistRefresh) {
                    if (mayPlay) {
                        playTrackAt(0);
                    }
                    pendingPlaylistRefresh = false;
                }
            }

            // The modes may have been taken from the service when nothing was saved, so both icons
            // are redrawn once it is known.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The audioService field keeps its last value; only the bound flag is cleared.
            serviceBound = false;
        }
    };

    /**
     * Loads the cache records this screen uses as soon as the cache service is bound.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CacheBinder binder = (CacheBinder) service;
            // The binder holds the service behind serviceRef; the code below calls it without a
            // null check.
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            // The file names are set in this order before the first syncCache, which then compares
            // the records with storage and with the player.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.requestLoad("Audioplayer_1588929526_7cd10ae26e_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // dataTask is not used elsewhere on this screen; it is only cleared here.
            dataTask = null;
        }
    };

    /**
     * Polls the service once a second while it is playing and moves the seek bar and time label;
     * it stops rescheduling itself once playback stops.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    // -1 means the service has no position; the bar is given -1, which the
                    // progress bar clamps to its minimum, and the label shows 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }

                    // Reposting on the seek bar keeps the next poll on the main thread and ties it
                    // to the view that is still attached.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    @Override
    public final void onTrackClick(int position) {
        // Negative positions, such as a row that is no longer bound, are ignored.
        if (position < 0)
            return;

        // The two calls after playTrackAt return values that are not used.
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        // Invalid positions build no menu items. Every item uses the row position as its item id,
        // which onContextItemSelected reads back; the group id chooses the action.
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // The info entry needs the item itself, so a null item gets only a generic header
                // and no info entry.
                menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtones need telephony, so the ringtone entry appears only when hasPhoneService
            // reports a phone.
            if (ringtoneEnabled && hasPhoneService())
                menu.add(MENU_GROUP_RINGTONE, position, Menu.NONE,
                        R.string.audio_context_menu_ringtone);

            if (notificationEnabled)
                menu.add(MENU_GROUP_NOTIFICATION_SOUND, position, Menu.NONE,
                        R.string.audio_context_menu_notification_sound);

            if (alarmEnabled)
                menu.add(MENU_GROUP_ALARM_SOUND, position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(MENU_GROUP_SHARE, position, Menu.NONE,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Builds a share line from the item's metadata. Example: title Intro, album Live, artist Band,
     * no year gives Intro (Live, Band), plus a space and the uri when the item is downloadable,
     * then wrapped in the listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            final String title = item.title;
            // Without a title only the uri is used; with neither the result stays empty and is
            // returned unwrapped.
            if (title != null && title.length() > 0) {
                final String album = item.album;
                final String artist = item.artist;
                final String year = item.year;

                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                nowPlaying = title;

                // The parenthesis lists album, artist and year in that order, comma separated,
                // skipping any that are empty.
                if (hasAlbum || hasArtist || hasYear) {
                    // Use album, artist, year from metadata
                    nowPlaying = nowPlaying + " (";

                    if (hasAlbum) {
                        nowPlaying = nowPlaying + album;

                        if (hasArtist)
                            nowPlaying = nowPlaying + ", " + artist;

                        if (hasYear)
                            nowPlaying = nowPlaying + ", " + year;
                    } else if (hasArtist) {
                        nowPlaying = nowPlaying + artist;

                        if (hasYear)
                            nowPlaying = nowPlaying + ", " + year;
                    } else if (hasYear) {
                        nowPlaying = nowPlaying + year;
                    }

                    nowPlaying = nowPlaying + ")";
                }

                if (item.isDownloadable()) {
                    nowPlaying = (nowPlaying.length() > 0 ? nowPlaying + " " : nowPlaying) + item.uri;
                }
            } else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    nowPlaying = item.uri;
            }
        }

        // The result is wrapped in the listening_to string unless the item gave no text.
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : nowPlaying;
    }

    /**
     * Apply chosen sound to ringtone, notification sound, or alarm sound.
     */
    private void applySystemSound(int type, int trackIndex) {

        // Stored first so the dialog callbacks and onRequestPermissionsResult know which sound and
        // which track to finish with.
        this.pendingPermissionRequest = type;
        this.pendingTrackIndex = trackIndex;

        boolean writeExternal = true;

        // Writing the sound file needs the storage permission; if it is already granted the sound
        // is applied at once below.
        boolean hasExternalPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;

        // Without the permission nothing is applied now; the request code is the sound type, and
        // onRequestPermissionsResult finishes the job when the user answers.
        if (!hasExternalPermission) {
            writeExternal = false;

            // When the platform asks for a rationale, the user first sees a confirm dialog;
            // cancelling it, its negative button or any other button clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingPermissionRequest still holds the sound type
                                        // here, so it serves as the request code.
                                        ActivityCompat.requestPermissions(Audioplayer_1588929526_7cd10ae26e.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                },
                                                pendingPermissionRequest);
                                        break;
                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        type);
            }
        }

        // With permission in hand the sound type maps to the matching RingtoneManager type, and
        // the pending fields are cleared since no callback will follow.
        if (writeExternal) {
            switch (type) {
                case SOUND_REQUEST_RINGTONE:
                    setSystemSound(trackIndex,
                            RingtoneManager.TYPE_RINGTONE);
                    break;
                case SOUND_REQUEST_NOTIFICATION:
                    setSystemSound(trackIndex,
                            RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case SOUND_REQUEST_ALARM:
                    setSystemSound(trackIndex,
                            RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            this.pendingPermissionRequest = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Tints the player controls. Color.WHITE means use the toolbar theme's text color instead,
     * which is how onCreate calls it; a non-white argument becomes the active color directly.
     */
    private void applyThemeColors(final int color) {

        if (color == Color.WHITE) {
            final int themeId = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                Context toolbarTheme = DisplayUtils.resolveTheme(this, themeId);
                activeColor = DisplayUtils.getTextColor(toolbarTheme);
            }
        } else {
            activeColor = color;
        }
        // The inactive color defaults to the active one and is replaced by a theme-derived
        // inactive shade when the toolbar theme attribute resolves.
        inactiveColor = activeColor;

        final int themeId = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = DisplayUtils.getInactiveColor(DisplayUtils.resolveTheme(this, themeId), activeColor);
        }

        // Each control is looked up by id and skipped when the layout lacks it.
        final ImageView play = findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pause = findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitle = findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }

        final TextView currentTime = findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }

        final ImageView prev = findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView next = findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start in the inactive tint; updateShuffleIcon and updateRepeatIcon
        // switch them to the active tint when a mode is on.
        final ImageView shuffle = findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeat = findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView totalTime = findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    /**
     * SEQUENTIAL and any unexpected mode show the plain shuffle icon in the inactive tint; SHUFFLE
     * keeps the current drawable and uses the active tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        final ImageButton shuffle = findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffle.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF and any unexpected mode show the plain repeat icon in the inactive tint; ONE_TRACK swaps
     * to the repeat-one icon and ALL_TRACKS keeps the plain icon, both in the active tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        final ImageView repeat = findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(DisplayUtils.resolveColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The label view is looked up on first use and cached; without the view in the layout the text
     * is dropped.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null)
            currentTimeView = findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(currentTime);
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null)
            totalTimeView = findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(totalTime);
    }

    /**
     * @param index current item, displayed by {@link
     * android.support.v7.widget.RecyclerView}
     */
    private void playTrackAt(int index) {
        // The playlist's current index moves first, even if the adapter then has no item at that
        // index and nothing is played.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        final PlaylistAdapter adapter =
                (PlaylistAdapter) recyclerView.getAdapter();
        // A missing adapter or an index with no item ends the call without starting playback.
        final AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item == null) {
            return;
        }

        // Without a bound service the index has still moved, but no play command is sent.
        if (audioService != null) {

            // Complete playlist
            audioService.setPlaylist(playlist);
            // The service is handed the full playlist before the play intent, so TRACK_INDEX
            // refers to positions in this list.
            audioService.startIndex = 0;

            audioService.setRestoreState(false);

            // Start audio service
            final Intent audioIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            audioIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", index);
            // After the play command the cached title view is dropped, so the next setTrackTitle
            // looks it up again.
            startService(audioIntent);

            // Ensure status text updates
            this.trackTitleView = null;

            // Starting the service does not bind it; a missing binding is created here, and
            // serviceBinding keeps onStart from binding again meanwhile.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays and starts
     * the refresh spinner; the result arrives as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent(
                "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1588929526_7cd10ae26e_PlaylistManager.class);

        final Playlist.PlaylistExpander expander =
                new Playlist.PlaylistExpander(this);

        expander.name = "Audioplayer_1588929526_7cd10ae26e/playlist_15";
        expander.type = Playlist.PlaylistType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        // The class name serves as the playlist id, the same value onCreate gives the playlist it
        // builds from resources.
        expander.id = getClass().getName();

        final Playlist newPlaylist = expander.build();

        // The built playlist is published through the manager's static setter before the intent is
        // sent; the intent carries only resource ids and the file name.
        Audioplayer_1588929526_7cd10ae26e_PlaylistManager.setCurrentPlaylist(newPlaylist);

        intent.putExtra(
                "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1588929526_7cd10ae26e_track_files);
        intent.putExtra(
                "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1588929526_7cd10ae26e_track_titles);
        intent.putExtra(
                "com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1588929526_7cd10ae26e_track_descriptions);
        intent.putExtra(
                "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1588929526_7cd10ae26e_track_types);
        intent.putExtra(
                "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588929526_7cd10ae26e_playlist.json");
        // The manager is asked to save after expanding, which is why the PLAYLIST_EXPANDED branch
        // does not call savePlaylist.
        intent.putExtra(
                "com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Shows the playlist in the list, creating the adapter on first use and otherwise swapping in
     * the new playlist, then restores the saved scroll position.
     */
    private void refreshList() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this, playlist,
                            R.layout.audio_list_row_audioplayer_1588929526_7cd10ae26e));
        } else {
            final PlaylistAdapter adapter =
                    (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();

        // Auto-play needs a bound service; without one both flags stay set and onServiceConnected
        // handles them later.
        if (playlist != null && audioService != null) {
            // Check first if called by intent and user wants to play
            // playlist with specific track index
            if (autoPlayTrack >= 0) {

                boolean isCurrentPlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());

                // Playback starts only when the service is stopped, or paused on a different
                // playlist, so a track already playing or paused here is not interrupted.
                if (audioService.isStopped() ||
                        audioService.isPaused() && !isCurrentPlaylist) {
                    // Auto-play selected item
                    playTrackAt(autoPlayTrack);

                }

                // Cleared whether or not playback started, so the launch index is tried only once.
                autoPlayTrack = -1;
            } else if (pendingPlaylistRefresh) {
                boolean isCurrentPlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() ||
                        audioService.isPaused() && !isCurrentPlaylist) {
                    // Auto-play first item
                    playTrackAt(0);

                }
            } else {
                // With neither request pending the method returns before clearing
                // pendingPlaylistRefresh, which is already false.
                return;
            }

            // Reached after either branch, so the first-track auto-play is attempted at most once
            // per launch.
            pendingPlaylistRefresh = false;
        }
    }

    /**
     * Keeps the service's playlist in step with a newly received playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Hands a newly received playlist to the service, carrying over the service's current
        // track position and player state where the lists correspond.
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.verify();
                // The field is compared here; when called from the receivers it already holds
                // newPlaylist. A service list that matches skips the index carry-over and goes
                // straight to copying the player state.
                if (!svcPlaylist.matches(playlist)) {
                    // A service playing an unrelated playlist keeps it; the method returns without
                    // calling setPlaylist.
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service list's current index is trusted only when it points at the item
                    // the service is actually playing.
                    int currentTrackIndex = svcPlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1 ||
                            !AudioItem.isSame(svcPlaylist.getItem(currentTrackIndex),
                                    audioService.getCurrentItem())) {
                        // Not the same as audio service item; find item in playlist
                        AudioItem item = audioService.getCurrentItem();
                        // Otherwise the playing item is searched in the new list, first by item
                        // and then by uri. Example: the playing track sat at index 3 in the old
                        // list and is at index 5 in the new one, so 5 is used.
                        if (item != null) {
                            currentTrackIndex = newPlaylist.indexOf(item);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }

                    // Use same current track as old playlist
                    if (newPlaylist.isValidIndex(currentTrackIndex))
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                }

                // The new list takes the service's player state so rows and saved state show what
                // is actually playing.
                newPlaylist.playerState = audioService.getState();
            }

            // Set newly received playlist as the service's playlist
            audioService.setPlaylist(newPlaylist);
            // startIndex is reset to zero after each playlist hand-over here, as in the other
            // places that call setPlaylist.
            audioService.startIndex = 0;
        }
    }

    /**
     * Returns false for a null or empty key, or with no cache service, before touching the file
     * system.
     */
    private boolean hasCachedFile(String key) {
        // Returns false for a null or empty key, or with no cache service, before touching the
        // file system.
        return cacheService != null && key != null && key.length() > 0
                && new File(cacheService.getFilePath(key)).exists();
    }

    private void syncCache() {
        // A previous run is cancelled before the new one starts, and a new task is created each
        // time since an AsyncTask instance can be executed only once.
        if (cacheSyncTask != null)
            cacheSyncTask.cancel(true);
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Shared preference file holding the repeat and shuffle modes; the scroll position uses the
     * activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app670927.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * The saved mode wins; only without preferences does it fall back to the playlist, then the
     * service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();

        // getSavedRepeatMode returns OFF when nothing is stored, so this fallback runs only when
        // no preferences object is returned.
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * Same order as getRepeatMode, ending in SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();

        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // A stored name that matches no RepeatMode constant makes valueOf throw.
            mode = Playlist.RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name()));
        }

        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // A stored name that matches no ShuffleMode constant makes valueOf throw.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString(
                    "PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return mode;
    }

    private void restoreScrollPosition() {
        final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
        if (prefs != null) {
            // With nothing saved the list scrolls to the top.
            int savedIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(savedIndex);
            }
        }
    }

    private void saveScrollPosition() {
        if (layoutManager != null) {
            // -1 means no row is fully visible, for example in an empty list, and is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (index == -1) index = 0;

            // Save scroll list index and player state
            final SharedPreferences prefs =
                    getPreferences(Activity.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    // The player state and current track are stored together with the scroll index
                    // only when a playlist exists.
                    if (playlist != null) {
                        editor.putString("playerState",
                                playlist.playerState.name());
                        editor.putInt("currentTrack",
                                playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are on disk before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    private void setRepeatMode(Playlist.RepeatMode newMode, String userHint) {
        // The mode goes to the service, the playlist, the icon and the preferences in that order,
        // and the hint toast, if any, comes last.
        if (audioService != null)
            audioService.setRepeatMode(newMode);

        if (playlist != null)
            playlist.repeatMode = newMode;

        updateRepeatIcon(newMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        newMode.name());
                editor.commit();
            }
        }

        // The options menu passes null, so those changes happen without a toast.
        if (userHint != null && !userHint.isEmpty()) {
            showToast(userHint);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode newMode, String userHint) {
        // Update activity shuffle mode
        if (playlist != null) {
            playlist.shuffleMode = newMode;

            // Turning shuffle on reorders the local playlist at once; turning it off only changes
            // the flag.
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Update shuffle mode
        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }
        // When the service's playlist has the same tracks as this one only its mode flag changes,
        // so it is not shuffled a second time; a different service playlist is shuffled itself.
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = newMode;

            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                // If service playlist is same as this, don't shuffle
                if (playlist == null ||
                        !svcPlaylist.hasSameTracks(playlist)) {

                    // Service's playlist is a different playlist
                    svcPlaylist.shuffle();
                }
            }
        }

        // The icon and the saved mode follow the new mode even when neither playlist exists.
        updateShuffleIcon(newMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        newMode.name());
                editor.commit();
            }
        }

        if (userHint != null && userHint.length() > 0) {
            showToast(userHint);
        }
    }

    /**
     * Checks storage, playlist, item, stream type and telephony in turn, showing a toast for the
     * first that fails, then hands item, folder and sound type to SetRingtoneService.
     */
    private void setSystemSound(int trackIndex, int soundType) {

        if (isStorageMounted()) {
            if (playlist != null) {

                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }

                if (item != null) {

                    // Live streams cannot be saved as a system sound, so they get a toast naming
                    // the requested sound type.
                    if (!item.type.isLiveStream()) {
                        // Only ringtones need a phone; notification and alarm sounds are set on
                        // any device.
                        if (hasPhoneService() ||
                                soundType != RingtoneManager.TYPE_RINGTONE) {

                            final Intent soundIntent =
                                    new Intent(this, SetRingtoneService.class);
                            soundIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_ITEM", item);
                            soundIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            soundIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_TYPE",
                                    soundType);

                            startService(soundIntent);

                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @return true if device has telephony service.
     */
    private boolean hasPhoneService() {
        final TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * @return true if external storage is mounted.
     */
    private static boolean isStorageMounted() {
        // Storage counts as available only in the fully mounted state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Saves the current playlist to the screen's JSON file through the playlist manager service.
     */
    private void savePlaylist() {
        final Intent intent = new Intent(
                "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1588929526_7cd10ae26e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME",
                "Audioplayer_1588929526_7cd10ae26e_playlist.json");
        // The intent carries only the file name; the playlist itself goes through the manager's
        // static setter, which is called first.
        Audioplayer_1588929526_7cd10ae26e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * True whenever the service holds a playlist equal to this screen's one, even when it is
     * stopped or paused.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A null uri counts as not new, so no fetch starts for it.
     */
    private boolean isNewBadHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the saved state and later checks
        // see the latest title.
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            default:
                // Any type other than ringtone, notification or alarm throws
                // IllegalArgumentException.
                throw new IllegalArgumentException(
                        "Invalid type: " + soundType);
        }
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Before API 23 no separate grant is needed, so writing settings counts as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * Keeps the request pending and asks the user to open the system screen that grants
     * write-settings for this package; onActivityResult resumes the request from
     * REQUEST_WRITE_SETTINGS.
     */
    private void requestWriteSettings(int type, int trackIndex) {
        this.pendingPermissionRequest = type;
        this.pendingTrackIndex = trackIndex;

        // Ask for permission
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only the positive button leaves the pending fields set, because
                                // the result comes back later in onActivityResult.
                                final Intent setSettings =
                                        new Intent(
                                                Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                setSettings.setData(Uri
                                        .parse("package:com.ixlerel.dev397790.app670927"));
                                startActivityForResult(setSettings,
                                        REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * One listener handles both buttons, and which tells them apart; back or an outside tap goes
     * to the cancel listener instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The refresh item's action view serves as the spinner; if the menu does not exist yet,
     * progressWhenReady lets onCreateOptionsMenu start it later.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(
                    refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * progressWhenReady is cleared so a menu created afterwards does not restart the spinner.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressWhenReady = false;
    }

    /**
     * Called with the fetched info for an item; the fields are filled and the dialog is swapped on
     * the handler's thread, since showDialog and removeDialog must run there.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result) {
        // The task and pending item are cleared right away, so a later progress cancel finds no
        // task and saved state no longer reports a fetch in progress.
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS_ID);

                    String shoutcastInfo = "";

                    // DownloadResult.empty() marks "no stream metadata", so stream status lines are
                    // built only for real results.
                    if (result != null &&
                            result != DownloadResult.empty()) {
                        final String newLine =
                                System.getProperty("line.separator");

                        String enhancedTitle = item.title;
                        // A non-empty song title from the stream is appended to the item title
                        // after a blank line.
                        if (result.getSongTitle().length() > 0) {
                            enhancedTitle = item.title + newLine +
                                    newLine + result.getSongTitle();
                        }
                        trackInfoTitle = enhancedTitle;

                        // online == 0 selects the offline status text; the listener, peak, maximum
                        // and bitrate lines follow, one per line.
                        shoutcastInfo = getString(result.online == 0 ?
                                R.string.metadata_status_offline :
                                R.string.metadata_status_online) +
                                newLine + getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners) +
                                newLine + getString(R.string.metadata_peak_listeners,
                                result.peakListeners) +
                                newLine + getString(R.string.metadata_max_listeners,
                                result.maxListeners) +
                                newLine + getString(R.string.metadata_bitrate,
                                result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }

                    trackInfoShoutcast = shoutcastInfo;

                    // Artist, album and year are cleared, so onPrepareDialog hides those sections
                    // in this dialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO_ID);

                    // Recording the uri makes isNewBadHtml false for the same item next time.
                    // Example: asking twice for one live stream fetches once and then shows the
                    // dialog with an empty result.
                    lastBadHtml = item.uri;
                }
            });
        }
    }

    /**
     * One Toast is reused, so quick repeated hints replace the text instead of stacking.
     */
    private void showToast(String userHint) {
        if (userHint != null && userHint.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(userHint);
                toast.show();
            }
        }
    }

    private void updatePlayControls(boolean startedOrResumed) {
        // The pause button shows only when playback started or resumed and the service holds this
        // playlist; otherwise the play button shows.
        boolean hidePlayAndShowPause = startedOrResumed &&
                isCurrentPlaylistPlaying();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (hidePlayAndShowPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (hidePlayAndShowPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the time label has been looked up, and leaves the label visible when it
     * stops the blink.
     */
    private void stopTimeBlink() {
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the seek bar state from the service. With the service on this playlist the bar is
     * enabled and tracks the current track; otherwise every control is reset to the no-track look.
     */
    private void updateSeekBar() {

        // The view is always looked up again, since onStop clears the cached field.
        this.seekBar = findViewById(R.id.seekbar);

        if (this.seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                this.seekBar.setEnabled(true);

                // With no track loaded only the progress is cleared; the range, times and title
                // are left as they were.
                if (audioService.hasTrack()) {
                    this.seekBar.setMax(audioService.getDuration());

                    // The title is taken from the service only when it is unset or shows the
                    // no-track text, so a status or error message stays.
                    if (trackTitleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        this.seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalDuration = audioService.getDuration();
                    String durationValue = totalDuration != -1 ?
                            TimeFormatter.format(totalDuration) : "0:00";
                    setTotalTime(durationValue);

                    // Each call while playing posts another poll; progressUpdater keeps reposting
                    // itself until playback stops.
                    if (audioService.isPlaying()) {
                        this.seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // Replaced on every call. User drags seek the service only when it plays this
                // playlist; the time label follows the drag either way.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }

                            // Update ui anyway
                            setCurrentTime(
                                    TimeFormatter.format(progress));
                        }
                    }
                });

                // Playing shows the pause button; paused or stopped shows the play button.
                updatePlayControls(audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayControls(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopTimeBlink();

                // The list is redrawn so no row keeps a playing look.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588929526_7cd10ae26e_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Returning from the write-settings screen: if the grant is now present the stored
            // request is replayed through applySystemSound, which goes on to the storage
            // permission check.
            case REQUEST_WRITE_SETTINGS:
                // Check again
                if (canWriteSettings()) {
                    // Both pending values must still be set; a cleared request is not replayed.
                    if (pendingPermissionRequest != -1 &&
                            pendingTrackIndex != -1) {
                        applySystemSound(pendingPermissionRequest, pendingTrackIndex);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingTrackIndex = -1;
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the play, pause, stop, previous, next, shuffle and repeat controls wired in
     * onCreate.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int viewId = v.getId();

        if (viewId == R.id.play) {
            if (this.audioService != null) {
                // The play command hands over this playlist first and asks for its current index,
                // or 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;

                final Intent playIntent = new Intent(this.audioService.getPlayAction(),
                        null, this, this.audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE",
                        0);

                startService(playIntent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (this.audioService != null) {
                final Intent pauseIntent = new Intent(
                        this.audioService.getPauseAction(), null, this,
                        this.audioService.getClass());
                startService(pauseIntent);
            }

        } else if (viewId == R.id.stop) {
            if (this.audioService != null) {
                final Intent stopIntent = new Intent(this.audioService.getStopAction(),
                        null, this, this.audioService.getClass());
                startService(stopIntent);
            }

        } else if (viewId == R.id.prev) {
            // When the service plays this playlist it moves to the previous track itself;
            // otherwise only the local index moves and the list is redrawn.
            if (isCurrentPlaylistPlaying()) {
                final Intent prevIntent = new Intent(
                        this.audioService.getPreviousAction(), null, this,
                        this.audioService.getClass());
                startService(prevIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.next) {
            // Same split as previous: the service advances when it plays this playlist, otherwise
            // the local playlist advances with a manual reason.
            if (isCurrentPlaylistPlaying()) {
                final Intent nextIntent = new Intent(
                        this.audioService.getNextAction(), null, this,
                        this.audioService.getClass());
                startService(nextIntent);
            } else {
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.indicator_shuffle) {
            // Toggles between the two modes; any mode other than SEQUENTIAL turns shuffle off.
            Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                mode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(mode,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(mode,
                        getString(R.string.audio_shuffle_is_off));
            }

        } else if (viewId == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a hint toast for each step.
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set in onCreateTrackMenu; -1 marks an item that did
        // not come from that menu.
        final int position = item.getItemId();
        if (position == -1)
            return super.onContextItemSelected(item);

        final int menuGroup = item.getGroupId();
        switch (menuGroup) {
            // Each sound group checks the write-settings grant first; applySystemSound then
            // handles the storage permission.
            case MENU_GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    if (!canWriteSettings())
                        requestWriteSettings(SOUND_REQUEST_RINGTONE, position);
                    else
                        applySystemSound(SOUND_REQUEST_RINGTONE, position);
                }
                break;

            case MENU_GROUP_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    if (!canWriteSettings())
                        requestWriteSettings(SOUND_REQUEST_NOTIFICATION, position);
                    else
                        applySystemSound(SOUND_REQUEST_NOTIFICATION, position);
                }
                break;

            case MENU_GROUP_ALARM_SOUND:
                if (alarmEnabled) {
                    if (!canWriteSettings())
                        requestWriteSettings(SOUND_REQUEST_ALARM, position);
                    else
                        applySystemSound(SOUND_REQUEST_ALARM, position);
                }
                break;

            // Shares the row's now-playing text through the system send chooser, or the category
            // line when the item has no text.
            case MENU_GROUP_SHARE:
                if (shareEnabled) {
                    Intent sendIntent = null;
                    String nowPlaying = "";
                    if (playlist != null) {
                        final AudioItem shareItem = playlist.getItem(position);
                        if (shareItem != null) {
                            nowPlaying = getNowPlayingText(shareItem);
                            // With no text from getNowPlayingText, the app's category is shared.
                            if (nowPlaying.length() == 0)
                                nowPlaying = getString(R.string.listening_to,
                                        AppInfo.getCategoryName(this,
                                                appCategory));
                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            sendIntent.setType("text/plain");
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;

            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    final AudioItem infoItem = playlist.getItem(position);
                    if (infoItem != null) {
                        // Only the progress dialog is shown here; onPrepareDialog reads
                        // pendingTrackInfoItem and starts the matching info task.
                        pendingTrackInfoItem = infoItem;
                        showDialog(DIALOG_PROGRESS_ID);
                    }
                }
                break;

            // Both play-next and play-previous play the chosen row directly.
            case MENU_GROUP_PLAY_NEXT:
            {
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
            }
            break;

            case MENU_GROUP_PLAY_PREV:
            {
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
            }
            break;

            // Pause and stop act only on the row that is the current track of the playlist the
            // service is playing; other rows are ignored.
            case MENU_GROUP_PAUSE:
                if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylist =
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);

                        final Intent pauseIntent = new Intent(
                                this.audioService.getPauseAction(), null, this,
                                this.audioService.getClass());
                        startService(pauseIntent);
                    }
                }

                break;

            case MENU_GROUP_STOP:
                if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylist =
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);

                        final Intent stopIntent = new Intent(
                                this.audioService.getStopAction(), null, this,
                                this.audioService.getClass());
                        startService(stopIntent);
                    }
                }

                break;

            // The current track of the playing playlist is also seeked to the start; any row gets
            // its cached progress reset when the cache service is bound, and only then is the list
            // redrawn.
            case MENU_GROUP_RESET_POSITION:
                if (audioService != null && playlist != null) {
                    boolean updated = false;
                    boolean isCurrentPlaylist =
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        updated = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(position), 0);
                        updated = true;
                    }

                    if (updated) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }

                break;

            case MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    final AudioItem downloadItem =
                            playlist.getItem(position);
                    // Only downloadable tracks that are not live streams are downloaded.
                    if (downloadItem != null && downloadItem.isDownloadable()
                            && !downloadItem.type.isLiveStream()) {
                        // The bound cache service takes the request directly; without it the same
                        // request goes as a DOWNLOAD intent with auto-play off.
                        if (cacheService != null)
                            cacheService.download(downloadItem.uri);
                        else {
                            Intent downloadIntent = new Intent(
                                    "com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.extra.FROM_URI",
                                    downloadItem.uri);
                            downloadIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.extra.AUTOPLAY",
                                    false);

                            startService(downloadIntent);
                        }
                    }
                }

                break;

            // Cancelling needs the bound cache service; without it the request is dropped.
            case MENU_GROUP_CANCEL_DOWNLOAD:
                if (playlist != null && cacheService != null) {
                    final AudioItem cancelItem = playlist.getItem(position);
                    if (cancelItem != null) {
                        cacheService.cancelDownload(cancelItem.uri);
                    }
                }

                break;

            // Deletion goes through the bound cache service, or through a DELETE intent when it is
            // not bound; the resulting deleted broadcast triggers syncCache.
            case MENU_GROUP_DELETE_DOWNLOAD:
                if (playlist != null) {
                    final AudioItem deleteItem = playlist.getItem(position);
                    if (deleteItem != null) {
                        if (cacheService != null)
                            cacheService.deleteCachedFile(deleteItem.uri);
                        else {
                            Intent deleteIntent = new Intent(
                                    "com.ixlerel.dev397790.app670927.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.extra.FROM_URI",
                                    deleteItem.uri);

                            startService(deleteIntent);
                        }
                    }
                }

                break;

            // Downloads the track and hands along a PendingIntent that plays it, so playback can
            // start once the file is cached.
            case MENU_GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    final AudioItem playItem = playlist.getItem(position);
                    if (playItem != null) {
                        if (playItem.isDownloadable() && !playItem.type.isLiveStream()) {
                            // PendingIntents with the same action and component are matched
                            // regardless of extras, so each gets a fresh request code from
                            // IdGenerator to keep an earlier one from being reused.
                            final int requestId = IdGenerator.next();

                            final Playlist currentPlaylist = playlist;
                            final String title = playItem.title;

                            // The play intent names the service class and play action directly,
                            // since the bound service may not exist yet.
                            final Intent playIntent = new Intent(
                                    "com.ixlerel.dev397790.app670927.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", position);
                            playIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE",
                                    0);

                            // Pass list info to PlaylistManager
                            if (currentPlaylist != null) {
                                playIntent.putExtra(
                                        "com.ixlerel.dev397790.app670927.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            // The manager's action prefix and a nested immutable load intent go
                            // along with the play request, together with the playlist id when
                            // there is one.
                            playIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1588929526_7cd10ae26e_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty())
                                playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TITLE",
                                        title);
                            final Intent loadIntent = Audioplayer_1588929526_7cd10ae26e_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1588929526_7cd10ae26e_playlist.json");
                            playIntent.putExtra(
                                    "com.ixlerel.dev397790.app670927.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(),
                                            loadIntent, PendingIntent.FLAG_IMMUTABLE));

                            final PendingIntent pendingPlayIntent =
                                    PendingIntent.getService(this, requestId, playIntent, PendingIntent.FLAG_IMMUTABLE);
                            // A null PendingIntent means no play request could be prepared, and
                            // the user gets an error toast instead of a download.
                            if (pendingPlayIntent != null) {
                                if (cacheService != null) {
                                    // The bound cache service takes the play intent with the
                                    // download; otherwise it rides in a DOWNLOAD intent with
                                    // auto-play set.
                                    cacheService.downloadFile(playItem.uri, false, true, pendingPlayIntent);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra(
                                            "com.ixlerel.dev397790.app670927.extra.FROM_URI",
                                            playItem.uri);
                                    downloadIntent.putExtra(
                                            "com.ixlerel.dev397790.app670927.extra.AUTOPLAY",
                                            true);
                                    downloadIntent.putExtra(
                                            "com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT",
                                            pendingPlayIntent);

                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart, which registers the receivers on it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588929526_7cd10ae26e_activity_title);

        // The controls layout is inflated into the stub; a failed inflate hides the stub so no
        // empty bar remains.
        final ViewStub musicControls = findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root id, which onToolbarSwatchReady looks up
            // as music_controls.
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Every control button routes to onClick; controls missing from the layout are skipped.
        this.playButton = findViewById(R.id.play);
        if (this.playButton != null)
            this.playButton.setOnClickListener(this);

        this.pauseButton = findViewById(R.id.pause);
        if (this.pauseButton != null)
            this.pauseButton.setOnClickListener(this);

        final ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);

        final ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        final ImageButton shuffleIndicator =
                findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
            shuffleIndicator.setOnClickListener(this);

        final ImageButton repeatIndicator =
                findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
            repeatIndicator.setOnClickListener(this);

        // The recycler view is required: it is used here without a null check.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        this.layoutManager =
                new LinearLayoutManager(
                        this);
        recyclerView.setLayoutManager(this.layoutManager);

        if (appCategory == -1) {
            appCategory = AppInfo.getCategory(this);
        }

        // Set when the saved state shows the info dialog or a pending info fetch, and used below
        // to choose the load age.
        boolean trackInfoIsShowing = false;

        // Check if we were returning from a configuration change?
        if (savedInstanceState != null) {
            // These restore the values written in onSaveInstanceState, under the same keys.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoIsShowing = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A pending info item means the progress dialog was up, so the info dialog is treated
            // as showing for the load-age choice.
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
                trackInfoIsShowing = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title is shown again before the service reports anything.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean afterNotification = false;

        // A recreated screen ignores the launch's auto-play index, as the comment below states.
        final Intent intent = getIntent();
        if (intent != null) {
            // A recreated screen does not play the launching intent's track again.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra(EXTRA_AUTOPLAY_TRACK_INDEX, -1) : -1;
            afterNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Only a fresh launch that did not come from the notification asks to play the first
        // track.
        pendingPlaylistRefresh = (savedInstanceState == null && !afterNotification);

        // Check if we were returning from playlist load task
        if (!Audioplayer_1588929526_7cd10ae26e_PlaylistManager.isLoading(this)) {
            // When the manager is already loading, as after recreation during a load, this block
            // is skipped and the pending broadcast delivers the playlist.
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Audioplayer_1588929526_7cd10ae26e_track_types,
                            R.array.Audioplayer_1588929526_7cd10ae26e_track_files);

            // Expandable playlists are loaded through the manager and arrive as PLAYLIST_LOADED or
            // PLAYLIST_NOT_LOADED.
            if (playlistExpandable) {
                // Initial loading of playlist
                needRefreshAction = true;

                // A max age of zero forces a fresh load; the one-day limit is used only when no info
                // dialog is being restored.
                long maxAgeMillis = 0;
                if (!showingTrackInfo && !trackInfoIsShowing) {
                    maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                }
                Intent loadIntent = new Intent(
                        "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.action.LOAD",
                        null, this, Audioplayer_1588929526_7cd10ae26e_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME",
                        "Audioplayer_1588929526_7cd10ae26e_playlist.json");
                // Example: a normal launch allows a saved copy up to one day old, while a
                // recreation with the info dialog up passes zero.
                loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMillis);
                startService(loadIntent);
            } else {
                // Non-expandable tracks are built straight from the four resource arrays and shown
                // at once; auto-play waits until the service is bound.
                final Playlist.PlaylistExpander expander =
                        new Playlist.PlaylistExpander(this);

                expander.name = "Audioplayer_1588929526_7cd10ae26e/playlist_15";

                final Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1588929526_7cd10ae26e_track_files,
                        R.array.Audioplayer_1588929526_7cd10ae26e_track_titles,
                        R.array.Audioplayer_1588929526_7cd10ae26e_track_descriptions,
                        R.array.Audioplayer_1588929526_7cd10ae26e_track_types);
                resourceExpander.type = Playlist.PlaylistType.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.id = getClass().getName();
                playlist = resourceExpander.build();

                refreshList();
            }
        } else {
            // A recreated screen keeps the flags restored above; a fresh one works them out again
            // from the resources.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Audioplayer_1588929526_7cd10ae26e_track_types,
                                R.array.Audioplayer_1588929526_7cd10ae26e_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Check if we were returning from playlist expand task
            if (Audioplayer_1588929526_7cd10ae26e_PlaylistManager.isExpanding(this)) {
                // A running expand means the spinner should show; if the menu is not ready yet
                // progressWhenReady is set instead.
                startRefreshAnimation();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout contentAdLayout =
                findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);

        // The display rotation at creation is kept in lastRotation.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // White asks applyThemeColors for the toolbar theme's text color; onToolbarSwatchReady
        // later applies the real swatch color.
        applyThemeColors(Color.WHITE);
    }

    /**
     * Builds the managed dialogs; onPrepareDialog fills them each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                dialog = builder.setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Closing the info dialog by OK or cancel clears the flag, so it
                                // is not restored after recreation.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;

            case DIALOG_PROGRESS_ID:
                final ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the progress dialog cancels the running info task,
                                // drops the pending item and removes the dialog; with no task
                                // running nothing happens.
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingTrackInfoItem = null;
                                    removeDialog(DIALOG_PROGRESS_ID);
                                }
                            }
                        });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is shown as an action; with sharing off it is removed from the menu.
        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            // Always show progress, correct state due to configuration changes
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed starts now that refreshMenuItem is set.
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            // Without a refresh action the item is removed and the field cleared, so the spinner
            // calls do nothing.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The parent's variant takes the inflater along with the menu.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout contentAdLayout =
                findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {

        // The info task is cancelled so it cannot post results to a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        // The service binding was already released in onStop; only the reference is dropped here.
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        boolean handled = false;

        switch (itemId) {
            // Prefers the service's now-playing text, skipping the no-track string, and adds the
            // uri for a downloadable track; otherwise the playlist's current item is used, and the
            // category line is the last fallback.
            case R.id.share:
                String nowPlaying = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track)))
                        nowPlaying = getString(R.string.listening_to, trackTitle);
                    AudioItem track = audioService.getCurrentItem();
                    if (track != null &&
                            track.isDownloadable()) {
                        if (nowPlaying.length() > 0)
                            nowPlaying = nowPlaying + " ";
                        nowPlaying = nowPlaying +
                                track.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = getNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlaying.length() == 0)
                    nowPlaying = getString(R.string.listening_to,
                            AppInfo.getCategoryName(this, appCategory));

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before the list is rebuilt, so refreshList can
                // restore it.
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            // The current-track action only shows a toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The shuffle options do not set handled, so the parent handler also receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // The repeat options act and count as handled only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    final Intent stopIntent = new Intent(
                            this.audioService.getStopAction(), null, this,
                            this.audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            default:
                break;
        }

        // Items not handled here go on to the parent.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the scroll position and player state whenever the screen leaves the foreground.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView textView;
        View view;
        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                // Each metadata section's heading, divider and text are shown only when its value
                // is non-empty, and hidden otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    // An empty title shows the no-title string instead.
                    textView = trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String newTitle = trackInfoTitle;
                        if (newTitle == null || newTitle.length() == 0)
                            newTitle = getString(R.string.track_has_no_title);
                        textView.setText(newTitle);
                    }

                    {
                        view = trackInfoView.findViewById(R.id.artist_heading);
                        View viewLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView viewText = trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (viewText != null) {
                                viewText.setText(trackInfoArtist);
                                viewText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (viewText != null)
                                viewText.setVisibility(View.GONE);
                        }
                    }

                    {
                        view = trackInfoView.findViewById(R.id.album_heading);
                        View viewLine = trackInfoView.findViewById(R.id.album_line);
                        TextView viewText = trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (viewText != null) {
                                viewText.setText(trackInfoAlbum);
                                viewText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (viewText != null)
                                viewText.setVisibility(View.GONE);
                        }
                    }

                    {
                        view = trackInfoView.findViewById(R.id.year_heading);
                        View viewLine = trackInfoView.findViewById(R.id.year_line);
                        TextView viewText = trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (viewText != null) {
                                viewText.setText(trackInfoYear);
                                viewText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (viewText != null)
                                viewText.setVisibility(View.GONE);
                        }
                    }

                    {
                        view = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView viewText = trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (viewText != null) {
                                viewText.setText(trackInfoShoutcast);
                                viewText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (viewText != null)
                                viewText.setVisibility(View.GONE);
                        }
                    }

                    {
                        view = trackInfoView.findViewById(R.id.description_heading);
                        View viewLine = trackInfoView.findViewById(R.id.description_line);
                        textView = trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                final ScrollView scroll =
                                        trackInfoView.findViewById(R.id.scrollview);
                                // The scroll is posted so it runs after the description has been
                                // laid out; scrolling earlier would clamp to the unlaid-out
                                // height.
                                if (scroll != null) {
                                    // Scroll to last position after layout is created
                                    scroll.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scroll.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (viewLine != null)
                                viewLine.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // Starts the info fetch for the pending item, choosing the task by item type; every
            // path ends in showTrackInfo through the listener or a posted runnable.
            case DIALOG_PROGRESS_ID:
                final AudioItem current = pendingTrackInfoItem;
                if (current != null) {
                    // Live streams are fetched only when the uri differs from lastBadHtml; a
                    // repeat shows the dialog with DownloadResult.empty().
                    if (current.type.isLiveStream()) {
                        if (isNewBadHtml(current.uri)) {
                            pendingTrackInfoItem = current;
                            ItemDownloadListener listener = new ItemDownloadListener(this, current);

                            DownloadManager infoTask = new DownloadManager(listener);
                            trackInfoTask = infoTask;

                            infoTask.execute(new String[]{current.uri});
                        } else {
                            showTrackInfo(current, DownloadResult.empty());
                        }
                    } else {
                        pendingTrackInfoItem = current;
                        ItemDownloadListener listener = new ItemDownloadListener(this, current);

                        // Assets are read through a file descriptor, with the playlist folder
                        // prefixed when set. Example: folder music and uri a.mp3 open music/a.mp3.
                        if (current.isAsset()) {
                            AssetInfoTask infoTask = new AssetInfoTask(listener);
                            trackInfoTask = infoTask;

                            try {
                                String filePath = current.uri;
                                String folderPath = playlist != null ? playlist.folder : null;
                                if (folderPath != null && !"".equals(folderPath))
                                    filePath = folderPath + "/" + filePath;
                                AssetFileDescriptor afd = getAssets().openFd(filePath);
                                infoTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;

                                if (handler != null) {
                                    handler.post(new ShowTrackInfoRunnable(this, current));
                                }
                            }
                        } else {
                            // Tracks that are neither live streams nor assets are read from their
                            // uri.
                            LocalInfoTask infoTask = new LocalInfoTask(listener);
                            trackInfoTask = infoTask;

                            infoTask.execute(new String[]{current.uri});
                        }
                    }
                } else if (handler != null) {
                    // With no pending item an error toast is posted instead.
                    handler.post(new ToastErrorRunnable(this));
                }
                break;
        }
    }

    /**
     * Checks the submenu entry that matches the current mode; unexpected modes check the off
     * entries.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleSub = shuffleMenu.getSubMenu();

            if (shuffleSub != null) {
                MenuItem menuItem = null;
                Playlist.ShuffleMode mode = getShuffleMode();

                switch (mode) {
                    default:
                    case SEQUENTIAL:
                        menuItem = shuffleSub.findItem(R.id.shuffle_mode_off);
                        break;

                    case SHUFFLE:
                        menuItem = shuffleSub.findItem(R.id.shuffle_mode_on);
                        break;
                }

                if (menuItem != null) menuItem.setChecked(true);
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSub = repeatMenu.getSubMenu();

            if (repeatSub != null) {
                MenuItem menuItem = null;
                Playlist.RepeatMode mode = getRepeatMode();

                switch (mode) {
                    default:
                    case OFF:
                        menuItem = repeatSub.findItem(R.id.repeat_mode_off);
                        break;

                    case ONE_TRACK:
                        menuItem = repeatSub.findItem(R.id.repeat_mode_single);
                        break;

                    case ALL_TRACKS:
                        menuItem = repeatSub.findItem(R.id.repeat_mode_all);
                        break;
                }

                if (menuItem != null) menuItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request code is the sound type passed by applySystemSound, and pendingTrackIndex
        // still holds the chosen track.
        switch (requestCode) {
            case SOUND_REQUEST_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only a granted permission sets the sound; a denial or a cancelled request
                    // does nothing more.
                    setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case SOUND_REQUEST_NOTIFICATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case SOUND_REQUEST_ALARM:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // The pending request is cleared after every result, including codes passed to the parent.
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Expandable screens ask AdManager to reload when coming back to the foreground.
        if (playlistExpandable) {
            AdManager.reload();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change; onPause clears
        // the mark.
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save track info last state
        if (pendingTrackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        // The keys written here are read back in onCreate under the same names.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's live scroll position is captured only while it is showing; otherwise the
        // last stored value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Spinner, refresh-action and expandable flags are saved so a recreated screen rebuilds
        // the menu and playlist source the same way.
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read from the preferences each time the screen starts.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor already binding; serviceBinding stays set until onStop
        // clears it.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            final Intent audioIntent = new Intent(
                    "com.ixlerel.dev397790.app670927.audio.action.START", null, this,
                    AudioService.class);
            audioIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE",
                    0);

            bindService(audioIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound in its own call; its connection loads the records and runs
        // the first syncCache.
        if (!cacheBound)
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class),
                    cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Create audio service receiver
        if (audioServiceReceiver == null) {
            // Registered on the local broadcast manager, so only broadcasts sent inside this app
            // reach these receivers.
            IntentFilter filter =
                    new IntentFilter("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app670927.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            // Downloaded and deleted broadcasts both trigger a full syncCache.
            IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
            filter.addAction(AudioCacheService.BROADCAST_DELETED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(cacheReceiver, filter);
        }

        // Create set ringtone receiver
        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Create playlist manager receiver
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the controls in line with the service; when it is not yet bound they show the
        // no-track state until onServiceConnected updates them.
        updateSeekBar();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Expandable playlists are saved on stop unless the manager is already saving.
        if (playlistExpandable && !Audioplayer_1588929526_7cd10ae26e_PlaylistManager.isSaving(this))
            savePlaylist();

        // The cache sync is cancelled so it does not keep running against an unbound cache
        // service.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from audio service, also while the bind is still in flight
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Receivers are removed in the reverse of their registration in onStart and nulled, so the
        // next onStart registers fresh ones.
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Destroy audio service receiver
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Destroy set ringtone receiver
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Destroy playlist manager receiver
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped and looked up again after restart.
        trackTitleView = null;
        seekBar = null;

        // Stopping the spinner clears progressWhenReady too.
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        // A white swatch leaves the controls bar color alone; any other color paints it and is
        // kept in toolbarColor.
        if (backgroundColor != Color.WHITE) {
            toolbarColor = backgroundColor;

            final LinearLayout layout =
                    findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(toolbarColor);
        }

        // The swatch's text color tints the controls; a white text color makes applyThemeColors
        // use the theme's own text color.
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    @Override
    protected void setContentView() {
        // Set the layout for content items
        setContentView(R.layout.audio_main);
    }

    /**
     * Intent extra naming the track to auto-play on a fresh launch.
     */
    private static final String EXTRA_AUTOPLAY_TRACK_INDEX = "AutoPlayTrack";

    /**
     * Context-menu group ids; onContextItemSelected switches on these, while the item id carries
     * the track position.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;

    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_NEXT = 14;
    private static final int MENU_GROUP_PLAY_PREV = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET_POSITION = 18;
    private static final int MENU_GROUP_DELETE_DOWNLOAD = 19;

    // Sound types, also used as permission request codes
    private static final int SOUND_REQUEST_RINGTONE = 1;
    private static final int SOUND_REQUEST_NOTIFICATION = 2;
    private static final int SOUND_REQUEST_ALARM = 3;

    /**
     * Request code for the write-settings screen, checked in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Ids for the managed dialogs used with showDialog, removeDialog, onCreateDialog and
     * onPrepareDialog.
     */
    private static final int DIALOG_PROGRESS_ID = 3;
    private static final int DIALOG_TRACK_INFO_ID = 2;

    private static boolean initialized = true;

    /**
     * Helper shared by all instances; isParentReachable asks it whether the parent screen can be
     * reached.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

}
