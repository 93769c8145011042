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
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = audioItem.title;
        // With no track info, the fields are set to empty text so values from an earlier track do
        // not remain.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.genre;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }

        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = audioItem.uri;
        outer.trackInfoScrollY = 0;
        // Set before showDialog so the dialog's preparation sees that fresh info is waiting.
        outer.showingTrackInfo = true;
        outer.pendingTrackInfoItem = null;
        outer.showDialog(2);
    }
}
