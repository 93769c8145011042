/*
 * Links one audio item to a status-page download for the player screen. A result is handed to
 * showTrackInfo with that item, and two failure statuses store the address in the screen's
 * lastBadHtml.
 */
package com.ixlerel.dev397790.app670927;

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
		// The item stored at construction goes back with the result, so the screen knows which
		// track the result belongs to.
		this.activity.showTrackInfo(this.item, downloadResult);
	}

	@Override
	public final void onError(final String address, final int status) {
		// Only these two statuses keep the address on the activity; every other status is ignored
		// here.
		if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) {
			this.activity.lastBadHtml = address;
		}
	}
}
