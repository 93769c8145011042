package com.ixlerel.dev397790.app670927;

/**
 * Shows the info dialog with only the item's name and location, leaving all tag fields empty.
 */
final class Audioplayer_1588929325_868b8c8467$18 implements Runnable {
    final Audioplayer_1588929325_868b8c8467 player;
    final AudioItem item;

    Audioplayer_1588929325_868b8c8467$18(Audioplayer_1588929325_868b8c8467 this$0, AudioItem item) {
        this.player = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1588929325_868b8c8467.access$5300(this.player);
        // Called before the fields are filled here, whereas the callback in $17 calls it after
        // setting showingTrackInfo.
        Audioplayer_1588929325_868b8c8467.access$5500(this.player);
        this.player.infoName = this.item.name;
        this.player.infoTitle = "";
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoComment = "";
        this.player.infoLocation = this.item.location;
        Audioplayer_1588929325_868b8c8467.access$5100(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
