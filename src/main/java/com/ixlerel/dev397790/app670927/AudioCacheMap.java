package com.ixlerel.dev397790.app670927;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's index: one CacheItem per track, keyed by the track's address, in the order
 * they came in. Past its capacity the oldest item goes, and its file with it. Saved to and loaded
 * from a private app file. The map is shared between the main thread and the loader and saver
 * threads, so every access holds its lock.
 */
public class AudioCacheMap {

    /** Holds nothing: with no room, every item put in is dropped at once. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public interface DeleteCallback {
        void onDelete(String key, String path, boolean result);
    }

    DeleteCallback deleteCallback;
    AudioCacheApi.StatusListener statusListener;
    private final Map<String, CacheItem> items;

    public AudioCacheMap() {
        this(AudioCacheService.getCacheCapacity(), null);
    }

    public AudioCacheMap(final int capacity, DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
        // The map keeps insertion order, so the eldest entry is the first one put. Putting a key
        // again keeps its place.
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // This runs after each put, so at most one item is dropped per put. For example,
                // with capacity 3 the fourth put drops the first item.
                if (size() <= capacity) {
                    return false;
                }
                File file = new File(getCacheDirectory(), eldest.getValue().fileName);
                // Only an existing file is deleted and reported; the callback gets whether the
                // delete succeeded.
                if (file.isFile()) {
                    boolean deleted = file.delete();
                    if (AudioCacheMap.this.deleteCallback != null) {
                        AudioCacheMap.this.deleteCallback.onDelete(eldest.getKey(), file.getPath(), deleted);
                    }
                }
                // The entry is dropped even when its file could not be deleted.
                return true;
            }
        };
    }

    /** Takes in every item of the other map; an item of the other map replaces one of the same key. */
    public synchronized void mergeFrom(AudioCacheMap other) {
        // Both locks are held, this map's first. putAll goes through put, so items past capacity
        // are evicted along with their files.
        synchronized (other) {
            items.putAll(other.items);
        }
    }

    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    /** The key's item, or an empty item when the key is not in the cache. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // A missing key does not add an item here.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * The caller holds the lock. A missing key gets a new item, and that put may evict the eldest
     * item.
     */
    private CacheItem obtain(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    public synchronized CacheItem.CacheStatus getStatus(String key) {
        return getItem(key).status;
    }

    /** Tells the status listener when the status changes. */
    public synchronized void setStatus(String key, CacheItem.CacheStatus status) {
        CacheItem item = obtain(key);
        // Only a real change notifies, and the listener is called while the lock is held.
        if (item.status != status) {
            item.status = status;
            if (statusListener != null) {
                statusListener.onStatusChanged(key, status);
            }
        }
    }

    public synchronized void setProgress(String key, int progress) {
        obtain(key).progress = progress;
    }

    public synchronized void setProgressAndStatus(String key, int progress, CacheItem.CacheStatus status) {
        setProgress(key, progress);
        setStatus(key, status);
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        // The downloaded flag is kept in the item's pinned field.
        obtain(key).pinned = downloaded;
    }

    /** True when the key's file is marked as downloaded. */
    public synchronized boolean isCached(String key) {
        return getItem(key).pinned;
    }

    public synchronized void setFileName(String key, String fileName) {
        obtain(key).fileName = fileName;
    }

    /** Records the key's downloaded file, which lies in the cache directory. */
    public synchronized void setPath(String key, String path) {
        setFileName(key, new File(path).getName());
    }

    /**
     * The name a key's download is saved under: the name its address gives, made unique among the
     * items' files.
     */
    public synchronized String createFileName(String key) {
        // The name comes from the address, for example ".../show.mp3" gives "show.mp3". If another
        // key's item uses it, the hex of key.hashCode() and "_" are prefixed, and the result is
        // not checked again.
        String fileName = URLUtil.guessFileName(key, null, null);
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            if (fileName.equals(entry.getValue().fileName) && !entry.getKey().equals(key)) {
                return Integer.toHexString(key.hashCode()) + "_" + fileName;
            }
        }
        return fileName;
    }

    public String getCacheDirectory() {
        // The files live in a folder named after the package, under the public Podcasts directory
        // on external storage.
        File podcasts = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
        return new File(podcasts, "com.ixlerel.dev397790.app670927").getAbsolutePath();
    }

    /**
     * The path of a key's file, or of a file name as an item holds it (the screens ask with the
     * item's fileName); empty when there is no file name.
     */
    public synchronized String getFilePath(String keyOrFileName) {
        CacheItem item = items.get(keyOrFileName);
        String fileName = item != null ? item.fileName : keyOrFileName;
        // A name containing '/' is refused, so the path is always a direct child of the cache
        // directory. A null or empty name gives "".
        if (fileName == null || fileName.length() == 0 || fileName.indexOf('/') >= 0) {
            return "";
        }
        return new File(getCacheDirectory(), fileName).getAbsolutePath();
    }

    public synchronized String getFileUri(String key) {
        String path = getFilePath(key);
        // An empty path gives "" rather than a file URI.
        return path.length() > 0 ? Uri.fromFile(new File(path)).toString() : "";
    }

    /**
     * Adds the items saved in the app's private file. A missing file throws FileNotFoundException.
     * A cancelled load stops part way.
     */
    public synchronized void load(Context context, String filename, CancelFlag cancelFlag) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)))) {
            // The count comes first. A cancel ends the loop between items and keeps those already
            // put; a count of 0 or less reads nothing.
            for (int count = in.readInt(); count > 0 && !cancelFlag.isCancelled(); count--) {
                String key = in.readUTF();
                CacheItem item = new CacheItem();
                item.fileName = in.readUTF();
                // valueOf throws IllegalArgumentException for a status name it does not know.
                item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
                item.progress = in.readInt();
                item.pinned = in.readBoolean();
                // put may evict past capacity, deleting older items' files.
                items.put(key, item);
            }
        }
    }

    /**
     * Writes the items to the app's private file: their count, then per item its key, file name,
     * status name, progress and downloaded flag. A cancelled save leaves the file as it was.
     */
    public synchronized void save(Context context, String filename, CancelFlag cancelFlag) throws IOException {
        // The items are written to memory first, so a cancel returns before the file is opened.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            if (cancelFlag.isCancelled()) {
                return;
            }
            // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes.
            out.writeUTF(entry.getKey());
            out.writeUTF(entry.getValue().fileName);
            out.writeUTF(entry.getValue().status.name());
            out.writeInt(entry.getValue().progress);
            out.writeBoolean(entry.getValue().pinned);
        }
        // MODE_PRIVATE replaces the file's whole content.
        try (OutputStream file = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            bytes.writeTo(file);
        }
    }
}
