/*
 * Fills the track-info dialog for one item without fetched metadata. It closes the progress dialog
 * and clears the running task and pending item. It sets the title and description from the item,
 * blanks artist, album, year and SHOUTcast, resets the scroll and shows the dialog.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586708914_8216200932_ShowInfoTask implements Runnable
{
	final Audioplayer_1586708914_8216200932 activity;
	final AudioItem item;

	Audioplayer_1586708914_8216200932_ShowInfoTask (Audioplayer_1586708914_8216200932 activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public void run()
	{
		activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
		activity.trackInfoTask = null;
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
	}
}
