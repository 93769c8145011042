package com.ixlerel.dev397790.app670927;

/**
 * Shows the track info dialog with only the item's title and description, artist, album and year
 * blank.
 */
final class Audioplayer_1586708914_8216200932$18 implements Runnable
{
	final Audioplayer_1586708914_8216200932 this$0;
	final AudioItem val$item;

	Audioplayer_1586708914_8216200932$18 (Audioplayer_1586708914_8216200932 this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		val$item = audioitem;
	}

	@Override
	public void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1586708914_8216200932.access$5300(this$0);
		Audioplayer_1586708914_8216200932.access$5500(this$0);
		this$0.infoTitle = val$item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoComment = "";
		this$0.infoDescription = val$item.description;
		Audioplayer_1586708914_8216200932.access$5100(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
