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

import java.io.File;
import java.io.IOException;

public class Audioplayer_1586714538_b1f995c595 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    private static boolean showDebugInfo = true;
    /**
     * One helper shared by every instance of this activity; isParentReachable passes it this
     * activity and the "material" key.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * Last toolbar background color from onToolbarSwatchReady, which also paints it onto the music
     * controls bar; zero until a swatch with a color other than -1 arrives.
     */
    private int toolbarColor;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause, which resets it.
     */
    private boolean retainingInstance;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
     * "StatusText", restored in onCreate, and compared with the no_track string to decide whether
     * the service's text may overwrite the title.
     */
    private String statusText;

    /**
     * Taken from the binder in onServiceConnected; null before the first connection and after
     * onDestroy, so callers test it before use.
     */
    private AudioService audioService;
    /**
     * Turns true only once the cache service connection is live; onStart binds again while it is
     * false, and onStop unbinds only when it is true.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and reset to null in onStop, so one start and stop cycle registers each at most
     * once.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The running cache sync; syncCache cancels it before starting a new one, and onStop cancels
     * it.
     */
    private CacheSyncTask cacheSyncTask;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
     * expandable and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records a refresh animation requested while no refresh menu item existed, so
     * onCreateOptionsMenu can start it once the item is created.
     */
    private boolean progressWhenReady;
    /**
     * Refresh item taken from the menu, or null when the menu removed it; startRefreshAnimation
     * and stopRefreshAnimation leave the menu alone while it is null.
     */
    private MenuItem refreshMenuItem;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True on a fresh launch not started from a notification. The first time both playlist and
     * audio service exist, track 0 is auto-played if the service is stopped or paused on another
     * list, and the flag is cleared.
     */
    private boolean pendingPlaylistRefresh;
    /**
     * Result of Playlist.isExpandable on the track arrays; it selects the manager-service path
     * over the static resource list and makes onStop save the list to file.
     */
    private boolean playlistExpandable;
    /**
     * The list shown by the adapter. Manager broadcasts replace it whole, and on connecting it is
     * replaced by the service's own list when both are the same playlist, after which activity and
     * service hold one object.
     */
    private Playlist playlist;
    private AudioCacheApi dataTask;

    /**
     * View references found lazily with findViewById and cached; onStop drops trackTitleView and
     * seekBar so they are looked up again after the next start.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private View trackInfoView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Created while the activity is constructed, so it posts to the main thread; showTrackInfo and
     * the track-info error paths use it to touch dialogs and toasts from task callbacks.
     */
    private final Handler handler = new Handler();


    /**
     * Returns "audio_event", built by lower-casing the activity type name.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * -1 means not looked up yet; onCreate fills it from AppInfo, and share texts fall back to the
     * category name it selects.
     */
    int appCategory = -1;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // the custom window color is not handled here
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        // always false for this non-hierarchical activity
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the parent screens, read from the activity_000_classes string array
        // resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Inflates the controls, wires each found transport button to onClick, restores saved dialog
     * and refresh state, then picks the playlist source before banner ads and theme colors are
     * applied. Binding waits for onStart, so audioService is still null throughout this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1586714538_b1f995c595_activity_title);

        // With View.NO_ID the inflated root keeps the id from the music_controls layout file
        // instead of taking a new one; if inflation yields nothing the stub is hidden.
        ViewStub viewStub = findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) viewStub.setVisibility(View.GONE);
        }

        // The field checks let earlier lookups be reused; each found button sends clicks to
        // onClick, which switches on the view id.
        if (playButton == null) playButton = findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);

        ImageButton btnShuffle = findViewById(R.id.indicator_shuffle);
        if (btnShuffle != null) btnShuffle.setOnClickListener(this);
        ImageButton btnRepeat = findViewById(R.id.indicator_repeat);
        if (btnRepeat != null) btnRepeat.setOnClickListener(this);

        // Unlike the buttons, the recycler is used without a null test here and in the later
        // adapter calls, so audio_main must provide it.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Looked up once per instance, because -1 marks the unset value.
        if (appCategory == -1) appCategory = AppInfo.getCategory(this);

        // app state-related variables
        boolean trackInfoPending = false;
        // Reads back the state written in onSaveInstanceState under the same keys. A non-null
        // "GettingTrackInfo" item means a metadata fetch was in progress, so it counts as a
        // pending track-info dialog just like a shown one.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) trackInfoPending = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last title back at once so the bar keeps it until the service reports.
            if (statusText != null) setTrackTitle(statusText);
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
        // A recreated screen or one opened from the notification does not auto-play track 0; only
        // a fresh normal launch does.
        pendingPlaylistRefresh = (savedInstanceState == null && !fromNotification);
        // While the manager is already loading, no new load is started here; the list comes from
        // the manager's broadcast to PlaylistManagerReceiver.
        if (!Audioplayer_1586714538_b1f995c595_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1586714538_b1f995c595_track_types, R.array.Audioplayer_1586714538_b1f995c595_track_files);
            if (playlistExpandable) {
                // refresh the playlist
                needRefreshAction = true;
                // A 0 maximum age forces the playlist manager to reload. A track-info dialog is
                // being restored, so the cached file must not be reused. Otherwise a cached
                // playlist up to one day old is accepted.
                long maxAge = showingTrackInfo || trackInfoPending ? 0L : DateUtils.DAY_IN_MILLIS;
                // The LOAD result reaches PlaylistManagerReceiver as PLAYLIST_LOADED, or as
                // PLAYLIST_NOT_LOADED, which makes it call expandPlaylist.
                Intent loadIntent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.action.LOAD", null, this, Audioplayer_1586714538_b1f995c595_PlaylistManager.class);
                loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1586714538_b1f995c595_playlist.json");
                loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            }
            else {
                // load the playlist from static data
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Audioplayer_1586714538_b1f995c595/playlist_8";
                Playlist.PlaylistExpander trackBuilder = builder.fromResources(this, R.array.Audioplayer_1586714538_b1f995c595_track_files, R.array.Audioplayer_1586714538_b1f995c595_track_titles, R.array.Audioplayer_1586714538_b1f995c595_track_descriptions, R.array.Audioplayer_1586714538_b1f995c595_track_types);
                trackBuilder.type = Playlist.PlaylistType.AUTOMATIC;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = getRepeatMode();
                trackBuilder.id = getClass().getName();
                playlist = trackBuilder.build();
                // audioService is still null here, so refreshAdapter only builds the adapter and
                // restores the scroll position; the pending auto-play runs in onServiceConnected.
                refreshAdapter();
            }
        }
        else {
            // Only a fresh start recomputes these; a recreated screen keeps the restored values
            // while the running load continues.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1586714538_b1f995c595_track_types, R.array.Audioplayer_1586714538_b1f995c595_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion keeps the refresh spinner going; if the menu is not built yet,
            // startRefreshAnimation only sets progressWhenReady.
            if (Audioplayer_1586714538_b1f995c595_PlaylistManager.isExpanding(this)) startRefreshAnimation();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Stores the display's rotation at creation time.
        if (display != null) lastRotation = display.getRotation();

        // -1 asks applyThemeColors to take the text color from the toolbar theme;
        // onToolbarSwatchReady repeats this later with a real color.
        applyThemeColors(-1);
    }

    /**
     * Writes the keys that onCreate reads back. The track-info scroll offset is stored only while
     * the dialog is shown and its view exists; otherwise the key is absent and onCreate restores
     * 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a fetch in progress is saved; a null item leaves the key out, which onCreate reads
        // as no pending fetch.
        if (pendingTrackInfoItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // nothing to do here
    }

    /**
     * Banner ads are reloaded on restart only for the expandable playlist variant.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) AdManager.reload();
    }

    /**
     * Binds the audio service unless a bind is done or in flight, binds the cache service if not
     * connected, and registers the receivers. updateTrackViews then shows whatever state is known,
     * which is the idle "no track" state until onServiceConnected runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Read on each start, so a changed player preference is picked up after returning to the
        // screen.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            // Set before bindService so that a second onStart, or playTrack, does not bind again
            // before onServiceConnected sets serviceBound.
            serviceBinding = true;
            // The START action and player type 0 go to the service with the bind intent;
            // BIND_AUTO_CREATE creates the service if it is not running.
            Intent intent = new Intent("com.ixlerel.dev397790.app670927.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // cacheBound turns true only in onServiceConnected, so this bind runs on each start until
        // that connection has arrived.
        if (!cacheBound) bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            // These five actions come from the audio service; AudioServiceReceiver ignores all of
            // them unless the service is playing this activity's playlist.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (cacheReceiver == null) {
            // Any download-finished or file-deleted broadcast triggers a full cache sync of the
            // list.
            IntentFilter intentFilter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
            intentFilter.addAction(AudioCacheService.BROADCAST_DELETED);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }

        if (ringtoneReceiver == null) {
            // Results of SetRingtoneService, which setRingtone starts.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null) {
            // Covers each outcome of the LOAD, EXPAND and SAVE requests sent to the playlist
            // manager.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
        }

        updateTrackViews();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Saves the list scroll position, player state and current index to this activity's
     * preferences on every pause, so restoreListIndex can reopen the list where it was.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration-change teardown; onPause clears the mark again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Undoes onStart: saves an expandable list, cancels the cache sync, unbinds both services,
     * unregisters all receivers, drops the cached title and seek bar views and collapses the
     * refresh spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Skipped while the manager is already saving, so this path does not send a second SAVE
        // for the same file while one is running.
        if (playlistExpandable && !Audioplayer_1586714538_b1f995c595_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A bind still in flight when onStop runs is undone as well, and both flags are cleared.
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
        // The next setTrackTitle and updateTrackViews look these views up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels a metadata fetch so it does not report back into this destroyed instance, and drops
     * the service reference.
     */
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);

    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or removed storage returns false.
     */
    private static boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * A missing TelephonyManager counts as available; only a device reporting PHONE_TYPE_NONE
     * returns false, which hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // localized activity title for analytics
        return getString(R.string.Audioplayer_1586714538_b1f995c595_activity_title);
    }

    /**
     * A background color of -1 means no swatch color, so the bar keeps its color; the text color
     * is passed on either way, and -1 there makes applyThemeColors fall back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout musicControlsLayout = findViewById(R.id.music_controls);
            if (musicControlsLayout != null) musicControlsLayout.setBackgroundColor(toolbarColor);
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Runs after the user returns from the system write-settings screen. If the permission is now
     * held, a stored request continues to the storage permission step; otherwise the stored
     * request is dropped. Every result also goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != PERMISSION_REQUEST_NONE && pendingTrackIndex != -1) {
                    setWithStoragePermission(pendingPermissionRequest, pendingTrackIndex);
                }
            }
            else {
                pendingPermissionRequest = PERMISSION_REQUEST_NONE;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request codes equal the menu group ids, so a ringtone request returns code 1 and sets
     * TYPE_RINGTONE. An empty grantResults array, as for an interrupted request, sets nothing. The
     * stored request and index are cleared afterwards for every code, including ones handed to
     * super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, set the ringtone
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case PERMISSION_REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // then it's a notification tone
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case PERMISSION_REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // then it's an alarm tone
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = PERMISSION_REQUEST_NONE;
        pendingTrackIndex = -1;
    }

    private boolean shareMenuEnabled = true;

    /**
     * Inflates the options menu, pins the share item to the toolbar or removes it, and keeps the
     * refresh item only when the playlist can be refreshed. A spinner requested before the menu
     * existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) startRefreshAnimation();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Legacy managed dialogs: the track-info dialog is built once and filled in onPrepareDialog on
     * each show, while the progress dialog's onPrepareDialog starts the metadata fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ID_DIALOG_TRACK_INFO:
                //set up the dialog contents; prepared in onPrepareDialog method
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder appCompatBuilder = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the flag stops the dialog from being restored after
                                // recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });

                dialog = appCompatBuilder.create();
                break;
            case ID_DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the fetch; removeDialog discards
                        // the cached dialog so the next show builds it again.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(ID_DIALOG_GETTING_TRACK_INFO);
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

    /**
     * For the info dialog, artist, album, year, stream status and description each show with
     * heading and divider only when non-empty, and are hidden otherwise. For the progress dialog
     * it starts the task that fetches the pending item's metadata, each task getting a listener
     * built from this activity and the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case ID_DIALOG_TRACK_INFO:
                // Nothing is filled unless the dialog is marked as showing and its view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A null or empty title shows the track_has_no_title string instead.
                        String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                        titleText.setText(title);
                    }
                    int visibility;
                    View heading;
                    View line;
                    TextView valueText;

                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    valueText = trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) {
                            valueText.setText(trackInfoArtist);
                            valueText.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) valueText.setVisibility(visibility);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    valueText = trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) {
                            valueText.setText(trackInfoAlbum);
                            valueText.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) valueText.setVisibility(visibility);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    valueText = trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) {
                            valueText.setText(trackInfoYear);
                            valueText.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) valueText.setVisibility(visibility);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    valueText = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) {
                            valueText.setText(trackInfoShoutcast);
                            valueText.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) valueText.setVisibility(visibility);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    valueText = trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) {
                            valueText.setText(trackInfoDescription);
                            valueText.setVisibility(visibility);
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so that the saved offset is applied after the dialog has
                                // laid out the text and there is content height to scroll.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) heading.setVisibility(visibility);
                        if (line != null) line.setVisibility(visibility);
                        if (valueText != null) valueText.setVisibility(visibility);
                    }
                }
                break;
            case ID_DIALOG_GETTING_TRACK_INFO:
                // Picks the fetch by item type: a live stream's uri goes to DownloadManager, a
                // bundled asset is opened as a file descriptor for AssetInfoTask, and any other
                // item passes its uri to LocalInfoTask.
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // fetch the stream metadata unless this stream was the last one tried
                        if (isNewHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            Audioplayer_1586714538_b1f995c595_DownloadListener callback = new Audioplayer_1586714538_b1f995c595_DownloadListener(this, item);
                            DownloadManager metadataTask = new DownloadManager(callback);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[]{item.uri});
                        }
                        else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    }
                    else {
                        pendingTrackInfoItem = item;
                        Audioplayer_1586714538_b1f995c595_DownloadListener callback = new Audioplayer_1586714538_b1f995c595_DownloadListener(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                String uri = item.uri;
                                // Asset paths are relative to the playlist folder: folder "music"
                                // and uri "a.mp3" give "music/a.mp3"; a null or empty folder
                                // leaves the uri unchanged.
                                String basePath = playlist != null ? playlist.folder : null;
                                String path;
                                if (basePath != null && !"".equals(basePath)) path = basePath + "/" + uri;
                                else path = uri;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) handler.post(new Audioplayer_1586714538_b1f995c595_ErrorToast(this));
                            }
                        }
                        else {
                            LocalInfoTask localTask = new LocalInfoTask(callback);
                            trackInfoTask = localTask;
                            localTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else {
                    // Without a pending item the dialog only posts an error toast.
                    if (handler != null) handler.post(new Audioplayer_1586714538_b1f995c595_ErrorToast(this));
                }
                break;
        }
    }

    /**
     * Checks the submenu radio items that match the current modes; in both switches the default
     * case shares a branch, with SHUFFLE for shuffle and with OFF for repeat.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                switch (getShuffleMode()) {
                    case SEQUENTIAL:
                        menuItem = subMenu.findItem(R.id.shuffle_mode_off);
                        break;
                    default:
                    case SHUFFLE:
                        menuItem = subMenu.findItem(R.id.shuffle_mode_on);
                        break;
                }
                if (menuItem != null) menuItem.setChecked(true);
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                int id = 0;
                switch (getRepeatMode()) {
                    default:
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                menuItem = subMenu.findItem(id);
                if (menuItem != null) menuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles share, refresh, stop, the shuffle and repeat radio items and the go-to-current
     * entry. Any item not marked consumed, including the two shuffle items, is passed to super as
     * well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.share:
                // Text source order: the service's now-playing text plus the uri of a downloadable
                // current item; else this list's current item; else the app category name.
                String title = "";
                if (audioService != null && audioService.hasTrack()) {
                    String currentTitle = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as a title.
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, currentTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isDownloadable()) {
                        if (title.length() > 0) title += " ";
                        title += audioItem.uri;
                    }
                }
                else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        title = getListeningToText(playlist.getCurrentItem());
                    }
                }
                if (title.length() == 0) {
                    title = getString(R.string.listening_to, AppInfo.getCategoryName(this, appCategory));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(shareIntent);
                consumed = true;
                break;

            case R.id.refresh:
                // Saves the scroll position first, so restoreListIndex brings it back after the
                // expanded list replaces the adapter contents.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                consumed = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    // Sends the service's own stop action, addressed to the service's runtime
                    // class.
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                consumed = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat changes need a loaded playlist; without one the item is passed on to
                // super.
                if (playlist != null) { setRepeatMode(Playlist.RepeatMode.OFF, null); consumed = true; }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) { setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null); consumed = true; }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) { setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null); consumed = true; }
                break;

            case R.id.goto_current_track:
                // Only shows a toast saying there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
        }
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public void onTrackClick(int position) {
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry stores the track index as its item id and the action as its group id, which
     * onContextItemSelected reads back. A null playlist or invalid index gets no entries; a null
     * item still gets the action entries under a generic header. The ringtone entry also needs
     * telephony.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(MENU_GROUP_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isTelephonyAvailable()) menu.add(MENU_GROUP_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled) menu.add(MENU_GROUP_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled) menu.add(MENU_GROUP_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled) menu.add(MENU_GROUP_SHARE, index, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dispatches on the group id, with the track index taken from the item id. Handled groups
     * return true whether or not the action could run, for example with a null playlist.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        // Items without an index id did not come from onCreateTrackMenu, so they go to super.
        if (index == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case MENU_GROUP_RINGTONE:
                // Setting a sound goes through write-settings permission first, then storage
                // permission, then setRingtone; either check can pause the flow in a dialog or a
                // system screen that resumes it later.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) setWithStoragePermission(MENU_GROUP_RINGTONE, index);
                    else requestWriteSettingsThenSet(MENU_GROUP_RINGTONE, index);
                }
                break;
            case MENU_GROUP_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    if (canWriteSettings()) setWithStoragePermission(MENU_GROUP_NOTIFICATION_SOUND, index);
                    else requestWriteSettingsThenSet(MENU_GROUP_NOTIFICATION_SOUND, index);
                }
                break;
            case MENU_GROUP_ALARM_SOUND:
                if (alarmEnabled) {
                    if (canWriteSettings()) setWithStoragePermission(MENU_GROUP_ALARM_SOUND, index);
                    else requestWriteSettingsThenSet(MENU_GROUP_ALARM_SOUND, index);
                }
                break;
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // The item is stored before showDialog because onPrepareDialog reads it to
                        // choose and start the fetch.
                        pendingTrackInfoItem = audioItem;
                        showDialog(ID_DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case MENU_GROUP_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String text = getListeningToText(audioItem);
                            // With neither title nor uri, the shared text falls back to the app
                            // category.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getCategoryName(this, appCategory));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) startActivity(shareIntent);
                }
                break;
            default:
                // cache and player actions
                switch (item.getGroupId()) {
                    case 11: {
                        // download the item, then play it
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // make a pending intent to autoplay
                                int requestCode = IdGenerator.next();
                                Playlist playlist = this.playlist;
                                String title = audioItem.title;
                                Intent autoplayIntent = new Intent("com.ixlerel.dev397790.app670927.audio.action.PLAY", null, this, AudioService.class);
                                autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", index);
                                autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                                if (playlist != null) autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_ID", playlist.id);
                                autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1586714538_b1f995c595_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TITLE", title);

                                Intent playlistLoadIntent = Audioplayer_1586714538_b1f995c595_PlaylistManager.createLoadIntent(this, "Audioplayer_1586714538_b1f995c595_playlist.json");
                                PendingIntent playlistLoadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, PendingIntent.FLAG_IMMUTABLE);
                                autoplayIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_LOAD_INTENT", playlistLoadPendingIntent);

                                PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, autoplayIntent, PendingIntent.FLAG_IMMUTABLE);
                                if (pendingIntent != null) {
                                    // A bound cache service is called directly; otherwise a
                                    // DOWNLOAD intent with the same uri, autoplay flag and pending
                                    // intent starts the cache service.
                                    if (cacheService != null) {
                                        cacheService.downloadFile(audioItem.uri, false, true, pendingIntent);
                                    }
                                    else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT", pendingIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                }
                                else {
                                    // A null pending intent leaves the download unstarted and
                                    // reports that the audio service could not be started.
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    }
                    case 12: {
                        // queue the item for download
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                // Same direct-or-intent choice as above, without autoplay.
                                if (cacheService != null) {
                                    cacheService.download(audioItem.uri);
                                }
                                else {
                                    Intent intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    }
                    case 13: {
                        // cancel the download
                        if (playlist != null && cacheService != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) cacheService.cancelDownload(audioItem.uri);
                        }
                        break;
                    }
                    case 19: {
                        // delete the cached file
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                // Direct call when bound, otherwise a DELETE intent carrying the
                                // uri.
                                if (cacheService != null) {
                                    cacheService.deleteCachedFile(audioItem.uri);
                                }
                                else {
                                    Intent intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", audioItem.uri);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    }
                    case 18: {
                        // play from the start next time
                        if (audioService != null && playlist != null) {
                            int progress = 0;
                            boolean refresh = false;
                            // For the track the service is on, the player seeks to 0 and the
                            // stored progress is reset; for any other track only the cache's
                            // stored progress is reset, which needs a bound cache service. The
                            // rows are redrawn whenever something was reset.
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                audioService.startIndex = 0;
                                audioService.setRestoreState(false);
                                audioService.seekTo(progress);
                                if (cacheService != null) cacheService.setProgress(playlist.getItemUri(index), progress);
                                refresh = true;
                            }
                            else if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), progress);
                                refresh = true;
                            }
                            if (refresh) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    }
                    case 16: {
                        // pause
                        if (audioService != null && playlist != null) {
                            boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                            // Acts only when the chosen track is the service's current one on this
                            // playlist; stop below uses the same test.
                            if (isPlayingThis && playlist.isCurrentIndex(index)) {
                                audioService.startIndex = 0;
                                audioService.setRestoreState(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;
                    }
                    case 17: {
                        // stop
                        if (audioService != null && playlist != null) {
                            boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (isPlayingThis && playlist.isCurrentIndex(index)) {
                                audioService.startIndex = 0;
                                audioService.setRestoreState(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;
                    }
                    case 14:
                    case 15: {
                        // Both groups start the chosen track.
                        playTrack(index);
                        getEventName();
                        getActivityTitleForAnalytics();
                        break;
                    }
                    default:
                        return super.onContextItemSelected(item);
                }
                break;
        }
        return true;
    }

    /**
     * Sets the mode on this list and the service's list, shuffling where needed, then updates the
     * icon, persists the mode and shows the optional toast. The service's list is reshuffled only
     * when this activity has no list or the service's list does not hold the same tracks.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMsg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !serviceList.hasSameTracks(playlist) : true)) {
                serviceList.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum constant name; getSavedShuffleMode parses it with valueOf, so
                // renaming a constant makes an old stored value throw there. commit writes
                // synchronously.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) showToast(toastMsg);
    }

    /**
     * Before Android 6.0 there is no runtime write-settings permission, so the result is true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.System.canWrite(this);
    }

    /**
     * Which sound to set and for which track, kept across the confirm dialogs, the system settings
     * screen and the permission callback; PERMISSION_REQUEST_NONE and -1 mean nothing is pending.
     */
    private int pendingPermissionRequest = PERMISSION_REQUEST_NONE;
    private int pendingTrackIndex = -1;

    /**
     * Remembers the request, then asks in a dialog whether to open the system write-settings
     * screen for this package. OK starts it for REQUEST_WRITE_SETTINGS, whose result continues in
     * onActivityResult; Cancel, any other button or dismissing the dialog clears the pending
     * request.
     */
    private void requestWriteSettingsThenSet(int permissionRequest, int index) {
        pendingPermissionRequest = permissionRequest;
        pendingTrackIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_NEGATIVE:
                        pendingPermissionRequest = PERMISSION_REQUEST_NONE;
                        pendingTrackIndex = -1;
                        break;
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev397790.app670927"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    default:
                        pendingPermissionRequest = PERMISSION_REQUEST_NONE;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = PERMISSION_REQUEST_NONE;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(message, listener, cancelListener);
    }

    /**
     * Without storage permission it either explains first in a dialog, when the system suggests a
     * rationale, or requests directly, using the pending request kind as request code so
     * onRequestPermissionsResult knows which sound to set. With permission already held it sets
     * the sound now.
     */
    private void setWithStoragePermission(int permissionRequest, int index) {
        pendingPermissionRequest = permissionRequest;
        pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_NEGATIVE:
                                pendingPermissionRequest = PERMISSION_REQUEST_NONE;
                                pendingTrackIndex = -1;
                                break;
                            case Dialog.BUTTON_POSITIVE:
                                // The stored kind doubles as request code, so the result arrives
                                // in the matching case of onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Audioplayer_1586714538_b1f995c595.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;
                            default:
                                pendingPermissionRequest = PERMISSION_REQUEST_NONE;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = PERMISSION_REQUEST_NONE;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
            }
        } else {
            // Permission has already been granted
            switch (pendingPermissionRequest) {
                case PERMISSION_REQUEST_RINGTONE:
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_REQUEST_NOTIFICATION:
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_REQUEST_ALARM:
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // State is cleared once the sound has been handed to setRingtone.
            pendingPermissionRequest = PERMISSION_REQUEST_NONE;
            pendingTrackIndex = -1;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches transport clicks by view id. Play hands this list to the service and starts at
     * its current index; next and previous go through the service only while it plays this list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, track 0 is requested.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    // With the service on another list or none, next and previous only move this
                    // list's selection and redraw the rows; nothing starts playing.
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // toggle the shuffle mode
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // toggle repeat states OFF->ONE TRACK->ALL TRACKS->OFF
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Applies the mode to the service first, then to this list, updates the icon, stores the
     * constant name under REPEAT_MODE and shows the optional toast; the service is updated even
     * when no playlist is loaded.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) showToast(toastMsg);
    }

    /**
     * Called when a metadata fetch finishes, possibly off the main thread. It clears the task and
     * pending item at once, then on the main thread removes the progress dialog, fills the
     * track-info fields and shows the info dialog. Artist, album and year are emptied here, so
     * onPrepareDialog hides those sections.
     */
    void showTrackInfo(final AudioItem audioItem, final DownloadResult info) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(ID_DIALOG_GETTING_TRACK_INFO);
                    String newTrackInfoShoutcast;
                    // DownloadResult.empty() is compared by identity and yields no status text.
                    // With metadata, a non-empty song title is appended after a blank line: title
                    // "News" and song "Live" give "News", two line separators, then "Live".
                    if (info != null && info != DownloadResult.empty()) {
                        String lineSeparator = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            // add the shoutcast song title to the track title
                            trackInfoTitle = audioItem.title + lineSeparator + lineSeparator + info.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }
                        String onlineText;
                        // Status lines: online or offline, then current and unique listeners,
                        // peak, maximum and bitrate, each on its own line.
                        if (info.online != 0) {
                            onlineText = getString(R.string.metadata_status_online);
                        } else {
                            onlineText = getString(R.string.metadata_status_offline);
                        }
                        onlineText += lineSeparator + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        onlineText += lineSeparator + getString(R.string.metadata_peak_listeners, info.peakListeners);
                        onlineText += lineSeparator + getString(R.string.metadata_max_listeners, info.maxListeners);
                        onlineText += lineSeparator + getString(R.string.metadata_bitrate, info.bitrate);
                        newTrackInfoShoutcast = onlineText;
                    }
                    else {
                        trackInfoTitle = audioItem.title;
                        newTrackInfoShoutcast = "";
                    }
                    trackInfoShoutcast = newTrackInfoShoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    // A newly shown dialog starts scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(ID_DIALOG_TRACK_INFO);
                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Contents of the track-info dialog, saved and restored across recreation so onPrepareDialog
     * can refill a restored dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * True while the info dialog should be visible; OK and cancel clear it.
     */
    boolean showingTrackInfo;
    /**
     * Item whose metadata is being fetched; set by the track-info menu action and cleared by
     * showTrackInfo, cancelling, an open failure or onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    InfoTask trackInfoTask;
    /**
     * Compared in isNewHtml: a live stream whose uri equals it skips the network fetch. Declared
     * volatile so a write on another thread is seen on the main thread.
     */
    volatile String lastBadHtml;

    /**
     * False for a null uri and for the uri stored in lastBadHtml; true otherwise.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Resolves the active color from the argument or, for -1, from the toolbar theme's text color,
     * then derives the inactive color from the theme. If the theme attribute does not resolve, the
     * previous active color is kept. Play, pause, previous, next and the texts get the active
     * color; shuffle and repeat start inactive until updateShuffleIcon and updateRepeatIcon tint
     * them by mode.
     */
    private void applyThemeColors(int accentColor) {
        // default colors are for a light background
        int color = accentColor;
        if (color == -1) {
            int styleAttr = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (styleAttr != 0) {
                color = DisplayUtils.getTextColor(DisplayUtils.resolveTheme(this, styleAttr));
                activeColor = color;
            }
        }
        else {
            activeColor = color;
        }
        inactiveColor = activeColor;
        int styleAttr = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (styleAttr != 0) {
            inactiveColor = DisplayUtils.getInactiveColor(DisplayUtils.resolveTheme(this, styleAttr), activeColor);
        }

        ImageView imageButton = findViewById(R.id.play);
        if (imageButton != null) {
            imageButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageButton = findViewById(R.id.pause);
        if (imageButton != null) {
            imageButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = findViewById(R.id.track_title);
        if (textView != null) textView.setTextColor(activeColor);
        textView = findViewById(R.id.time_current);
        if (textView != null) textView.setTextColor(activeColor);

        imageButton = findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageButton = findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageButton = findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        imageButton = findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = findViewById(R.id.time_total);
        if (textView != null) textView.setTextColor(activeColor);
    }

    /**
     * Used until applyThemeColors resolves colors from the theme or the toolbar swatch.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;

    /**
     * serviceBound is true from onServiceConnected until disconnect or unbind; serviceBinding
     * covers the gap from bindService to the connection, and onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * On connection the activity adopts the service's list when both are the same playlist, or
     * gives the service its own list when the service has none, then runs any pending auto-play
     * and refreshes the mode icons. A service list from another playlist is left in place.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // we've bound to AudioService, cast the IBinder and get AudioService instance
            CacheBinder binder = (CacheBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updateTrackViews();
            if (audioService != null) {
                // A service already paused on this list starts the blinking time display.
                if (isPlayingThisPlaylist() && audioService.getState() == AudioService.PlayerState.Paused) startTextBlink();
            }

            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    // the service has no play list yet
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setRestoreState(false);
                }
                else {
                    if (playlist.isSamePlaylist(serviceList)) {
                        // there's a matching play list
                        playlist = serviceList;
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(serviceList);
                    }
                }
                // A track requested by the launching intent takes priority over the fresh-launch
                // auto-play of track 0. Each flag is cleared after use so a later reconnect does
                // not replay. As in refreshAdapter, it starts only when the service is stopped or
                // is paused on another playlist.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
                // Example: a stopped service gives mayPlay true; one paused on this same list
                // gives false, so a paused session on this list is not restarted.
                if (autoPlayTrack >= 0) {
                    // play the track requested by the launching intent
                    if (mayPlay) playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingPlaylistRefresh = false;
                }
                else if (pendingPlaylistRefresh) {
                    if (mayPlay) playTrack(0);
                    pendingPlaylistRefresh = false;
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the service reference stays as last set.
            serviceBound = false;
        }
    };

    /**
     * Once connected, points the cache service at "audio_cache.dat", asks it to load this screen's
     * own cache file, then starts a sync so the rows show the records.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // we've bound to AudioCacheService, cast the IBinder and get AudioCacheService instance
            CacheBinder binder = (CacheBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.requestLoad("Audioplayer_1586714538_b1f995c595_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // The data task is dropped together with the connection.
            dataTask = null;
        }
    };

    /**
     * Each tick flips the current-time text between visible and invisible; the flag starts false,
     * so the first tick hides it. It runs while playback is paused.
     */
    private BlinkTask blinkTask = new BlinkTask(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(textBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                textBlinkVisible = !textBlinkVisible;
            }
        }
    });

    private boolean textBlinkVisible = false;

    /**
     * Started for a paused state; stopped on playing, preparing, stopped and idle states.
     */
    private void startTextBlink() {
        if (blinkTask != null) blinkTask.start();
    }

    /**
     * Does nothing until the current-time view has been looked up; otherwise it also leaves the
     * text visible.
     */
    private void stopTextBlink() {
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * SHUFFLE keeps the drawable and tints it with the active color; SEQUENTIAL resets the plain
     * shuffle drawable with the inactive tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        int colorFilter = inactiveColor;
        ImageButton imageButton = findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorFilter = inactiveColor;
                    break;
                case SHUFFLE:
                    colorFilter = activeColor;
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageButton.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OFF shows the plain repeat icon in the inactive color; ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both finally tinted with the active color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        int colorFilter = inactiveColor;
        ImageView imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorFilter = inactiveColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorFilter = activeColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(DisplayUtils.resolveColor(this, R.attr.colorPrimary));
                    colorFilter = activeColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the button constant; dismissing
     * with back goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Polls the service once a second while it plays: each run sets the seek bar and time text,
     * then reschedules itself through the seek bar. It stops when the service is not playing or
     * the seek bar is gone. A position of -1 shows 0:00, and the seek bar clamps the negative
     * progress to its minimum.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        seekBar.setProgress(currentPosition);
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
     * Stores the text before looking up the view, so the title is still saved when no view exists.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) trackTitleView = findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(text);
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) currentTimeView = findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) totalTimeView = findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(text);
    }

    /**
     * Of the buttons found, pause shows only when the player is playing and its list is this
     * activity's, and play shows otherwise.
     */
    private void updatePlayPauseVisibility(boolean isPlaying) {
        boolean isPlayingThis = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) playButton = findViewById(R.id.play);
        if (playButton != null) {
            if (isPlayingThis) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlayingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The receivers and controls rely on this test to ignore playback of another playlist.
     */
    private boolean isPlayingThisPlaylist() {
        // is the service using this activity's playlist?
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Reuses one Toast, so quick successive messages update it instead of queueing a new toast
     * each time.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private Toast toast = null;

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Ignores every broadcast while the service is not playing this list, so another playlist's
     * playback leaves this screen alone. STATE_CHANGED maps each player state onto the controls;
     * the other actions update the seek position or the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;
            if ("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                // The state string must be a PlayerState constant name; valueOf throws otherwise.
                AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateString);
                switch (state) {
                    case Playing:
                        updateTrackViews();
                        updatePlayPauseVisibility(true);
                        stopTextBlink();
                        break;
                    case Preparing:
                        // While preparing, the title takes the service's now-playing text and the
                        // bar resets to 0:00.
                        if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseVisibility(true);
                        stopTextBlink();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Paused:
                        updatePlayPauseVisibility(false);
                        startTextBlink();
                        break;
                    case Stopped:
                        if (seekBar == null) seekBar = findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        updatePlayPauseVisibility(false);
                        stopTextBlink();
                        // A stopped player blanks the title unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) setTrackTitle("");
                        break;
                }
                // Rows are redrawn after each state change so they can reflect the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // the title is managed in NOW_PLAYING_TEXT_CHANGED below
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Text arriving while the player is stopped is blanked
                // unless the title already reads no_track; for example "Song A" after a stop
                // becomes an empty title.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else {
                    if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED".equals(action)) {
                // do nothing here (the title is managed in NOW_PLAYING_TEXT_CHANGED)
            }
            else if ("com.ixlerel.dev397790.app670927.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.ERROR_MESSAGE");
                // The service's error message replaces the title; no toast is shown.
                if (errorMsg != null) setTrackTitle(errorMsg);
            }
        }
    }

    /**
     * Track index from the launching intent's AutoPlayTrack extra, -1 for none. Whichever of
     * refreshAdapter and onServiceConnected first has both a playlist and the service consumes it
     * and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Marks the index on this list, hands the list to the service and sends PLAY with that index.
     * Nothing plays without a connected service or when the adapter is missing or yields no item.
     * If the connection was lost, the same play intent is used to bind again; otherwise the views
     * refresh now.
     */
    private void playTrack(int index) {
        if (playlist != null) playlist.setCurrentIndex(index);

        AudioItem audioItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) audioItem = adapter.getItem(index);

        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setRestoreState(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", index);
                startService(intent);
                // Forces the next title update to look the view up again.
                trackTitleView = null;
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateTrackViews();
                }
            }
        }
    }

    /**
     * Builds "Title (Artist, Album, Year)" with empty parts left out, adds the uri for
     * downloadable items, and wraps the result in the listening_to string. Title "Song", artist
     * "A", year "1999" and no album give "Song (A, 1999)". Without a title only the uri is used;
     * with neither the result is empty.
     */
    private String getListeningToText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String trackTitle = audioItem.title;
            String metadataText = "";
            if (trackTitle != null && trackTitle.length() > 0) {
                String audioArtist = audioItem.artist;
                String audioAlbum = audioItem.album;
                String audioYear = audioItem.year;
                boolean hasArtist = audioArtist != null && audioArtist.length() > 0;
                boolean hasAlbum = audioAlbum != null && audioAlbum.length() > 0;
                boolean hasYear = audioYear != null && audioYear.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    metadataText = trackTitle + " (";
                    if (hasArtist) {
                        metadataText += audioArtist;
                        if (hasAlbum) metadataText += ", " + audioAlbum;
                        if (hasYear) metadataText += ", " + audioYear;
                    }
                    else if (hasAlbum) {
                        metadataText += audioAlbum;
                        if (hasYear) metadataText += ", " + audioYear;
                    }
                    else {
                        metadataText += audioYear;
                    }
                    metadataText += ")";
                }
                else {
                    metadataText = trackTitle;
                }
                if (audioItem.isDownloadable()) {
                    if (metadataText.length() > 0) metadataText += " ";
                    metadataText += audioItem.uri;
                }
                text = metadataText;
            }
            else {
                String audioUri = audioItem.uri;
                if (audioUri != null && audioUri.length() > 0) text = audioItem.uri;
            }
        }
        // An empty text stays empty, so that callers fall back to the category name.
        if (text.length() > 0) text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Ids for the managed dialogs built in onCreateDialog.
     */
    final static int ID_DIALOG_TRACK_INFO = 2;
    final static int ID_DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Group ids of the track context menu; the ringtone, notification and alarm groups double as
     * permission request codes below.
     */
    final static int MENU_GROUP_TRACK_INFO = 6;
    final static int MENU_GROUP_RINGTONE = 1;
    final static int MENU_GROUP_NOTIFICATION_SOUND = 2;
    final static int MENU_GROUP_ALARM_SOUND = 3;
    final static int MENU_GROUP_SHARE = 4;

    /**
     * Each request code equals its menu group, so a group id can be passed straight to
     * setWithStoragePermission and ActivityCompat.requestPermissions.
     */
    final static int PERMISSION_REQUEST_NONE = -1;
    final static int PERMISSION_REQUEST_RINGTONE = MENU_GROUP_RINGTONE;
    final static int PERMISSION_REQUEST_NOTIFICATION = MENU_GROUP_NOTIFICATION_SOUND;
    final static int PERMISSION_REQUEST_ALARM = MENU_GROUP_ALARM_SOUND;
    /**
     * Request code for the system write-settings screen, checked in onActivityResult.
     */
    final static int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Gates for the four track-menu actions, checked both when building the menu and when an item
     * is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    /**
     * Builds a template with the same name, id and modes as the static list, hands it to the
     * manager through its static setPlaylist, and sends EXPAND with the ids of the four track
     * arrays, the file name and the save-after-expanding flag. The result arrives as
     * PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING; either stops the spinner started here.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1586714538_b1f995c595_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Audioplayer_1586714538_b1f995c595/playlist_8";
        builder.type = Playlist.PlaylistType.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        Playlist template = builder.build();
        // Stored before the intent is sent, so it is in place when the service handles EXPAND.
        Audioplayer_1586714538_b1f995c595_PlaylistManager.setPlaylist(template);
        expandIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1586714538_b1f995c595_track_files);
        expandIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1586714538_b1f995c595_track_titles);
        expandIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1586714538_b1f995c595_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1586714538_b1f995c595_track_types);
        expandIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1586714538_b1f995c595_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current list, then restores the
     * scroll position. Pending auto-play runs only if the service is stopped, or is paused on
     * another list.
     */
    private void refreshAdapter() {
        // Returns at once if the recycler has not been set.
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1586714538_b1f995c595));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }

        // Runs after the adapter holds the list, so the saved position refers to its rows.
        restoreListIndex();

        if (playlist != null && audioService != null) {
            // check whether we are already playing this playlist
            if (autoPlayTrack >= 0) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (pendingPlaylistRefresh) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThisPlaylist)) {
                    playTrack(0);
                }
            }
            else {
                return;
            }
            // Cleared after the first attempt even if nothing played, so a later list delivery
            // does not auto-play.
            pendingPlaylistRefresh = false;
        }
    }

    /** A finished download or a deleted file changes the rows' cache records. */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            syncCache();
        }
    }

    /**
     * A preferences file shared by name, holding the shuffle and repeat modes; the list position
     * uses this activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app670927.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved lookup defaults to OFF, so the playlist and service fallbacks are reached only if
     * getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws for a stored name that is not a RepeatMode constant.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode, with SEQUENTIAL as the stored default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the saved first visible row, 0 when nothing was saved.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisible = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(firstVisible);
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            // With no fully visible row the position is NO_POSITION, and 0 is stored instead.
            if (firstVisible == RecyclerView.NO_POSITION) firstVisible = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null) {
                        // Player state is stored as its enum name next to the current index.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int lastRotation = -1;

    /**
     * False for a missing cache service or an empty or null key. Otherwise it checks the key's file
     * on disk.
     */
    private boolean cacheFileExists(String key) {
        return cacheService != null && key != null && key.length() > 0
                && new File(cacheService.getFilePath(key)).exists();
    }

    /**
     * A finished AsyncTask cannot be executed again, so each sync uses a new task after cancelling
     * the previous one.
     */
    private void syncCache() {
        if (cacheSyncTask != null) cacheSyncTask.cancel(true);
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Background pass that reconciles cache records with files on disk and with what the service
     * is playing. Pinned items lose the pin when their file is gone or the storage is not mounted.
     * DOWNLOADED items are pinned or reset to NONE. Stale PLAYING or STREAMING records become
     * STOPPED. The list is redrawn only if something changed.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Set by syncCache before execute; the background pass reads the playlist and both
         * services through it.
         */
        Audioplayer_1586714538_b1f995c595 activity;

        @Override
        protected final void onCancelled() {
        }

        /**
         * With a connected audio service it also reconciles playback statuses; without one it only
         * fixes pinned and downloaded records. Returns whether any record changed.
         */
        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean modified = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean storageAvailable = StorageUtils.isStorageAvailable();
                boolean autoDownload = StorageUtils.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean serviceHasList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // serviceItem is AudioItem.empty() when the service plays another list;
                    // isServiceItem is used only together with serviceHasList.
                    AudioItem serviceItem = serviceHasList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        boolean isServiceItem = audioItem.isSameAs(serviceItem);
                        if (activity.cacheService.hasItem(uri)) {
                            // item exists in cache database
                            CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                            // check existence of file
                            if (cacheItem.pinned) {
                                if (!(storageAvailable && activity.cacheFileExists(uri))) {
                                    activity.cacheService.setPinned(uri, false);
                                    modified = true;
                                }
                            }
                            else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                if (storageAvailable && activity.cacheFileExists(uri)) {
                                    activity.cacheService.setPinned(uri, true);
                                }
                                else {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                modified = true;
                            }
                            // A QUEUED record starts downloading when auto-download is on and the
                            // item is downloadable and not a live stream. A PLAYING or STREAMING
                            // record becomes STOPPED unless it belongs to the service's current
                            // item on this list.
                            CacheItem.CacheStatus oldStatus = cacheItem.status;
                            if (autoDownload && oldStatus == CacheItem.CacheStatus.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.cacheService.download(audioItem.uri);
                                }
                            }
                            else if ((oldStatus == CacheItem.CacheStatus.PLAYING || oldStatus == CacheItem.CacheStatus.STREAMING) && (!serviceHasList || !isServiceItem)) {
                                activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                modified = true;
                            }
                        }
                        // The service's current item gets STREAMING or PLAYING while it plays and
                        // PAUSED while paused, whether or not it had a cache record.
                        if (serviceHasList && isServiceItem) {
                            // the service is playing from the stored list
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                else activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                modified = true;
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
                else {
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        if (activity.cacheService.hasItem(uri)) {
                            // item exists in cache database
                            CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                            // check existence of file
                            if (cacheItem.pinned) {
                                // Unchanged records are skipped with continue, so modified is set
                                // only when a pin or status changed.
                                if (storageAvailable && activity.cacheFileExists(uri)) continue;
                                activity.cacheService.setPinned(uri, false);
                            }
                            else {
                                if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) continue;
                                if (storageAvailable && activity.cacheFileExists(uri)) {
                                    activity.cacheService.setPinned(uri, true);
                                } else {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                            }
                            modified = true;
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return modified;
        }

        /**
         * The list is redrawn only for a change and only if the task was not cancelled, so a
         * superseded sync does not redraw.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean modified = (Boolean) result;
            if (!isCancelled() && modified && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * LOADED and EXPANDED replace this list with the manager's shared playlist, keep the user's
     * shuffle and repeat modes, sync it into the service and rebuild the adapter. LOADED also
     * saves it back to file and refreshes the track views; EXPANDED stops the spinner even when no
     * list came back, as does an ERROR with ERROR_EXPANDING. NOT_LOADED falls back to expanding
     * from the resource arrays.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service with the
                // previous list; a service with no list counts as playing this one, and a missing
                // service as not.
                boolean playingThisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1586714538_b1f995c595_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // save the loaded items so they are immediately available
                    savePlaylistToFile();

                    // The service gets the new list again here when it was on the previous one.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateTrackViews();
                    if (audioService != null) {
                        if (isPlayingThisPlaylist() && audioService.getState() == AudioService.PlayerState.Paused) startTextBlink();
                    }
                }
            }
            else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // start a new download
                expandPlaylist();
            }
            else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingThisPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1586714538_b1f995c595_PlaylistManager.getSharedPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            }
            else if ("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringStatus = intent.getStringExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS");
                if (stringStatus != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING changes anything.
                    PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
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

    // hand the playlist to the service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.verify();
                // If the service's list does not match this activity's list, it must still be the
                // same playlist or the method returns without touching the service. The index is
                // the service list's current one when that slot holds the service's current item;
                // otherwise the item is searched in the new list, then by uri. Example: index 3
                // holding the current item selects 3; index -1 with the item at 5 in the new list
                // selects 5. An index the new list lacks is not set.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) return;
                    int index = serviceList.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
                }
                // The new list takes over the player's state before being handed to the service.
                newPlaylist.playerState = audioService.getState();
            }
            // Handed over with startIndex reset to 0, as the other hand-overs in this class do.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * The manager reads the list through its static setPlaylist, so it is stored before SAVE is
     * sent; the PLAYLIST_SAVED reply is ignored.
     */
    private void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1586714538_b1f995c595.PlaylistManager.action.SAVE", null, this, Audioplayer_1586714538_b1f995c595_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1586714538_b1f995c595_playlist.json");
        Audioplayer_1586714538_b1f995c595_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Read from PodcastPreferences on each start; STREAM until then.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Expands the refresh item's action view as a spinner. With no refresh item yet,
     * progressWhenReady records the request for onCreateOptionsMenu; with one, the flag is
     * cleared.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) MenuItemCompat.expandActionView(refreshMenuItem);
        progressWhenReady = refreshMenuItem == null;
    }

    /**
     * Also clears the deferred request, so a menu built later does not start the spinner.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) MenuItemCompat.collapseActionView(refreshMenuItem);
        progressWhenReady = false;
    }

    /**
     * Looks the seek bar up again on each call. While the service plays this list it enables
     * seeking, sets the maximum, position, total time and, where no title is shown yet, the title,
     * starts the one-second updater when playing and syncs the play and pause buttons. Otherwise
     * it resets everything to the idle 0:00 "no track" state and redraws the rows.
     */
    private void updateTrackViews() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            // is the service playing this playlist?
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                // is the player ready to use?
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service text replaces the title only when no view was cached, no status
                    // is stored or the no_track placeholder is shown, so an error message set by
                    // the receiver stays.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    String durationString;
                    // -1 for an unknown duration shows 0:00.
                    if (duration != -1) durationString = TimeFormatter.format(duration);
                    else durationString = "0:00";
                    setTotalTime(durationString);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // events
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                        // fromUser filters out the programmatic setProgress calls made by the
                        // updater and the receiver, so only drags seek; the player seeks only
                        // while it plays this list, though the time text follows the drag either
                        // way.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) audioService.seekTo(progressValue);
                            setCurrentTime(TimeFormatter.format(progressValue));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseVisibility(audioService.isPlaying());
            } else {
                // service isn't ready yet
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseVisibility(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTextBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks in order that external storage is mounted, the track is valid, it is not a live
     * stream, and telephony exists for a ringtone; each failure ends with a toast. Then
     * SetRingtoneService gets the item, the playlist folder and the RingtoneManager type, and
     * SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            String typeName = getRingtoneTypeName(ringtoneType);
            String text = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    String typeName = getRingtoneTypeName(ringtoneType);
                    String text = getString(R.string.unable_to_set_live_stream, typeName);
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                serviceIntent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_ITEM", audioItem);
                serviceIntent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                serviceIntent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(serviceIntent);
            }
            else {
                String stringError = getString(R.string.error_could_not_get_selected_item);
                Toast.makeText(this, stringError, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String stringError = getString(R.string.error_no_playlist);
            Toast.makeText(this, stringError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, and setRingtone is called only with these three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int stringRes = 0;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                stringRes = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringRes = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                stringRes = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(stringRes);
    }

}
