package com.ixlerel.dev397790.app670927;

/**
 * Download callback bound to one audio item; a result is passed back to the owning player.
 */
final class Audioplayer_1586708564_6519b96096_DownloadListener implements DownloadManager.DownloadListener {
	
	final Audioplayer_1586708564_6519b96096 this$0;
	final AudioItem val$a;

	Audioplayer_1586708564_6519b96096_DownloadListener(final Audioplayer_1586708564_6519b96096 this$0, final AudioItem val$a) {
		super();
		this.this$0 = this$0;
		this.val$a = val$a;
	}

	@Override
	public final void onResult(final DownloadResult downloadResult) {
		this.this$0.showTrackInfo(this.val$a, downloadResult);
	}

	@Override
	public final void onError(final String errorMessage, final int errorCode) {
		// Only error codes -3 and -1 keep their message on the player; every other code is ignored
		// here.
		if (errorCode == -3 || errorCode == -1) {
			this.this$0.lastBadHtml = errorMessage;
		}
	}
}
