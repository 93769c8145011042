package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714888_f2dca96313_DownloadListener implements DownloadManager.DownloadListener {
    final/* synthetic */ Audioplayer_1586714888_f2dca96313 outer;
    final/* synthetic */ AudioItem item;

    Audioplayer_1586714888_f2dca96313_DownloadListener(Audioplayer_1586714888_f2dca96313 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult result) {
        this.outer.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep their message in lastBadHtml; other codes are ignored.
        if(code == -3 || code == -1) {
            this.outer.lastBadHtml = message;
        }

    }
}
