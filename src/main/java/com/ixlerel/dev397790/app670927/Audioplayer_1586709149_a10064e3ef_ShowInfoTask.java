package com.ixlerel.dev397790.app670927;

/**
 * Does the same as the track info callback but without any track info, so artist, album, genre and
 * comment are always empty.
 */
final class Audioplayer_1586709149_a10064e3ef_ShowInfoTask implements Runnable
{
  final Audioplayer_1586709149_a10064e3ef player;
  final AudioItem item;

  Audioplayer_1586709149_a10064e3ef_ShowInfoTask(Audioplayer_1586709149_a10064e3ef player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    this.player.trackInfoTask = null;
    // Here the pending item is cleared before the fields are set, not after.
    this.player.pendingTrackInfoItem = null;
    this.player.trackInfoTitle = this.item.title;
    this.player.trackInfoArtist = "";
    this.player.trackInfoAlbum = "";
    this.player.trackInfoYear = "";
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.uri;
    this.player.trackInfoScrollY = 0;
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}
