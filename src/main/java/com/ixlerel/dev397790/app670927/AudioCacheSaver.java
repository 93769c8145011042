package com.ixlerel.dev397790.app670927;

import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Saves the map AudioCacheService registered under a file name to that file, in the foreground,
 * and reports SAVED, CANCELLED or ERROR by local broadcast.
 */
public class AudioCacheSaver extends CacheFileService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** Started as a foreground service, it enters the foreground at once. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_save_notification, new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
            .setContentTitle(getString(R.string.audio_notification_saving))
            .setSmallIcon(R.drawable.ic_save_white_24dp)
            .build());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        // Stays ERROR when no map is registered under the name or when saving throws.
        String result = "ERROR";
        if (cache != null) {
            // The flag is kept in the field while saving so that a cancel request can reach it. A
            // save that stops on it reports CANCELLED, not SAVED.
            CancelFlag cancel = cancelFlag = new CancelFlagImpl();
            try {
                cache.save(this, filename, cancel);
                result = cancel.isCancelled() ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared once saving ends, whether it succeeded or threw.
            cancelFlag = null;
        }
        broadcastResult("com.ixlerel.dev397790.app670927.AudioCacheSaver.broadcast." + result, intent);
        // Leaves the foreground only after the result has gone out; true also removes the
        // notification.
        stopForeground(true);
    }
}
