package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928998_5768f518e6_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1588928998_5768f518e6 outer;
    final AudioItem item;

    Audioplayer_1588928998_5768f518e6_DownloadListener(Audioplayer_1588928998_5768f518e6 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Each result is passed to the activity so it can show track info for the item this listener
     * was created for.
     */
    @Override
    public final void onResult(final DownloadResult result) {
        outer.showTrackInfo(item, result);
    }

    @Override
    public final void onError(final String errorMessage, final int errorCode) {
        // only the messages of these error codes are kept
        if (errorCode == -3 || errorCode == -1) {
            outer.lastBadHtml = errorMessage;
        }
    }
}
