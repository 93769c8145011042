package com.ixlerel.dev397790.app670927;

/**
 * Download callback that forwards the result to the player along with the item it was started for.
 */
final class Audioplayer_1588929325_868b8c8467_DownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1588929325_868b8c8467 player;
    final AudioItem item;

    Audioplayer_1588929325_868b8c8467_DownloadListener(Audioplayer_1588929325_868b8c8467 this$0, AudioItem item) {
        this.player = this$0;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        this.player.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String onWire, int onWhat) {
        // only codes -3 and -1 keep their message
        if (onWhat == -3 || onWhat == -1)
            this.player.lastBadHtml = onWire;
    }
}
