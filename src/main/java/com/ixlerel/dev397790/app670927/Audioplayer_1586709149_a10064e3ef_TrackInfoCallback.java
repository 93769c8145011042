package com.ixlerel.dev397790.app670927;

/**
 * Fills the player's info fields for one item and then shows the info dialog.
 */
final class Audioplayer_1586709149_a10064e3ef_TrackInfoCallback implements TrackInfoCallback
{
  final Audioplayer_1586709149_a10064e3ef activity;
  final AudioItem item;

  Audioplayer_1586709149_a10064e3ef_TrackInfoCallback(Audioplayer_1586709149_a10064e3ef activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * The progress dialog comes down first and the info dialog goes up last, so the two never show
   * together.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
    this.activity.trackInfoTask = null;
    this.activity.trackInfoTitle = this.item.title;
    // A null trackInfo clears artist, album and genre, so values from an earlier item are not
    // shown. The SHOUTcast status is cleared in both cases.
    if (trackInfo != null)
    {
      this.activity.trackInfoArtist = trackInfo.artist;
      this.activity.trackInfoAlbum = trackInfo.album;
      // The year slot takes TrackInfo.genre in this player.
      this.activity.trackInfoYear = trackInfo.genre;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.uri;
    // All info fields are set before the scroll reset and before the dialog is shown.
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    // The pending item is cleared last, after showingTrackInfo and just before showDialog.
    this.activity.pendingTrackInfoItem = null;
    this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
  }
}
