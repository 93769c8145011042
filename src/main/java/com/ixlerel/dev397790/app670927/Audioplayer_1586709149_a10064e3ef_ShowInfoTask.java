package com.ixlerel.dev397790.app670927;

/**
 * Does the same as the track info callback but without any track info, so artist, album, genre and
 * SHOUTcast status are always empty.
 */
final class Audioplayer_1586709149_a10064e3ef_ShowInfoTask implements Runnable
{
  final Audioplayer_1586709149_a10064e3ef activity;
  final AudioItem item;

  Audioplayer_1586709149_a10064e3ef_ShowInfoTask(Audioplayer_1586709149_a10064e3ef activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
    this.activity.trackInfoTask = null;
    // Here the pending item is cleared before the fields are set, not after.
    this.activity.pendingTrackInfoItem = null;
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    // The description slot gets the item's uri, as in this player's TrackInfoCallback.
    this.activity.trackInfoDescription = this.item.uri;
    this.activity.trackInfoScrollY = 0;
    // The flag is set after the scroll reset and before showDialog, so the dialog opens at the top
    // already marked as shown.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
  }
}
