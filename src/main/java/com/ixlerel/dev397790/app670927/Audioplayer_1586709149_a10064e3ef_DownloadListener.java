/*
 * Ties one audio item to a status-page download for the player screen. A result goes with that
 * item to showTrackInfo, and two failure statuses store the address in lastBadHtml.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586709149_a10064e3ef_DownloadListener implements DownloadManager.DownloadListener
{
  final Audioplayer_1586709149_a10064e3ef activity;
  final AudioItem item;

  Audioplayer_1586709149_a10064e3ef_DownloadListener(Audioplayer_1586709149_a10064e3ef activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(DownloadResult info)
  {
    this.activity.showTrackInfo(this.item, info);
  }

  @Override
  public final void onError(String address, int status)
  {
    // Only these two statuses record the address. Other statuses are ignored.
    if ((DownloadManager.STATUS_NOT_A_STATUS_PAGE == status) || (DownloadManager.STATUS_FAILED == status))
      this.activity.lastBadHtml = address;
  }
}
