package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928804_a33bff905f$16 implements DownloadManager.DownloadListener {
	final Audioplayer_1588928804_a33bff905f owner;
	final AudioItem item;

	Audioplayer_1588928804_a33bff905f$16(
			Audioplayer_1588928804_a33bff905f owner, 
			AudioItem item
	) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onResult(DownloadResult info) {
		owner.showTrackInfoFor(item, info);
	}

	@Override
	public void onError(String html, int errorCode) {
		// Only the error codes -3 and -1 keep the returned HTML on the owner; every other error is
		// ignored.
		if (errorCode == -3 || errorCode == -1)
			owner.lastBadHtml = html;
	}
}
