package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929092_fbfdcb352e$16 implements MetadataFetchTask.ResultListener {
    final Audioplayer_1588929092_fbfdcb352e outer;
    final AudioItem item;

    Audioplayer_1588929092_fbfdcb352e$16(final Audioplayer_1588929092_fbfdcb352e audioplayer_1588929092_fbfdcb352e,
                                         final AudioItem item) {
        this.outer = audioplayer_1588929092_fbfdcb352e;
        this.item = item;
    }

    @Override
    public final void onSuccess(final AudioItemInfo info) {
        Audioplayer_1588929092_fbfdcb352e.access$3300(this.outer, this.item, info);
    }

    @Override
    public final void onError(final String s, final int n) {
        // Only codes -3 and -1 record their message in metadataError; every other code is ignored.
        if (n == -3 || n == -1) {
            this.outer.metadataError = s;

        }
    }
}
