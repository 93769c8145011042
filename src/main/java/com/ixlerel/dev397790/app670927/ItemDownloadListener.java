package com.ixlerel.dev397790.app670927;

/**
 * Forwards download results to the activity and records the filename of a failed download.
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
    public final void onError(String filename, int status) {
        // Only statuses -3 and -1 record the filename; the last such failure replaces any earlier
        // one.
        if(status == -3 ||  status == -1)
            activity.lastBadHtml = filename;
    }
}
