/*
 * Runnable that opens the track-info dialog for an item with no looked-up tags. It removes the
 * progress dialog and clears the task and pending-item references. It shows the item's title with
 * its uri as the description, resets the scroll offset to 0 and marks the dialog as showing.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1596359850_f64d81b176_ShowInfoTask
  implements Runnable
{
  final Audioplayer_1596359850_f64d81b176 activity;
  final AudioItem item;

  Audioplayer_1596359850_f64d81b176_ShowInfoTask(Audioplayer_1596359850_f64d81b176 activity, AudioItem audioItem)
  {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
    this.activity.trackInfoTask = null;
    this.activity.pendingTrackInfoItem = null;
    // Artist, album, year and SHOUTcast status are blanked so values from an earlier track do not remain.
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.uri;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    // Every field is set before the dialog is requested.
    this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
  }
}
