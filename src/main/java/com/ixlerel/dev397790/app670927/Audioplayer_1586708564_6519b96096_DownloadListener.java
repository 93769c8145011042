package com.ixlerel.dev397790.app670927;

/**
 * Download callback bound to one audio item; a result is passed back to the owning player.
 */
final class Audioplayer_1586708564_6519b96096_DownloadListener implements DownloadManager.DownloadListener {
	
	final Audioplayer_1586708564_6519b96096 activity;
	final AudioItem item;

	Audioplayer_1586708564_6519b96096_DownloadListener(final Audioplayer_1586708564_6519b96096 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(final DownloadResult downloadResult) {
		this.activity.showTrackInfo(this.item, downloadResult);
	}

	@Override
	public final void onError(final String address, final int status) {
		// Only error codes -3 and -1 keep their message on the player; every other code is ignored
		// here.
		if (status == -3 || status == -1) {
			this.activity.lastBadHtml = address;
		}
	}
}
