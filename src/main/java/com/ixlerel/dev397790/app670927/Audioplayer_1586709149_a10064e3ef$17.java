package com.ixlerel.dev397790.app670927;

/**
 * Fills the player's info fields for one item and then shows the info dialog.
 */
final class Audioplayer_1586709149_a10064e3ef$17 implements TrackInfoCallback
{
  final Audioplayer_1586709149_a10064e3ef player;
  final AudioItem item;

  Audioplayer_1586709149_a10064e3ef$17(Audioplayer_1586709149_a10064e3ef player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    this.player.loadStreamUrlGrabber();
    this.player.infoTitle = this.item.title;
    // A null trackInfo clears artist, album and genre, so values from an earlier item are not
    // shown. The comment is cleared in both cases.
    if (trackInfo != null)
    {
      this.player.infoArtist = trackInfo.artist;
      this.player.infoAlbum = trackInfo.album;
      this.player.infoGenre = trackInfo.genre;
    }
    else
    {
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoGenre = "";
    }
    this.player.infoComment = "";
    this.player.infoUri = this.item.uri;
    // All info fields are set before readFromAudioItem runs and before the dialog is shown.
    this.player.readFromAudioItem();
    this.player.trackInfoShown = true;
    this.player.closeOtherStreams();
    this.player.showDialog(2);
  }
}
