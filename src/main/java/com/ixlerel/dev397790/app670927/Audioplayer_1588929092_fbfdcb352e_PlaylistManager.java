/*
 * Runs playlist loading, expanding and saving as an IntentService, so each request is handled in
 * turn on a worker thread. onHandleIntent routes LOAD, EXPAND and SAVE, while CANCEL is caught
 * earlier in onStartCommand on the main thread, so it can flag cancellation while a request is
 * still running. Each step records its progress through setStatus, which keeps the value in a
 * field and also commits it to SharedPreferences, so the static isLoading, isExpanding and
 * isSaving can read it from elsewhere. EXPAND and SAVE work on the static currentPlaylist, which a
 * successful load or expand replaces before it broadcasts its result.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588929092_fbfdcb352e_PlaylistManager extends IntentService {
    
    public static final String ACTION_PREFIX = "com.ixlerel.dev397790.app670927.Audioplayer_1588929092_fbfdcb352e.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String BCAST_PLAYLIST_LOADED = BCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BCAST_PLAYLIST_EXPANDED = BCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BCAST_PLAYLIST_SAVED = BCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BCAST_ERROR = BCAST_PREFIX + "ERROR";
    
    public static final String EXTRA_PREFIX = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    
    private static final String PREFS_NAME = "com.ixlerel.dev397790.app670927.Audioplayer_1588929092_fbfdcb352e.PlaylistManager";
    private static final String PREF_STATUS_KEY = "STATUS";
    /**
     * One day in milliseconds: 1*24*60*60*1000 = 86,400,000, small enough for int arithmetic.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000;
    
    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and reach into these
     * while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance of the service and outlives any single instance
     * for as long as the process lives.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a CANCEL request; onHandleIntent checks it after loading and before expanding.
     */
    private volatile boolean cancelled;

    public Audioplayer_1588929092_fbfdcb352e_PlaylistManager() {
        super(Audioplayer_1588929092_fbfdcb352e_PlaylistManager.class.getSimpleName());
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, loader holds the playlist being written by savePlaylist, so it is left
        // alone here; an expander is cancelled in any state.
        if (status!=PlaylistStatus.SAVING) {
            if (loader!=null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander!=null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives the one-day default; createLoadIntent passes 0, which
                // turns the age check in loadPlaylist off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS); 
                if (filename!=null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A load counts as cancelled if any of the three signals is set, even when a
                    // playlist came back. In that case the status becomes CANCELLED_LOADING and an
                    // error broadcast goes out.
                    if (!cancelled && (loader==null || !loader.isCancelled()) && (expander==null || !expander.isCancelled())) {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(playlist, filename);
                            return;
                        } else {
                            // The status set inside loadPlaylist (STALE, NOT_FOUND, ERROR_LOADING
                            // or still LOADING) travels with this broadcast in EXTRA_STATUS.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so that a setCurrentPlaylist call from elsewhere during the
                // expand cannot swap the playlist partway through.
                final Playlist playlist = currentPlaylist;
                if (playlist!=null) {
                    final String playlistId = playlist.id;
                    // An array that was not supplied arrives as 0. That is not a valid resource
                    // id, so getStringArray in expandPlaylist will throw
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String snapshotFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because "".equals(null) is false, and
                    // savePlaylist then reports ERROR_SAVING for it.
                    final boolean save = !"".equals(snapshotFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist result;
                    // A CANCEL that arrived before this point stops the work before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        result = null;
                        return;
                    } else {
                        result = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }
                    // Checked again after expanding, because expander.cancel() may be called from
                    // the main thread while the tracks are being built.
                    if (expander!=null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else {
                        if (result!=null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(result);
                            // broadcastPlaylistExpanded also makes the result the new
                            // currentPlaylist, so a save requested afterwards writes the expanded
                            // version.
                            broadcastPlaylistExpanded(result);
                            if (save) {
                                savePlaylist(result, snapshotFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If no playlist has been loaded or expanded yet, currentPlaylist is null and
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect even while
        // a long request is still in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader!=null)
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            if (expander!=null)
                expander.cancel();
            stopSelf();
        }
        // The cancel intent is still handed to super and queued, but onHandleIntent has no branch
        // for ACTION_CANCEL, so it does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Kept in the field rather than a local so that onStartCommand and onDestroy can cancel
        // it.
        loader = new Playlist.PlaylistLoader();
        if (loader!=null) {
            try {
                // The time is read before loading, so the age is measured from when the request
                // started.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long playlistAge = now - loader.timestamp;
                    // maxAgeMillisecs <= 0 accepts a playlist of any age. Otherwise the saved
                    // timestamp must lie within the limit and not in the future. For example, a
                    // playlist saved 3,600,000 ms ago under the default 86,400,000 ms limit is
                    // FRESH, while a negative age is STALE.
                    if (maxAgeMillisecs<=0 || (playlistAge>=0 && playlistAge<=maxAgeMillisecs)) {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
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

    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist result = null;
        
        Resources res = getResources();
        if (res!=null) {
            // The new expander takes the source playlist's id and name, and then its image, track
            // types and author, so only the track list comes from the resource arrays.
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
            if (expander!=null) {
                final String[] files = res.getStringArray(filesResId);
                final String[] titles = res.getStringArray(titlesResId);
                final String[] descriptions = res.getStringArray(descriptionsResId);
                final String[] trackTypes = res.getStringArray(trackTypesResId);
                expander.image = playlist.image;
                expander.indexTrackType = playlist.indexTrackType;
                expander.commentTrackType = playlist.commentTrackType;
                expander.author = playlist.author;
                result = expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
        }
        
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist!=null && filename!=null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The playlist is wrapped in a loader only so it can be written out. It is stored in
            // the field so onStartCommand can reach it, while onDestroy skips it during SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader!=null) {
                try {
                    loader.write(this, filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else return;
        }
        // Both a rejected input (null playlist or empty filename) and a failed write end here with
        // ERROR_SAVING and an error broadcast.
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    private static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // contains() makes a status that was never stored come back as UNKNOWN. The stored text is
        // always an enum name() written by saveStatusToPrefs, so valueOf can turn it back.
        if (prefs!=null && prefs.contains(PREF_STATUS_KEY))
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return result;
    }
    
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        // EXPANDING counts as loading here, so callers treat an expand in progress as a load not
        // yet finished.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper context) {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        // EXPANDING also counts as saving, because an expand request with
        // EXTRA_SAVE_AFTER_EXPANDING goes on to save the result.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The field serves this instance's broadcasts, and the preference serves the static
        // queries, which have no access to the instance.
        saveStatusToPrefs(PREF_STATUS_KEY, status);
    }
    
    private void saveStatusToPrefs(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs!=null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor!=null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so a status query made right after setStatus
                // returns sees the new value.
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
        if (playlist==null) return;

        final Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is published before the broadcast is sent, so receivers that call
        // getCurrentPlaylist get the one just loaded.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistNotLoaded(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }
 
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist==null) return;

        final Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status always goes along with the error, so receivers can tell cancellation
        // from failure. The filename and playlist id are added only when known.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName!=null)
            intent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId!=null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1588929092_fbfdcb352e_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1588929092_fbfdcb352e_PlaylistManager.class);
        intent.putExtra(Audioplayer_1588929092_fbfdcb352e_PlaylistManager.EXTRA_FILENAME, filename);
        // Zero turns off the age check in loadPlaylist, so a playlist loaded through this intent
        // is accepted however old it is.
        intent.putExtra(Audioplayer_1588929092_fbfdcb352e_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

}
