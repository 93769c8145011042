package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928659_6fafff9822$18 implements Runnable {

    final Audioplayer_1588928659_6fafff9822 owner;
    final AudioItem item;

    @Override
    public final void run() {
        // This is the fallback with no track info: the detail fields are set empty and the item
        // dialog is still shown.
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.pendingTrackInfoItem = null;
        owner.trackInfoTitle = item.title;

        // no track info available
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";

        owner.trackInfoShoutcast = "";

        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;

        // remember that the item dialog is being opened
        owner.showingTrackInfo = true;

        owner.showDialog(2);
    }

    Audioplayer_1588928659_6fafff9822$18(final Audioplayer_1588928659_6fafff9822 owner, final com.ixlerel.dev397790.app670927.AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
}
