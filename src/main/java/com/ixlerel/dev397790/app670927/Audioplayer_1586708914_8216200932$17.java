package com.ixlerel.dev397790.app670927;

/**
 * Fills the activity's track info fields from the lookup result and shows dialog 2.
 */
final class Audioplayer_1586708914_8216200932$17 implements TrackInfoCallback
{
	final Audioplayer_1586708914_8216200932 this$0;
	final AudioItem val$item;

	Audioplayer_1586708914_8216200932$17 (Audioplayer_1586708914_8216200932 this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Audioplayer_1586708914_8216200932.access$5300(this$0);
		this$0.infoTitle = val$item.title;
		// With no result, artist, album and year are blank instead of keeping values from the
		// previous track.
		if (trackinfo != null)
		{
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoYear = trackinfo.year;
		} else
		{
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = val$item.description;
		Audioplayer_1586708914_8216200932.access$5100(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1586708914_8216200932.access$5500(this$0);
		this$0.showDialog(2);
	}
}
