package com.ixlerel.dev397790.app670927;

import android.os.Environment;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** True when shared storage, which holds the audio cache's files, is mounted for writing. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Queued downloads of the audio cache are taken up again by themselves while its storage is there. */
    public static boolean isAutoDownloadEnabled() {
        // There is no separate setting: auto-download is on exactly when storage is mounted for
        // writing.
        return isStorageAvailable();
    }
}
