package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928998_5768f518e6$17 implements TrackInfoCallback {
    final Audioplayer_1588928998_5768f518e6 outer;
    final AudioItem item;

    Audioplayer_1588928998_5768f518e6$17(Audioplayer_1588928998_5768f518e6 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        // Dialog 3 is closed before dialog 2 is shown; updateTrackInfoText runs only after every
        // field is set.
        outer.removeDialog(3);
        outer.resetTrackInfoState();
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
        outer.updateTrackInfoText();
        outer.showingTrackInfo = true;
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }
}
