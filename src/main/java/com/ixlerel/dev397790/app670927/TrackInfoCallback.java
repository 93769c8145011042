package com.ixlerel.dev397790.app670927;

/** Hears a track's tags once they are read; null when there are none. */
public interface TrackInfoCallback {
    /**
     * TrackTagsTask calls this on the main thread from onPostExecute.
     */
    void onTrackInfo(TrackInfo trackInfo);
}
