/*
 * Sets up one player screen on top of AudioActivity. The constructor passes the screen title and
 * four resource arrays: track files, titles, descriptions and types. Load intents, the action
 * prefix and the current playlist go to the static methods of the matching PlaylistManager class.
 * Each remaining hook builds a new helper bound to this screen, so callbacks write their results
 * back into its track-info fields.
 */
package com.ixlerel.dev397790.app670927;

import android.content.Intent;

/** An audio player screen: its playlist manager, its resources and its track-info helpers. */
public class Audioplayer_1586709149_a10064e3ef extends AudioActivity {

    public Audioplayer_1586709149_a10064e3ef() {
        super(R.string.Audioplayer_1586709149_a10064e3ef_activity_title,
                R.array.Audioplayer_1586709149_a10064e3ef_track_files,
                R.array.Audioplayer_1586709149_a10064e3ef_track_titles,
                R.array.Audioplayer_1586709149_a10064e3ef_track_descriptions,
                R.array.Audioplayer_1586709149_a10064e3ef_track_types);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586709149_a10064e3ef_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String getActionPrefix() {
        return Audioplayer_1586709149_a10064e3ef_PlaylistManager.getActionPrefix();
    }

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1586709149_a10064e3ef_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1586709149_a10064e3ef_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    DownloadManager.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1586709149_a10064e3ef_DownloadListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1586709149_a10064e3ef_TrackInfoCallback(this, item);
    }

    /**
     * The fallback shows the dialog with the item's title and URI only, and leaves the metadata
     * fields empty.
     */
    @Override
    Runnable createFallback(AudioItem item) {
        return new Audioplayer_1586709149_a10064e3ef_ShowInfoTask(this, item);
    }

    @Override
    Runnable createErrorToast() {
        return new Audioplayer_1586709149_a10064e3ef_ErrorToast(this);
    }
}
