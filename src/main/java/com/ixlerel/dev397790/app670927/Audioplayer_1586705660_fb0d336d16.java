/*
 * Drives an audio playlist screen: it shows the tracks in a RecyclerView, controls a bound
 * AudioService through intents and direct calls, and keeps per-track cache states in step with a
 * bound AudioCacheService. In onCreate the playlist is either built straight from resource arrays
 * or requested from the playlist manager service, whose LOADED, NOT_LOADED and EXPANDED broadcasts
 * later install it. onStart binds both services and registers four local broadcast receivers, and
 * onStop saves, unbinds and unregisters them. The playlist field and the service's playlist are
 * reconciled whenever either side changes, and a track chosen at launch is started once, by
 * whichever of refreshList or the service connection first sees both. Shuffle and repeat modes
 * persist in shared preferences, and track info is fetched by tasks started from onPrepareDialog
 * behind a wait dialog, whose results reach a second dialog through fields that survive
 * recreation.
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

import com.ixlerel.dev397790.app670927.AudioService.PlayerState;
import com.ixlerel.dev397790.app670927.CacheItem.CacheStatus;
import com.ixlerel.dev397790.app670927.Playlist.AdvanceReason;
import com.ixlerel.dev397790.app670927.Playlist.RepeatMode;
import com.ixlerel.dev397790.app670927.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity listens for clicks on its own control buttons and, through the two PlaylistAdapter
 * interfaces, for row taps and row context menus; refreshList passes this activity to the adapter
 * as its listeners.
 */
