package com.ixlerel.dev397790.app670927;

/**
 * Each download gets its own listener, so its result is matched to the item it was started for.
 */
final class Audioplayer_1588928804_a33bff905f_DownloadListener implements DownloadManager.DownloadListener {
	final Audioplayer_1588928804_a33bff905f activity;
	final AudioItem item;

	Audioplayer_1588928804_a33bff905f_DownloadListener(
			Audioplayer_1588928804_a33bff905f activity, 
			AudioItem item
	) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onResult(DownloadResult result) {
		// This screen's activity method is showTrackInfoFor.
		activity.showTrackInfoFor(item, result);
	}

	@Override
	public void onError(String address, int status) {
		// Only these two statuses keep the address on the activity; every other status is
		// ignored.
		if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED)
			activity.lastBadHtml = address;
	}
}
