package com.ixlerel.dev397790.app670927;

/**
 * Fills the player's track-info fields from the lookup and then shows the info dialog.
 */
final class Audioplayer_1588929325_868b8c8467$17 implements TrackInfoCallback {
    final Audioplayer_1588929325_868b8c8467 player;
    final AudioItem item;

    Audioplayer_1588929325_868b8c8467$17(Audioplayer_1588929325_868b8c8467 this$0, AudioItem item) {
        this.player = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before showing dialog 2 with the collected values.
        this.player.removeDialog(3);
        Audioplayer_1588929325_868b8c8467.access$5300(this.player);
        this.player.infoName = this.item.name;
        if (trackInfo != null) {
            this.player.infoTitle = trackInfo.title;
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
        }
        else {
            this.player.infoTitle = "";
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
        }
        this.player.infoComment = "";
        this.player.infoLocation = this.item.location;
        Audioplayer_1588929325_868b8c8467.access$5100(this.player);
        this.player.showingTrackInfo = true;
        Audioplayer_1588929325_868b8c8467.access$5500(this.player);
        this.player.showDialog(2);
    }
}
