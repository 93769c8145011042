/*
 * Per-item download callback: onResult hands the result and the bound item to the activity's
 * showTrackInfo, and onError can only change lastBadHtml.
 */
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
        // The item is the one given at construction, so each listener reports for exactly one
        // item.
        this.activity.showTrackInfo(this.item, info);
    }

    @Override
    public final void onError(final String address, final int status) {
        // Only these two statuses record the address in lastBadHtml; every other status is ignored.
        if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) {
            // A second qualifying error replaces the address stored by the first.
            this.activity.lastBadHtml = address;

        }
    }
}
