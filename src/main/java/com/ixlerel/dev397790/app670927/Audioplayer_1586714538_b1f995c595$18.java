package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714538_b1f995c595$18 implements Runnable {
    final Audioplayer_1586714538_b1f995c595 activity;
    final AudioItem item;

    Audioplayer_1586714538_b1f995c595$18(Audioplayer_1586714538_b1f995c595 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This fallback fills the same fields as the track-info callback but leaves every tag
        // empty, then still opens dialog 2.
        this.activity.removeDialog(3);
        Audioplayer_1586714538_b1f995c595.access$5300(this.activity);
        Audioplayer_1586714538_b1f995c595.access$5500(this.activity);
        this.activity.trackUri = this.item.uri;
        this.activity.trackTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.trackName = this.item.name;
        Audioplayer_1586714538_b1f995c595.access$5100(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
