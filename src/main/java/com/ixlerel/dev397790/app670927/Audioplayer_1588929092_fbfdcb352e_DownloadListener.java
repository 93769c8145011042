package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929092_fbfdcb352e_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1588929092_fbfdcb352e outer;
    final AudioItem item;

    Audioplayer_1588929092_fbfdcb352e_DownloadListener(final Audioplayer_1588929092_fbfdcb352e audioplayer_1588929092_fbfdcb352e,
                                         final AudioItem item) {
        this.outer = audioplayer_1588929092_fbfdcb352e;
        this.item = item;
    }

    @Override
    public final void onResult(final DownloadResult info) {
        this.outer.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(final String s, final int n) {
        // Only codes -3 and -1 record their message in lastBadHtml; every other code is ignored.
        if (n == -3 || n == -1) {
            this.outer.lastBadHtml = s;

        }
    }
}
