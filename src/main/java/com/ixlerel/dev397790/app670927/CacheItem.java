package com.ixlerel.dev397790.app670927;

/**
 * One entry of the audio cache. AudioCacheMap keys it by the track's address.
 */
public class CacheItem {

    public enum CacheStatus {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /** Name of the track's file in the cache directory; empty while it has none. */
    public String fileName = "";
    public CacheStatus status = CacheStatus.NONE;
    /** The position kept for the track, set through AudioCacheApi.setProgress. */
    public int progress;
    /** The downloaded flag: the file is kept for offline use until it is deleted. */
    public boolean pinned;

    /** A fresh item for a key the cache does not know. */
    public static CacheItem empty() {
        // A new instance on every call, so a caller may change it without touching any other
        // entry.
        return new CacheItem();
    }
}
