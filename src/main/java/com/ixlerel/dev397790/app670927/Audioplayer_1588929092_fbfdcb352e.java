/*
 * Fills the hooks of AudioActivity for one screen. The constructor passes a title string and four
 * array resources. The load-intent, action-prefix and playlist hooks delegate to static methods of
 * the matching PlaylistManager class. The factory hooks wrap this instance, plus the given item
 * where there is one, in this screen's own helper classes. The class keeps no fields, so its
 * playlist hooks go only through the manager's static getter and setter.
 */
package com.ixlerel.dev397790.app670927;

import android.content.Intent;

/** An audio player screen: its playlist manager, its resources and its track-info helpers. */
public class Audioplayer_1588929092_fbfdcb352e extends AudioActivity {

    public Audioplayer_1588929092_fbfdcb352e() {
        super(R.string.Audioplayer_1588929092_fbfdcb352e_activity_title,
                R.array.Audioplayer_1588929092_fbfdcb352e_track_files,
                R.array.Audioplayer_1588929092_fbfdcb352e_track_titles,
                R.array.Audioplayer_1588929092_fbfdcb352e_track_descriptions,
                R.array.Audioplayer_1588929092_fbfdcb352e_track_types);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1588929092_fbfdcb352e_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String getActionPrefix() {
        return Audioplayer_1588929092_fbfdcb352e_PlaylistManager.getActionPrefix();
    }

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1588929092_fbfdcb352e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1588929092_fbfdcb352e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    DownloadManager.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1588929092_fbfdcb352e_DownloadListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1588929092_fbfdcb352e_TrackInfoCallback(this, item);
    }

    /**
     * The fallback opens the info dialog with the item's uri as description and with title, artist
     * and album blank.
     */
    @Override
    Runnable createFallback(AudioItem item) {
        return new Audioplayer_1588929092_fbfdcb352e_ShowInfoTask(this, item);
    }

    @Override
    Runnable createErrorToast() {
        return new Audioplayer_1588929092_fbfdcb352e_ErrorToast(this);
    }
}