public class Audioplayer_1586705660_fb0d336d16
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {
    /**
     * Suffix for the name built by getEventName, which yields "audio_event".
     */
    private static final String EVENT_POSTFIX = "_event";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final long TIME_1_SECOND = 1000L;
    private static boolean initialized = true;
    /**
     * Shared helper from the base activity; isParentReachable asks it whether a parent screen can
     * be reached.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    /**
     * Stays -1 until onCreate reads the category from AppInfo; the category name becomes the share
     * text when a track offers nothing better.
     */
    int appCategory = -1;
    /**
     * These fields hold the contents of the track info dialog (id 2). showTrackInfo writes them,
     * onPrepareDialog reads them, and they are saved and restored with the instance state so the
     * dialog can be refilled after recreation.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being looked up. The track info menu choice sets it before showDialog(3),
     * and preparing that dialog reads it. It is cleared when results arrive, when the lookup is
     * cancelled or when the activity is destroyed. It is saved as "GettingTrackInfo" so onCreate
     * knows a lookup was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info lookup; it is kept so that cancelling the wait dialog, or onDestroy, can
     * cancel it.
     */
    InfoTask trackInfoTask;
    /**
     * Uri of the last item whose info dialog was shown; isNewHtml compares live stream uris
     * against it to skip a repeat lookup, and it is carried across recreation under
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Last text put in the track title view. It is kept even when the view is missing, so
     * updateProgressUi, the receivers and the saved state can compare against it.
     */
    private String statusText;
    private boolean retainingInstance;
    /**
     * Whether the playlist comes from the playlist manager service rather than straight from
     * resource arrays; it decides whether onStop saves the playlist file and whether onRestart
     * reloads ads.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch not opened from a notification. Whichever of refreshList or the
     * audio service connection first has both a playlist and a service may start track 0, then
     * clears it.
     */
    private boolean pendingPlaylistRefresh;
    /**
     * Set when the refresh spinner is asked for before the refresh menu item exists;
     * onCreateOptionsMenu replays the request once the item is found.
     */
    private boolean progressWhenReady;
    /**
     * Whether the refresh menu item is kept; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * This screen's playlist. When the service already holds the same playlist, the service's
     * instance is adopted so both share one object.
     */
    private Playlist playlist;
    // media player
    private AudioService audioService;
    // cache service
    private AudioCacheService cacheService;
    private AudioCacheApi dataTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    // controls
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private View trackInfoView;
    /**
     * Parked sound-setting request: type 1 is ringtone, 2 notification and 3 alarm, with the row
     * index beside it. A value of -1 in either means nothing is pending. The pair carries the
     * request across the permission dialogs and the system settings screen.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * showToast reuses one Toast, so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * Tints for the controls. applyColors sets both from the toolbar theme or from a given text
     * color, and the shuffle and repeat indicators switch between them.
     */
    private int activeColor = -0x20000001;
    private int inactiveColor = -0x20000001;
    private int toolbarColor;
    /**
     * serviceBound is set by the connection callback, while serviceBinding marks a bind request in
     * flight, so onStart does not bind again before the callback arrives; onStop resets both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These switches decide which context menu entries are offered and acted on; shareMenuEnabled
     * controls the toolbar share action.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one cache sync runs at a time: syncCache cancels the previous task before starting a
     * new one, and onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    private AudioCacheServiceReceiver cacheReceiver;
    private boolean cacheBound;
    private boolean textBlinkVisible = false;
    /**
     * Handler on the thread that creates the activity; info lookup results and error toasts are
     * posted through it, so dialogs are touched on that thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    // activity start intent extra data
    private int autoPlayTrack = -1;
    /**
     * Connection to AudioService. On connect it reconciles the service's playlist with this
     * screen's and runs any pending launch playback; on disconnect only the bound flag is cleared.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binder is expected to be a CacheBinder whose weak-style serviceRef may
            // already be cleared, so audioService can be null here even though the connection
            // succeeded; every use below re-checks it.
            audioService = (AudioService) ((CacheBinder) rawBinder).serviceRef.get();
            serviceBound = true;
            // this will init progress etc.
            updateProgressUi();
            // did we just get reconnected to the Audio service while playing the same
            // playlist, but paused?
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == PlayerState.Paused) {
                    restartBlink();
                }
            }
            // if we have a playlist
            if (playlist != null) {
                if (audioService != null) {
                    // did the service have a playlist?
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        // no playlist, so give it our playlist
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);
                    } else {
                        // the service has a playlist, so try to match it to ours
                        if (playlist.isSamePlaylist(servicePlaylist)) {
                            // it's the same playlist, so use the service's playlist
                            playlist = servicePlaylist;
                            // don't play right away in this case since we just got bound to the service
                            audioService.startIndex = 0;
                            audioService.setRestoreState(false);
                            // The adapter is pointed at the adopted instance, so the rows show the
                            // same list object the service uses.
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }
                    // A track index passed in the launch intent wins over the first-start refresh;
                    // both flags are cleared so the track is only started once per launch. As in
                    // refreshList, it starts only when the service is stopped or is paused on
                    // another playlist.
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
            }
            // The mode indicators are refreshed last, because getShuffleMode and getRepeatMode can
            // fall back to the playlist or service set just above.
            updateIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // audioService keeps its last reference here; only the flag marks the connection as
            // lost.
            serviceBound = false;
        }
    };
    // for service binding
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // Connection to AudioCacheService. On connect it selects the cache file, requests this
            // screen's cache data, and starts a sync so the rows show current cache states.
            cacheService = (AudioCacheService) ((CacheBinder) rawBinder).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.requestLoad("Audioplayer_1586705660_fb0d336d16_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // The cacheService reference is left in place on disconnect; clearing cacheBound makes
            // onStart bind again.
            cacheBound = false;
            dataTask = null;
        }
    };
    // for blinking while paused
    private BlinkTask blinkTask = new BlinkTask(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(textBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                textBlinkVisible = !textBlinkVisible;
            }
        }
    });
    // for syncing with media player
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
                        // provided we're playing, do another update in a second
                        seekBar.postDelayed(this, TIME_1_SECOND);
                    }
                }
            }
        }
    };

    /**
     * Colors the controls. A color of -1 means take the text color of the toolbar theme; any other
     * value is used as given. The inactive color is derived from the theme and the active color,
     * or equals the active color when no toolbar theme is set. Example: with -1 passed and no
     * theme, activeColor keeps its previous value and inactiveColor becomes that same value.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int toolbarTheme = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                color = DisplayUtils.getTextColor(DisplayUtils.resolveTheme(this, toolbarTheme));
                activeColor = color;
            }
        } else {
            activeColor = color;
        }
        inactiveColor = activeColor;
        int toolbarTheme = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = DisplayUtils.getInactiveColor(DisplayUtils.resolveTheme(this, toolbarTheme), activeColor);
        }
        // play button image
        ImageView view = findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // pause button image
        view = findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // track title
        TextView textView = findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        // current time
        textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        // prev
        view = findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // next
        view = findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // shuffle mode
        view = findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        // repeat mode
        view = findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        // total time
        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * Before API level M, writing system settings needs no runtime grant, so it counts as allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from this screen's resource arrays
     * and save it to the JSON file afterwards. The result comes back as a PLAYLIST_EXPANDED or
     * ERROR broadcast; PlaylistManagerReceiver handles it and stops the spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1586705660_fb0d336d16_PlaylistManager.class);
        // config
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1586705660_fb0d336d16/playlist_0";
        expander.type = Playlist.PlaylistType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1586705660_fb0d336d16_PlaylistManager.setCurrentPlaylist(expander.build());
        // resource arrays:
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1586705660_fb0d336d16_track_files);
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1586705660_fb0d336d16_track_titles);
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1586705660_fb0d336d16_track_descriptions);
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1586705660_fb0d336d16_track_types);
        // file to read/save
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1586705660_fb0d336d16_playlist.json");
        intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Named preference file for the shuffle and repeat modes; the list position uses the
     * activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app670927.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * A missing TelephonyManager counts as telephony being present; only PHONE_TYPE_NONE hides the
     * ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void restartBlink() {
        if (blinkTask != null) {
            blinkTask.start();
        }
    }

    /**
     * The view is made visible again, so stopping never leaves the time hidden mid-blink; nothing
     * happens before currentTimeView has been found.
     */
    private void stopBlink() {
        if (blinkTask != null) {
            if (currentTimeView != null) {
                blinkTask.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + EVENT_POSTFIX;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * If the refresh menu item does not exist yet, the request is remembered in progressWhenReady
     * for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * The view is looked up once and then cached; while it is missing the call does nothing.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Pause is shown only when the service is playing and holds this playlist. When both buttons
     * exist, exactly one of them is visible afterwards.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the playlist's current index, then hands the playlist to the service and sends the play
     * action for that index. The adapter lookup confirms that the index names a row; if not, the
     * method returns after only moving the index. Nothing is sent while audioService is null.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }
        if (item == null) {
            return;
        }
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setRestoreState(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updateProgressUi take the service's
            // now-playing text instead of keeping the old title.
            trackTitleView = null;
            // Without a connection the same intent is used to bind, and the connection callback
            // then refreshes the progress area; otherwise it is refreshed now.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateProgressUi();
            }
        }
    }

    /**
     * Builds the share text for a track: the title, then any artist, album and year in
     * parentheses, then the uri for downloadable tracks, all wrapped in the listening_to string.
     * Example: title "Song", no artist, album "Best" and year "1999" give "Song (Best, 1999)".
     * With no title the uri alone is used, and with neither it returns "" so callers can fall
     * back.
     */
    private String getListeningText(AudioItem item) {
        final String artistDelimiter = ", ";
        String text = "";
        if (item == null) {
            return text;
        }
        String title = item.title;
        if (title == null || title.length() <= 0) {
            String streamUri = item.uri;
            if (streamUri != null && streamUri.length() > 0) {
                text = item.uri;
            }
            return text.length() > 0 ? getString(R.string.listening_to, text) : text;
        }
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean gotArtist = artist != null && artist.length() > 0;
        boolean gotAlbum = album != null && album.length() > 0;
        boolean gotYear = year != null && year.length() > 0;
        if (gotArtist || gotAlbum || gotYear) {
            title += " (";
            if (gotArtist) {
                title += artist;
                if (gotAlbum) {
                    title += ", " + album;
                }
                if (gotYear) {
                    title += ", " + year;
                }
            } else if (gotAlbum) {
                title += album;
                if (gotYear) {
                    title += artistDelimiter + year;
                }
            } else if (gotYear) {
                title += year;
            }
            title += ")";
        }
        if (item.isDownloadable()) {
            title += " ";
            title += item.uri;
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Checks run in order: external storage, playlist, valid row, not a live stream, and telephony
     * for ringtones. Each failure shows a toast and returns. Only after all pass is
     * SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void startSetRingtone(int index, int type) {
        // need external storage
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    /**
     * Request code 50 comes from requestWriteSettings. If the settings permission was granted, the
     * parked request continues into setSoundWithPermission, which next checks storage permission;
     * otherwise the parked request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // returning from the write settings screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                    setSoundWithPermission(pendingPermissionRequest, pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play, pause and stop go to the service as intents. Previous
     * and next go to the service only when it holds this playlist; otherwise they only move this
     * playlist's selection and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // The play intent carries this playlist's current index, or 0 when there is no
                // playlist.
                intent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                startService(intent);
                // analytics event values
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                // actual playlist is playing, move it there
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                // already on actual playlist
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between its two modes. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and
            // back to OFF, each step with a toast.
            ShuffleMode mode = getShuffleMode();
            if (mode == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    // callback from PlaylistAdapter
    @Override
    public final void onTrackClick(int position) {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    // callback from PlaylistAdapter
    @Override
    public final void onCreateTrackMenu(ContextMenu menu, int position) {
        if (playlist == null) return;
        if (playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    // Write-settings access is checked first, and setSoundWithPermission then
                    // checks storage permission. Without settings access, the request is parked
                    // and the system settings screen is offered.
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    // The share text comes from getListeningText; an empty result falls back to
                    // the app category name.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String text = getListeningText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getCategoryName(this, appCategory));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The item is parked before showDialog(3), because preparing that dialog
                        // reads it to start the lookup.
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Group 12 queues a download without autoplay, through the bound cache service or else
            // through a DOWNLOAD intent; live streams and non-downloadable items are skipped.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Download, then play. A PendingIntent for the AudioService play action carries the
            // row index, playlist id, manager prefix and title, plus a nested PendingIntent that
            // reloads the playlist file. It is handed to the cache service as the autoplay intent.
            // Each PendingIntent gets its own IdGenerator request code, so it is not merged with
            // an earlier one that has the same action and component.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            int autoplayRequestCode = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent autoplayIntent = new Intent("com.ixlerel.dev397790.app670927.audio.action.PLAY", null,
                                    this, AudioService.class);
                            autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", position);
                            autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1586705660_fb0d336d16_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1586705660_fb0d336d16_PlaylistManager.buildLoadIntent(this,
                                    "Audioplayer_1586705660_fb0d336d16_playlist.json");
                            autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
                            PendingIntent pendingAutoplayIntent = PendingIntent.getService(this, autoplayRequestCode,
                                    autoplayIntent, PendingIntent.FLAG_IMMUTABLE);
                            if (pendingAutoplayIntent != null) {
                                if (cacheService != null) {
                                    cacheService.downloadFile(audioItem.uri, false, true, pendingAutoplayIntent);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", true);
                                    intent.putExtra(
                                            "com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT",
                                            pendingAutoplayIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                }
                break;
            // Rewinds a row. For the current track of the playlist the service holds, the player
            // seeks to 0 and the cached progress is reset. For any other row, only the cached
            // progress is reset, and only when the cache service is bound. The rows are redrawn
            // when something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean idle = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        idle = true;
                    } else if (cacheService != null) {
                        // not the playing track
                        cacheService.setProgress(playlist.getItemUri(position), 0);
                        idle = true;
                    }
                    if (idle) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Groups 14 and 15 both play the row.
            case 14:
            case 15:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only on the current track of the playlist the service holds.
            case 16:
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Deletes the cached file, directly or through a DELETE intent when the cache service
            // is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", audioItem.uri);
                            startService(intent);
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
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1586705660_fb0d336d16_activity_title);
        // The control bar is inflated from a ViewStub; if inflation returns nothing, the stub is
        // hidden.
        ViewStub viewStub = findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton btn = findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = findViewById(R.id.indicator_repeat);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appCategory == -1) {
            appCategory = AppInfo.getCategory(this);
        }
        // Marks that a lookup was under way before recreation, which forces the playlist cache age
        // to 0 below.
        boolean trackInfoRestored = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                trackInfoRestored = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleFromInfo(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // A recreated screen does not play the launching intent's track again.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a launcher start gives true, while a notification start or a recreation gives
        // false. So track 0 is started at most on a fresh launch that did not come from a
        // notification.
        pendingPlaylistRefresh = savedInstanceState == null && !fromNotification;
        // When the manager is already loading, no second load is sent; its broadcast delivers the
        // list. In that case playlistExpandable is recomputed only on a fresh start, since after
        // recreation it comes from the saved state.
        if (!Audioplayer_1586705660_fb0d336d16_PlaylistManager.isLoading(this)) {
            // handle reading playlist file in background
            // or populating from resources immediately if
            // Playlist is not expandable
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1586705660_fb0d336d16_track_types,
                    R.array.Audioplayer_1586705660_fb0d336d16_track_files);
            // Expandable playlists are loaded by the manager service from the JSON file.
            // PlaylistManagerReceiver installs the result, or starts an expansion on
            // PLAYLIST_NOT_LOADED.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Cached playlist files older than one day are reloaded, except
                // while track info is shown or was being fetched, where max age 0 is passed.
                long maxAgeMilliSecs = showingTrackInfo || trackInfoRestored ? 0 : DateUtils.DAY_IN_MILLIS;
                Intent loadIntent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.action.LOAD",
                        null, this, Audioplayer_1586705660_fb0d336d16_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME",
                        "Audioplayer_1586705660_fb0d336d16_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMilliSecs);
                startService(loadIntent);
            } else {
                // the following loads station info from resource arrays:
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1586705660_fb0d336d16/playlist_0";
                expander = expander.fromResources(this,
                        R.array.Audioplayer_1586705660_fb0d336d16_track_files,
                        R.array.Audioplayer_1586705660_fb0d336d16_track_titles,
                        R.array.Audioplayer_1586705660_fb0d336d16_track_descriptions,
                        R.array.Audioplayer_1586705660_fb0d336d16_track_types);
                expander.type = Playlist.PlaylistType.AUTOMATIC;
                // Modes come through getShuffleMode and getRepeatMode, so the new playlist starts
                // with the saved choices.
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1586705660_fb0d336d16_track_types,
                        R.array.Audioplayer_1586705660_fb0d336d16_track_files);
            }
            // If the manager is expanding, the spinner is started to match.
            if (Audioplayer_1586705660_fb0d336d16_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        applyColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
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
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            // The scroll position is saved before expanding, so refreshList can restore it once
            // the expanded list arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // This item is always answered with a no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Share text prefers the service's now-playing text, skipping the no_track
            // placeholder, plus the uri of a downloadable current item. Without a loaded track,
            // the playlist's current row is described instead. The app category name is the last
            // fallback.
            case R.id.share: {
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isDownloadable()) {
                            if (shareText.length() > 0) {
                                shareText += " ";
                            }
                            shareText += currentItem.uri;
                        }
                    }
                } else {
                    if (playlist != null) {
                        if (playlist.getCurrentIndex() != -1) {
                            shareText = getListeningText(playlist.getCurrentItem());
                        }
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppInfo.getCategoryName(this, appCategory));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }
        }
        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // scroll state is retained
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // restore the scroll position after layout
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // A live stream is fetched only when its uri differs from the last one shown; a
                // repeat shows the dialog straight away with an empty result. Other items go to an
                // asset task when packaged as assets, or to a local file task otherwise, and all
                // of them report to the same listener.
                final AudioItem audioItem = pendingTrackInfoItem;
                if (audioItem != null) {
                    DownloadManager.DownloadListener listener;
                    if (audioItem.type.isLiveStream()) {
                        if (isNewHtml(audioItem.uri)) {
                            pendingTrackInfoItem = audioItem;
                            listener = new Audioplayer_1586705660_fb0d336d16_DownloadListener(this, audioItem);
                            DownloadManager streamTask = new DownloadManager(listener);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{audioItem.uri});
                        } else {
                            showTrackInfo(audioItem, DownloadResult.empty());
                        }
                    } else {
                        pendingTrackInfoItem = audioItem;
                        listener = new Audioplayer_1586705660_fb0d336d16_DownloadListener(this, audioItem);
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            trackInfoTask = assetInfoTask;
                            try {
                                String assetName = audioItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // The asset path is prefixed with the playlist folder when one is
                                // set. For example, folder "music" and uri "a.mp3" open
                                // "music/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    assetName = folder + "/" + assetName;
                                }
                                assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Audioplayer_1586705660_fb0d336d16_ShowInfoTask(this, audioItem));
                                }
                            }
                        } else {
                            LocalInfoTask localTask = new LocalInfoTask(listener);
                            trackInfoTask = localTask;
                            localTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else {
                    // With no item to look up, the progress dialog is closed with a toast.
                    if (handler != null) {
                        handler.post(new Audioplayer_1586705660_fb0d336d16_ErrorToast(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                int itemId = R.id.shuffle_mode_on;
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                }
                MenuItem subItem = shuffleSubMenu.findItem(itemId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                int itemId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem subItem = repeatSubMenu.findItem(itemId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reload();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev397790.app670927.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // The cache service is bound on each start where it is not yet bound; cacheBound is
            // set in its connection callback.
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class),
                    cacheServiceConnection, BIND_AUTO_CREATE);
        }
        IntentFilter filter;
        // Audio
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED");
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
        // SetRingtoneService
        if (ringtoneReceiver == null) {
            filter = new IntentFilter("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // AudioCache
        if (cacheReceiver == null) {
            filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
            filter.addAction(AudioCacheService.BROADCAST_DELETED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(cacheReceiver, filter);
        }
        // Audio Playlist manager
        if (playlistManagerReceiver == null) {
            filter = new IntentFilter("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // update ui
        updateProgressUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1586705660_fb0d336d16_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding, also of a bind still in flight, resets both flags so onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached title view and seek bar are forgotten and the spinner is stopped; the views
        // are looked up again on next use.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int textColor) {
        if (swatch != -1) {
            toolbarColor = swatch;
            LinearLayout musicControls = findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Creates the adapter on the first call, or points it at the current playlist, then restores
     * the scroll position and decides launch playback. A launch track wins over the first-start
     * refresh; either one starts only when the service is stopped or is paused on another
     * playlist. With nothing pending the method returns early. Without a bound service nothing is
     * cleared, and the connection callback handles it later.
     */
    private void refreshList() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1586705660_fb0d336d16));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // handle restore of position
        restoreListPosition();
        // Audio
        if (playlist != null) {
            if (audioService != null) {
                // did we just get the playlist from a notification?
                if (autoPlayTrack >= 0) {
                    boolean matchesPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Autoplay only starts when the service is stopped or is paused on another
                    // playlist, so it does not interrupt an active different playback.
                    if (audioService.isStopped() || (audioService.isPaused() && !matchesPlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (pendingPlaylistRefresh) {
                    boolean matchesPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !matchesPlaylist)) {
                        playTrack(0);
                    }
                } else {
                    return;
                }
                pendingPlaylistRefresh = false;
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1586705660_fb0d336d16_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Ends a lookup. The task state is cleared, then on the handler's thread the wait dialog is
     * closed, the dialog fields are filled and dialog 2 is shown. A non-empty result puts the
     * stream's song title under the track title: "Radio" with song "Tune" becomes "Radio", two
     * line breaks, then "Tune". Artist, album and year are always cleared.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult info) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    String shoutcastInfo;
                    // The empty result, as used for repeat stream lookups, leaves only the track
                    // title and description.
                    if (info != null && info != DownloadResult.empty()) {
                        final String NEW_LINE = System
                                    .getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + NEW_LINE + NEW_LINE
                                    + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // The status block lists online or offline, current and unique listeners,
                        // peak, maximum and bitrate, each on its own line.
                        shoutcastInfo = getString(info.online != 0 ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline)
                                        + NEW_LINE
                                        + getString(R.string.metadata_current_listeners,
                                                info.currentListeners, info.uniqueListeners)
                                        + NEW_LINE
                                        + getString(R.string.metadata_peak_listeners, info.peakListeners)
                                        + NEW_LINE
                                        + getString(R.string.metadata_max_listeners, info.maxListeners)
                                        + NEW_LINE
                                        + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastInfo = "";
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // Records the stream so the next info request for it skips the lookup.
                    lastBadHtml = item.uri;
                }
            });
        }
    }

    /**
     * A null uri counts as not new, so onPrepareDialog shows its info without a lookup.
     */
    private boolean isNewHtml(String streamUrl) {
        if (streamUrl == null) return false;
        return (!streamUrl.equals(lastBadHtml));
    }

    /**
     * Falls back to SEQUENTIAL when nothing is saved, so it returns null only if getPrefs returns
     * null. A saved name that is not a ShuffleMode makes valueOf throw.
     */
    private ShuffleMode getSavedShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeString = prefs.getString(PLAYLIST_MODE_KEY,
                    ShuffleMode.SEQUENTIAL.name());
            mode = ShuffleMode.valueOf(modeString);
        }
        return mode;
    }

    private RepeatMode getSavedRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeString = prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeString);
        }
        return mode;
    }

    /**
     * The saved preference comes first, then the playlist's mode, then the service's, then
     * SEQUENTIAL.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Same order as getShuffleMode, ending at OFF.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Scrolls to the row stored by saveListPosition, or to row 0 when none is stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row (0 when none is), together with the playlist's player
     * state and current index. commit writes synchronously. Nothing is stored before the layout
     * manager exists.
     */
    private void saveListPosition() {
        int listIndex = -1;
        if (layoutManager != null) {
            // get the first row that's entirely visible
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index != RecyclerView.NO_POSITION) {
                listIndex = index;
            }
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString(PLAYER_STATE_KEY, playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Puts the seek bar and the time text back to zero.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        // reset seek bar display
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True when the service holds the same playlist, whatever its play state; the controls and the
     * service receiver use this to decide whether the service's events concern this screen.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The playlist is passed through the manager's static current playlist, and then the SAVE
     * intent names the file.
     */
    private void savePlaylistFile() {
        Intent saveIntent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1586705660_fb0d336d16_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME",
                "Audioplayer_1586705660_fb0d336d16_playlist.json");
        Audioplayer_1586705660_fb0d336d16_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Rebuilds the progress area from the service. When the service holds this playlist and has a
     * track, the bar range becomes the duration and the position and both times are set. The title
     * is replaced if the view is uncached or still shows no_track, and the once-a-second updater
     * starts while playing. Otherwise the bar is disabled, times and title reset, blinking stops
     * and the rows are redrawn.
     */
    private void updateProgressUi() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitleFromInfo(audioService.getNowPlayingText());
                    }
                    String time = "0:00";
                    int position = audioService.getCurrentPosition();
                    // A position or duration of -1 from the service is shown as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        time = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(time);
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        time = TimeFormatter.format(duration);
                    } else {
                        time = "0:00";
                    }
                    setTotalTime(time);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, TIME_1_SECOND);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is reinstalled on each call. Only user drags seek, and only while
                // the service still holds this playlist, but the time text follows the drag either
                // way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            // update text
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
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitleFromInfo(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Parks the request, then checks storage permission. If the user declined before, a rationale
     * dialog asks first; otherwise the system prompt is shown, with the sound type as the request
     * code so onRequestPermissionsResult can continue. With permission already granted, the sound
     * is set and the parked request is cleared.
     */
    private void setSoundWithPermission(int requestType, int trackIndex) {
        pendingPermissionRequest = requestType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1586705660_fb0d336d16.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest
                                        );
                                        return;
                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType
                );
            }
        } else {
            switch (requestType) {
                case 1:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    startSetRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Sets the mode on this playlist, shuffling it when shuffle is turned on, and on the service's
     * playlist, which is shuffled only when it does not hold the same tracks as this one. Then the
     * indicator is updated, the mode is saved, and a toast is shown when text is given; menu
     * choices pass null.
     */
    private void setShuffleMode(ShuffleMode mode, String toastString) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                if ((playlist == null) || (!servicePlaylist.hasSameTracks(playlist))) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Same pattern for the repeat mode: it is applied to the service, this playlist and
     * preferences, with no reshuffling involved.
     */
    private void setRepeatMode(RepeatMode mode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the inactive color; SHUFFLE keeps the icon and switches
     * to the active color.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {
        ImageButton btn = findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            int color = inactiveColor;
            switch (mode) {
                case SEQUENTIAL:
                    btn.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    btn.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    btn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }
            btn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK swaps in the repeat-one icon. ONE_TRACK and ALL_TRACKS end in the active color,
     * and OFF in the inactive one.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView btn = findViewById(R.id.indicator_repeat);
        if (btn != null) {
            int color = inactiveColor;
            switch (mode) {
                case OFF:
                    btn.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ONE_TRACK:
                    btn.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                case ALL_TRACKS:
                    btn.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    btn.setColorFilter(DisplayUtils.resolveColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                default:
                    btn.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    btn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }
            btn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * statusText is updated even when the view is missing, so later comparisons and the saved
     * state see the intended title.
     */
    private void setTrackTitleFromInfo(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Parks the request and offers the system write-settings screen for this package; its result
     * returns to onActivityResult with code 50. Declining or cancelling clears the parked request.
     */
    private void requestWriteSettings(int requestType, int trackIndex) {
        pendingPermissionRequest = requestType;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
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
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );

    }

    /**
     * One listener handles both buttons and tells them apart by the which argument; dismissing the
     * dialog goes to the cancel listener.
     */
    private void showPermissionDialog(String message, final DialogInterface.OnClickListener ok,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, ok)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Hands a new playlist to the service. If the service's list differs from this screen's
     * playlist but is the same playlist, the current index is carried over: the old index is kept
     * when it still points at the playing item, otherwise the playing item is looked up by item,
     * then by uri. Example: the playing item moved from row 3 to row 5 gives index 5. A different
     * playlist is left alone, and a service without a list just receives it.
     */
    private void applyPlaylist(Playlist applyTo) {
        if (audioService == null || applyTo == null) return;
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            // Playlist.verify() is called before comparing.
            Playlist.verify();
            if (!servicePlaylist.matches(playlist)) {
                if (servicePlaylist.isSamePlaylist(applyTo)) {
                    int index = servicePlaylist.getCurrentIndex();
                    if (index != -1 && AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        // current track is still in place
                    } else {
                        AudioItem current = audioService.getCurrentItem();
                        // get index in new list (favor item match over uri)
                        if (current != null) {
                            index = applyTo.indexOf(current);
                            if (index == -1) {
                                index = applyTo.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (applyTo.isValidIndex(index)) {
                        applyTo.setCurrentIndex(index);
                    }
                } else {
                    // no match
                    return;
                }
            }
            // The service's state is copied so the handed-over list reports the same player state.
            applyTo.playerState = audioService.getState();

        }
        audioService.setPlaylist(applyTo);
        audioService.startIndex = 0;
    }

    /**
     * True only when the cache service is bound, the key is non-empty and a file exists at the
     * service's path for that key.
     */
    private boolean isCachedFileOnDisk(String key) {
        boolean cached = false;
        if (cacheService != null) {
            if (key != null && key.length() > 0) {
                File file = new File(cacheService.getFilePath(key));
                if (file.exists()) {
                    cached = true;
                }
            }
        }
        return cached;
    }

    /**
     * Restarts the background sync; activity is set before execute because the task reads every
     * field through it.
     */
    private void syncCache() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // A broadcast receiver for messages from the SetRingtoneService.
    //
    // note: the receiver will always receive messages broadcast
    // when we are paused

    public class SetRingtoneReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // nothing for now
            } else if ("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR".equals(action)) {
                // nothing for now
            }
        }
    }

    // A broadcast receiver for messages from the PlaylistManager service.
    //
    // note: the receiver will always receive messages broadcast
    // when we are paused

    public class PlaylistManagerReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service's list is missing, or is the same as the old playlist, is
                // decided before the field is replaced, so the new list is pushed to the service
                // only in that case.
                boolean matchesPlaylist = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        matchesPlaylist = true;
                    }
                }
                // The current modes are read before the swap and put onto the loaded list, so the
                // file's modes do not replace the user's choices.
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                // grab and reapply needed settings
                Playlist newPlaylist = Audioplayer_1586705660_fb0d336d16_PlaylistManager.getCurrentPlaylist();
                // see if it loaded anything
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // update Audio if it exists
                    applyPlaylist(playlist);
                    // update the UI
                    refreshList();
                    updateIndicators();
                    // update file
                    savePlaylistFile();
                    if (matchesPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateProgressUi();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == PlayerState.Paused) {
                            restartBlink();
                        }
                    }
                }
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // this playlist is expandable, do that starting now
                expandPlaylist();
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, but without saving, since expandPlaylist asked the manager
                // to save after expanding; the spinner stops whether or not a list arrived.
                boolean matchesPlaylist = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSamePlaylist(playlist)) {
                        matchesPlaylist = true;
                    }
                }
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1586705660_fb0d336d16_PlaylistManager.getCurrentPlaylist();
                // see if it loaded anything
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // update the service if it exists
                    applyPlaylist(playlist);
                    // update the UI
                    refreshList();
                    updateIndicators();
                    if (matchesPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshAnimation();
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing for now
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING stops the spinner and other statuses are ignored; a status
                // name that is not a PlaylistStatus would make valueOf throw.
                String status = intent.getStringExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    // A broadcast receiver for messages from the cache service.
    //
    // note: the receiver will always receive messages broadcast
    // when we are paused

    public class AudioCacheServiceReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // a finished download or a deleted file changes the rows' cache states
            syncCache();
        }
    }

    /*
     * A broadcast receiver for messages from the Audio service.
     *
     * Note: The receiver will always receive messages broadcast
     * when we are paused.
     */

    public class AudioServiceReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED".equals(action)) {
                String storedState = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                // Each player state sets the buttons, the blinking and the progress; after any
                // state change the rows are redrawn so their play marks follow.
                switch (PlayerState.valueOf(storedState)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitleFromInfo(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updateProgressUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        restartBlink();
                        break;
                    // Stopping blanks the title unless it already reads no_track.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleFromInfo("");
                        }
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts move the bar and the time text directly to the reported
                // position, or to 0 when none is given.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text becomes no_track. While the service is stopped, real text is
                // replaced by "" unless the title already reads no_track.
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if (audioService.getState() == PlayerState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                setTrackTitleFromInfo(nowPlayingText);
            } else if ("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing for now
            } else if ("com.ixlerel.dev397790.app670927.broadcast.ERROR".equals(action)) {
                // A player error replaces the track title.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitleFromInfo(errorMessage);
                }
            }
        }
    }

    // Background task syncing the cache states with the playlist
    final class CacheSyncTask
            extends AsyncTask<Void, Integer, Boolean> {
        Audioplayer_1586705660_fb0d336d16 activity;

        @Override
        protected final Boolean doInBackground(Void... ignore) {
            boolean flushList = false;
            // Nothing happens until both the playlist and the bound cache service exist.
            if (activity.playlist != null && activity.cacheService != null) {
                boolean useCache = StorageUtils.isStorageAvailable();
                boolean autoDownload = StorageUtils.isAutoDownloadEnabled();
                // is a playlist matching ours playing?
                if (activity.audioService != null) {
                    boolean matchesPlaylist = activity.playlist
                            .isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentTrack;
                    if (matchesPlaylist) {
                        currentTrack = activity.audioService.getCurrentItem();
                    } else {
                        // isCurrentTrack is acted on only together with matchesPlaylist, so the
                        // empty item only supplies a value for the comparison.
                        currentTrack = AudioItem.empty();
                    }
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        boolean isCurrentTrack = audioItem.isSameAs(currentTrack);
                        if (activity.cacheService.hasItem(uri)) {
                            CacheItem item = activity.cacheService.getCacheItem(uri);
                            // A pinned entry whose file is gone, or whose storage is unavailable,
                            // is unpinned. A DOWNLOADED entry is pinned if its file exists, and
                            // reset to NONE otherwise. Example: a DOWNLOADED entry with storage
                            // unavailable becomes NONE.
                            if (item.pinned) {
                                boolean fileExists = false;
                                if (useCache) {
                                    fileExists = activity.isCachedFileOnDisk(uri);
                                }
                                if (!fileExists) {
                                    activity.cacheService.setPinned(uri, false);
                                    flushList = true;
                                }
                            } else if (item.status == CacheStatus.DOWNLOADED) {
                                boolean fileExists = false;
                                if (useCache) {
                                    fileExists = activity.isCachedFileOnDisk(uri);
                                }
                                if (fileExists) {
                                    activity.cacheService.setPinned(uri, true);
                                } else {
                                    activity.cacheService.setStatus(uri, CacheStatus.NONE);
                                }
                                flushList = true;
                            }
                            CacheStatus status = item.status;
                            // With auto download on, queued items that are downloadable and not
                            // live streams are started.
                            if (autoDownload && status == CacheStatus.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.cacheService.download(audioItem.uri);
                                }
                            } else if (status == CacheStatus.PLAYING
                                    || status == CacheStatus.STREAMING) {
                                // reset play states of tracks that are no longer playing
                                if (!matchesPlaylist || !isCurrentTrack) {
                                    activity.cacheService.setStatus(uri, CacheStatus.STOPPED);
                                    flushList = true;
                                }
                            }
                        }
                        // set the state of the current track
                        if (matchesPlaylist && isCurrentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(uri, CacheStatus.STREAMING);
                                } else {
                                    activity.cacheService.setStatus(uri, CacheStatus.PLAYING);
                                }
                                flushList = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(uri, CacheStatus.PAUSED);
                                flushList = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service, only the pin and download reconciliation runs.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        if (activity.cacheService.hasItem(uri)) {
                            CacheItem item = activity.cacheService.getCacheItem(uri);
                            if (item.pinned) {
                                boolean fileExists = false;
                                if (useCache) {
                                    fileExists = activity.isCachedFileOnDisk(uri);
                                }
                                if (!fileExists) {
                                    activity.cacheService.setPinned(uri, false);
                                    flushList = true;
                                }
                            } else if (item.status == CacheStatus.DOWNLOADED) {
                                boolean fileExists = false;
                                if (useCache) {
                                    fileExists = activity.isCachedFileOnDisk(uri);
                                }
                                if (fileExists) {
                                    activity.cacheService.setPinned(uri, true);
                                } else {
                                    activity.cacheService.setStatus(uri, CacheStatus.NONE);
                                }
                                flushList = true;
                            }
                        }
                    }
                }
            }
            return flushList;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // A cancelled task leaves the rows alone, because a newer sync or onStop has taken its
            // place.
            if (isCancelled()) return;
            if (result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
