package com.ixlerel.dev397790.app670927;

/**
 * Fills the player's info fields for one item and then shows the info dialog.
 */
final class Audioplayer_1586709149_a10064e3ef_TrackInfoCallback implements TrackInfoCallback
{
  final Audioplayer_1586709149_a10064e3ef player;
  final AudioItem item;

  Audioplayer_1586709149_a10064e3ef_TrackInfoCallback(Audioplayer_1586709149_a10064e3ef player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    this.player.trackInfoTask = null;
    this.player.trackInfoTitle = this.item.title;
    // A null trackInfo clears artist, album and genre, so values from an earlier item are not
    // shown. The comment is cleared in both cases.
    if (trackInfo != null)
    {
      this.player.trackInfoArtist = trackInfo.artist;
      this.player.trackInfoAlbum = trackInfo.album;
      this.player.trackInfoYear = trackInfo.genre;
    }
    else
    {
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
    }
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.uri;
    // All info fields are set before the scroll reset and before the dialog is shown.
    this.player.trackInfoScrollY = 0;
    this.player.showingTrackInfo = true;
    this.player.pendingTrackInfoItem = null;
    this.player.showDialog(2);
  }
}
