package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586705886_aec1e43bfe_DownloadListener implements DownloadManager.DownloadListener {
    /**
     * Both are fixed at construction: one listener reports for one screen and one item.
     */
    final Audioplayer_1586705886_aec1e43bfe activity;
    final AudioItem audioItem;

    Audioplayer_1586705886_aec1e43bfe_DownloadListener(final Audioplayer_1586705886_aec1e43bfe activity, final AudioItem item) {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void onResult(final DownloadResult result) {
        // The finished result is passed on together with the item this listener was created for.
        activity.showTrackInfo(audioItem, result);
    }

    @Override
    public final void onError(final String address, final int status) {
        // Only these two statuses keep the address as the stream whose status page failed; other
        // statuses are ignored.
        if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) {
            // Overwrites any earlier address, so only the latest failure is kept.
            activity.lastBadHtml = address;
        }
    }
}
