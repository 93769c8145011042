package com.ixlerel.dev397790.app670927;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service, driven by binding and intents as the screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix shared by the service's actions, broadcasts and extras.
     */
    private static final String P = "com.ixlerel.dev397790.app670927.";
    private static final String SCREEN = "Audioplayer_1586705660_fb0d336d16";
    private static final String REMOTE = "http://127.0.0.1:47806/tone.wav";
    private static final String FILE = "/sdcard/Music/tone.wav";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();
    private ShadowMediaPlayer player;
    private AudioService service;

    @Before
    public void setUp() throws IOException {
        // Asset descriptors become "asset@<offset>", so the data source of an asset track can be
        // compared by value.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Every source lasts 1000 ms and prepares with no delay. Playing for 1000 ms therefore
        // reaches the end of the current track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the shadow of the latest player created, so after a track change this field points
        // at the new player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + action);
        }
        // An intent that carries a category matches only if the filter lists it too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records each broadcast as its action suffix followed by its extras in a fixed
                // order. For example, a seek gives "POSITION_CHANGED 500".
                String name = intent.getAction().substring((P + "broadcast.").length());
                for (String extra : new String[]{"STATE", "NOW_PLAYING_TEXT", "ERROR_MESSAGE"}) {
                    if (intent.hasExtra(P + "extra." + extra)) {
                        name += " " + intent.getStringExtra(P + "extra." + extra);
                    }
                }
                if (intent.hasExtra(P + "extra.SEEK_POSITION")) {
                    name += " " + intent.getIntExtra(P + "extra.SEEK_POSITION", -1);
                }
                received.add(name);
            }
        }, filter);
    }

    /** Binds as a screen does in onStart, and hands the service the screen's playlist. */
    private Playlist bind(String... types) {
        Services.bindable(app, AudioService.class);
        app.bindService(new Intent(P + "audio.action.START", null, app, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 0),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        service = (AudioService) ((CacheBinder) binder).serviceRef.get();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        // Runs the pending connection callback so that the service field is set before the
        // playlist is handed over.
        shadowOf(Looper.getMainLooper()).idle();
        // The three tracks are an asset, a remote address and a file path. Their types are given
        // in that order.
        Playlist playlist = new Playlist.PlaylistExpander(P + SCREEN, SCREEN + "/playlist_0")
                .addTracks(new String[]{"tone.wav", REMOTE, FILE}, new String[]{"Tone", "Remote tone", "File tone"},
                        new String[]{"", "", ""}, types).build();
        service.setPlaylist(playlist);
        service.startIndex = 0;
        // Starts at track 0 with no saved state restored, so every test starts from the same
        // point.
        service.setRestoreState(false);
        return playlist;
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, service.getClass());
        // A negative index sends no track index extra at all.
        if (index >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", index);
        }
        app.startService(intent);
        Services.settle(app);
    }

    /** Plays for the time given, so that the player reaches what lies in it. */
    private void playFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Services.settle(app);
    }

    /**
     * Returns the broadcasts and clears them, so each assertion sees only what arrived since the
     * previous call.
     */
    private List<String> received() {
        List<String> names = new ArrayList<>(received);
        received.clear();
        return names;
    }

    @Test
    public void playsPausesResumesSkipsSeeksAndStops() throws IOException {
        Playlist playlist = bind("ASSET", "REMOTE_FILE", "LOCAL_FILE");
        send(service.getPlayAction(), 0);
        assertEquals(asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Tone", "STATE_CHANGED Playing"), received());
        assertEquals(DataSource.toDataSource("asset@" + app.getAssets().openFd("tone.wav").getStartOffset()), player.getDataSource());
        assertTrue(service.isPlaying() && service.hasTrack());
        assertEquals(1000, service.getDuration());
        assertEquals(AudioService.PlayerState.Playing, playlist.playerState);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification reopens the playlist's screen and marks the launch as coming
        // from the notification.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(P + SCREEN, open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        send(service.getPauseAction(), -1);
        playFor(300);
        assertEquals(asList("STATE_CHANGED Paused"), received());
        // Resuming sends play again with the current index.
        send(service.getPlayAction(), playlist.getCurrentIndex());
        service.seekTo(500);
        Services.settle(app);
        assertEquals(asList("STATE_CHANGED Playing", "POSITION_CHANGED 500"), received());

        send(service.getNextAction(), -1);
        assertEquals(asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Remote tone", "STATE_CHANGED Playing"), received());
        assertEquals(DataSource.toDataSource(REMOTE), player.getDataSource());
        assertTrue(service.isStreaming());
        send(service.getNextAction(), -1);
        assertEquals(DataSource.toDataSource(FILE), player.getDataSource());
        send(service.getPreviousAction(), -1);
        assertEquals(1, playlist.getCurrentIndex());
        received();

        send(service.getStopAction(), -1);
        assertEquals(asList("STATE_CHANGED Stopped"), received());
        assertTrue(shadowOf(service).isForegroundStopped());
        // Once stopped, the position reads -1.
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void advancesAtTheEndOfATrackAsTheModesSay() {
        Playlist playlist = bind("ASSET", "REMOTE_FILE", "LOCAL_FILE");
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // Repeat-one plays the last track again when it ends at 1000 ms.
        send(service.getPlayAction(), 2);
        playFor(1000);
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        List<AudioItem> before = new ArrayList<>(playlist.tracks);
        received();
        // With repeat-all, the end of the last track wraps to index 0. Shuffling reorders the same
        // three tracks.
        playFor(1000);
        assertEquals(asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED " + playlist.getItem(0).title,
                "STATE_CHANGED Playing"), received());
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.tracks.containsAll(before) && playlist.size() == 3);

        playlist.repeatMode = Playlist.RepeatMode.OFF;
        // With repeat off, 2000 ms plays from index 0 through index 1 to index 2. The end of index
        // 2 then stops the player.
        playFor(2000);
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        playFor(1000);
        assertTrue(service.isStopped());
        assertEquals("STATE_CHANGED Stopped", received.get(received.size() - 1));
    }

    @Test
    public void aTrackThatCannotBePreparedStopsThePlayerAndSaysWhy() {
        // Only the remote source fails to prepare.
        ShadowMediaPlayer.addException(DataSource.toDataSource(REMOTE), new IOException("Not found"));
        bind("ASSET", "REMOTE_FILE", "LOCAL_FILE");
        send(service.getPlayAction(), 1);
        assertEquals(asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Remote tone",
                "STATE_CHANGED Stopped", "ERROR Unable to play Remote tone"), received());

        bind("ASSET", "REMOTE_FILE", "LOCAL_FILE");
        send(service.getPlayAction(), 2);
        received();
        // 1 and -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO. Raising them
        // mid-play stops the player and drops the track.
        player.invokeErrorListener(1, -1004);
        Services.settle(app);
        assertEquals(asList("STATE_CHANGED Stopped", "ERROR Unable to play File tone"), received());
        assertFalse(service.hasTrack());
    }

    @Test
    public void playsTheDownloadedFileOfARemoteTrack() {
        // The remote track is marked downloaded, so the service should play the cached file rather
        // than stream.
        AudioCacheMap cache = new AudioCacheMap();
        cache.setFileName(REMOTE, cache.createFileName(REMOTE));
        cache.setDownloaded(REMOTE, true);
        AudioCacheService.registerCache("audio_cache.dat", cache);
        bind("ASSET", "REMOTE_FILE", "LOCAL_FILE");
        send(service.getPlayAction(), 1);
        assertEquals(DataSource.toDataSource(cache.getFilePath(REMOTE)), player.getDataSource());
        assertFalse(service.isStreaming());
        // Unregisters the cache so that other tests stream the remote track.
        AudioCacheService.registerCache("audio_cache.dat", null);
    }

    /** As a screen's download-and-play intent arrives when the download is done. */
    @Test
    public void playsADownloadedTrackOfAPlaylistItHasToLoad() throws Exception {
        PlaylistManagers manager = PlaylistManagers.ALL[0];
        // Cleared so that the service has to run the load intent to get the playlist.
        AudioService.loadedPlaylist = null;
        Intent play = new Intent(P + "audio.action.PLAY", null, app, AudioService.class)
                .putExtra(P + "extra.TRACK_INDEX", 0)
                .putExtra(P + "extra.PLAYER_TYPE", 0)
                .putExtra(P + "extra.PLAYLIST_ID", P + SCREEN)
                .putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX", manager.prefix())
                .putExtra(P + "extra.TITLE", "Remote tone")
                .putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1,
                        manager.intent(app, "LOAD").putExtra(PlaylistManagers.EXTRA + "MAX_AGE_MILLISECS", 0L),
                        PendingIntent.FLAG_IMMUTABLE));
        // The play and load pending intents use distinct request codes.
        PendingIntent.getService(app, 2, play, PendingIntent.FLAG_IMMUTABLE).send();
        Services.settle(app);
        // No playlist file has been written yet, so the load fails and the service stops with an
        // error.
        assertEquals(asList("STATE_CHANGED Stopped", "ERROR Unable to load the playlist"), received());

        new Playlist.PlaylistLoader(bind("ASSET", "REMOTE_FILE", "LOCAL_FILE")).write(app, manager.filename);
        // The service holds no playlist, so it must read the file written just above.
        service.setPlaylist(null);
        PendingIntent.getService(app, 2, play, PendingIntent.FLAG_IMMUTABLE).send();
        Services.settle(app);
        assertEquals(asList("STATE_CHANGED Preparing", "TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Remote tone", "STATE_CHANGED Playing"), received());
        assertEquals(P + SCREEN, service.getPlaylist().id);
        // Index 1 is the track named by the title extra, even though the track index extra says 0.
        assertEquals(1, service.getPlaylist().getCurrentIndex());
    }
}
