/*
 * Stand-in for the support library's RecyclerView (android.support.v7.widget), which no registry
 * reachable here serves. Only the members the app calls: rows are created by the adapter, bound,
 * laid out by the layout manager, scrolled by touch, and recycled by view type when the data
 * changes or the adapter is swapped.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private final Recycler recycler = new Recycler();
    private final ArrayList<ViewHolder> attached = new ArrayList<>();
    private boolean dataChanged;
    private int contentHeight;
    private float lastTouchY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Every change is laid out anew, so a fixed size needs no special path.
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (layout != null && isAttachedToWindow()) {
            layout.onDetachedFromWindow(this, recycler);
        }
        layout = layoutManager;
        if (layout != null) {
            layout.recyclerView = this;
            if (isAttachedToWindow()) {
                layout.onAttachedToWindow(this);
            }
        }
        markDataChanged();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(Adapter adapter) {
        swapAdapter(adapter, true);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Replaces the adapter; removeAndRecycleExistingViews drops the rows instead of keeping them for reuse. */
    public void swapAdapter(Adapter newAdapter, boolean removeAndRecycleExistingViews) {
        if (adapter != null) {
            adapter.observers.remove(this);
        }
        recycleAttached();
        if (removeAndRecycleExistingViews || newAdapter == null) {
            recycler.clear();
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.observers.add(this);
        }
        markDataChanged();
    }

    void markDataChanged() {
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    private void recycleAttached() {
        for (ViewHolder holder : attached) {
            holder.position = NO_POSITION;
            recycler.put(holder);
        }
        attached.clear();
        removeAllViewsInLayout();
    }

    /**
     * Creates or rebinds a view for every item the adapter holds, not only the rows on screen as
     * the library does, so each layout after a change costs one bind per item.
     */
    private void bindRows() {
        recycleAttached();
        int count = adapter == null || layout == null ? 0 : adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = recycler.get(type);
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            attached.add(holder);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            addViewInLayout(holder.itemView, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        if (dataChanged) {
            dataChanged = false;
            bindRows();
        }
        int spans = layout == null ? 1 : Math.max(1, layout.spans());
        int cellWidth = width / spans;
        contentHeight = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child.getLayoutParams().height;
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    childHeight >= 0 ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % spans == spans - 1 || i == getChildCount() - 1) {
                contentHeight += rowHeight;
                rowHeight = 0;
            }
        }
        int mode = MeasureSpec.getMode(heightSpec);
        int size = MeasureSpec.getSize(heightSpec);
        int height = mode == MeasureSpec.EXACTLY ? size : mode == MeasureSpec.AT_MOST ? Math.min(size, contentHeight) : contentHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int spans = layout == null ? 1 : Math.max(1, layout.spans());
        int cellWidth = (r - l) / spans;
        int top = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % spans) * cellWidth;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % spans == spans - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
        if (layout != null && layout.pendingPosition != NO_POSITION && layout.pendingPosition < getChildCount()) {
            scrollToOffset(getChildAt(layout.pendingPosition).getTop());
            layout.pendingPosition = NO_POSITION;
        } else {
            scrollToOffset(getScrollY());
        }
    }

    private void scrollToOffset(int y) {
        scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastTouchY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only follows the finger; unlike the library, nothing flings on after the finger lifts.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollToOffset(getScrollY() + (int) (lastTouchY - event.getY()));
        }
        lastTouchY = event.getY();
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (layout != null) {
            layout.onAttachedToWindow(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (layout != null) {
            layout.onDetachedFromWindow(this, recycler);
        }
    }

    /** Adapter position of the attached row at index, for the layout managers. */
    int positionAt(int index) {
        return attached.get(index).position;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Only marks each observing view for a full rebind on its next measure; the library's
         * finer calls for inserted, removed or changed items are not offered here.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView view : observers) {
                view.markDataChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Gives the position from the last bind even after notifyDataSetChanged, where the library
         * returns NO_POSITION until the next layout.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Keeps rows that left the list, by view type, for the next bind. */
    public static final class Recycler {
        private final ArrayList<ViewHolder> pool = new ArrayList<>();

        /**
         * The pool grows without limit, unlike the library, which keeps only a capped number of
         * spare holders per view type.
         */
        void put(ViewHolder holder) {
            pool.add(holder);
        }

        ViewHolder get(int viewType) {
            for (int i = 0; i < pool.size(); i++) {
                if (pool.get(i).itemViewType == viewType) {
                    return pool.remove(i);
                }
            }
            return null;
        }

        void clear() {
            pool.clear();
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int pendingPosition = NO_POSITION;

        abstract int spans();

        public void onAttachedToWindow(RecyclerView view) {
        }

        public void onDetachedFromWindow(RecyclerView view, Recycler recycler) {
        }

        public void scrollToPosition(int position) {
            pendingPosition = position;
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }
}
