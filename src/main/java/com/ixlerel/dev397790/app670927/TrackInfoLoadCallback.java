package com.ixlerel.dev397790.app670927;

/**
 * Fills the activity's info fields from loaded track data and shows dialog 2 in place of dialog 3.
 */
final class TrackInfoLoadCallback implements TrackInfoCallback {
    final Audioplayer_1588929526_7cd10ae26e outer;
    final AudioItem audioItem;

    TrackInfoLoadCallback(Audioplayer_1588929526_7cd10ae26e activity, AudioItem item) {
        outer = activity;
        audioItem = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1588929526_7cd10ae26e.access$5300(outer);
        outer.infoTitle = audioItem.title;
        // With no track info, the fields are set to empty text so values from an earlier track do
        // not remain.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }

        outer.infoComment = "";
        outer.infoLocation = audioItem.location;
        Audioplayer_1588929526_7cd10ae26e.access$5100(outer);
        // Set before showDialog so the dialog's preparation sees that fresh info is waiting.
        outer.infoDialogPending = true;
        Audioplayer_1588929526_7cd10ae26e.access$5500(outer);
        outer.showDialog(2);
    }
}
