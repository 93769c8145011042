package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929092_fbfdcb352e_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1588929092_fbfdcb352e activity;
    final AudioItem item;

    Audioplayer_1588929092_fbfdcb352e_DownloadListener(final Audioplayer_1588929092_fbfdcb352e activity,
                                                       final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final DownloadResult info) {
        this.activity.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(final String address, final int status) {
        // Only codes -3 and -1 record their message in lastBadHtml; every other code is ignored.
        if (status == -3 || status == -1) {
            this.activity.lastBadHtml = address;

        }
    }
}
