package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929092_fbfdcb352e$18 implements Runnable {
    final Audioplayer_1588929092_fbfdcb352e outer;
    final AudioItem item;

    Audioplayer_1588929092_fbfdcb352e$18(final Audioplayer_1588929092_fbfdcb352e activity, final AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1588929092_fbfdcb352e.access$5300(this.outer);
        Audioplayer_1588929092_fbfdcb352e.access$5500(this.outer);
        this.outer.infoPath = this.item.path;
        this.outer.infoTitle = "";
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoComment = "";
        this.outer.infoType = this.item.type;
        Audioplayer_1588929092_fbfdcb352e.access$5100(this.outer);
        this.outer.infoLoaded = true;
        this.outer.showDialog(2);
    }
}
