package com.ixlerel.dev397790.app670927;

/** The track info of a file on the device, read from its tags. */
public class LocalInfoTask extends InfoTask<String> {

    public LocalInfoTask(DownloadManager.DownloadListener listener) {
        super(listener);
    }

    @Override
    protected DownloadResult doInBackground(String... paths) {
        // paths[0] is a file path on the device; a file that cannot be read gives empty().
        return readTags(retriever -> retriever.setDataSource(paths[0]));
    }
}
