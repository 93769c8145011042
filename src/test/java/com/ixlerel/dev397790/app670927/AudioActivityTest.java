/*
 * Robolectric tests that drive one playlist-only screen, SCREEN, through a ScreenDriver, which
 * owns the local HTTP server and the activity controller. Each test opens the screen and checks
 * either its playlist rows or the track info dialog of the stream in row 1. The driver's server is
 * stopped after every test.
 */
package com.ixlerel.dev397790.app670927;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The base of the playlist-only screens, through one of them: its playlist and a stream's track info. */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    private static final String SCREEN = "Audioplayer_1588928998_5768f518e6";
    /**
     * Path of the stream's status page on the driver's server; one test replaces its handler with
     * a failing, counting one.
     */
    private static final String STATUS_PAGE = "/7.html";
    private ScreenDriver driver;

    @Before
    public void start() throws IOException {
        // A new driver for each test, so no server or screen carries over between tests.
        driver = new ScreenDriver();
    }

    @After
    public void stopServer() {
        driver.server.stop(0);
    }

    @Test
    public void expandsItsPlaylistFirstAndLoadsItFromItsFileAfter() {
        driver.open(SCREEN);
        assertEquals(ScreenDriver.SAMPLE_ROWS, driver.rows());
        // The first screen is torn down in full before the server goes away, so the second open
        // builds a new activity.
        driver.controller.pause().stop().destroy();

        // expanding again would need the stations playlist from the server
        driver.server.stop(0);
        driver.open(SCREEN);
        assertEquals(ScreenDriver.SAMPLE_ROWS, driver.rows());
    }

    @Test
    public void aStreamShowsItsStatusPage() {
        driver.open(SCREEN);
        View info = driver.trackInfo(1);
        assertEquals("Live stream\n\nStation song", ScreenDriver.text(info, R.id.title_text));
        assertEquals("Status: on the air\nListeners: 3 (2 unique)\nMost listeners: 7\nListener limit: 100\nBitrate: 128 kbit/s",
                ScreenDriver.text(info, R.id.shoutcast_text));
        assertEquals("A live stream", ScreenDriver.text(info, R.id.description_text));
    }

    @Test
    public void aStreamWhoseStatusPageFailsShowsItselfAndIsNotAskedForAgain() {
        AtomicInteger asked = new AtomicInteger();
        // The existing handler must be removed first, because HttpServer.createContext rejects a
        // path that already has a context.
        driver.server.removeContext(STATUS_PAGE);
        driver.server.createContext(STATUS_PAGE, exchange -> {
            asked.incrementAndGet();
            // A length of -1 sends the 404 with no body, so the status lookup fails.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        driver.open(SCREEN);
        View info = driver.trackInfo(1);
        assertEquals("Live stream", ScreenDriver.text(info, R.id.title_text));
        assertNull(ScreenDriver.text(info, R.id.shoutcast_text));
        assertEquals("A live stream", ScreenDriver.text(info, R.id.description_text));

        // The second ask must still show the dialog but must not read the page again, so the
        // counter stays at 1.
        assertNotNull(driver.trackInfo(1));
        assertEquals(1, asked.get());
    }
}
