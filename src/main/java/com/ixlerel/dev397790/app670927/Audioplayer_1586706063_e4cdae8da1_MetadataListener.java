/*
 * Download callback for one item: a result goes to the activity's showTrackInfo together with that
 * item, and some errors record the failing address in the activity's lastBadHtml.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586706063_e4cdae8da1_MetadataListener implements DownloadManager.DownloadListener {
	final AudioItem item;
	final Audioplayer_1586706063_e4cdae8da1 activity;

	Audioplayer_1586706063_e4cdae8da1_MetadataListener(Audioplayer_1586706063_e4cdae8da1 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onResult(DownloadResult result) {
		// Passes along the item captured at construction, so the activity knows which track the
		// result belongs to.
		activity.showTrackInfo(item, result);
	}
	@Override
	public final void onError(String address, int status) {
		// only the addresses of these two statuses are kept
		if(status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED) {
			activity.lastBadHtml = address;
		}
	}
}
