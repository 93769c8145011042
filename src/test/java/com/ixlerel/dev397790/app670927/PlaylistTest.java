/*
 * Checks Playlist navigation on three asset tracks built by the expander. From the last track,
 * advance stays put under the initial repeat mode but wraps to 0 under ALL_TRACKS, and previous
 * wraps from 0 back to 2. Under ONE_TRACK, previous at 0 stays at 0, and shuffling keeps the
 * current item current.
 */
package com.ixlerel.dev397790.app670927;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void advanceAndPreviousGoPastTheEndsOnlyWhenAllTracksRepeat() {
        Playlist playlist = new Playlist.PlaylistExpander("screen", "playlist")
                .addTracks(new String[]{"a", "b", "c"}, new String[]{"A", "B", "C"}, new String[]{"", "", ""},
                        new String[]{"ASSET", "ASSET", "ASSET"}).build();
        playlist.setCurrentIndex(2);
        playlist.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        playlist.setCurrentIndex(0);
        playlist.previous();
        assertEquals(0, playlist.getCurrentIndex());

        // The item is taken before the shuffle so assertSame checks that the same object, not just
        // the index, stays current.
        AudioItem current = playlist.getItem(1);
        playlist.setCurrentIndex(1);
        playlist.shuffle();
        assertSame(current, playlist.getCurrentItem());
    }
}
