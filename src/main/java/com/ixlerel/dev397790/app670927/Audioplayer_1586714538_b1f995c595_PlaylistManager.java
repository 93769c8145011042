/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts carrying the filename, playlist id or status
 * name. A loaded or expanded playlist is kept in a static field that later expand and save
 * requests read, so an expand needs a prior successful load or a setPlaylist call. Every status
 * change goes both to a volatile field and to private SharedPreferences, which lets the static
 * isLoading, isExpanding and isSaving checks read progress from any context. Cancel requests set
 * flags on the main thread that the worker checks after loading and around expansion.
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

/**
 * An {@link IntentService} subclass for managing playlists in a background thread.
 */
public class Audioplayer_1586714538_b1f995c595_PlaylistManager extends IntentService {

    /**
     * Mirrors the last value passed to setStatus; volatile because onDestroy reads it on the main
     * thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request, and nothing in this class clears it, so it stays true for the
     * rest of this service instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Static so the playlist outlives the service instance; written by a successful load, a
     * successful expand and setPlaylist, and read by expand and save requests.
     */
    private static Playlist sharedPlaylist; // at most one instance

    /**
     * Replaced on every load and save; onStartCommand and onDestroy mark it CANCELLED from the
     * main thread while the worker may be using it.
     */
    private volatile Playlist.PlaylistLoader loader; // used to load or save the playlist
    private volatile Playlist.PlaylistExpander expander; // in progress during expansion

    private LocalBroadcastManager broadcastManager;

    /**
     * Actions and broadcasts share this prefix, which includes the player-specific token, so their
     * names belong to this player only.
     */
    static final String ACTION_PREFIX = "com.ixlerel.dev397790.app670927."+"Audioplayer_1586714538_b1f995c595"+".PlaylistManager.";
    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = ACTION_PREFIX +"action.EXPAND";
    static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * Broadcast action: Playlist loaded and ready for use.
     */
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX +"PLAYLIST_LOADED";

    /**
     * Broadcast action: Error loading playlist.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX +"PLAYLIST_NOT_LOADED";

    /**
     * Broadcast action: Playlist expanded and ready for use.
     */
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX +"PLAYLIST_EXPANDED";

    /**
     * Broadcast action: Playlist saved.
     */
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX +"PLAYLIST_SAVED";

    /**
     * Broadcast action: An error occurred during loading/expanding/saving.
     */
    static final String BROADCAST_ERROR = BROADCAST_PREFIX +"ERROR";

    /**
     * Unlike the action prefix, the extra prefix is not built from ACTION_PREFIX and has no player
     * token.
     */
    static final String EXTRA_PREFIX = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.";
    /** Id of the playlist */
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /** Absolute path/filename of playlist file */
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /** Maximum age of the file to be loaded */
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /** The resource id of the array of filenames of the playlist items */
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    /** The resource id of the array of titles of the playlist items */
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    /** The resource id of the array of descriptions of the playlist items */
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    /** The resource id of the array of track types of the playlist items */
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /** If true, the playlist will be automatically saved after expanding it */
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Carries PlaylistStatus.name() on error and not-loaded broadcasts, so receivers can tell why
     * a request ended.
     */
    static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /** The name of the {@link android.content.SharedPreferences} used to persist status information */
    private static final String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    /** Key of the {@link android.content.SharedPreferences} entry used to persist the status */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Default maximum age of a playlist file to be loaded.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24 h


    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public Audioplayer_1586714538_b1f995c595_PlaylistManager() {
        super("Audioplayer_1586714538_b1f995c595_PlaylistManager");
    }

    /**
     * Builds an explicit load intent for this service. An intent lacking the age extra would get
     * the 24 h default in onHandleIntent, so this one sets 0 on purpose.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586714538_b1f995c595_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // an age of 0 disables the age check
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns the read playlist only when the file loaded without cancellation or failure and
     * passed the age check; otherwise it returns null. Each outcome except cancellation sets its
     * own status: ERROR_LOADING, STALE, NOT_FOUND or FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Captured before loading, so the time spent reading the file does not count
                // toward its age.
                long currentTime = System.currentTimeMillis();
                this.loader.load(this, filename);
                // A cancelled load sets no status here; onHandleIntent then switches it to
                // CANCELLED_LOADING.
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    // cancelled or error occurred
                    if (this.loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
                    // currentTime, fileAge is 90,000,000, which exceeds the limit, so the result
                    // is STALE and null. A timestamp in the future gives a negative age and is
                    // also stale.
                    long fileAge = currentTime - this.loader.timestamp;
                    if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before onHandleIntent stores it
                        // in sharedPlaylist and sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is its subclass, so a
                // missing file reports NOT_FOUND rather than ERROR_LOADING and prints no stack
                // trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the prefix used for action and broadcast names.
     */
    public static String getActionPrefix() { return ACTION_PREFIX; }

