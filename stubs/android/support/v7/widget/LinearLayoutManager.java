/*
 * Stand-in for the support library's LinearLayoutManager: a vertical list of rows, laid out by
 * the RecyclerView stand-in in this folder.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    @Override
    int spans() {
        return 1;
    }

    public int findFirstCompletelyVisibleItemPosition() {
        RecyclerView view = recyclerView;
        if (view == null) {
            return RecyclerView.NO_POSITION;
        }
        int top = view.getScrollY();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getTop() >= top && child.getBottom() <= top + view.getHeight()) {
                return view.positionAt(i);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
