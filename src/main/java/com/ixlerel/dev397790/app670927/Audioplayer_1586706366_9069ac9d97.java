/*
 * Sets up one player screen on top of AudioActivity. The constructor passes the screen title and
 * four resource arrays: track files, titles, descriptions and types. Load intents, the action
 * prefix and reads and writes of the playlist go to the static methods of the matching
 * PlaylistManager class. The download, track-info, fallback and error hooks each return a new
 * helper bound to this screen and, where given, to the item.
 */
package com.ixlerel.dev397790.app670927;

import android.content.Intent;

/** An audio player screen: its playlist manager, its resources and its track-info helpers. */
public class Audioplayer_1586706366_9069ac9d97 extends AudioActivity {

    public Audioplayer_1586706366_9069ac9d97() {
        super(R.string.Audioplayer_1586706366_9069ac9d97_activity_title,
                R.array.Audioplayer_1586706366_9069ac9d97_track_files,
                R.array.Audioplayer_1586706366_9069ac9d97_track_titles,
                R.array.Audioplayer_1586706366_9069ac9d97_track_descriptions,
                R.array.Audioplayer_1586706366_9069ac9d97_track_types);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586706366_9069ac9d97_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String getActionPrefix() {
        return Audioplayer_1586706366_9069ac9d97_PlaylistManager.getPrefix();
    }

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1586706366_9069ac9d97_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1586706366_9069ac9d97_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    DownloadManager.DownloadListener createDownloadListener(AudioItem item) {
        return new AudioplayerDownloadListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioplayerTrackInfoCallback(this, item);
    }

    @Override
    Runnable createFallback(AudioItem item) {
        return new AudioplayerShowInfoTask(this, item);
    }

    @Override
    Runnable createErrorToast() {
        return new AudioplayerErrorToast(this);
    }
}
