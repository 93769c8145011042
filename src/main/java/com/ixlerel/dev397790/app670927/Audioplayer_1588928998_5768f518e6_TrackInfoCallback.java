package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928998_5768f518e6_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1588928998_5768f518e6 outer;
    final AudioItem item;

    Audioplayer_1588928998_5768f518e6_TrackInfoCallback(Audioplayer_1588928998_5768f518e6 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is closed before dialog 2 is shown; the scroll position is reset only after every
        // field is set.
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoYear = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoArtist = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.pendingTrackInfoItem = null;
        outer.showDialog(2);
    }
}
