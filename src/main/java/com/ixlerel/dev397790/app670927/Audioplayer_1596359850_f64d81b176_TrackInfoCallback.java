package com.ixlerel.dev397790.app670927;

/**
 * Receives track details and fills the info dialog fields, blanking artist, album and year when no
 * info came back.
 */
final class Audioplayer_1596359850_f64d81b176_TrackInfoCallback implements TrackInfoCallback
{
  final Audioplayer_1596359850_f64d81b176 outer;
  final AudioItem item;

  Audioplayer_1596359850_f64d81b176_TrackInfoCallback(Audioplayer_1596359850_f64d81b176 activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    // The progress dialog is taken down before the info dialog is shown.
    this.outer.removeDialog(3);
    this.outer.trackInfoTask = null;
    this.outer.trackInfoTitle = this.item.title;
    if (info != null)
    {
      this.outer.trackInfoArtist = info.artist;
      this.outer.trackInfoAlbum = info.album;
      this.outer.trackInfoYear = info.year;
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
    }
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.uri;
    this.outer.trackInfoScrollY = 0;
    // Marked ready only after all fields are set so the dialog never shows partly filled data.
    this.outer.showingTrackInfo = true;
    this.outer.pendingTrackInfoItem = null;
    this.outer.showDialog(2);
  }
}
