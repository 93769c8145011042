package com.ixlerel.dev397790.app670927;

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
	public void onResult(DownloadResult info) {
		activity.showTrackInfoFor(item, info);
	}

	@Override
	public void onError(String html, int errorCode) {
		// Only the error codes -3 and -1 keep the returned HTML on the activity; every other error is
		// ignored.
		if (errorCode == -3 || errorCode == -1)
			activity.lastBadHtml = html;
	}
}
