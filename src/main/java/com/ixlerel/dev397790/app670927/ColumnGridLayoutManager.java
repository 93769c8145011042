package com.ixlerel.dev397790.app670927;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager that adapts its column count to the measured width of its RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak so the layout manager never keeps a detached RecyclerView alive; null means not
     * attached.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);
    protected int spanCount;
    /** The column count given, from which each adapted count is worked out. */
    private final int columnCount;

    /**
     * @param context      Current context, will be used to access resources.
     * @param columnCount  The initial number of columns in the grid
     */
    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
        this.columnCount = columnCount;
    }

    /**
     * Picks the column count whose item width is closest to the display width divided by
     * columnCount, trying columnCount to columnCount + 8. Example: display 1080, columnCount 2
     * gives target 540; a view 1600 wide gives 800, 533, 400 for 2, 3, 4 columns, so 3 is chosen.
     */
    protected final int calculateSpanCount(int columnCount) {
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) {
            // Referencable RecyclerView not set yet.
            return columnCount; // return delivered column count.
        }
        // Are we measured already?
        if (recyclerView.getWidth() == 0) {
            // Nope -> post layout listener.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(recyclerView));
            // Provisionally return delivered column count, later return optimal column count.
            return columnCount;
        } else {
            // Correct estimation of span count.
            Context context = recyclerView.getContext();
            if (DisplayUtils.canAdaptColumns(context)) {
                int viewWidth = recyclerView.getWidth();
                int maxGridItemWidth = DisplayUtils.getDisplayWidth(context) / columnCount;
                int oldDiffWidth = Integer.MAX_VALUE;
                int curDiffWidth = Integer.MAX_VALUE;
                int columns = columnCount;
                // The search stops early once differences start growing again, since widths only
                // shrink as columns increase.
                for (int column = 0; column < 9; column++) {
                    int tempColumns = columnCount + column;
                    int itemWidth = viewWidth / tempColumns;
                    int itemDiffWidth = Math.abs(itemWidth - maxGridItemWidth);
                    if (itemDiffWidth < oldDiffWidth) {
                        oldDiffWidth = itemDiffWidth;
                        columns = tempColumns;
                    } else if (itemDiffWidth > curDiffWidth) {
                        // No more better results achievable.
                        return columns;
                    }
                    curDiffWidth = itemDiffWidth;
                }
                return columns;
            }
        }
        recyclerView.getWidth();
        return columnCount; // return delivered column count.
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerRef = new WeakReference<>(view);
        // Works from the given column count, so an adapted count never becomes the next start.
        setSpanCount(calculateSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Kept locally as the current count.
        this.spanCount = spanCount;
    }

    protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Remember recycler view that we are going to listen for layout progress for.
         */
        private RecyclerView recyclerView;

        public LayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // Unregister listener, then recalculate the span count.
            ViewTreeObserver observer = recyclerView.getViewTreeObserver();
            // The remove method was renamed in API 16; the older name is used below that level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeGlobalOnLayoutListener(this);
            } else {
                observer.removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // Casts the RecyclerView's current layout manager, which must be a GridLayoutManager.
            layoutManager.setSpanCount(calculateSpanCount(columnCount));
        }
    }
}
