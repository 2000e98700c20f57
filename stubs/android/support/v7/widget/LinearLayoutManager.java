/*
 * Stand-in for the Android support library's LinearLayoutManager (the support library isn't served
 * by any registry reached here): tells RecyclerView which way to lay out its items.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    final int orientation;

    /**
     * reverseLayout is ignored here.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
