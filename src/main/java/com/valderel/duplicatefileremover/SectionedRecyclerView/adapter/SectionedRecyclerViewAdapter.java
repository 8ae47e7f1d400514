package com.valderel.duplicatefileremover.SectionedRecyclerView.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Shows each section as a header row followed by its item rows. Subclasses give the sections and
 * bind the rows; positions in the list are turned into a section and a position inside it here.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    public abstract VH onCreateViewHolder(ViewGroup parent, boolean header);

    // SectionedRV's grid has one column, so headers and items each take a whole row already.
    public void setLayoutManager(GridLayoutManager layoutManager) {
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // Each section takes one header row plus its items, e.g. sections of 2 and 3 items
            // give 7 rows.
            count += getItemCount(section) + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A relative position of -1 marks the header row of its section.
        return sectionAndRelativePosition(position)[1] < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType == VIEW_TYPE_HEADER);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] sectionAndRelative = sectionAndRelativePosition(position);
        if (sectionAndRelative[1] < 0) {
            onBindHeaderViewHolder(holder, sectionAndRelative[0]);
        } else {
            onBindViewHolder(holder, sectionAndRelative[0], sectionAndRelative[1], position);
        }
    }

    // The section at a list position and the item's position inside it; -1 for the header row.
    private int[] sectionAndRelativePosition(int position) {
        // Walks the sections in order, e.g. with sections of 2 and 3 items: 0 gives {0,-1}, 2
        // gives {0,1}, 3 gives {1,-1} and 6 gives {1,2}.
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = getItemCount(section) + 1;
            if (position < start + rows) {
                return new int[]{section, position - start - 1};
            }
            start += rows;
        }
        // Positions at or past getItemCount() fall through every section and end here.
        throw new IndexOutOfBoundsException("No row at " + position);
    }
}
