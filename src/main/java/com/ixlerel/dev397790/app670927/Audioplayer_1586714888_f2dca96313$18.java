package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714888_f2dca96313$18 implements Runnable {
    final/* synthetic */ Audioplayer_1586714888_f2dca96313 outer;
    final/* synthetic */ AudioItem item;

    Audioplayer_1586714888_f2dca96313$18(Audioplayer_1586714888_f2dca96313 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1586714888_f2dca96313.access$5300(this.outer);
        // Here access$5500 runs before the fields are filled and the flag is set, the reverse of
        // the order in $17.
        Audioplayer_1586714888_f2dca96313.access$5500(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1586714888_f2dca96313.access$5100(this.outer);
        this.outer.trackInfoRequested = true;
        this.outer.showDialog(2);
    }
}
