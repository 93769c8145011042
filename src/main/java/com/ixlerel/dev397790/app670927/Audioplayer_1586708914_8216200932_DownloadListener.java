/*
 * Connects one audio item to a status-page download for the player screen. A result is passed with
 * that item to showTrackInfo, while some error statuses store the address on the screen.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586708914_8216200932_DownloadListener implements DownloadManager.DownloadListener
{
	final Audioplayer_1586708914_8216200932 activity;
	final AudioItem item;

	Audioplayer_1586708914_8216200932_DownloadListener (Audioplayer_1586708914_8216200932 activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public void onResult(DownloadResult result)
	{
		activity.showTrackInfo(item, result);
	}

	@Override
	public void onError(String address, int status)
	{
		// Only these two statuses record the address as the stream whose status page failed.
		if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED)
		{
			activity.lastBadHtml = address;
		}
	}
}
