/*
 * Carries one audio item into a status-page download for the player screen. A result is passed
 * with that item to showTrackInfo, and two failure statuses store the address in the screen's
 * lastBadHtml field.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714888_f2dca96313_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1586714888_f2dca96313 activity;
    final AudioItem item;

    Audioplayer_1586714888_f2dca96313_DownloadListener(Audioplayer_1586714888_f2dca96313 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult result) {
        this.activity.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String address, int status) {
        // Only these two statuses keep the address in lastBadHtml; other statuses are ignored.
        if(status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) {
            this.activity.lastBadHtml = address;
        }

    }
}
