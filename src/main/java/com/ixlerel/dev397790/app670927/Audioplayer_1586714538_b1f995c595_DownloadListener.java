package com.ixlerel.dev397790.app670927;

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
    public final void onError(String url, int result) {
        // Only results -3 and -1 record the URL; any other status leaves the last error URL as it
        // was.
        if (result == -3 || result == -1) {
            this.activity.lastBadHtml = url;
        }

    }
}
