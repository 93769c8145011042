package com.ixlerel.dev397790.app670927;

/**
 * Shows the info dialog with only the title and location, leaving the other fields empty.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1588929526_7cd10ae26e outer;
    final AudioItem audioItem;

    ShowTrackInfoRunnable(Audioplayer_1588929526_7cd10ae26e activity, AudioItem item) {
        outer = activity;
        audioItem = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never on screen together.
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.pendingTrackInfoItem = null;
        outer.trackInfoTitle = audioItem.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioItem.uri;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
