// Stand-in for the old Android support library's RecyclerView, which is not served: it shows every
// position of its adapter as a row, created and bound by the adapter, stacked in one column, with
// its item decorations drawn.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * Ignored here; the real widget shows no rows without a layout manager.
     */
    public void setLayoutManager(LayoutManager layout) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        rebuildRows();
    }

    @SuppressWarnings("unchecked")
    private void rebuildRows() {
        // Every position gets a new holder; the real widget binds only the visible ones and reuses
        // holders.
        removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        // Views may be touched only on the thread that made them: a change told from another
        // thread rebuilds the rows on the view's own thread, as the real widget does on its next
        // layout.
        public final void notifyDataSetChanged() {
            if (recyclerView == null) {
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                recyclerView.rebuildRows();
            } else {
                recyclerView.post(recyclerView::rebuildRows);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public abstract static class LayoutManager {
    }

    public static class State {
    }
}
