package com.ixlerel.dev397790.app670927;

/**
 * Passes download results to the activity; of the errors, only the two failure statuses keep their address.
 */
final class AudioplayerDownloadListener implements DownloadManager.DownloadListener {
    final Audioplayer_1586706366_9069ac9d97 activity;
    final AudioItem item;
    
    AudioplayerDownloadListener(Audioplayer_1586706366_9069ac9d97 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(DownloadResult result) {
        activity.showTrackInfo(item, result);
    }
    
    @Override
    public final void onError(String address, int status) {
        // Other error codes are dropped and lastBadHtml keeps its previous value.
        if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) {
            activity.lastBadHtml = address;
        }
    }
}
