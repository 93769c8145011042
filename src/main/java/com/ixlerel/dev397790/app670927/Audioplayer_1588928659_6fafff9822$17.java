package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928659_6fafff9822$17 implements TrackInfoCallback {

    final Audioplayer_1588928659_6fafff9822 owner;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        // Dialog 3 is closed before dialog 2 is shown, and missing track info gives empty detail
        // fields.
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;

        if (ti != null) {
            owner.trackInfoArtist = ti.artist;
            owner.trackInfoAlbum = ti.album;
            owner.trackInfoYear = ti.genre;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;

        // remember that the item dialog is being opened
        owner.showingTrackInfo = true;

        owner.pendingTrackInfoItem = null;
        owner.showDialog(2);
    }

    Audioplayer_1588928659_6fafff9822$17(final Audioplayer_1588928659_6fafff9822 owner, final com.ixlerel.dev397790.app670927.AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
}
