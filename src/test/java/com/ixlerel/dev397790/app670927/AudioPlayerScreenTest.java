/*
 * Parameterized Robolectric tests, run once for each of six screen classes with that screen's
 * expected title and status-page count. Each test opens the launcher, clicks the row for the
 * class, builds the activity from the intent that click started, and drives it through clicks,
 * options and row context menus, and dialogs. Results are read from the AudioService and
 * AudioCacheService instances, views, toasts and started intents. Setup makes both services
 * bindable, serves the sample files from PlaylistManagers, and replaces the /7.html handler with a
 * counting one. Teardown stops the server and clears the static cache registration for
 * audio_cache.dat.
 */
package com.ixlerel.dev397790.app670927;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio player screens, each opened from the launcher, with its services and sample server
 * running: each does every job with its own code.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioPlayerScreenTest {
    /**
     * Address of the stream in row 1; it appears in the share text and is the data source made to
     * fail.
     */
    private static final String STREAM = "http://127.0.0.1:47806/live";
    /**
     * Group ids of the row context menu items; pick and menuItem match on getGroupId, not on the
     * item id.
     */
    private static final int TRACK_INFO = 6, RINGTONE = 1, SHARE = 4, DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12,
            DELETE = 19, PLAY_NEXT = 14, PLAY_PREV = 15, PAUSE = 16, STOP = 17;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented by every request to /7.html, including a second ask for the same stream.
     */
    private final AtomicInteger statusPages = new AtomicInteger();
    private final Class<? extends Activity> type;
    private final String title;
    /** Status pages read when a stream's info is asked for twice: the screen may keep the shown stream's. */
    private final int pagesForTwoAsks;
    private HttpServer server;
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    public AudioPlayerScreenTest(Class<? extends Activity> type, String title, int pagesForTwoAsks) {
        this.type = type;
        this.title = title;
        this.pagesForTwoAsks = pagesForTwoAsks;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() {
        // The second value names each run through "{1}"; the third is 1 or 2, depending on whether
        // the screen reuses the shown stream's page.
        return List.of(new Object[]{Audioplayer_1588929526_7cd10ae26e.class, "Audio player 16", 1},
                new Object[]{Audioplayer_1586706063_e4cdae8da1.class, "Audio player 3", 2},
                new Object[]{Audioplayer_1586714538_b1f995c595.class, "Audio player 9", 2},
                new Object[]{Audioplayer_1588928659_6fafff9822.class, "Audio player 11", 2},
                new Object[]{Audioplayer_1588928804_a33bff905f.class, "Audio player 12", 1},
                new Object[]{Audioplayer_1586705660_fb0d336d16.class, "Audio player 1", 1});
    }

    @Before
    public void startServices() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sources opened from a file descriptor get the key "file@" plus their offset, so
        // ShadowMediaPlayer can look up their media info.
        DataSource.setFileDescriptorTransform((fd, offset) -> "file@" + offset);
        // Every source lasts 2000 ms and prepares with no delay, which is why the total time shows
        // "0:02".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Services.bindable(app, AudioService.class);
        Services.bindable(app, AudioCacheService.class);
        // The default /7.html context must be removed before serveStatusPage, because
        // createContext rejects a path that is already taken.
        server = PlaylistManagers.serveSamples(app);
        server.removeContext("/7.html");
        serveStatusPage();
    }

    /** Counts the status pages read. */
    private void serveStatusPage() {
        server.createContext("/7.html", exchange -> {
            statusPages.incrementAndGet();
            // Counts first, then delegates to the shared status page answer, so failed or partial
            // answers are counted too.
            PlaylistManagers.answer(PlaylistManagers.STATUS_PAGE.getBytes(StandardCharsets.UTF_8)).handle(exchange);
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The registry is static, so this clears the audio_cache.dat entry before the next test.
        AudioCacheService.registerCache("audio_cache.dat", null);
    }

    /** Opens the screen from the launcher's row, as a user does, and lets its services work. */
    private void open() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView entries = launcher.findViewById(R.id.list);
        String[] classes = launcher.getResources().getStringArray(R.array.activity_000_classes);
        // The row index is the class name's position in the launcher's array; a class missing from
        // the array gives -1, getChildAt returns null, and the click throws NullPointerException.
        entries.getChildAt(Arrays.asList(classes).indexOf(type.getName())).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Built from the intent the launcher started, so any extras the launcher adds reach the
        // screen.
        controller = Robolectric.buildActivity(type, started).setup();
        screen = controller.get();
        Services.settle(app);
    }

    private View row(int position) {
        // getChildAt counts laid-out children, so a position matches the adapter position only
        // while the list is unscrolled.
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(position);
    }

    private String text(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private String text(View parent, int id) {
        // Throws NullPointerException if the id is missing and ClassCastException if the view is
        // not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        Services.settle(app);
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        Services.settle(app);
    }

    /** Long-presses the row and picks the item of the group from its menu; false when the menu has none. */
    private boolean pick(int position, int group) {
        MenuItem item = menuItem(position, group);
        if (item != null) {
            // Called directly, as the framework would after the user picks the item from a
            // long-press menu.
            screen.onContextItemSelected(item);
            Services.settle(app);
        }
        return item != null;
    }

    /** The item of the group in the row's menu, or null. */
    private MenuItem menuItem(int position, int group) {
        // The builder collects the items that the row and its context-menu listener add, without
        // showing a menu.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Returns the first item of the group; items of other groups, and item ids, play no
            // part.
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private List<String> rows() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // A missing adapter yields an empty list; the null check runs on every pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            titles.add(((PlaylistAdapter) list.getAdapter()).getItem(i).title);
        }
        return titles;
    }


    private AudioService player() {
        // The running AudioService, read fresh on each call so it reflects the latest state.
        return (AudioService) Services.get(app, new Intent(app, AudioService.class));
    }

    @Test
    public void opensWithItsPlaylistExpandedFirstAndLoadedFromItsFileAfterAndLeadsUpToTheLauncher() {
        open();
        // Three rows from the playlist file and two stations from the expanded stations playlist.
        List<String> expanded = List.of("Tone", "Live stream", "Remote tone", "Station one", "Station two");
        assertEquals(expanded, rows());
        assertEquals(title, screen.getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.contentAdLayout).getVisibility());
        // Runs main-looper work due within a second before navigating up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        menu(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        Services.settle(app);

        // With no server, the same rows can only come from what the first open saved.
        server.stop(0);
        open();
        assertEquals(expanded, rows());
    }

    /** A screen opened again leaves the playing track alone; one recreated does not play its launch's track again. */
    @Test
    public void reopeningOrRecreatingTheScreenLeavesThePlayerAlone() {
        open();
        // Starts Remote tone, which must still be playing after the screen is closed and opened
        // again.
        row(2).performClick();
        controller.pause().stop().destroy();
        Services.settle(app);
        open();
        assertEquals("Remote tone", player().getCurrentItem().title);
        assertEquals(AudioService.PlayerState.Playing, player().getState());

        menu(R.id.stop);
        // A track to autoplay is put on the launch intent; the player staying Stopped after
        // recreate shows the recreated screen ignored it.
        screen.getIntent().putExtra("AutoPlayTrack", 2);
        controller.recreate();
        Services.settle(app);
        assertEquals(AudioService.PlayerState.Stopped, player().getState());
    }

    @Test
    public void withoutAPlaylistTheControlsSaySo() {
        // Stopped before opening, so no playlist can load and the row list stays empty.
        server.stop(0);
        open();
        assertTrue(rows().isEmpty());
        click(R.id.next);
        assertEquals(app.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedRowPlaysAndTheControlsFollowThePlayer() {
        open();
        row(2).performClick();
        Services.settle(app);
        assertEquals("Remote tone", text(R.id.track_title));
        assertEquals(AudioService.PlayerState.Playing, player().getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        // 2000 ms shows as "0:02"; one second of main-looper time later the position reads "0:01"
        // and the seek bar, counted in ms, is at 1000 or more.
        assertEquals("0:02", text(R.id.time_total));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0:01", text(R.id.time_current));
        assertTrue(((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() >= 1000);
    }

    @Test
    public void theControlsAndTheMenuDriveThePlayer() {
        open();
        click(R.id.pause);
        assertEquals(AudioService.PlayerState.Paused, player().getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(AudioService.PlayerState.Playing, player().getState());
        click(R.id.next);
        assertEquals("Live stream", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Tone", text(R.id.track_title));
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, seeking to 1500 ms; the player must
        // land within 50 ms of it, and the clock shows whole seconds, so "0:01".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        Services.settle(app);
        assertEquals(1500, player().getCurrentPosition(), 50);
        assertEquals("0:01", text(R.id.time_current));

        click(R.id.indicator_shuffle);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, player().getShuffleMode());
        menu(R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, player().getShuffleMode());
        // The repeat indicator cycles: the first click gives ONE_TRACK, the second shows the
        // all-songs toast; the menu then turns repeat off.
        click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, player().getRepeatMode());
        click(R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        menu(R.id.repeat_mode_off);
        assertEquals(Playlist.RepeatMode.OFF, player().getRepeatMode());

        menu(R.id.stop);
        assertEquals(AudioService.PlayerState.Stopped, player().getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    /** The playing row offers pause and stop; any other row, play, as the row after or before the current one. */
    @Test
    public void aRowsMenuPlaysPausesAndStopsIt() {
        open();
        // Row 0 is playing after open, so its menu offers pause and stop but not play; once
        // paused, pause is gone while stop remains.
        assertFalse(pick(0, PLAY_NEXT));
        assertTrue(pick(0, PAUSE));
        assertEquals(AudioService.PlayerState.Paused, player().getState());
        assertFalse(pick(0, PAUSE));
        assertTrue(pick(0, STOP));
        assertEquals(AudioService.PlayerState.Stopped, player().getState());

        // Row 2 comes after the current row 0, so it offers play-next and not play-previous; once
        // row 2 plays, row 0 comes before it and offers only play-previous.
        assertFalse(pick(2, PLAY_PREV));
        assertTrue(pick(2, PLAY_NEXT));
        assertEquals("Remote tone", text(R.id.track_title));
        assertEquals(AudioService.PlayerState.Playing, player().getState());
        assertFalse(pick(0, PLAY_NEXT));
        assertTrue(pick(0, PLAY_PREV));
        assertEquals("Tone", player().getCurrentItem().title);
    }

    /** The track info dialog's view, after it was asked for from the row's menu. */
    private View trackInfo(int position) {
        // Fails the test when the row's menu has no track-info item.
        assertTrue(pick(position, TRACK_INFO));
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    @Test
    public void trackInfoShowsForABundledAsset() {
        open();
        View info = trackInfo(0);
        assertEquals("Tone", text(info, R.id.title_text));
        assertEquals("A short tone bundled with the app", text(info, R.id.description_text));
        // A bundled asset has no status page, so that text stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void trackInfoShowsForAStream() {
        open();
        View info = trackInfo(1);
        assertEquals("Live stream\n\nStation song", text(info, R.id.title_text));
        assertEquals("Status: on the air\nListeners: 3 (2 unique)\nMost listeners: 7\nListener limit: 100\nBitrate: 128 kbit/s",
                text(info, R.id.shoutcast_text));
        trackInfo(1);
        // The second ask either reuses the shown stream's page (1 read) or reads it again (2
        // reads), per screen.
        assertEquals(pagesForTwoAsks, statusPages.get());
    }

    /** A stream whose page cannot be read shows its title, is not asked again, and cannot be played. */
    @Test
    public void aStreamThatFailsShowsItsError() {
        // The media player throws for the stream's source, so tapping row 1 must fail to play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("refused"));
        server.removeContext("/7.html");
        open();
        View info = trackInfo(1);
        assertEquals("Live stream", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        // The counting handler is back, yet the second ask reads nothing, so the count stays 0.
        serveStatusPage();
        trackInfo(1);
        assertEquals(0, statusPages.get());

        row(1).performClick();
        Services.settle(app);
        assertEquals("Unable to play Live stream", text(R.id.track_title));
    }

    /**
     * As when the screen comes back after its process ended while it looked up an asset's info:
     * with its progress dialog, and its playlist still loading.
     */
    @Test
    public void trackInfoAskedForBeforeARestartShowsAfterIt() {
        open();
        // This executor drops each task, so the asset lookup never runs and is still pending when
        // the screen is torn down; reset restores normal running.
        ShadowPausedAsyncTask.overrideExecutor(lookUp -> { });
        screen.onContextItemSelected(menuItem(0, TRACK_INFO));
        ShadowPausedAsyncTask.reset();
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(type, screen.getIntent()).setup(state);
        screen = controller.get();
        // Dialog 3 is shown by hand on the restored screen; its lookup then finishes and the info
        // dialog shows Tone.
        screen.showDialog(3);
        Services.settle(app);
        assertEquals("Tone", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.title_text));
    }

    /** As when the screen comes back with its progress dialog and no track waiting for it. */
    @Test
    public void theInfoProgressClosesWhenNoTrackIsPending() {
        open();
        screen.showDialog(3);
        ShadowLooper.idleMainLooper();
        // With no lookup pending, dialog 3 is dismissed once the main looper runs.
        assertNull(shadowOf(screen).getDialogById(3));
    }

    @Test
    public void shareSendsTheTrackText() {
        open();
        menu(R.id.share);
        // The options-menu share uses the current track, Tone; the row share for the stream adds
        // its address.
        assertEquals("Listening to Tone", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(pick(1, SHARE));
        assertEquals("Listening to Live stream " + STREAM,
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Asks to set the tone as ringtone: the settings step, then the storage permission step. */
    private String[] askForRingtone() {
        // MODE_DEFAULT leaves write-settings access undecided, so the screen must first send the
        // user to the system settings page.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertTrue(pick(0, RINGTONE));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // The result comes back after the permission is granted, and the screen then asks for
        // storage access.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        return asked;
    }

    @Test
    public void setAsRingtoneWalksThePermissionStepsThenSetsIt() {
        open();
        String[] asked = askForRingtone();
        shadowOf(app).grantPermissions(asked);
        // The grant goes through onRequestPermissionsResult, which must start SetRingtoneService
        // with the ringtone type and the Tone item.
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent set = shadowOf(app).peekNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
        assertEquals(RingtoneManager.TYPE_RINGTONE, set.getIntExtra(SetRingtoneService.class.getName() + ".RINGTONE_TYPE", 0));
        assertEquals("Tone", ((AudioItem) set.getParcelableExtra(SetRingtoneService.class.getName() + ".AUDIO_ITEM")).title);
    }

    @Test
    public void aDeniedPermissionSetsNothing() {
        open();
        String[] asked = askForRingtone();
        screen.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result must start no service.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void refreshExpandsThePlaylistAgain() {
        open();
        server.removeContext("/stations.m3u");
        // The stations playlist now holds a single entry, so refresh replaces both stations with
        // Station three.
        server.createContext("/stations.m3u", PlaylistManagers.answer("#EXTINF:-1,Station three\nthree\n".getBytes(StandardCharsets.UTF_8)));
        menu(R.id.refresh);
        assertEquals(List.of("Tone", "Live stream", "Remote tone", "Station three"), rows());
    }

    /** While the bundled tone, named like the download, plays: its cache record leaves the download's alone. */
    @Test
    public void aRowIsDownloadedForOfflineAndDeletedThroughTheCache() {
        open();
        assertEquals(AudioService.PlayerState.Playing, player().getState());
        View downloaded = row(2).findViewById(R.id.audio_row_downloaded);
        assertEquals(View.GONE, downloaded.getVisibility());
        // Row 1 is the stream and has no download item; row 2 does.
        assertFalse(pick(1, DOWNLOAD));
        assertTrue(pick(2, DOWNLOAD));
        AudioCacheService cache = (AudioCacheService) Services.get(app, new Intent(app, AudioCacheService.class));
        String key = "http://127.0.0.1:47806/tone.wav";
        // The cache is keyed by the remote address of row 2, not by the bundled tone's file.
        assertTrue(cache.isCached(key));
        assertNotNull(cache.getFilePath(key));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.audio_row_downloaded).getVisibility());

        assertTrue(pick(2, DELETE));
        assertFalse(cache.isCached(key));
        assertEquals(View.GONE, row(2).findViewById(R.id.audio_row_downloaded).getVisibility());
    }

    @Test
    public void aRowIsDownloadedThenPlayed() {
        open();
        click(R.id.pause);
        // Playback is paused first, so Playing afterwards can only come from download-and-play on
        // row 2.
        assertTrue(pick(2, DOWNLOAD_AND_PLAY));
        assertEquals("Remote tone", text(R.id.track_title));
        assertEquals(AudioService.PlayerState.Playing, player().getState());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.audio_row_downloaded).getVisibility());
    }
}
