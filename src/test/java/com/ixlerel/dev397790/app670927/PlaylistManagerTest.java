/*
 * Runs one Robolectric test per entry of PlaylistManagers.ALL, named after its screen, against a
 * local server that serves the stations playlist for the length of each run. The test first loads
 * with nothing saved. It then hands the manager an empty template and starts an expand that saves.
 * Last, it clears the held playlist and loads the saved file back, checking the broadcasts of each
 * step.
 */
package com.ixlerel.dev397790.app670927;

import android.app.Application;
import android.text.format.DateUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Each screen's playlist manager loads, expands and saves the screen's playlist. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlaylistManagers manager;
    private HttpServer server;

    public PlaylistManagerTest(PlaylistManagers manager) {
        this.manager = manager;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> managers() {
        // Wraps each manager in a one-element argument array; the runner passes it to the
        // constructor and names the run with its toString, the screen name.
        return Arrays.asList(Arrays.stream(PlaylistManagers.ALL).map(m -> new Object[]{m}).toArray(Object[][]::new));
    }

    @Before
    public void serveStations() throws Exception {
        server = PlaylistManagers.serve(PlaylistManagers.STATIONS_HANDLER);
    }

    @After
    public void stopServing() {
        // stop(0) releases the fixed port at once, so the next run's server can bind it.
        server.stop(0);
    }

    /** As a screen starts the first time (nothing saved yet) and the next time. */
    @Test
    public void expandsTheScreensTracksSavesThemAndLoadsThemBack() {
        manager.listen(app).load(app, DateUtils.DAY_IN_MILLIS);
        // With no saved file the first load reports PLAYLIST_NOT_LOADED with status NOT_FOUND;
        // listen must come before load or this broadcast is missed.
        assertEquals(asList("PLAYLIST_NOT_LOADED NOT_FOUND"), manager.received());

        manager.set.accept(manager.template(app));
        manager.start(app, manager.expandIntent(app, true));
        assertEquals(asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), manager.received());
        Playlist expanded = manager.get.get();
        assertSame(expanded, AudioService.loadedPlaylist);
        assertEquals(asList("tone.wav", "http://127.0.0.1:47806/live", "http://127.0.0.1:47806/tone.wav",
                "http://127.0.0.1:47806/one", "http://127.0.0.1:47806/two"), uris(expanded));
        assertEquals("Station two", expanded.getItem(4).title);
        assertEquals(AudioItem.TrackType.LIVE_STREAM, expanded.getItem(4).type);

        // Clearing the held playlist makes the load read the saved file; assertNotSame below
        // proves a new object was built.
        manager.set.accept(null);
        manager.load(app, DateUtils.DAY_IN_MILLIS);
        assertEquals(asList("PLAYLIST_LOADED"), manager.received());
        Playlist loaded = manager.get.get();
        assertNotSame(expanded, loaded);
        assertTrue(loaded.matches(expanded));
        assertSame(loaded, AudioService.loadedPlaylist);
    }

    private static List<String> uris(Playlist playlist) {
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            uris.add(playlist.getItemUri(i));
        }
        return uris;
    }
}
