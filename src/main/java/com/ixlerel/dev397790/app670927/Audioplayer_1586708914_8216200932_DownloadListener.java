package com.ixlerel.dev397790.app670927;

/**
 * Download listener that hands the result for one item back to the activity.
 */
final class Audioplayer_1586708914_8216200932_DownloadListener implements DownloadManager.DownloadListener
{
	final Audioplayer_1586708914_8216200932 activity;
	final AudioItem item;

	Audioplayer_1586708914_8216200932_DownloadListener (Audioplayer_1586708914_8216200932 activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public void onResult(DownloadResult downloadresult)
	{
		activity.showTrackInfo(item, downloadresult);
	}

	@Override
	public void onError(String address, int status)
	{
		// Only status codes -3 and -1 record the URL as the last download URL.
		if (status == -3 || status == -1)
		{
			activity.lastBadHtml = address;
		}
	}
}
