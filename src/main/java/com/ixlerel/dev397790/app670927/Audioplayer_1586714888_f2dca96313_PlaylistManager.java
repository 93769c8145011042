package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous calls to
 * perform background operations (for example loading and saving playlists) in its own thread.
 * To enable it put this line in outermost scope of the manifest:
 * <service android:name="com.ixlerel.dev397790.app670927.Audioplayer_1586714888_f2dca96313_PlaylistManager" />
 *
 */
public class Audioplayer_1586714888_f2dca96313_PlaylistManager extends IntentService {
    /**
     * Load playlist from local storage. Remarks: If the extra "MAX_AGE_MILLISECS" is provided and the
     * stored playlist is "older" (last modification) than this value then the playlist will not be
     * instantiated and loading is aborted. Status "STALE" will be set.
     */
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    /**
     * Expand the FILES, TITLES, DESCRIPTIONS, TRACK_TYPES string-array items based on the current
     * playlist.
     */
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    /**
     * Save current playlist to local storage.
     */
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    /**
     * Stop the processing. This action will be processed as quickly as possible.
     */
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix()
            + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()
            + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix()
            + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix()
            + "broadcast.PLAYLIST_SAVED";

    public static final String EXTRA_FILENAME = getExtraPrefix() + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = getExtraPrefix() + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = getExtraPrefix() + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = getExtraPrefix() + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = getExtraPrefix()
            + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = getExtraPrefix() + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = getExtraPrefix() + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = getExtraPrefix() + "PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = getExtraPrefix()
            + "SAVE_AFTER_EXPANDING";

    // region - SharedPreferences Keys
    private static final String KEY_STATUS = "STATUS";
    // endregion
    private static final String NAME = "Audioplayer_1586714888_f2dca96313_PlaylistManager";
    /**
     * Default of 24 hours: 60 * 60 * 24 * 1000 = 86,400,000 ms, used by ACTION_LOAD when the
     * intent carries no max-age extra.
     */
    private static final int DEFAULT_MAX_AGE_MILLISECS = 60 * 60 * (24 * 1000);
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Static, so the playlist outlives any single service instance and is shared with other
     * components through the getter and setter.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1586714888_f2dca96313_PlaylistManager() {
        super(NAME);
    }

