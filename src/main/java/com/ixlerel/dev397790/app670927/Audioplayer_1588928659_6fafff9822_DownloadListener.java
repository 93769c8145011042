package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928659_6fafff9822_DownloadListener implements DownloadManager.DownloadListener {

    final Audioplayer_1588928659_6fafff9822 activity;
    final AudioItem item;

    @Override
    public final void onResult(DownloadResult dr) {
        // Hands the result back to the activity together with the item that started this download.
        activity.showTrackInfo(item, dr);
    }

    @Override
    public final void onError(String uri, int nr) {
        // Only codes -3 and -1 record the uri as failed; other status codes are ignored.
        if (nr == -3 || nr == -1) {
            activity.lastBadHtml = uri;
        }
    }

    Audioplayer_1588928659_6fafff9822_DownloadListener(final Audioplayer_1588928659_6fafff9822 activity, final com.ixlerel.dev397790.app670927.AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
