/*
 * Runs playlist loading, expanding and saving one request at a time on a background worker thread,
 * and reports each outcome through local broadcasts. A load reads a playlist file, optionally
 * rejects it as too old, and stores the result as the shared current playlist; expand and save
 * then work from that stored playlist. Every step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so the static isLoading, isExpanding and isSaving checks can query it
 * from any ContextWrapper. A cancel request is handled on the main thread in onStartCommand, so it
 * can reach a loader or expander that is still working on the worker thread.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1586705660_fb0d336d16_PlaylistManager extends IntentService {
    /*
     * Actions.
     */
    /**
     * This service action loads the playlist. Specify the playlist filename
     * using {@link #buildLoadIntent(android.content.Context, String)}.
     */
    public static final String ACTION_LOAD_PLAYLIST = "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.action.LOAD";
    /**
     * This service action handles expanding playlists. Expanded playlists
     * contain extended information about the audio tracks such as title,
     * description and track type. A loaded playlist is required to execute this
     * action.
     */
    public static final String ACTION_EXPAND_PLAYLIST = "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.action.EXPAND";
    /**
     * This service action saves the currently set playlist. A playlist must be
     * loaded to execute this action.
     */
    public static final String ACTION_SAVE_PLAYLIST = "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.action.SAVE";
    /**
     * Cancels playlist loading and expanding.
     */
    public static final String ACTION_CANCEL = "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.action.CANCEL";
    /***
     * Broadcasts are sent after playlists have been successfully loaded.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /***
     * Broadcasts are sent after playlists have been not successfully loaded.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /***
     * Broadcasts are sent after playlists have been successfully expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /***
     * Broadcasts are sent after playlists have been successfully saved.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Actions of this service or actions that may interest this service caused
     * an error.
     */
    public static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.broadcast.ERROR";
    /***
     * Intent extras specific to this service.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME";
    /**
     * Set on loaded, expanded and error broadcasts so receivers can match the result to
     * getCurrentPlaylist().
     */
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Only buildLoadIntent sets this, to 0, which turns off the staleness check in loadPlaylist; a
     * load intent without it gets a one-day limit instead.
     */
    private static final String EXTRA_MAX_AGE_MILLISECONDS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /***
     * Status of the last action executed.
     */
    public static final String EXTRA_STATUS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS";
    /**
     * These four extras carry string-array resource ids that the expand branch reads in parallel:
     * track files, titles, descriptions and track types.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only honoured when EXTRA_FILENAME is also present; savePlaylist then writes the expanded
     * playlist to that file.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Key under which setStatus persists the status name and getStatus reads it back.
     */
    private static final String STATUS = "STATUS";

    /**
     * In-memory copy of the last status, read by the broadcast methods and by onDestroy; volatile
     * because onDestroy and onStartCommand run on the main thread while onHandleIntent runs on the
     * worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance of this service and outlives any single one; it
     * holds the last playlist that was broadcast as loaded or expanded.
     */
    private static Playlist currentPlaylist;

    /**
     * Reused for both reading and writing: loadPlaylist and savePlaylist each replace it, and
     * onDestroy inspects whichever one was assigned last.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Only ever set to true, so once a cancel arrives every later load or expand handled by this
     * instance reports a cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Build an intent to request loading of a playlist.
     *
     * @param context Context, may not be null.
     * @param filename Filename of the playlist, may not be null or empty.
     * @return An intent that requests loading of the playlist.
     */
    static Intent buildLoadIntent(final Context context, final String filename) {
        // The explicit component class makes the intent start this service, and the action selects
        // the load branch in onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1586705660_fb0d336d16_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 skips the age check, so the file is read however old its timestamp is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);
        return intent;
    }

    /**
     * Creates an IntentService named after this class.
     */
    public Audioplayer_1586705660_fb0d336d16_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1586705660_fb0d336d16_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be ready before any request is handled, because every result is sent through this
        // manager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread as soon as a request arrives, before the request is queued for
        // onHandleIntent, which is why cancellation works while a long load or expand is still in
        // progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit is one day (86,400,000 ms); buildLoadIntent
                // always passes 0.
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, DateUtils.DAY_IN_MILLIS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                // A cancelled loader returns null from loadPlaylist without changing the status,
                // so the cancellation is detected and reported here instead of as a plain failure.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    // The broadcast carries the status set by loadPlaylist, such as STALE,
                    // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing loaded.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist that an earlier load or expand has stored; it never
                // reads a file itself.
                Playlist playlist = getCurrentPlaylist();

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;
                // The default 0 is not a valid resource id, so getStringArray throws
                // Resources.NotFoundException unless the caller supplies all four arrays.
                int playlistFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int playlistTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int playlistDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int playlistTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still passes this test, but savePlaylist then rejects it and
                // reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist newPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null) {
                            String[] trackFiles = resources.getStringArray(playlistFilesId);
                            String[] trackTitles = resources.getStringArray(playlistTitlesId);
                            String[] trackDescriptions = resources.getStringArray(playlistDescriptionsId);
                            String[] trackTypes = resources.getStringArray(playlistTrackTypesId);
                            // The loaded playlist's shuffle, repeat, index and position are copied
                            // so the expanded playlist resumes playback at the same place.
                            expander.shuffleMode = playlist.shuffleMode;
                            expander.repeatMode = playlist.repeatMode;
                            expander.currentIndex = playlist.currentIndex;
                            expander.currentPosition = playlist.currentPosition;
                            newPlaylist = expander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
                        }
                    }
                }

                // expander.cancel() from onStartCommand may arrive during addTracks, so
                // cancellation is checked again after building.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }

                if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService, the broadcast and the saved file all get the expanded playlist.
                    AudioService.onPlaylistExpanded(newPlaylist);
                    broadcastPlaylistExpanded(newPlaylist);
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist itself reports ERROR_SAVING when no playlist is stored or the
                // filename is missing or empty.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // onStartCommand takes care of this.
            }
        }
    }

    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        loader = new Playlist.PlaylistLoader();
        Playlist p = null;

        if (loader != null) {
            try {
                // The time is taken before the file is read, so the age is measured from when the
                // request started.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Loading was cancelled or failed.
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return p;
                }

                long fileAge = now - loader.timestamp;
                // Example: with a 86,400,000 ms limit, a timestamp 90,000,000 ms old gives fileAge
                // 90,000,000, which is over the limit, so the playlist is STALE and null is
                // returned; a timestamp in the future gives a negative age and is treated as stale
                // too.
                if (maxAgeMilliseconds > 0 && (fileAge < 0 || fileAge > maxAgeMilliseconds)) {
                    // playlist file is too stale

                    setStatus(PlaylistStatus.STALE);
                    return p;
                }

                p = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService learns of the playlist here, before onHandleIntent broadcasts it
                // and stores it as current.
                AudioService.onPlaylistLoaded(p);
            } catch (FileNotFoundException fnfex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }

    private void savePlaylist(final Playlist p, final String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now holds the writer; because the status is SAVING, onDestroy
            // leaves it running.
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when the playlist or filename is missing or when writing throws, so every failed
        // save produces an error broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistLoaded(final Playlist p, final String filename) {
        if (p != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is set before sending, so a receiver calling
            // getCurrentPlaylist() sees the new playlist.
            setCurrentPlaylist(p);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is included because a failed load can have several causes.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist p) {
        if (p != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the loaded playlist as current, so a later save writes the expanded
            // version.
            setCurrentPlaylist(p);
            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers which step failed, such as ERROR_LOADING, CANCELLED_EXPANDING
        // or ERROR_SAVING; the filename and playlist id are added only when known.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // Persisting each change lets the static status checks see it through any context, not
        // only through this service instance.
        saveStatus(STATUS, status);
    }

    private static PlaylistStatus getStatus(final ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = cw.getSharedPreferences("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS)) {
            // valueOf needs the stored string to be the exact name of a PlaylistStatus constant,
            // which saveStatus ensures by writing status.name().
            result = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager", MODE_PRIVATE);
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }

        editor.putString(key, status.name());
        // commit writes synchronously on the calling thread, so the stored status is up to date
        // before the next step starts.
        editor.commit();
    }

    static void setCurrentPlaylist(final Playlist p) {
        currentPlaylist = p;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        // Expanding counts as loading, so callers wait for an expand the same way they wait for a
        // load.
        return
            status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        // Expanding also counts as saving, since an expand request can end by writing the playlist
        // through savePlaylist.
        return
            status == PlaylistStatus.SAVING ||
            status == PlaylistStatus.EXPANDING;
    }

    public static String getPrefix() {
        // The same name as the preferences file used for the status, with a trailing dot added.
        return "com.ixlerel.dev397790.app670927.Audioplayer_1586705660_fb0d336d16.PlaylistManager.";
    }

    @Override
    public void onDestroy() {
        // A running save is not interrupted.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // Only a loader that is still pending or running is marked cancelled, and never while
            // a save is in progress, so a half-written file is not left behind.
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // Stops an unfinished expansion when the service goes away, for example after
            // stopSelf() in the cancel path.
            expander.cancel();
        }

        super.onDestroy();
    }
}
