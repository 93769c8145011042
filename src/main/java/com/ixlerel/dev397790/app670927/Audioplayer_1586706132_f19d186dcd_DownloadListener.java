/*
 * Carries one audio item into a status-page download and reports the outcome to the player screen.
 * A result goes to showTrackInfo together with that item, and some failures store the address in
 * the screen's lastBadHtml field.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586706132_f19d186dcd_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1586706132_f19d186dcd activity;
    final AudioItem audioItem;

    Audioplayer_1586706132_f19d186dcd_DownloadListener(Audioplayer_1586706132_f19d186dcd activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(DownloadResult result) {
        activity.showTrackInfo(audioItem, result);
    }

    @Override
    public final void onError(String address, int status) {
        // Only these two statuses keep the address on the activity; other statuses are ignored here.
        if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) activity.lastBadHtml = address;
    }

}
