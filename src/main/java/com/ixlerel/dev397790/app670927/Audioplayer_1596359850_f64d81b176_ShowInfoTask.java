package com.ixlerel.dev397790.app670927;

/**
 * Fallback that shows the info dialog with only the title and path when details are not fetched.
 */
final class Audioplayer_1596359850_f64d81b176_ShowInfoTask
  implements Runnable
{
  final Audioplayer_1596359850_f64d81b176 outer;
  final AudioItem item;

  Audioplayer_1596359850_f64d81b176_ShowInfoTask(Audioplayer_1596359850_f64d81b176 activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    this.outer.trackInfoTask = null;
    this.outer.pendingTrackInfoItem = null;
    // Artist, album, year and comment are blanked so values from an earlier track do not remain.
    this.outer.trackInfoTitle = this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoYear = "";
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.uri;
    this.outer.trackInfoScrollY = 0;
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
