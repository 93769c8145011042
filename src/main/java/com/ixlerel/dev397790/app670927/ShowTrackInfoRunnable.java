/*
 * Shows the track info dialog for an item with only its title and URI, after clearing the running
 * task and the pending item.
 */
package com.ixlerel.dev397790.app670927;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588929526_7cd10ae26e activity;
    final AudioItem audioItem;

    ShowTrackInfoRunnable(Audioplayer_1588929526_7cd10ae26e activity, AudioItem item) {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = audioItem.title;
        // The artist, album, year and stream fields are blanked so values from an earlier item
        // cannot carry over.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.uri;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
