/*
 * Sets up one player screen on top of AudioActivity. The constructor passes the screen title and
 * four resource arrays: track files, titles, descriptions and types. Load intents, the action
 * prefix and the current playlist go to the static methods of the matching PlaylistManager class.
 * The download, track-info, fallback and error hooks each return a new helper object bound to this
 * screen and, where given, to the item.
 */
package com.ixlerel.dev397790.app670927;

import android.content.Intent;

/** An audio player screen: its playlist manager, its resources and its track-info helpers. */
public class Audioplayer_1586714888_f2dca96313 extends AudioActivity {

    public Audioplayer_1586714888_f2dca96313() {
        super(R.string.Audioplayer_1586714888_f2dca96313_activity_title,
                R.array.Audioplayer_1586714888_f2dca96313_track_files,
                R.array.Audioplayer_1586714888_f2dca96313_track_titles,
                R.array.Audioplayer_1586714888_f2dca96313_track_descriptions,
                R.array.Audioplayer_1586714888_f2dca96313_track_types);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1586714888_f2dca96313_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    String getActionPrefix() {
        return Audioplayer_1586714888_f2dca96313_PlaylistManager.getActionPrefix();
    }

    @Override
    Playlist getManagerPlaylist() {
        return Audioplayer_1586714888_f2dca96313_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1586714888_f2dca96313_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    DownloadManager.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1586714888_f2dca96313_DownloadListener(this, item);
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1586714888_f2dca96313_TrackInfoCallback(this, item);
    }

    @Override
    Runnable createFallback(AudioItem item) {
        return new Audioplayer_1586714888_f2dca96313_ShowInfoTask(this, item);
    }

    @Override
    Runnable createErrorToast() {
        return new Audioplayer_1586714888_f2dca96313_ErrorToast(this);
    }
}
