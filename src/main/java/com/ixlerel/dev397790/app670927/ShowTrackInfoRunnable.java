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
        Audioplayer_1588929526_7cd10ae26e.access$5300(outer);
        Audioplayer_1588929526_7cd10ae26e.access$5500(outer);
        outer.infoTitle = audioItem.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = audioItem.location;
        Audioplayer_1588929526_7cd10ae26e.access$5100(outer);
        outer.infoDialogPending = true;
        outer.showDialog(2);
    }
}
