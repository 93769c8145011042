package com.ixlerel.dev397790.app670927;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/** The track info of a bundled asset, read from its tags; the descriptor is closed when done. */
public class AssetInfoTask extends InfoTask<AssetFileDescriptor> {

    public AssetInfoTask(DownloadManager.DownloadListener listener) {
        super(listener);
    }

    @Override
    protected DownloadResult doInBackground(AssetFileDescriptor... assets) {
        // Only the first descriptor is read. try-with-resources closes it whether reading succeeds
        // or not.
        try (AssetFileDescriptor asset = assets[0]) {
            return readTags(retriever -> retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(),
                    asset.getLength()));
        } catch (IOException e) {
            // An IOException, from reading or from closing, yields DownloadResult.empty().
            return DownloadResult.empty();
        }
    }
}
