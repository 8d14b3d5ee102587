package com.galbevio.ykt.ui.view.PinnedHeaderListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * A {@link CompositeAdapter} whose sections feed a {@link PinnedHeaderListView}: the list asks it
 * to configure the pinned header for the first visible position.
 */
public abstract class PinnedHeaderAdapter<T> extends CompositeAdapter<T> {

    private SectionIndexer mIndexer;

    public PinnedHeaderAdapter(Context context) {
        super(context);
    }

    protected abstract View newView(Context context, int position, ViewGroup parent);

    protected abstract void bindView(View view, int position, T item);

    /** Builds the indexer for new partitions; called by updateCollection. */
    protected abstract SectionIndexer updateIndexer(Partition<T>[] partitions);

    /** Shows in the pinned header the section of the position. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /** Replaces the partitions, one per list, and the section indexer. */
    public void updateCollection(List<List<T>> collection) {
        Partition<T>[] partitions = newPartitions(collection.size());
        for (int i = 0; i < partitions.length; i++) {
            partitions[i] = new Partition<T>(collection.get(i));
        }
        setPartitions(partitions);
        mIndexer = updateIndexer(partitions);
        notifyDataSetChanged();
    }

    public SectionIndexer getSectionIndexer() {
        return mIndexer;
    }

    /** The indexer's section of the position, or -1. */
    public int getSectionForPosition(int position) {
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }
}
