/*
 * Per-item download callback: a result is forwarded with its item to the activity's showTrackInfo,
 * and an error can only update lastBadHtml.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928998_5768f518e6_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1588928998_5768f518e6 activity;
    final AudioItem item;

    Audioplayer_1588928998_5768f518e6_DownloadListener(Audioplayer_1588928998_5768f518e6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final DownloadResult result) {
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onError(final String address, final int status) {
        // only the addresses of these statuses are kept
        if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) {
            // A later qualifying error overwrites the address from an earlier one; other statuses
            // keep it.
            activity.lastBadHtml = address;
        }
    }
}
