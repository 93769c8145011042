/*
 * Each request is handled in onHandleIntent, which chooses the reply, while store does the
 * writing: store chooses the folder and the media-store fields from the sound type, takes its
 * bytes from open, and pushes them through copy. From Android 10 the media store creates the file.
 * Before that the file is written by path and then registered. The new default is set only when
 * store returns without an exception.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the phone's ringtone, notification sound or alarm sound (the RingtoneManager
 * type): copies it into the shared folder of that kind of sound, registers the copy with the
 * media store and makes it the default of its type. Answers with the local broadcast RINGTONE_SET,
 * or ERROR with a message.
 */
public class SetRingtoneService extends IntentService {

    /**
     * The action and extra names begin with this class's full name. The error-message key does
     * not, so a receiver must read it by that exact string.
     */
    private static final String PREFIX = "com.ixlerel.dev397790.app670927.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String BROADCAST_ERROR = PREFIX + "ERROR";
    static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev397790.app670927.extra.ERROR_MESSAGE";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        // A request without a type is handled as a ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // The reply starts as success and is replaced only on IOException. Any other exception
        // leaves the method before a broadcast is sent.
        Intent reply = new Intent(BROADCAST_RINGTONE_SET);
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, type,
                    store(item, intent.getStringExtra(EXTRA_AUDIO_FOLDER), type));
        } catch (IOException e) {
            reply = new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE,
                    getString(R.string.playback_unable_to_set_sound, item.title, e.getMessage()));
        }
        // An intent filter matches only if it holds every category of the intent, so a receiver's
        // filter must list the default category.
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    /** Copies the track into the shared folder of the sound type and registers the copy. */
    private Uri store(AudioItem item, String folder, int type) throws IOException {
        // Notification and alarm get their own folders. Ringtone, and any other type value, goes
        // to Ringtones.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // The file keeps the name at the end of the address; for example ".../a/tone.mp3" gives
        // "tone.mp3".
        String name = Uri.parse(item.uri).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        // The MIME type is guessed from the name's extension and is null when the extension is not
        // known.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        // At most one of the three flags is true, and none is for a type other than the three.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        // The source is opened before any entry or file is made, so a source that cannot be opened
        // leaves nothing behind.
        try (InputStream in = open(item, folder)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    copy(in, out);
                } catch (IOException e) {
                    // Removes the entry just inserted, so a failed copy leaves no empty sound in
                    // the store, then rethrows for the ERROR reply.
                    resolver.delete(uri, null, null);
                    throw e;
                }
                return uri;
            }
            // Before Android 10 the file is written to the folder itself and registered by path,
            // replacing the entry of an earlier copy.
            File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            // The table is taken from the file's path. Deleting by DATA first keeps one entry when
            // the same file is stored again.
            Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
            resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            return resolver.insert(table, values);
        }
    }

    /**
     * Checks run in order: a bundled asset is read from the given folder, a downloadable address
     * is fetched over the network, and anything else is opened as a local path.
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            return getAssets().open(item.getAssetPath(folder));
        }
        if (item.isDownloadable()) {
            return new URL(item.uri).openStream();
        }
        return new FileInputStream(item.uri);
    }

    /**
     * Copies in 8 KiB blocks until read returns -1. It closes neither stream; the callers'
     * try-with-resources do that.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