    /**
     * Lets other code supply the playlist that later expand and save requests use, without going
     * through a load.
     */
    static void setPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING. Otherwise a new
     * loader wraps the playlist and writes it, ending in either a saved broadcast or an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every state change goes through here, so the in-memory status and the persisted status stay
     * equal.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        persistStatus(PREF_STATUS, newStatus);
    }

    private void broadcastSaved(String filename) {
        Intent bintent = new Intent();
        bintent.setAction(BROADCAST_PLAYLIST_SAVED);
        bintent.addCategory(Intent.CATEGORY_DEFAULT);
        bintent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bintent);
    }

    private void persistStatus(String key, PlaylistStatus value) {
        // MODE_PRIVATE keeps the status file readable only by this app; readStatus opens the same
        // name.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor =  prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the calling thread, so a readStatus from another
                // context right afterwards sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String plId) {
        // Notify observers
        Intent bintent = new Intent();
        bintent.setAction(BROADCAST_ERROR);
        bintent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status name is always included; the filename and playlist id are added only
        // when non-null.
        bintent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            bintent.putExtra(EXTRA_FILENAME, filename);
        }
        if (plId != null) {
            bintent.putExtra(EXTRA_PLAYLIST_ID, plId);
        }
        broadcastManager.sendBroadcast(bintent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING  || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
     * if the stored string is not the name of a PlaylistStatus constant.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled; every broadcast in this class goes through this
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running the loader is left alone, so a write in progress is not marked
        // cancelled when the service is destroyed; an expander is cancelled in every case.
        if (this.status != PlaylistStatus.SAVING &&
                this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored without changing the status or sending any broadcast.
        if (intent == null) return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent, files older than 24 h count as stale; 0 turns the check
            // off.
            final long maxFileAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxFileAge);
                // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                // through BROADCAST_ERROR even though the playlist is null.
                if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    Intent bintent = new Intent();
                    bintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    bintent.addCategory(Intent.CATEGORY_DEFAULT);
                    bintent.putExtra(EXTRA_STATUS, this.status.name());
                    bintent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(bintent);
                } else {
                    if (playlist != null) {
                        Intent bintent = new Intent();
                        bintent.setAction(BROADCAST_PLAYLIST_LOADED);
                        bintent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast is sent, so receivers can fetch it through
                        // getSharedPlaylist.
                        sharedPlaylist = playlist;
                        bintent.putExtra(EXTRA_FILENAME, filename);
                        bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(bintent);
                    }
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Read once, so a setPlaylist call during expansion does not change which playlist is
            // expanded.
            final Playlist source = sharedPlaylist;
            if (source == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else {
                final String id = source.id;

                // Every resource id defaults to 0, which getStringArray rejects with
                // Resources.NotFoundException, so callers must supply all four ids.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A save follows only when the extra is true and the filename is not empty. A null
                // filename still passes this check, and savePlaylist then rejects it with
                // ERROR_SAVING.
                final boolean shouldBeSaved = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist playlist;
                // A cancel that arrived before expansion began ends the request here without
                // reading any resources.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source.id);
                    playlist = null;
                    return;
                } else {
                    // Retrieve resources
                    Resources resources = source != null ? getResources() : null;
                    if (resources != null) {
                        // The expander takes its id and name from the source, so the expanded
                        // playlist keeps the source's identity.
                        this.expander = new Playlist.PlaylistExpander(source.id, source.name);
                        if (this.expander != null) {
                            final String[] filenames = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] typeStrings = resources.getStringArray(typesResId);

                            // copy meta data from original playlist
                            expander.title = source.title;
                            expander.author = source.author;
                            expander.description = source.description;
                            expander.image = source.image;

                            // create the expanded playlist
                            playlist = this.expander.addTracks(filenames, titles, descriptions, typeStrings).build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                }

                // A cancel that arrives during building wins over a built result.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist, which sharedPlaylist is set to as
                    // well.
                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {
                        // Notify observers
                        Intent bintent = new Intent();
                        bintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        bintent.addCategory(Intent.CATEGORY_DEFAULT);
                        sharedPlaylist = playlist;
                        bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(bintent);
                    }

                    // Runs after the expanded broadcast, so receivers get EXPANDED before SAVED or
                    // the save error.
                    if (shouldBeSaved) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // The request saves whatever sharedPlaylist holds at this moment, the latest loaded or
            // expanded playlist, or the one given to setPlaylist.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = sharedPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent != null ? intent.getAction() : null;
        // onStartCommand runs on the main thread before the intent is queued, so a cancel can
        // reach work the worker is already doing. The intent is still passed to super and queued,
        // where onHandleIntent does nothing with it.
        if (ACTION_CANCEL.equals(action)) {
            this.cancelled = true;
            if (loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                this.expander.cancel();
            }

            // stopSelf asks the service to stop, which leads to onDestroy cancelling any loader or
            // expander that is still active.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
