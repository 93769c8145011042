/*
 * Handles load, expand and save requests one at a time on the IntentService worker thread, and
 * shares results through a static current playlist and local broadcasts. Each request records a
 * PlaylistStatus with setStatus, which sets a volatile field and also writes SharedPreferences, so
 * the static isLoading, isExpanding and isSaving queries can read progress from any context. A
 * load runs a PlaylistLoader, checks the data's age, stores the playlist and broadcasts loaded or
 * not-loaded. An expand copies the current playlist's metadata into a PlaylistExpander, appends
 * tracks from four string-array resources and may then save. A cancel request is caught in
 * onStartCommand on the main thread, so it can flag the loader or expander that the worker is
 * running.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * An {@link IntentService} that loads, expands and saves playlists in the background and reports
 * the outcome to other components through local broadcasts.
 */
public class Audioplayer_1586709149_a10064e3ef_PlaylistManager extends IntentService {

    
    /**
     * Prefix for every action and broadcast name, exposed through getActionPrefix; the extras
     * below use a different, shorter prefix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev397790.app670927.Audioplayer_1586709149_a10064e3ef.PlaylistManager.";
    
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    /**
     * Receivers match these action names, and every broadcast here is sent with CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    
    private static final String EXTRA_PREFIX = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.";
    /**
     * EXTRA_STATUS carries a PlaylistStatus name, such as "STALE", in not-loaded and error
     * broadcasts.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * On a load, a missing value defaults to one day, and zero or less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    
    /**
     * Key of the status entry in this class's SharedPreferences file. The status field is volatile
     * because onDestroy reads it on the main thread while the worker writes it, and the cancelled
     * flag crosses the same two threads.
     */
    private static final String STATUS_KEY = "STATUS";
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    
    /**
     * Hold the active job so onStartCommand and onDestroy can cancel it from the main thread;
     * savePlaylist also replaces loader with a write job.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    // The current playlist is kept here for other components of the application.
    @SuppressWarnings("StaticVariableMayNotBeInitialized")
    private static Playlist currentPlaylist;

    /**
     * The name passed to the superclass names the worker thread.
     */
    public Audioplayer_1586709149_a10064e3ef_PlaylistManager() {
        super("Audioplayer_1586709149_a10064e3ef_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    
    /**
     * The max age is set to 0, so loadPlaylist skips the age check and accepts data of any
     * timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586709149_a10064e3ef_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast path sends through it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // Cancel the loader unless a save is in progress, and stop a running expansion.
        if ((status != PlaylistStatus.SAVING) &&
                (loader != null) && (loader.isRunning() || loader.isPending())) {
            // Setting the state field is the cancel signal; loadPlaylist and onHandleIntent then
            // see isCancelled on this loader.
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check if we need to stop the service in the first place.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // The flag is never cleared within this service instance, so a load or expand still
            // queued behind the cancel also ends as cancelled.
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still queued here, so it also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
              
            if (ACTION_LOAD.equals(action)) {
                // Load the playlist with the filename passed in
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, data older than one day (86,400,000 ms) counts as stale.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                        TimeUnit.DAYS.toMillis(1));
                
                // A null filename gives an error broadcast with no filename extra, and an empty
                // one gives the extra "".
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked only after loadPlaylist returns, so a playlist that
                    // was already read and passed to AudioService is still dropped here. An
                    // expander cancelled earlier in this instance also makes the load count as
                    // cancelled.
                    if (cancelled || ((loader != null) && loader.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null playlist leaves the status at STALE, NOT_FOUND or ERROR_LOADING,
                        // and the not-loaded broadcast carries that name so receivers can tell
                        // these cases apart.
                        if (playlist != null) {
                            // Inform other components about the completion of loading a playlist.
                            Intent bcast = new Intent();
                            bcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The playlist is stored before the broadcast goes out, so receivers
                            // that call getCurrentPlaylist see the new one.
                            setCurrentPlaylist(playlist);
                            bcast.putExtra(EXTRA_FILENAME, filename);
                            bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(bcast);
                        } else {
                            // Inform other components about the dearth of playlist data.
                            Intent bcast = new Intent();
                            bcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            bcast.putExtra(EXTRA_STATUS, status.name());
                            bcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(bcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the current playlist with the tracks from the given resources
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // A missing extra gives 0, which names no resource, so all four IDs are needed for
                // getStringArray to succeed.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns the save off whatever the flag says. A null filename
                // passes this check, but savePlaylist later rejects it with ERROR_SAVING.
                final boolean saveAfterwards = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
                // Expansion works on the playlist left in the static field, normally by an earlier
                // load or expand in this process.
                Playlist plst = Audioplayer_1586709149_a10064e3ef_PlaylistManager.getCurrentPlaylist();
                if (plst == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // The id is kept so that error broadcasts after expansion can still name the
                    // playlist.
                    String id = plst.id;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plst.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander takes the original id and name, and the copied
                            // metadata, so the expanded playlist keeps its identity. The four
                            // arrays are passed to addTracks in files, titles, descriptions,
                            // track-types order.
                            expander = new Playlist.PlaylistExpander(plst.id, plst.name);
                            if (expander != null) {
                                expander.description = plst.description;
                                expander.image = plst.image;
                                expander.author = plst.author;
                                expander.language = plst.language;
                                
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // This check comes first, so a cancel during addTracks reports
                    // CANCELLED_EXPANDING even if build returned a playlist. If getResources
                    // returned null, expandedPlaylist stays null and the ERROR_EXPANDING branch
                    // runs.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        // The service is told about the expanded copy, which becomes the new
                        // current playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // Inform other components about the completion of expanding a playlist.
                        if (expandedPlaylist != null) {
                            Intent bcast = new Intent();
                            bcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The expanded playlist replaces the current one before the broadcast
                            // and before the optional save, which writes this same object.
                            setCurrentPlaylist(expandedPlaylist);
                            bcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(bcast);
                        }
                        if (saveAfterwards) {
                            // The save runs on the same worker thread and moves the status on to
                            // SAVING and then SAVED or ERROR_SAVING, so the final recorded status
                            // is the save result.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                // SAVING is recorded before the inputs are checked, so it is briefly stored even
                // for a request that savePlaylist then rejects.
                setStatus(PlaylistStatus.SAVING);
                final Playlist plst = Audioplayer_1586709149_a10064e3ef_PlaylistManager.getCurrentPlaylist();
                savePlaylist(plst, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * Returns a playlist only when the loader neither fails nor is cancelled and the data is fresh
     * enough. For example, with maxAge 86,400,000 and a timestamp 25 hours old, age is 90,000,000,
     * so the status is STALE and null is returned. A timestamp in the future gives a negative age,
     * which is also stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so time spent in load does not count toward
                // the data's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    if ((maxAgeMillisecs > 0L) && ((age < 0L) || (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The data is read only once it passes the age check, and AudioService is
                        // told before the caller stores the playlist as current.
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ignore) {
                // A missing file gets its own NOT_FOUND status, separate from other I/O errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    /**
     * Wraps the playlist in a new loader and writes it to the named file, then broadcasts either
     * saved or an error. A null playlist, or a null or empty filename, goes straight to
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist plst, String filename) {
        if ((plst != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader reference, and while the status is SAVING, onDestroy leaves
            // this write job running.
            loader = new Playlist.PlaylistLoader(plst);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        // Inform other components about the completion of saving a playlist.
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_PLAYLIST_SAVED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        
        bcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bcast);
    }

    /**
     * The status name is always included, but the filename and id only when non-null, so receivers
     * must allow for either being missing.
     */
    private void broadcastError(String filename, String id) {
        // Inform other components about an error condition.
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_ERROR);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        
        bcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            bcast.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(bcast);
    }
    
    /**
     * The static field outlives any single service instance, so a later expand or save in the same
     * process still finds the playlist stored earlier.
     */
    static void setCurrentPlaylist(Playlist plst) {
        currentPlaylist = plst;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Note the difference between this and isLoading(). In contrast to the latter this method is
     * true during the expanding process only!
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus statusFromPrefs = readStatus(ctx);
        return (statusFromPrefs == PlaylistStatus.EXPANDING); 
    }

    /**
     * Note the difference between this and isExpanding(). In contrast to the latter this method 
     * is true both while the playlist is being loaded and while its tracks are being expanded!
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus statusFromPrefs = readStatus(ctx);
        return ((statusFromPrefs == PlaylistStatus.LOADING) 
                || (statusFromPrefs == PlaylistStatus.EXPANDING));
    }
    
    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus statusFromPrefs = readStatus(ctx);
        return ((statusFromPrefs == PlaylistStatus.SAVING) 
                || (statusFromPrefs == PlaylistStatus.EXPANDING));
    }
    
    /**
     * Reads the same preferences file that saveStatus writes and gives UNKNOWN when no status has
     * been stored. saveStatus stores enum names, which valueOf maps back.
     */
    private static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus statusFromPrefs = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.ixlerel.dev397790.app670927.Audioplayer_1586709149_a10064e3ef.PlaylistManager", 
                Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(STATUS_KEY)) {
            statusFromPrefs = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return statusFromPrefs;
    }
    
    /**
     * The field feeds this instance's broadcasts, and the stored copy feeds the static queries.
     * The stored value stays after the service stops, so those queries report the last recorded
     * status, not whether work is running.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev397790.app670927.Audioplayer_1586709149_a10064e3ef.PlaylistManager", 
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step runs.
                editor.commit();
            }
        }
    }

}
