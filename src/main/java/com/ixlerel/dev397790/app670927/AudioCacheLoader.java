package com.ixlerel.dev397790.app670927;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a saved audio cache file into a new map, registers the map with AudioCacheService under
 * the file's name, and reports LOADED, FILE_NOT_FOUND, CANCELLED or ERROR by local broadcast.
 */
public class AudioCacheLoader extends CacheFileService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        // The load goes into a fresh map, so a failed or cancelled load leaves the registered
        // cache as it was.
        AudioCacheMap cache = new AudioCacheMap();
        // The flag is published in cancelFlag so a cancel from outside can reach this load; it is
        // cleared once the load is done.
        CancelFlag cancel = cancelFlag = new CancelFlagImpl();
        String result;
        try {
            cache.load(this, filename, cancel);
            if (cancel.isCancelled()) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCache(filename, cache);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it is caught first to tell a missing
            // file from a read error.
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        cancelFlag = null;
        // For example, a cancelled load broadcasts ...AudioCacheLoader.broadcast.CANCELLED.
        broadcastResult("com.ixlerel.dev397790.app670927.AudioCacheLoader.broadcast." + result, intent);
    }
}
