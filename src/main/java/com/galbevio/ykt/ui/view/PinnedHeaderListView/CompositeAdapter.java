/*
 * Maps a flat list position to a partition and an offset, where each partition contributes one
 * header row followed by its items. Subclasses create and bind header and item views. getView,
 * getItem, getItemViewType and isEnabled all resolve positions through getPartitionForPosition and
 * getOffset. setPartitions swaps the whole array without notifying observers, which callers must
 * do themselves.
 */
package com.galbevio.ykt.ui.view.PinnedHeaderListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter made of partitions: each partition shows a header row, then its items. Positions
 * run over all rows, headers included.
 */
public abstract class CompositeAdapter<T> extends BaseAdapter {

    public static class Partition<T> {
        final List<T> items;

        Partition(List<T> items) {
            this.items = items;
        }
    }

    private final Context mContext;
    /**
     * Starts as an empty array, so getCount is 0 before any partitions are set.
     */
    private Partition<T>[] mPartitions = newPartitions(0);

    public CompositeAdapter(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    static <T> Partition<T>[] newPartitions(int size) {
        // Java cannot create a generic array directly, so a raw array is made and returned through
        // an unchecked cast.
        return new Partition[size];
    }

    void setPartitions(Partition<T>[] partitions) {
        mPartitions = partitions;
    }

    protected abstract View newHeaderView(Context context, int partition, List<T> list, ViewGroup parent);

    protected abstract void bindHeaderView(View view, int partition, List<T> list);

    protected abstract View newView(Context context, int partition, List<T> list, int position, ViewGroup parent);

    protected abstract void bindView(View view, int partition, List<T> list, int position);

    /** Item view types are 0 .. count-1; headers take the type after them. */
    public int getItemViewTypeCount() {
        return 1;
    }

    protected int getItemViewType(int partition, int position) {
        return 0;
    }

    /** The position of the partition's header row. */
    public int getPositionForPartition(int partition) {
        int position = 0;
        // For partitions of sizes 2 and 3, headers sit at positions 0 and 3. Passing the partition
        // count as the argument yields the total row count, 7, which is what getCount relies on.
        for (int i = 0; i < partition && i < mPartitions.length; i++) {
            position += 1 + mPartitions[i].items.size();
        }
        return position;
    }

    /** The partition holding the position, or -1. */
    protected int getPartitionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < mPartitions.length; i++) {
            // start becomes the exclusive end of partition i. With sizes 2 and 3, position 4 is
            // not below 3 but is below 7, so it resolves to partition 1.
            start += 1 + mPartitions[i].items.size();
            if (position >= 0 && position < start) {
                return i;
            }
        }
        return -1;
    }

    /** The item index inside its partition; -1 for a header row. */
    private int getOffset(int partition, int position) {
        // Position 4 in partition 1 gives 4-3-1 = 0, the first item, while position 3 gives -1,
        // the header.
        return position - getPositionForPartition(partition) - 1;
    }

    @Override
    public int getCount() {
        return getPositionForPartition(mPartitions.length);
    }

    /** The item at the position; null for a header row. */
    @Override
    public T getItem(int position) {
        int partition = getPartitionForPosition(position);
        int offset = partition < 0 ? -1 : getOffset(partition, position);
        return offset < 0 ? null : mPartitions[partition].items.get(offset);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Reserves one extra type for headers, so the ListView only hands getView a recycled view
        // of the same kind.
        return getItemViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int partition = getPartitionForPosition(position);
        if (partition < 0) {
            // Positions outside every partition are kept out of view recycling.
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int offset = getOffset(partition, position);
        return offset < 0 ? getItemViewTypeCount() : getItemViewType(partition, offset);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are not selectable, so not all items are enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and out-of-range positions yield a null item and so are disabled. An item that
        // is itself null would be disabled too.
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int partition = getPartitionForPosition(position);
        List<T> list = mPartitions[partition].items;
        int offset = getOffset(partition, position);
        View view = convertView;
        // A recycled convertView is rebound without being recreated. Because headers have their
        // own view type, a non-null view here is always a header view.
        if (offset < 0) {
            if (view == null) {
                view = newHeaderView(mContext, partition, list, parent);
            }
            bindHeaderView(view, partition, list);
        } else {
            if (view == null) {
                view = newView(mContext, partition, list, offset, parent);
            }
            bindView(view, partition, list, offset);
        }
        return view;
    }
}
