/*
 * Copies fetched track info for one item into the player screen and opens its track-info dialog.
 * The item supplies the title and description, and the result supplies artist, album and year. A
 * null result blanks those three fields, and SHOUTcast is cleared in every case.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586708914_8216200932_TrackInfoCallback implements TrackInfoCallback
{
	final Audioplayer_1586708914_8216200932 activity;
	final AudioItem item;

	Audioplayer_1586708914_8216200932_TrackInfoCallback (Audioplayer_1586708914_8216200932 activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.title;
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTrackInfoItem = null;
		activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
	}
}
