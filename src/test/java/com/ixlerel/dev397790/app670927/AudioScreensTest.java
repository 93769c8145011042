package com.ixlerel.dev397790.app670927;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Each playlist-only screen, opened from the launcher: its playlist, playing and track info through its helpers. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioScreensTest {

    /**
     * Each run is named after the screen class it opens.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{"Audioplayer_1586705886_aec1e43bfe"}, {"Audioplayer_1586706132_f19d186dcd"},
                {"Audioplayer_1586706366_9069ac9d97"}, {"Audioplayer_1586708564_6519b96096"},
                {"Audioplayer_1586708914_8216200932"}, {"Audioplayer_1586709149_a10064e3ef"},
                {"Audioplayer_1586714888_f2dca96313"}, {"Audioplayer_1588928998_5768f518e6"},
                {"Audioplayer_1588929092_fbfdcb352e"}, {"Audioplayer_1588929325_868b8c8467"},
                {"Audioplayer_1596359850_f64d81b176"}});
    }

    private final String screen;
    private final ScreenDriver driver;

    /**
     * Every screen gets its own driver.
     */
    public AudioScreensTest(String screen) throws IOException {
        this.screen = screen;
        driver = new ScreenDriver();
    }

    /**
     * Each run's server is stopped so that it does not outlive that run.
     */
    @After
    public void stopServer() {
        driver.server.stop(0);
    }

    @Test
    public void opensWithItsPlaylistPlaysATappedRowAndShowsTrackInfo() throws IOException {
        // The artist is keyed by the asset's descriptor, start offset and length. The screen's
        // helper must read the asset with the same three values, or it will not find this artist.
        try (AssetFileDescriptor tone = driver.app.getAssets().openFd("tone.wav")) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tone.getFileDescriptor(),
                    tone.getStartOffset(), tone.getLength()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone maker");
        }
        // Metadata reads of the remote address throw, which makes the helper fail for that track.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("http://127.0.0.1:47806/tone.wav"),
                new IllegalArgumentException("unreadable"));
        driver.open(screen);
        assertEquals(ScreenDriver.SAMPLE_ROWS, driver.rows());

        driver.tap(0);
        assertEquals(AudioService.PlayerState.Playing, driver.player().getState());
        assertEquals("Tone", driver.player().getCurrentItem().title);

        assertEquals("Tone maker", ScreenDriver.text(driver.trackInfo(0), R.id.artist_text));
        // When the metadata read fails, the helper returns no info and shows the
        // unable-to-get-track-info toast instead.
        assertNull(driver.trackInfo(2));
        assertEquals(driver.app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
