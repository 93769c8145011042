package com.ixlerel.dev397790.app670927;

/**
 * Forwards download results to the activity and records the address of a failed download.
 */
final class ItemDownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1588929526_7cd10ae26e activity;
    final AudioItem audioItem;

    ItemDownloadListener(Audioplayer_1588929526_7cd10ae26e activity, AudioItem item) {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void onResult(DownloadResult downloadResult) {
        activity.showTrackInfo(audioItem, downloadResult);
    }

    @Override
    public final void onError(String address, int status) {
        // Only these two statuses record the address; the last such failure replaces any earlier
        // one.
        if(status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED)
            activity.lastBadHtml = address;
    }
}
