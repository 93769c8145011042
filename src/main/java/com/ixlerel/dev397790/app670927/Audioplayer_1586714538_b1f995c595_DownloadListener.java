package com.ixlerel.dev397790.app670927;

/**
 * Download listener for one item; the item and activity are final, so a listener serves only the
 * item it was built with.
 */
final class Audioplayer_1586714538_b1f995c595_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1586714538_b1f995c595 activity;
    final AudioItem item;

    Audioplayer_1586714538_b1f995c595_DownloadListener(Audioplayer_1586714538_b1f995c595 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult downloadResult) {
        // The result is handed to the activity together with the item this listener was created
        // for.
        this.activity.showTrackInfo(this.item, downloadResult);
    }

    @Override
    public final void onError(String address, int status) {
        // Only these two statuses record the address; any other status leaves the last one as it
        // was.
        if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) {
            this.activity.lastBadHtml = address;
        }

    }
}
