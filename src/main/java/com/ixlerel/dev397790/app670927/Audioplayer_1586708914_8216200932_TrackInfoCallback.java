package com.ixlerel.dev397790.app670927;

/**
 * Fills the activity's track info fields from the lookup result and shows dialog 2.
 */
final class Audioplayer_1586708914_8216200932_TrackInfoCallback implements TrackInfoCallback
{
	final Audioplayer_1586708914_8216200932 this$0;
	final AudioItem val$item;

	Audioplayer_1586708914_8216200932_TrackInfoCallback (Audioplayer_1586708914_8216200932 this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		this$0.trackInfoTask = null;
		this$0.trackInfoTitle = val$item.title;
		// With no result, artist, album and year are blank instead of keeping values from the
		// previous track.
		if (trackinfo != null)
		{
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = val$item.description;
		this$0.trackInfoScrollY = 0;
		this$0.showingTrackInfo = true;
		this$0.pendingTrackInfoItem = null;
		this$0.showDialog(2);
	}
}
