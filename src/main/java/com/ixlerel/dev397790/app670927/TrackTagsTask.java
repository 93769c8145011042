package com.ixlerel.dev397790.app670927;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A track's tags for a screen's track-info callback, read off the main thread from a bundled
 * asset (its descriptor, closed when done) or a file's path. A file that cannot be read runs the
 * screen's error runnable instead; a cancelled task runs neither.
 */
class TrackTagsTask extends AsyncTask<Object, Void, TrackInfo> {

    private final TrackInfoCallback callback;
    private final Runnable unreadable;

    TrackTagsTask(TrackInfoCallback callback, Runnable unreadable) {
        this.callback = callback;
        this.unreadable = unreadable;
    }

    @Override
    protected TrackInfo doInBackground(Object... sources) {
        // A String is a file path. Anything else must be an AssetFileDescriptor, or the cast below
        // throws.
        if (sources[0] instanceof String) {
            return InfoTask.read(retriever -> retriever.setDataSource((String) sources[0]), TrackTagsTask::tags, null);
        }
        // try-with-resources closes the asset's descriptor whether reading succeeds or fails.
        try (AssetFileDescriptor asset = (AssetFileDescriptor) sources[0]) {
            // Offset and length are needed because a bundled asset is a slice of a larger file.
            return InfoTask.read(retriever -> retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(),
                    asset.getLength()), TrackTagsTask::tags, null);
        } catch (IOException e) {
            // A failure to close counts as unreadable, so onPostExecute runs the error runnable.
            return null;
        }
    }

    /** The tags the file has; those it has not are null. */
    private static TrackInfo tags(MediaMetadataRetriever retriever) {
        TrackInfo tags = new TrackInfo();
        tags.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        tags.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        tags.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        tags.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        tags.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        return tags;
    }

    @Override
    protected void onPostExecute(TrackInfo tags) {
        // Null from either source means the error runnable runs. A cancelled task never reaches
        // here, because AsyncTask calls onCancelled instead.
        if (tags == null) {
            unreadable.run();
        } else {
            callback.onTrackInfo(tags);
        }
    }
}
