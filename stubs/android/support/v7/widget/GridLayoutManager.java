/*
 * Stand-in for the support library's GridLayoutManager: rows placed in spanCount equal columns
 * by the RecyclerView stand-in in this folder.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        // Counts below 1 become 1 here; the library throws instead.
        this.spanCount = Math.max(1, spanCount);
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    @Override
    int spans() {
        return spanCount;
    }
}
