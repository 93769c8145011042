package com.ixlerel.dev397790.app670927;

/**
 * Created per download, holding the activity and the item it reports back to.
 */
final class Audioplayer_1588928659_6fafff9822_DownloadListener implements DownloadManager.DownloadListener {

    final Audioplayer_1588928659_6fafff9822 activity;
    final AudioItem item;

    @Override
    public final void onResult(DownloadResult downloadResult) {
        // Hands the result back to the activity together with the item that started this download.
        activity.showTrackInfo(item, downloadResult);
    }

    @Override
    public final void onError(String address, int status) {
        // Only these two statuses record the address as failed; other statuses are ignored.
        if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) {
            // Each matching error overwrites lastBadHtml, so only the most recent address is kept.
            activity.lastBadHtml = address;
        }
    }

    Audioplayer_1588928659_6fafff9822_DownloadListener(final Audioplayer_1588928659_6fafff9822 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
