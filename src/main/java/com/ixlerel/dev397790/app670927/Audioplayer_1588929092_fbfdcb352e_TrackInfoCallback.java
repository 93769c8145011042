package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929092_fbfdcb352e_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1588929092_fbfdcb352e outer;
    final AudioItem item;

    Audioplayer_1588929092_fbfdcb352e_TrackInfoCallback(final Audioplayer_1588929092_fbfdcb352e activity, final AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    /**
     * Dialog 3 is dismissed and dialog 2 is opened with the fields filled in below. A null
     * trackInfo produces empty strings instead of nulls.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.trackInfoTask = null;
        this.outer.trackInfoDescription = this.item.uri;
        if (trackInfo != null) {
            this.outer.trackInfoTitle = trackInfo.title;
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
        } else {
            this.outer.trackInfoTitle = "";
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
        }

        // No comment is read from trackInfo, so it is always cleared.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoScrollY = 0;
        // Set before dialog 2 is shown so that it opens with the fields already filled in.
        this.outer.showingTrackInfo = true;
        this.outer.pendingTrackInfoItem = null;
        this.outer.showDialog(2);
    }
}