    /**
     * Creates an intent that loads the playlist stored under the given filename, regardless
     * of its age.
     *
     * @param context    Context used to address this service.
     * @param filename   The filename the playlist is stored under.
     * @return The load intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1586714888_f2dca96313_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist, so the stored playlist is
        // loaded whatever its age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
                0L);
        return intent;
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev397790.app670927.Audioplayer_1586714888_f2dca96313.PlaylistManager.";
    }

    private static String getExtraPrefix() {
        return "com.ixlerel.dev397790.app670927.PlaylistManager.extra.";
    }

    /**
     * Checks if the last stored status is an expanding task.
     *
     * @param wrapper A context
     * @return flag
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Provide the current playlist for other components.
     *
     * @return Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Used by callers to set current playlist
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Checks if the last stored status is a loading or expanding task.
     *
     * @param wrapper A context
     * @return flag
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the last stored status is a saving or expanding task.
     *
     * @param wrapper A context
     * @return flag
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Reads the same preferences file and mode that saveStatus writes, so other components see
        // the status the service last stored.
        SharedPreferences prefs = wrapper.getSharedPreferences(
                "com.ixlerel.dev397790.app670927.Audioplayer_1586714888_f2dca96313.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                String s = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored string does not match a
                // PlaylistStatus constant name.
                result = PlaylistStatus.valueOf(s);
            }
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is the writer built in savePlaylist, so it is not marked
        // cancelled here and the write is not interrupted.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                // Null and empty filenames both fail here, before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist pl = loadPlaylist(filename, maxAgeMSecs);

                // A cancel request that arrived during the load takes precedence over the load
                // result, even if a playlist was read.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null
                        && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A null result also covers STALE and NOT_FOUND; receivers can tell these apart
                // from the EXTRA_STATUS in the broadcast.
                if (pl == null) {
                    broadcastPlaylistNotLoaded(filename);
                } else {
                    broadcastPlaylistLoaded(pl, filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist pl = null;
                // Copied to a local so the whole expand works on one playlist even if
                // currentPlaylist is replaced meanwhile.
                final Playlist prevPlaylist = currentPlaylist;

                if (prevPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistId = prevPlaylist.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename is null, not "", so it still passes this check; savePlaylist
                // then rejects it and reports ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(filename))
                        ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                // A cancel before expanding is reported here and ends the request.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, prevPlaylist.id);
                    return;
                } else if (prevPlaylist != null) {
                    pl = expandPlaylist(prevPlaylist, filesResId, titlesResId, descriptionsResId,
                            trackTypesResId);
                }

                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (pl == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                setStatus(PlaylistStatus.EXPANDED);

                // The service is notified with the expanded playlist, which the broadcast below
                // carries too.
                AudioService.onPlaylistExpanded(pl);

                broadcastPlaylistExpanded(pl);

                // The save runs only after the expanded playlist has become currentPlaylist
                // through the broadcast.
                if (saveAfterExpanding) {
                    savePlaylist(pl, filename);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The cancel is handled here because onHandleIntent runs queued intents one at a
                // time, so a queued cancel would only arrive after the running task finished.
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

        // The cancel intent is still passed on and queued; onHandleIntent ignores it when it gets
        // there.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method loads a playlist synchronously from the local storage. It is encouraged
     * to call this method asynchronously to avoid problems or delays.
     *
     * @param filename    The name the playlist is stored under
     * @param maxAgeMSecs Playlists are only valid if the modify date is newer than a maximum of this
     *                    value
     * @return A new playlist
     */
    private Playlist loadPlaylist(String filename, long maxAgeMSecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before open, so the age is measured from the start of the
                // load.
                final long nowMSecs = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    // nothing loaded
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long ageMSecs = nowMSecs
                            - loader.timestamp;
                    // A modify time in the future gives a negative age and is treated as stale
                    // too. Example: maxAge 86,400,000 and a file 90,000,000 ms old is STALE.
                    if (maxAgeMSecs > 0 && (ageMSecs < 0 || ageMSecs >
                            maxAgeMSecs)) {
                        /* ... playlist is older than the max. allowed value
                        and it doesn't have to be loaded. */
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The service is notified only for a fresh load, not for a stale or
                        // missing file.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * This method expands the provided playlist synchronously with the items of the given
     * string-array resources. It is encouraged to call this method asynchronously to
     * avoid problems or delays.
     * @return A new expanded playlist
     */
    private Playlist expandPlaylist(Playlist playlist, int fileResId,
                                    int titleResId, int descriptionResId,
                                    int trackTypeResId) {
        Playlist pl = null;

        Resources res = getResources();
        if (res == null) {
            return pl;
        }

        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

        if (expander != null) {
            // A resource id of 0, the default when an extra is missing, makes getStringArray throw
            // Resources.NotFoundException.
            String[] files = res.getStringArray(fileResId);
            String[] titles = res.getStringArray(titleResId);
            String[] descriptions = res.getStringArray(descriptionResId);
            String[] types = res.getStringArray(trackTypeResId);

            // The existing tracks, position and play modes are carried over so the expanded
            // playlist keeps the current playback state.
            expander.tracks = playlist.tracks;
            expander.currentIndex = playlist.currentIndex;
            expander.shuffleMode = playlist.shuffleMode;
            expander.repeatMode = playlist.repeatMode;
            pl = expander.addTracks(files, titles, descriptions, types).build();
        }

        return pl;
    }

    /**
     * This method saves the given playlist synchronously. It is encouraged
     * to call this method asynchronously to avoid problems or delays.
     *
     * @param playlist The playlist to save
     * @param filename The name the playlist is stored under
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // This replaces the loader field, so a later cancel or onDestroy sees the writer
            // rather than the previous reader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Any failure, whether bad input or an IOException, ends in ERROR_SAVING and an error
        // broadcast.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Internal use: Save the loaded list until the service dies
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Internal use: Save the expanded list until the service dies
        setCurrentPlaylist(playlist);

        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Reports the status that loadPlaylist set last, such as STALE or NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Keeps the in-memory status and the persisted status in step; the static is* checks read only
     * the persisted one.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(KEY_STATUS, s);
    }

    private void saveStatus(String key, PlaylistStatus s) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev397790.app670927.Audioplayer_1586714888_f2dca96313.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, s.name());
                // commit writes synchronously, so the status is on disk before the next step runs;
                // this is acceptable on the worker thread.
                editor.commit();
            }
        }
    }
}
