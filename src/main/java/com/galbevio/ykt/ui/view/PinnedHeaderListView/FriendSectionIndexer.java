package com.galbevio.ykt.ui.view.PinnedHeaderListView;

import android.widget.SectionIndexer;

import com.galbevio.ykt.entity.Sectionable;

import java.util.List;

/**
 * One section per partition. A section is named by the section name of the partition's first item
 * (its text when the item is not {@link Sectionable}), and starts at the partition's header row.
 */
public class FriendSectionIndexer<T> implements SectionIndexer {

    private final String[] mSections;
    private final int[] mPositions;
    private final int mCount;

    public FriendSectionIndexer(CompositeAdapter.Partition<T>[] partitions) {
        mSections = new String[partitions.length];
        mPositions = new int[partitions.length];
        int position = 0;
        for (int i = 0; i < partitions.length; i++) {
            List<T> items = partitions[i].items;
            Object first = items.isEmpty() ? null : items.get(0);
            mSections[i] = first instanceof Sectionable ? ((Sectionable) first).getSectionName() : String.valueOf(first);
            mPositions[i] = position;
            position += 1 + items.size();
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (mPositions.length == 0) {
            return 0;
        }
        return mPositions[Math.max(0, Math.min(section, mPositions.length - 1))];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        int section = mPositions.length - 1;
        while (mPositions[section] > position) {
            section--;
        }
        return section;
    }
}
