package com.ixlerel.dev397790.app670927;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A track-info lookup, run off the main thread; the screen keeps the running one so that it can
 * cancel it. When done it hands its listener the result, {@link DownloadResult#empty()} when it
 * found nothing; a cancelled lookup reports nothing.
 */
public abstract class InfoTask<Params> extends AsyncTask<Params, Void, DownloadResult> {

    final DownloadManager.DownloadListener listener;

    InfoTask(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(DownloadResult result) {
        // Listeners never see null: a lookup that found nothing hands over the shared empty()
        // instance.
        listener.onResult(result == null ? DownloadResult.empty() : result);
    }

    /** The title tag and bitrate of the file the source names; empty() when it cannot be read. */
    static DownloadResult readTags(Consumer<MediaMetadataRetriever> source) {
        return read(source, retriever -> DownloadResult.ofFile(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)), DownloadResult.empty());
    }

    /** What the reader takes from the file the source names; unreadable when it cannot be read. */
    static <T> T read(Consumer<MediaMetadataRetriever> source, Function<MediaMetadataRetriever, T> reader, T unreadable) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource and the reader may throw RuntimeExceptions, such as
            // IllegalArgumentException for a bad source or NumberFormatException from a bitrate
            // tag; all become unreadable.
            source.accept(retriever);
            return reader.apply(retriever);
        } catch (RuntimeException e) {
            return unreadable;
        } finally {
            try {
                // Released in finally so the retriever is freed whether the read worked or not.
                retriever.release();
            } catch (IOException e) {
                // released all the same
            }
        }
    }
}
