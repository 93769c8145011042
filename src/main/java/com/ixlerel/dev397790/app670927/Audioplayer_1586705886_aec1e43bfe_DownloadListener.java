package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586705886_aec1e43bfe_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1586705886_aec1e43bfe this$0;
    final AudioItem audioItem;

    Audioplayer_1586705886_aec1e43bfe_DownloadListener(final Audioplayer_1586705886_aec1e43bfe audioplayer, final AudioItem ai) {
        this$0 = audioplayer;
        audioItem = ai;
    }

    @Override
    public final void onResult(final DownloadResult dr) {
        // The finished result is passed on together with the item this listener was created for.
        this$0.showTrackInfo(audioItem, dr);
    }

    @Override
    public final void onError(final String title, final int length) {
        // Only the update codes -3 and -1 carry a title worth keeping; other length values are
        // ignored.
        if (length == -3 || length == -1) {
            this$0.lastBadHtml = title;
        }
    }
}
