// Stand-in for the old Android support library's GridLayoutManager, which is not served. The
// RecyclerView stand-in stacks its rows in one column, as a grid of span 1 does.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * spanCount is ignored here; the real manager lays items out in that many columns.
     */
    public GridLayoutManager(Context context, int spanCount) {
    }
}
