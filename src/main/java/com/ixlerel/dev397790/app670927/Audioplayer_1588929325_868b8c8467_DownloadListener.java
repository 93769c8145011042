/*
 * Per-item download callback: a result goes with its item to the activity's showTrackInfo, and an
 * error can only set lastBadHtml.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929325_868b8c8467_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1588929325_868b8c8467 activity;
    final AudioItem item;

    Audioplayer_1588929325_868b8c8467_DownloadListener(Audioplayer_1588929325_868b8c8467 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        // Each call reports for the item bound at construction.
        this.activity.showTrackInfo(this.item, result);
    }

    /**
     * Other statuses leave any address stored earlier in place.
     */
    @Override
    public final void onError(String address, int status) {
        // only these two statuses keep the address
        if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED)
            this.activity.lastBadHtml = address;
    }
}
