package com.ixlerel.dev397790.app670927;

/**
 * Download listener that hands the result for one item back to the activity.
 */
final class Audioplayer_1586708914_8216200932_DownloadListener implements DownloadManager.DownloadListener
{
	final Audioplayer_1586708914_8216200932 this$0;
	final AudioItem val$item;

	Audioplayer_1586708914_8216200932_DownloadListener (Audioplayer_1586708914_8216200932 this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public void onResult(DownloadResult downloadresult)
	{
		this$0.showTrackInfo(val$item, downloadresult);
	}

	@Override
	public void onError(String downloadUrl, int index)
	{
		// Only status codes -3 and -1 record the URL as the last download URL.
		if (index == -3 || index == -1)
		{
			this$0.lastBadHtml = downloadUrl;
		}
	}
}
