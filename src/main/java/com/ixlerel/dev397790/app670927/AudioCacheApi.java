/*
 * Declares what a bound client may ask of the audio cache, keyed by each track's remote address:
 * downloads, deletion, pinning, progress and status, file paths and URIs, and loading cache files.
 */
package com.ixlerel.dev397790.app670927;

import android.app.PendingIntent;

/**
 * What a bound client may ask of the audio cache. Keys are the tracks' remote addresses.
 */
public interface AudioCacheApi {

    /**
     * AudioCacheMap.setStatus calls this only when a key's status really changes, so setting the
     * same status again reports nothing.
     */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }

    boolean downloadFile(String key, boolean overwriteIfExists, boolean autoplay, PendingIntent piPlay);

    boolean deleteCachedFile(String key);

    CacheItem getCacheItem(String key);

    String getCacheDirectory();

    boolean isCached(String key);

    String getFileUri(String key);

    String getFilePath(String key);

    boolean hasItem(String key);

    void setProgress(String key, int progress);

    void setProgressAndStatus(String key, int progress, CacheItem.CacheStatus status);

    void setStatus(String key, CacheItem.CacheStatus status);

    void setPinned(String key, boolean pinned);

    boolean download(String key);

    void cancelDownload(String key);

    void requestLoad(String filename);

    void setCurrentFile(String filename);
}
