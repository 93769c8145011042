package com.ixlerel.dev397790.app670927;

/**
 * Download callback for one item; only its two failure statuses record the address, all others are
 * ignored.
 */
final class Audioplayer_1596359850_f64d81b176_DownloadListener implements DownloadManager.DownloadListener
{
  final Audioplayer_1596359850_f64d81b176 activity;
  final AudioItem item;

  Audioplayer_1596359850_f64d81b176_DownloadListener(Audioplayer_1596359850_f64d81b176 activity, AudioItem audioItem)
  {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void onError(String address, int status)
  {
    // DownloadManager calls onError just before onResult, so lastBadHtml already holds the address
    // when showTrackInfo gets the empty result.
    switch (status)
    {
    default:
      return;
    // These fall through to the assignment below; every other status returns from the default
    // branch.
    case DownloadManager.STATUS_NOT_A_STATUS_PAGE:
    case DownloadManager.STATUS_FAILED:
    }
    this.activity.lastBadHtml = address;
  }

  @Override
  public final void onResult(DownloadResult result)
  {
    this.activity.showTrackInfo(this.item, result);
  }
}
