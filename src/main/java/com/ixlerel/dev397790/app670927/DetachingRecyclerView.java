/*
 * Clears its adapter whenever it is removed from a window, so a detached list no longer holds the
 * adapter or its views.
 */
package com.ixlerel.dev397790.app670927;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also removes and recycles the views already laid out, instead of keeping
        // them for the null adapter.
        swapAdapter(null, true);
    }
}
