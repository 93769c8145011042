/*
 * Fills the hooks of AudioActivity for one screen. The constructor passes a title string and four
 * array resources. The load-intent and action-prefix hooks delegate to static methods of the
 * matching PlaylistManager class, and the playlist hooks use its shared-playlist getter and
 * setter. The factory hooks wrap this instance, plus the given item where there is one, in this
 * screen's own helper classes. The class keeps no fields of its own.
 */
package com.ixlerel.dev397790.app670927;

import android.content.Intent;

/** An audio player screen: its playlist manager, its resources and its track-info helpers. */
public class Audioplayer_1596359850_f64d81b176 extends AudioActivity {

    public Audioplayer_1596359850_f64d81b176() {
        super(R.string.Audioplayer_1596359850_f64d81b176_activity_title,
                R.array.Audioplayer_1596359850_f64d81b176_track_files,
                R.array.Audioplayer_1596359850_f64d81b176_track_titles,
                R.array.Audioplayer_1596359850_f64d81b176_track_descriptions,
                R.array.Audioplayer_1596359850_f64d81b176_track_types);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1596359850_f64d81b176_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String getActionPrefix() {
        return Audioplayer_1596359850_f64d81b176_PlaylistManager.getActionPrefix();
    }

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1596359850_f64d81b176_PlaylistManager.getSharedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1596359850_f64d81b176_PlaylistManager.setSharedPlaylist(playlist);
    }

    @Override
    DownloadManager.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1596359850_f64d81b176_DownloadListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1596359850_f64d81b176_TrackInfoCallback(this, item);
    }

    /**
     * The fallback opens the info dialog with the item's title, its uri as description and blank
     * artist, album and year.
     */
    @Override
    Runnable createFallback(AudioItem item) {
        return new Audioplayer_1596359850_f64d81b176_ShowInfoTask(this, item);
    }

    @Override
    Runnable createErrorToast() {
        return new Audioplayer_1596359850_f64d81b176_ErrorToast(this);
    }
}
