package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714888_f2dca96313$16 implements MetadataFetchTask.ResultListener {
    final/* synthetic */ Audioplayer_1586714888_f2dca96313 outer;
    final/* synthetic */ AudioItem item;

    Audioplayer_1586714888_f2dca96313$16(Audioplayer_1586714888_f2dca96313 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult result) {
        Audioplayer_1586714888_f2dca96313.access$3300(this.outer,  this.item, result);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Only codes -3 and -1 keep their message in lastFetchMessage; other codes are ignored.
        if(code == -3 || code == -1) {
            this.outer.lastFetchMessage = message;
        }

    }
}
