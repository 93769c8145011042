/*
 * Receives the lookup result for one item and opens the track-info dialog. The item supplies the
 * title, and its uri becomes the description. Artist, album and year come from the result.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1596359850_f64d81b176_TrackInfoCallback implements TrackInfoCallback
{
  final Audioplayer_1596359850_f64d81b176 activity;
  final AudioItem item;

  Audioplayer_1596359850_f64d81b176_TrackInfoCallback(Audioplayer_1596359850_f64d81b176 activity, AudioItem audioItem)
  {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
    this.activity.trackInfoTask = null;
    this.activity.trackInfoTitle = this.item.title;
    // A null result blanks those three fields, so an item titled A still opens with title A and
    // its uri.
    if (info != null)
    {
      this.activity.trackInfoArtist = info.artist;
      this.activity.trackInfoAlbum = info.album;
      this.activity.trackInfoYear = info.year;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.uri;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    // Cleared only after showingTrackInfo is set, right before the dialog is requested.
    this.activity.pendingTrackInfoItem = null;
    this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
  }
}
