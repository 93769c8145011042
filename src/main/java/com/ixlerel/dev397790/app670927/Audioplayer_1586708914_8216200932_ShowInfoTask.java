package com.ixlerel.dev397790.app670927;

/**
 * Shows the track info dialog with only the item's title and description, artist, album and year
 * blank.
 */
final class Audioplayer_1586708914_8216200932_ShowInfoTask implements Runnable
{
	final Audioplayer_1586708914_8216200932 this$0;
	final AudioItem val$item;

	Audioplayer_1586708914_8216200932_ShowInfoTask (Audioplayer_1586708914_8216200932 this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public void run()
	{
		this$0.removeDialog(3);
		this$0.trackInfoTask = null;
		this$0.pendingTrackInfoItem = null;
		this$0.trackInfoTitle = val$item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
