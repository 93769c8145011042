/*
 * Runs an Android service that keeps a map of audio items, keyed by source URI, for one named
 * cache file at a time, and drives worker services that download, load, save and update those
 * maps. Requests arrive as start commands or as calls through the binder. The service starts
 * workers with intents and hears their outcomes through four local broadcast receivers that live
 * from onCreate to onDestroy. A static registry shares maps by file name across instances, while
 * savingFileName and loadingFileName track the save and load in flight so that results for other
 * files are ignored. A count of active downloads keeps the service in the foreground until the
 * last one ends, then starts a save of any unsaved changes; results and status changes go back out
 * as local broadcasts.
 */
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
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi
{
    /**
     * Actions of the local broadcasts this service sends; LOADED and CANCELLED, the two
     * package-private ones, report finished or cancelled loads and saves of a cache file rather
     * than item events.
     */
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev397790.app670927.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev397790.app670927.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_DELETED = "com.ixlerel.dev397790.app670927.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_ALREADY_IN_CACHE = "com.ixlerel.dev397790.app670927.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app670927.AudioCache.broadcast.ERROR";
    public static final String BROADCAST_STATUS_CHANGE = "com.ixlerel.dev397790.app670927.AudioCache.broadcast.STATUS_CHANGE";
    public static final String BROADCAST_SAVED = "com.ixlerel.dev397790.app670927.AudioCache.broadcast.SAVED";
    static final String BROADCAST_LOADED = "com.ixlerel.dev397790.app670927.AudioCache.broadcast.LOADED";
    static final String BROADCAST_CANCELLED = "com.ixlerel.dev397790.app670927.AudioCache.broadcast.CANCELLED";

    /**
     * Actions dispatched by onStartCommand.
     */
    public static final String ACTION_START = "com.ixlerel.dev397790.app670927.AudioCache.action.START";
    public static final String ACTION_DOWNLOAD = "com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD";
    public static final String ACTION_DELETE = "com.ixlerel.dev397790.app670927.AudioCache.action.DELETE";
    public static final String ACTION_LOAD_CACHE = "com.ixlerel.dev397790.app670927.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SAVE_CACHE = "com.ixlerel.dev397790.app670927.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_SET_ITEM = "com.ixlerel.dev397790.app670927.AudioCache.action.SET_ITEM";

    /**
     * Extras on result and request intents; EXTRA_FROM_URI carries the item key, which is its
     * source URI, and EXTRA_TO_PATH the local file path.
     */
    public static final String EXTRA_FILE = "com.ixlerel.dev397790.app670927.extra.FILE";
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev397790.app670927.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev397790.app670927.extra.TO_PATH";
    public static final String EXTRA_STATUS = "com.ixlerel.dev397790.app670927.extra.STATUS";

    /**
     * Extras exchanged with the loader, saver, downloader and updater workers;
     * EXTRA_AUDIO_CACHE_FILENAME names the cache file a download belongs to.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app670927.extra.FILENAME";
    public static final String EXTRA_KEY = "com.ixlerel.dev397790.app670927.extra.KEY";
    public static final String EXTRA_PATH = "com.ixlerel.dev397790.app670927.extra.PATH";
    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev397790.app670927.extra.AUDIO_CACHE_FILENAME";
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev397790.app670927.extra.TIMESTAMP";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev397790.app670927.extra.ERROR_MESSAGE";
    public static final String EXTRA_MERGE_AND_DELETE = "com.ixlerel.dev397790.app670927.extra.MERGE_AND_DELETE";
    public static final String EXTRA_ONLY_IF_CHANGED = "com.ixlerel.dev397790.app670927.extra.ONLY_IF_CHANGED";

    /**
     * Action that asks AudioCacheUpdater to mark an item downloaded in a cache file other than the
     * current one, plus the three results it sends back to AudioCacheUpdaterReceiver.
     */
    public static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev397790.app670927.AudioCacheUpdater.action.SET_DOWNLOADED";
    public static final String BROADCAST_AUDIO_CACHE_UPDATED = "com.ixlerel.dev397790.app670927.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_AUDIO_CACHE_UPDATE_CANCELLED = "com.ixlerel.dev397790.app670927.AudioCacheUpdater.broadcast.CANCELLED";
    public static final String BROADCAST_AUDIO_CACHE_UPDATE_ERROR = "com.ixlerel.dev397790.app670927.AudioCacheUpdater.broadcast.ERROR";

    /**
     * Prefix of boolean preference keys that flag cache files found missing or merged away;
     * requestLoad skips any file whose flag is set.
     */
    private static final String PREF_NOTFOUND = "notfound_";

    /**
     * Capacity handed to each AudioCacheMap this service constructs.
     */
    private static final int CACHE_CAPACITY = 1024;

    /**
     * Static registry from cache file name to its map, created lazily by registerCache; being
     * static, a map stays reachable by name after the service instance that filled it is
     * destroyed.
     */
    private static Map<String, AudioCacheMap> cacheMaps = null;

    /**
     * Set in onCreate; every receiver here is registered with it and every broadcast here is sent
     * through it.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Extra listener that statusListener calls after each status broadcast when it is not null.
     */
    private AudioCacheApi.StatusListener listener;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Name of the file whose save is in flight, or empty; startSave skips a second save of the
     * same name and the saver receiver reacts only to results for this name.
     */
    private String savingFileName;
    /**
     * Name of the file whose load is in flight, or empty; loadFile skips a repeat, and the loader
     * receiver clears it when a result for that name arrives.
     */
    private String loadingFileName;
    /**
     * File whose map is held in cache; new downloads and cancels carry this name so their results
     * can be matched back to it.
     */
    private String currentFileName = "";
    /**
     * File to load once the running save ends; the saver receiver starts that load and clears the
     * name, and loadFile clears it when it loads the same name.
     */
    private String pendingFileName = "";
    /**
     * Times in wall-clock milliseconds compared by hasPendingChanges; saveStartTime is copied into
     * lastSaveTime only when that save succeeds.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    private long saveStartTime;
    /**
     * Downloads started under the foreground notification and not yet released. Each counted
     * finish subtracts one, the value is clamped at zero, and reaching zero saves changed state
     * and leaves the foreground.
     */
    private int activeDownloads;

    /**
     * Keys of downloads in flight, created on the first add and reset to null once emptied, so a
     * null set means none are pending.
     */
    private Set<String> pendingSet;

    /**
     * Exposes CACHE_CAPACITY to other classes in the package.
     */
    static int getCacheCapacity()
    {
        return CACHE_CAPACITY;
    }

    /**
     * Raises the active count and puts the service in the foreground under a fixed notification
     * id; the progress updates in FileDownloaderReceiver post to the same id, so they replace this
     * notification instead of adding one.
     */
    private void startForegroundNotification(Notification notification)
    {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Adds or replaces the map for a name, or removes the entry when cache is null; null or empty
     * names are ignored. ConcurrentHashMap rejects null keys and values, which is why a null map
     * becomes a removal rather than a put.
     */
    public static void registerCache(String filename, AudioCacheMap cache)
    {
        if(filename != null && filename.length() > 0) {
            if(cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if(cacheMaps != null) {
                if(cache != null) {
                    cacheMaps.put(filename, cache);
                }
                else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before the registry exists, or when the name has no
     * entry.
     */
    public static AudioCacheMap getCache(String filename)
    {
        AudioCacheMap cache = null;
        if(filename != null && filename.length() > 0) {
            if(cacheMaps != null) {
                cache = cacheMaps.get(filename);
            }
        }
        return cache;
    }

    /**
     * Sets the not-found flag for a file in this service's private preferences under the notfound_
     * prefix plus the name; apply writes it in the background, and requestLoad reads it back. Null
     * context preferences or editor end the call quietly.
     */
    private static void markNotFound(Context ctx, String filename)
    {
        if(filename == null || filename.length() <= 0)
            return;
        SharedPreferences prefs = ctx.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if(prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        if(editor == null)
            return;
        editor.putBoolean(PREF_NOTFOUND + filename, true);
        editor.apply();
    }

    /**
     * Starts AudioCacheSaver as a foreground service for a file. The intent carries only the name,
     * so the map is registered under it first for the saver to find it. A request for the name
     * already being saved is dropped; one for another name replaces savingFileName, so results
     * from the earlier save no longer match.
     */
    private void startSave(String filename, AudioCacheMap cache)
    {
        if(filename == null || filename.length() <= 0)
            return;
        if(cache == null)
            return;
        if(!filename.equals(savingFileName)) {
            Intent saveIntent = new Intent(this, AudioCacheSaver.class);
            AudioCacheService.registerCache(filename, cache);
            saveIntent.putExtra(EXTRA_FILENAME, filename);
            savingFileName = filename;
            // Stamped before the saver starts, so that after a successful save any change stamped
            // later still counts as unsaved.
            saveStartTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, saveIntent);
        }
    }

    /**
     * When the target file has no registered map, a fresh empty map is installed (with merge set,
     * the current map is kept instead, so its items are merged into the file once it has loaded)
     * and a load is started. When a map exists, it takes over this service's callbacks, and with
     * merge set it absorbs the current map first.
     */
    private void switchToFile(String filename, boolean merge)
    {
        AudioCacheMap nextCache = AudioCacheService.getCache(filename);
        if(nextCache == null) {
            // With merge off, or no current map, a new empty map is used; with merge on, the
            // current map itself is registered under the new name and keeps its items.
            if(!merge || cache == null)
                cache = new AudioCacheMap(CACHE_CAPACITY, deleteCallback);
            // The chosen map reports status changes to this service, which stamps lastChangeTime
            // and rebroadcasts them.
            cache.statusListener = statusListener;
            AudioCacheService.registerCache(filename, cache);
            // The result comes back to AudioCacheLoaderReceiver, which, while the file is still
            // current, calls this method again with merge set.
            loadFile(filename);
        }
        else {
            // A registered map is rewired to this service's callbacks because onDestroy clears
            // them on the map it held, and that map can still sit in the static registry.
            nextCache.deleteCallback = deleteCallback;
            nextCache.statusListener = statusListener;
            if(merge && cache != null && nextCache != cache)
                nextCache.mergeFrom(cache);
            cache = nextCache;
        }
        // From here on new downloads carry this name, and receiver events with it count as
        // belonging to the current file.
        currentFileName = filename;
    }

    /**
     * Starts AudioCacheLoader for a file unless a load of the same name is in flight. A pending
     * load for that same name is treated as served and cleared.
     */
    void loadFile(String filename)
    {
        if(filename == null || filename.length() <= 0)
            return;
        if(filename.equals(loadingFileName)) {
            return;
        }
        Intent loadIntent = new Intent(this, AudioCacheLoader.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadingFileName = filename;
        this.startService(loadIntent);
        if(filename.equals(pendingFileName)) {
            pendingFileName = "";
        }
    }

    /**
     * The save is skipped unless a status change happened after the last completed save started,
     * judged by comparing timestamps.
     */
    private void saveIfChanged()
    {
        if(hasPendingChanges()) {
            // startSave ignores an empty currentFileName, so nothing is saved before a file has
            // been chosen.
            startSave(currentFileName, cache);
        }
    }

    /**
     * Sent when downloadFile finds the item cached and its file still on disk, with the key and
     * that file's path.
     */
    private void broadcastAlreadyInCache(String fromURI, String toPath)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromURI);
        resultIntent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    private boolean hasPendingChanges()
    {
        // lastChangeTime is set by status changes and loads, and lastSaveTime only by a SAVED
        // result for the file being saved, to the time that save started. So a cancelled or
        // failed save leaves changes pending, and so do changes made while a save runs.
        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Builds the notification builder once and then reuses it, so the foreground and progress
     * notifications share the title, icon and the silent, ongoing, alert-once flags; callers
     * change only content text and progress. The channel id matches the channel that onCreate
     * creates on Android O and later.
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        if(notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Saves the map currently held in cache under the given name, whichever file it was loaded
     * for; setCurrentFile uses this to write out the outgoing file before switching.
     */
    private void saveCacheFor(String filename)
    {
        startSave(filename, cache);
    }

    /**
     * Adding a key that is already present leaves the set unchanged.
     */
    private void addPending(String pending)
    {
        if(pendingSet == null) {
            pendingSet = new ArraySet<>();
        }
        pendingSet.add(pending);
    }

    /**
     * Handed to each map this service uses; turns the map's delete results into a DELETED
     * broadcast, or an error broadcast whose message names the path.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public void onDelete(String key, String path, boolean result) {
            if(result) {
                AudioCacheService.this.broadcastDeleted(key, path);
            }
            else {
                AudioCacheService.this.broadcastErrorFor(key, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Field initializers run top to bottom, so deleteCallback must be declared above this line or
     * null would be passed; statusListener is still null here, which is why onCreate attaches it
     * to this map.
     */
    private AudioCacheMap cache = new AudioCacheMap(CACHE_CAPACITY, this.deleteCallback);
    /**
     * Stamping lastChangeTime on every status change is what makes hasPendingChanges true and lets
     * later saves happen; the change is then broadcast and forwarded to listener.
     */
    private AudioCacheApi.StatusListener statusListener = new AudioCacheApi.StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.CacheStatus status) {
            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
            AudioCacheService.this.broadcastStatusChanged(key, status);
            if(AudioCacheService.this.listener != null) {
                AudioCacheService.this.listener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Bound clients receive a CacheBinder wrapping this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new CacheBinder<AudioCacheService>(this);
    }

    /**
     * Handles AudioCacheSaver outcomes for savingFileName only. Success moves lastSaveTime; cancel
     * and error leave it, so changes stay pending. Each outcome then clears savingFileName and
     * starts any load that was waiting for the save.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver 
    {
        @Override public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app670927.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if(filename != null && filename.equals(savingFileName)) {
                    // Using the save start time, not the current time, keeps changes made during
                    // the save pending. Example: a save starts at 1000, a status change lands at
                    // 1500 and SAVED arrives at 2000; lastSaveTime becomes 1000, and 1500 > 1000
                    // still calls for a save.
                    lastSaveTime = saveStartTime;
                    broadcastSaved(filename);
                    savingFileName = "";
                    // A load that was waiting on this save starts only now that the save has
                    // finished.
                    if(pendingFileName != null && pendingFileName.length() > 0) {
                        loadFile(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
            else if("com.ixlerel.dev397790.app670927.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if(filename != null && filename.equals(savingFileName)) {
                    // lastSaveTime is left alone, so the unsaved changes are written by the next
                    // saveIfChanged.
                    broadcastCancelled(filename);
                    savingFileName = "";
                    if(pendingFileName != null && pendingFileName.length() > 0) {
                        loadFile(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
            else if("com.ixlerel.dev397790.app670927.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if(filename != null && filename.equals(savingFileName)) {
                    // Reported as a generic error with an empty EXTRA_FILE, so the failing file
                    // name is not passed on.
                    broadcastError();
                    savingFileName = "";
                    if(pendingFileName != null && pendingFileName.length() > 0) {
                        loadFile(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader outcomes. Loads flagged merge-and-delete come from requestLoad and
     * fold another file's map into the current cache; other loads finish a switch to the current
     * file. A plain result for a file that is no longer current, or a cancel or failure for a file
     * no longer loading, is ignored.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app670927.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean deleted = false;
                if(filename != null && filename.length() > 0) {
                    if(intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false)) {
                        // merge the loaded cache into the current one, then drop its file
                        if(filename != null && filename.length() > 0 && !filename.equals(currentFileName)) {
                            // The loaded map absorbs the current one and replaces it under
                            // currentFileName, so the result holds both sets of items; which side
                            // wins on a shared key is decided by mergeFrom.
                            AudioCacheMap nextCache = getCache(filename);
                            if(nextCache != null) {
                                if (nextCache != null) {
                                    nextCache.deleteCallback = deleteCallback;
                                    nextCache.statusListener = statusListener;
                                    if(nextCache != cache && cache != null)
                                        nextCache.mergeFrom(cache);
                                    cache = nextCache;
                                    AudioCacheService.registerCache(currentFileName, cache);
                                }
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory; the delete runs in the background and its
                                // result is ignored.
                                File file = getFileStreamPath(filename);
                                String path = file.getAbsolutePath();
                                if(file.exists()) {
                                    FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                                        @Override
                                        public void onResult(boolean result) {
                                            // do nothing
                                        }
                                    });
                                    deleteTask.execute(path);
                                }
                                // Flagging the file as not found and dropping its registry entry
                                // stop requestLoad and getCache from bringing the merged-away file
                                // back.
                                markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0) {
                                    if (AudioCacheService.cacheMaps != null) {
                                        AudioCacheService.cacheMaps.remove(filename);
                                    }
                                }
                                deleted = true;
                            }
                        }
                        // Stamping lastChangeTime makes the merged items count as unsaved, so the
                        // next saveIfChanged writes them into the current file; no broadcast is
                        // sent when no map was registered for the loaded file.
                        if(deleted) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    }
                    else {
                        // A plain load applies only if its file is still current; a load that
                        // finished after a switch to another file is ignored.
                        if (filename.equals(currentFileName)) {
                            // If the loader registered a different map under this name, merge set
                            // makes that map absorb the one used while the load ran, so items
                            // gathered meanwhile are kept.
                            switchToFile(filename, true);
                            if (filename.equals(pendingFileName)) {
                                pendingFileName = "";
                            }
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            loadingFileName = "";
                        }
                    }
                }
            } else if ("com.ixlerel.dev397790.app670927.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(loadingFileName)) {
                    broadcastCancelled(filename);
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev397790.app670927.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if(intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false)) {
                    markNotFound(AudioCacheService.this, filename);
                }
                else {
                    if (filename != null && filename.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev397790.app670927.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Failures of merge-and-delete loads are dropped without setting the not-found
                // flag, so a later requestLoad tries that file again.
                if(!intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false)) {
                    if (filename != null && filename.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles FileDownloader events. An event applies when it carries the current file name, or
     * when the current map already holds its key. Progress updates the notification, and each
     * finish releases one active download unless it came from another file and was never queued
     * here. DOWNLOADED events for another file are also passed to AudioCacheUpdater so that file's
     * stored cache gets marked.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean counted = false;
            // The cache file name the event carries; downloadFile and cancelDownload send
            // currentFileName under this extra.
            String parentFilename = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
            boolean currentFile = parentFilename != null && parentFilename.equals(currentFileName);
            if("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if(key != null && key.length() > 0) {
                    if(currentFile || cache.hasItem(key)) {
                        String path = intent.getStringExtra(EXTRA_TO_PATH);
                        cache.setStatus(key, CacheItem.CacheStatus.DOWNLOADING);
                        // A key that downloadFile already added is left unchanged here, and the
                        // active count is not touched.
                        addPending(key);
                        broadcastDownloading(key, path);
                    }
                }
            }
            if ("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if(key != null && key.length() > 0) {
                    if(currentFile || cache.hasItem(key)) {
                        String path = intent.getStringExtra(EXTRA_TO_PATH);
                        cache.setDownloaded(key, true);
                        cache.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
                        // When autoplay was requested, the PendingIntent passed along from
                        // downloadFile is fired; a cancelled one is ignored.
                        if (intent.getBooleanExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", false)) {
                            PendingIntent piPlay = intent.getParcelableExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT");
                            if (piPlay != null) {
                                try {
                                    piPlay.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // do nothing
                                }
                            }
                        }
                        // counted marks whether this event matches an increment of activeDownloads. A
                        // download for another file that this service never queued does not
                        // decrement the counter.
                        counted = true;
                        if(!currentFile && !AudioCacheService.this.isPending(key)) {
                            counted = false;
                        }
                        // The key is removed whether or not this event is counted, so a later
                        // updater result for it no longer counts.
                        if(pendingSet != null) {
                            pendingSet.remove(key);
                            if(pendingSet.isEmpty())
                                pendingSet = null;
                        }
                        broadcastDownloaded(key, path);
                        if(counted) {
                            activeDownloads--;
                            // Example: two downloads queued give a count of 2; the first finish
                            // leaves 1 and the notification stays; the second reaches 0, saves if
                            // changed and removes the notification. The clamp keeps an unmatched
                            // finish from driving the count below zero.
                            if(activeDownloads<=0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // The current map is not the stored cache of another file, so the updater is
                    // asked to mark the item in that file, with the downloader's extras plus the
                    // file name, key and path.
                    if(!currentFile) {
                        String path = intent.getStringExtra(EXTRA_TO_PATH);
                        if(parentFilename != null && parentFilename.length() > 0 && key != null && key.length() > 0 && path != null && path.length() > 0) {
                            Intent setDownloadedIntent = new Intent(ACTION_SET_DOWNLOADED, null, getApplicationContext(), AudioCacheUpdater.class);
                            if(intent != null) {
                                setDownloadedIntent.putExtras(intent.getExtras());
                            }
                            setDownloadedIntent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME, parentFilename);
                            setDownloadedIntent.putExtra(AudioCacheService.EXTRA_KEY, key);
                            setDownloadedIntent.putExtra(AudioCacheService.EXTRA_PATH, path);
                            ContextCompat.startForegroundService(AudioCacheService.this, setDownloadedIntent);
                        }
                    }
                }
            }
            else if("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // Progress for applicable items updates the foreground notification in place under
                // its fixed id.
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if(key != null && key.length() > 0) {
                    if(currentFile || cache.hasItem(key)) {
                        long progressBytes = intent.getLongExtra("com.ixlerel.dev397790.app670927.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.ixlerel.dev397790.app670927.extra.TOTAL_BYTES", 0);
                        String contentText = "";
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        if (toPath != null) {
                            contentText = toPath;
                            // The shown text is the path's last segment after a slash or, if none,
                            // a backslash; for example /data/cache/a1.mp3 shows a1.mp3, and a path
                            // with neither shows whole.
                            int i = toPath.lastIndexOf('/');
                            if (i < 0)
                                i = toPath.lastIndexOf('\\');
                            if (i >= 0) {
                                contentText = toPath.substring(i + 1);
                            }
                        }
                        // Byte counts are narrowed to int for setProgress, and the bar is
                        // determinate.
                        Notification progressNotification = getNotificationBuilder()
                            .setContentText(contentText)
                            .setProgress((int) totalBytes, (int) progressBytes, false)
                            .build();
                        notificationManager.notify(R.id.audio_download_notification, progressNotification);
                    }
                }
            }
            else if("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if(key != null && key.length() > 0) {
                    if(currentFile || cache.hasItem(key)) {
                        cache.setStatus(key, CacheItem.CacheStatus.CANCELLED);
                        // As for DOWNLOADED, only a download of the current file or one queued
                        // here releases the active count; the CANCELLED status is set either way.
                        if (currentFile || AudioCacheService.this.isPending(key)) {
                            if (pendingSet != null) {
                                pendingSet.remove(key);
                                if (pendingSet.isEmpty())
                                    pendingSet = null;
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            else if("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra(EXTRA_FROM_URI);
                if(key != null && key.length() > 0) {
                    if(currentFile || cache.hasItem(key)) {
                        cache.setStatus(key, CacheItem.CacheStatus.ERROR);
                        // The downloader's message is passed on when present, otherwise a generic
                        // error; the download is then released as for a cancel.
                        String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                        if (errorMessage != null && errorMessage.length() > 0) {
                            broadcastErrorFor(key, errorMessage);
                        }
                        else {
                            broadcastError();
                        }
                        if (currentFile || AudioCacheService.this.isPending(key)) {
                            if (pendingSet != null) {
                                pendingSet.remove(key);
                                if (pendingSet.isEmpty())
                                    pendingSet = null;
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads that ended under another cache file. A key
     * still pending here releases one active download; a successful update is broadcast as
     * DOWNLOADED in both cases.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(BROADCAST_AUDIO_CACHE_UPDATED.equals(action))
            {
                String key = intent.getStringExtra(EXTRA_KEY);
                if(key != null && key.length() > 0) {
                    String path = intent.getStringExtra(EXTRA_PATH);
                    if (intent.getBooleanExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", false)) {
                        PendingIntent piPlay = intent.getParcelableExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT");
                        if (piPlay != null) {
                            try {
                                piPlay.send();
                            } catch (PendingIntent.CanceledException e) {
                                // do nothing
                            }
                        }
                    }
                    // FileDownloaderReceiver has already removed the key from the pending set if
                    // it released the download, so each download lowers the count once, there or
                    // here.
                    if (isPending(key)) {
                        if (pendingSet != null) {
                            pendingSet.remove(key);
                            if (pendingSet.isEmpty())
                                pendingSet = null;
                        }
                        broadcastDownloaded(key, path);
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                    else {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if(BROADCAST_AUDIO_CACHE_UPDATE_CANCELLED.equals(action))
            {
                // A cancelled update still ends the download for counting, but nothing is
                // broadcast.
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        if (pendingSet != null) {
                            pendingSet.remove(key);
                            if (pendingSet.isEmpty())
                                pendingSet = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if(BROADCAST_AUDIO_CACHE_UPDATE_ERROR.equals(action))
            {
                // A failed update is released like a cancel, with no error broadcast.
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0 ) {
                    if (isPending(key)) {
                        if (pendingSet != null) {
                            pendingSet.remove(key);
                            if (pendingSet.isEmpty())
                                pendingSet = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the broadcast manager, the low-importance silent notification channel needed on
     * Android O and later, a map wired to statusListener, and the four receivers. Each receiver is
     * created only if missing, and savingFileName and loadingFileName start empty so no leftover
     * name can match a result.
     */
    @Override
    public void onCreate() 
    {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                getString(R.string.audio_manager_notification_channel),
                NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // The map built by the field initializer has no statusListener yet, so it is attached
        // here; a field holding AudioCacheMap.EMPTY is replaced by a new map.
        if(cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(CACHE_CAPACITY, deleteCallback);
        }
        cache.statusListener = statusListener;
        if(downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if(downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }
        if(saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if(saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                savingFileName = "";
            }
        }
        if(loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev397790.app670927.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if(loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFileName = "";
            }
        }
        if(updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(AudioCacheService.BROADCAST_AUDIO_CACHE_UPDATED);
            intentFilter.addAction(AudioCacheService.BROADCAST_AUDIO_CACHE_UPDATE_CANCELLED);
            intentFilter.addAction(AudioCacheService.BROADCAST_AUDIO_CACHE_UPDATE_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if(updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    /**
     * Unregisters the receivers first, then starts a final save of unsaved changes, then detaches
     * the callbacks from the map. The save has to come before cache is nulled, because startSave
     * returns early for a null map; the map stays reachable through the registry if it was
     * registered.
     */
    @Override
    public void onDestroy() 
    {
        if(downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if(loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if(updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        if(cache != null) {
            cache.statusListener = null;
            cache.deleteCallback = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Dispatches start requests by action. Save and load fall back to currentFileName when no name
     * is given, and a save with ONLY_IF_CHANGED runs only when hasPendingChanges is true.
     * START_NOT_STICKY tells the system not to recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // do nothing
        } else {
            String filename;
            if(ACTION_SAVE_CACHE.equals(action)) {
                filename = intent.getStringExtra(EXTRA_FILENAME);
                if((filename == null || filename.length() ==0) && currentFileName != null && currentFileName.length() > 0)
                    filename = currentFileName;
                boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
                if(!onlyIfChanged || hasPendingChanges()) {
                    // The current map is written under filename even when that differs from
                    // currentFileName.
                    saveCacheFor(filename);
                }
            }
            else if(ACTION_LOAD_CACHE.equals(action)) {
                filename = intent.getStringExtra(EXTRA_FILENAME);
                if ((filename == null || filename.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                    filename = currentFileName;
                }
                loadFile(filename);
            }
            else if(ACTION_SET_ITEM.equals(action)) {
            }
            else if(ACTION_DOWNLOAD.equals(action)) {
                String fromURI = intent.getStringExtra(EXTRA_FROM_URI);
                boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", false);
                boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev397790.app670927.extra.OVERWRITE", false);
                PendingIntent piPlay = intent.getParcelableExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT");
                // The PendingIntent, if any, travels with the download and is fired when it
                // finishes with autoplay set.
                downloadFile(fromURI, overwrite, autoplay, piPlay);
            }
            else if(ACTION_DELETE.equals(action)) {
                String fromURI = intent.getStringExtra(EXTRA_FROM_URI);
                deleteCachedFile(fromURI);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        return true;
    }

    /**
     * Each broadcast helper sends a local broadcast in the DEFAULT category, which the filters in
     * onCreate also require. Item events carry the key under EXTRA_FROM_URI or EXTRA_FILE, and
     * file events carry EXTRA_FILENAME.
     */
    void broadcastDownloaded(String key, String toPath) 
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_DOWNLOADED);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FROM_URI, key);
        resultIntent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    void broadcastLoaded(String filename)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_LOADED);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    void broadcastCancelled(String filename)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_CANCELLED);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    void broadcastDownloading(String key, String toPath)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_DOWNLOADING);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FROM_URI, key);
        resultIntent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    void broadcastDeleted(String key, String path)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_DELETED);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FROM_URI, key);
        resultIntent.putExtra(EXTRA_TO_PATH, path);
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * Reports an error with an empty EXTRA_FILE when neither an item nor a file is named.
     */
    void broadcastError()
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FILE, "");
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    void broadcastError(String file)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FILE, file);
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    void broadcastErrorFor(String key, String errorMessage) 
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        resultIntent.putExtra(EXTRA_FILE, key);
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * The status travels as its enum name, so a receiver can rebuild it with valueOf.
     */
    void broadcastStatusChanged(String key, CacheItem.CacheStatus status)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_STATUS_CHANGE);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_STATUS, status.name());
        resultIntent.putExtra(EXTRA_FILE, key);
        localBroadcastManager.sendBroadcast(resultIntent);
    }

    void broadcastSaved(String filename)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_SAVED);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(resultIntent);
    }


    /**
     * False for a null key, and also when nothing is pending, since the set is nulled once empty.
     */
    boolean isPending(String key)
    {
        return (pendingSet != null && key != null && pendingSet.contains(key));
    }

    /**
     * Returns true when the key is already pending, already cached with its file on disk, or
     * queued now; returns false with no map, a null or empty key, or storage unavailable. Queuing
     * marks the item QUEUED, gives it a file name in the cache directory, starts FileDownloader
     * with the target path and current file name, enters the foreground and records the key as
     * pending. overwriteIfExists only decides whether the already-cached check runs.
     */
    @Override
    public boolean downloadFile(String key, boolean overwriteIfExists, boolean autoplay, PendingIntent piPlay)
    {
        // A repeat request for a key in flight starts nothing and counts nothing.
        if(isPending(key))
            return true;
        Notification progressNotification = getNotificationBuilder()
            .setContentText("")
            .build();
        if(cache != null) {
            if(key != null && key.length() > 0) {
                // An item still counted as cached whose file is gone falls through and is
                // downloaded again.
                if(!overwriteIfExists && cache.isCached(key)) {
                    String filePath = cache.getFilePath(key);
                    File file = new File(filePath);
                    if(file.exists()) {
                        cache.setStatus(key, CacheItem.CacheStatus.READY);
                        broadcastAlreadyInCache(key, filePath);
                        return true;
                    }
                }
                if(StorageUtils.isStorageAvailable()) {
                    cache.setStatus(key, CacheItem.CacheStatus.QUEUED);
                    File cacheDir = new File(cache.getCacheDirectory());
                    // An existing directory makes mkdirs return false, which is ignored.
                    cacheDir.mkdirs();
                    String fileName = cache.createFileName(key);
                    cache.setFileName(key, fileName);
                    Intent downloadIntent = new Intent(this, FileDownloader.class);
                    downloadIntent.putExtra(EXTRA_FROM_URI, key);
                    downloadIntent.putExtra(EXTRA_TO_PATH, cache.getFilePath(key));
                    downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.ACCEPT_HEADER", "audio/*");
                    downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", autoplay);
                    downloadIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
                    downloadIntent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                    if (piPlay != null) {
                        downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT", piPlay);
                    }
                    downloadIntent.putExtra("com.ixlerel.dev397790.app670927.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                    unacceptableMimeTypes.add("text/html");
                    downloadIntent.putStringArrayListExtra("com.ixlerel.dev397790.app670927.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                    // The count rises here and falls once, when the matching finish event reaches
                    // one of the receivers.
                    startForegroundNotification(progressNotification);
                    startService(downloadIntent);
                    addPending(key);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as the key is cached and storage is available, before the background
     * delete ends; the outcome is broadcast later as DELETED or an error. A file already gone just
     * resets the item to not downloaded and READY without a broadcast, and an empty path returns
     * true with nothing done.
     */
    @Override
    public boolean deleteCachedFile(String key)
    {
        if(cache != null) {
            if(key != null && key.length() > 0) {
                if(StorageUtils.isStorageAvailable()) {
                    if(cache.isCached(key)) {
                        final String path = cache.getFilePath(key);
                        if (path != null && path.length() > 0) {
                            File file = new File(path);
                            if (file.exists()) {
                                FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                                    @Override
                                    public void onResult(boolean result) {
                                        // The map changes only on success, so a failed delete
                                        // leaves the item marked downloaded.
                                        if (result) {
                                            cache.setDownloaded(key, false);
                                            cache.setStatus(key, CacheItem.CacheStatus.READY);
                                            broadcastDeleted(key, path);
                                        }
                                        else {
                                            broadcastErrorFor(key, getString(R.string.unable_to_delete_file, path));
                                        }
                                    }
                                });
                                deleteTask.execute(path);
                            } else {
                                cache.setDownloaded(key, false);
                                cache.setStatus(key, CacheItem.CacheStatus.READY);
                            }
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Falls back to CacheItem.empty() when there is no map, as after onDestroy.
     */
    @Override
    public CacheItem getCacheItem(String key)
    {
        if(cache != null) {
            return cache.getItem(key);
        }
        return CacheItem.empty();
    }

    /**
     * This and the other accessors below answer from the current map, or return an empty string or
     * false when there is none.
     */
    @Override
    public String getCacheDirectory()
    {
        String result = "";
        if(cache != null) {
            result = cache.getCacheDirectory();
        }
        return result;
    }

    @Override
    public boolean isCached(String key)
    {
        if(cache != null) {
            return cache.isCached(key);
        }
        return false;
    }
    @Override
    public String getFileUri(String key)
    {
        String result = "";
        if(cache != null) {
            result = cache.getFileUri(key);
        }
        return result;
    }

    @Override
    public String getFilePath(String key)
    {
        String result = "";
        if(cache != null) {
            result = cache.getFilePath(key);
        }
        return result;
    }

    @Override
    public boolean hasItem(String key)
    {
        if(cache != null) {
            return cache.hasItem(key);
        }
        return false;
    }

    @Override
    public void setProgress(String key, int progress) {
        if(cache != null) {
            cache.setProgress(key, progress);
        }
    }

    @Override
    public void setProgressAndStatus(String key, int progress, CacheItem.CacheStatus status)
    {
        if(cache != null) {
            cache.setProgressAndStatus(key, progress, status);
        }
    }

    @Override
    public void setStatus(String key, CacheItem.CacheStatus status) {
        if(cache != null) {
            cache.setStatus(key, status);
        }
    }

    /**
     * Pinning uses the map's downloaded flag, the same flag a finished download sets and a delete
     * clears.
     */
    @Override
    public void setPinned(String key, boolean pinned) {
        if(cache != null) {
            cache.setDownloaded(key, pinned);
        }
    }

    /**
     * A plain download: no overwrite, no autoplay and no play intent.
     */
    @Override
    public boolean download(String key) {
        return downloadFile(key, false, false, null);
    }

    /**
     * Sends a cancel to FileDownloader only while the item is QUEUED or DOWNLOADING; any CANCELLED
     * event that follows goes to FileDownloaderReceiver, which releases the active download. Other
     * statuses are ignored.
     */
    @Override
    public void cancelDownload(String key) {
        Intent cancelIntent;
        if(cache != null) {
            if(key != null && key.length() > 0) {
                CacheItem.CacheStatus status = cache.getStatus(key);
                if(status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
                    cancelIntent = new Intent("com.ixlerel.dev397790.app670927.FileDownloader.action.CANCEL", null, AudioCacheService.this.getApplicationContext(), FileDownloader.class);
                    cancelIntent.putExtra(EXTRA_FROM_URI, key);
                    cancelIntent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                    cancelIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFileName);
                    startService(cancelIntent);
                }
            }
        }
    }

    /**
     * Asks AudioCacheLoader to load another cache file with merge-and-delete set, so its items end
     * up in the current cache and its file is removed. Files flagged not found, and the current
     * file itself, are skipped.
     */
    @Override
    public void requestLoad(String filename)
    {
        if(filename.length() > 0) {
            boolean notFound = false;
            if(filename != null && filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null)
                    notFound = prefs.getBoolean(PREF_NOTFOUND + filename, false);
            }
            if(!notFound) {
                if (!filename.equals(currentFileName)) {
                    Intent loadIntent = new Intent(this, AudioCacheLoader.class);
                    loadIntent.putExtra(EXTRA_FILENAME, filename);
                    loadIntent.putExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, true);
                    startService(loadIntent);
                }
            }
        }
    }

    /**
     * From a named file, a switch saves the outgoing map under its name and then loads or reuses
     * the new file's map without merging, so the two files stay separate. The first switch from an
     * empty name merges instead, carrying items gathered before any file was chosen into the new
     * file. Repeating the current name does nothing.
     */
    @Override
    public void setCurrentFile(String filename)
    {
        if(filename.length() > 0) {
            if(cache != null) {
                if (filename.equals(currentFileName)) {
                    return;
                }
                if(currentFileName == null || currentFileName.length() <= 0) {
                    switchToFile(filename, true);
                    return;
                }
                // Registering keeps the outgoing map reachable by name, so switching back later
                // reuses it instead of loading again.
                AudioCacheService.registerCache(currentFileName, cache);
                saveCacheFor(currentFileName);
            }
            switchToFile(filename, false);
        }
    }

}
