package com.ixlerel.dev397790.app670927;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service. The playlist managers tell it about each playlist they load, so that a
 * request to play a playlist by its id, with no screen open (after a download), finds it here.
 * When a playlist is expanded, the copy of it the service was given is out of date and dropped,
 * so the expanded one is loaded from its file when it is asked for.
 */
public class AudioService extends Service {

    /** The playlist a manager loaded last, or null. */
    static volatile Playlist loadedPlaylist;

    static void onPlaylistLoaded(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /** Called with the playlist as it was before expanding. */
    static void onPlaylistExpanded(Playlist playlist) {
        if (playlist.isSamePlaylist(loadedPlaylist)) {
            loadedPlaylist = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
