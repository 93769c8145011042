/*
 * Starts SetRingtoneService three times, once for each track kind (asset, remote file, local file)
 * with a different sound type each time. After each run it checks the RINGTONE_SET broadcast and
 * that the type's setting points at the new media entry. It also checks that the entry was
 * inserted into the type's folder with that type's flag set and IS_MUSIC off, and that the track's
 * exact bytes were written. Then a missing local file must yield an ERROR broadcast naming the
 * track, with no fourth insert and the ringtone setting left on the first entry.
 */
package com.ixlerel.dev397790.app670927;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting a track as a sound, with the intent and broadcasts of the screens. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix of both the service's extras and its broadcast actions.
     */
    private static final String P = "com.ixlerel.dev397790.app670927.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();

    private void set(AudioItem item, int type) {
        app.startService(new Intent(app, SetRingtoneService.class).putExtra(P + "AUDIO_ITEM", item)
                .putExtra(P + "AUDIO_FOLDER", "").putExtra(P + "RINGTONE_TYPE", type));
        // startService is only recorded; settle runs the service and waits for its broadcast.
        Services.settle(app);
    }

    @Test
    public void copiesATrackOfEachKindIntoTheSoundsFolderAndMakesItTheDefault() throws Exception {
        IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
        filter.addAction(P + "ERROR");
        // Needed for broadcasts that carry the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The error text uses the package-wide extra key, not P.
                String message = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.ERROR_MESSAGE");
                // An ERROR whose message is Unable to set Missing: … is recorded as ERROR Unable
                // to set Missing: …
                received.add(intent.getAction().substring(P.length()) + (message == null ? "" : " " + message));
            }
        }, filter);
        byte[] tone;
        try (InputStream in = app.getAssets().open("tone.wav")) {
            tone = in.readAllBytes();
        }
        // A copy of the asset in the app's files directory serves as the local-file track.
        File file = new File(app.getFilesDir(), "tone.wav");
        Files.write(file.toPath(), tone);
        // Same fixed port as the playlist tests' server, so the two cannot run at once; stopped in
        // the finally below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47806), 0);
        server.createContext("/tone.wav", exchange -> {
            exchange.sendResponseHeaders(200, tone.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(tone);
            }
        });
        server.start();

        AudioItem[] items = {new AudioItem("tone.wav", "Tone", "", AudioItem.TrackType.ASSET),
                new AudioItem("http://127.0.0.1:47806/tone.wav", "Remote tone", "", AudioItem.TrackType.REMOTE_FILE),
                new AudioItem(file.getPath(), "File tone", "", AudioItem.TrackType.LOCAL_FILE)};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        String[] folders = {"Ringtones", "Notifications", "Alarms"};
        ContentResolver resolver = app.getContentResolver();
        try {
            for (int i = 0; i < 3; i++) {
                // The insert for pass i is expected to get id i + 1, so the first pass expects
                // …/1.
                String uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1);
                ByteArrayOutputStream copy = new ByteArrayOutputStream();
                // Captures what the service writes to that entry so its bytes can be compared with
                // the asset.
                shadowOf(resolver).registerOutputStream(android.net.Uri.parse(uri), copy);
                set(items[i], types[i]);
                assertEquals(asList("RINGTONE_SET"), received);
                received.clear();
                assertEquals(uri, Settings.System.getString(resolver, settings[i]));
                // Insert statements accumulate across passes, so pass i reads the i-th one.
                ContentValues values = shadowOf(resolver).getInsertStatements().get(i).getContentValues();
                assertEquals(folders[i], values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
                // The type's own flag must be true and IS_MUSIC false.
                assertTrue(values.getAsBoolean(flags[i]) && !values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_MUSIC));
                assertArrayEquals(tone, copy.toByteArray());
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }

        set(new AudioItem("/missing/tone.wav", "Missing", "", AudioItem.TrackType.LOCAL_FILE), RingtoneManager.TYPE_RINGTONE);
        // The first message doubles as the assertion text, so a different error shows up in the
        // failure.
        assertTrue(received.get(0), received.get(0).startsWith("ERROR Unable to set Missing: "));
        assertEquals(3, shadowOf(resolver).getInsertStatements().size());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1", Settings.System.getString(resolver, Settings.System.RINGTONE));
    }
}
