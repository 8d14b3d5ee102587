/*
 * Groups POI results into named sections and feeds them to a pinned-header list through
 * PinnedHeaderAdapter. setAdapterData builds one list per section name and passes them to
 * updateCollection; the base class then calls newView and bindView for rows, and newHeaderView and
 * bindHeaderView for section headers. Each row's ViewHolder carries its list position and its
 * result. Taps on the row's content frame go to the constructor's listener, which can read that
 * holder from the view's tag. configurePinnedHeader sets the floating header's title to the
 * section at the given position.
 */
package com.galbevio.ykt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.core.PoiInfo;
import com.daimajia.swipe.SwipeLayout;
import com.galbevio.ykt.R;
import com.galbevio.ykt.entity.POIResult;
import com.galbevio.ykt.entity.GalbevioBusStation;
import com.galbevio.ykt.ui.view.PinnedHeaderListView.CompositeAdapter;
import com.galbevio.ykt.ui.view.PinnedHeaderListView.FriendSectionIndexer;
import com.galbevio.ykt.ui.view.PinnedHeaderListView.PinnedHeaderAdapter;
import com.galbevio.ykt.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * ListAdapter that can show Sections based on a List of {@link POIResult}
 */
@SuppressLint("UseSparseArrays")
public class POIListAdapter extends PinnedHeaderAdapter<POIResult> implements Filterable {
    /**
     * Every inflated row view, each recorded once by newSetTag. After destroy sets it to null,
     * newSetTag stops recording.
     */
    protected ArrayList<View> mViewList;
    protected LayoutInflater mInflater;

    /**
     * The list given to the constructor; later calls to setAdapterData do not change this field.
     */
    private final List<POIResult> mPoiResults;


    private Activity mHostActivity;

    private View.OnClickListener skipListener;
    private final View.OnClickListener mPoiResultListener;


    /**
     * Initialize the POIListAdapter with the activity as the context
     * @param poiResults results to group into sections
     * @param poiResultClickListener listener for action
     */
    public POIListAdapter(Activity activity, List<POIResult> poiResults, View.OnClickListener poiResultClickListener) {
        super(activity);
        mHostActivity = activity;
        mPoiResults = poiResults;
        setAdapterData(mPoiResults);
        mViewList = new ArrayList<View>();
        if (activity != null) {
            mInflater = LayoutInflater.from(activity);
        }
        mPoiResultListener = poiResultClickListener;
    }

    /**
     * Set ListAdapter data grouped into sections by section name
     * @param poiResults results to group
     */
    public void setAdapterData(final List<POIResult> poiResults) {
        HashMap<String, Integer> keyIndexMap = new HashMap<String, Integer>();
        List<List<POIResult>> result = new ArrayList<List<POIResult>>();

        // Sections follow the order in which names first appear, and items keep their input order:
        // names A, B, A give [A1, A2] at index 0 and [B1] at index 1.
        for (POIResult poiResult : poiResults) {
            // The key is the section name's string form, so names whose string forms match share a
            // section.
            String sectionName = String.valueOf(poiResult.getSectionName());
            int pos;
            if (keyIndexMap.containsKey(sectionName)) {
                pos = keyIndexMap.get(sectionName);
                if (pos <= result.size() - 1) {
                    result.get(pos).add(poiResult);
                }
            } else {
                result.add(new ArrayList<POIResult>());
                pos = result.size() - 1;
                result.get(pos).add(poiResult);
                keyIndexMap.put(sectionName, pos);
            }
        }
        updateCollection(result);
    }

    @Override
    protected View newView(final Context context, final int partition, final List<POIResult> list, final int position, final ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.poi_result_list_item, parent, false);
        final ViewHolder tag = new ViewHolder();
        // One more than the partition's start plus the row index: with a partition starting at 5,
        // row 2 gets 8. bindView sets the same value again on reuse.
        tag.position = getPositionForPartition(partition) + position + 1;
        // Binds the holder's view fields, which the listener setup below uses.
        newSetTag(view, tag, position, list);

        view.setTag(tag);

        // Prioritized over the surrounding ListView's handlers
        tag.contentFrame.setTag(tag);
        tag.contentFrame.setOnClickListener(mPoiResultListener);

        tag.collect_text.setTag(tag);
        tag.collect_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag() instanceof ViewHolder) {
                    final ViewHolder tag = (ViewHolder) v.getTag();
                }
            }
        });

        tag.destination_text.setTag(tag);
        tag.destination_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag() instanceof ViewHolder) {
                    final ViewHolder tag = (ViewHolder) v.getTag();
                }
            }
        });


        return view;
    }

    @Override
    protected void bindView(final View v, final int partition, final List<POIResult> list, final int position) {
        // Rows are reused, so each call overwrites the holder's result and position and switches
        // swipe on or off for this row.
        final ViewHolder cache = (ViewHolder) v.getTag();
        final POIResult poiResult = list.get(position);
        cache.poiResult = poiResult;

        // Swipe is enabled only for bus stations and map POIs.
        if (cache.poiResult.getOriginData() instanceof GalbevioBusStation || cache.poiResult.getOriginData() instanceof PoiInfo) {
            cache.swipe_layout.setSwipeEnabled(true);
        } else {
            cache.swipe_layout.setSwipeEnabled(false);
        }

        final int globalPosition = getPositionForPartition(partition) + position + 1;
        cache.position = globalPosition;
        cache.name.setText(poiResult.getTitle());
        cache.description.setText(poiResult.getDescription());
        cache.icon.setImageResource(poiResult.getImageResourceId());
        // The divider is hidden only under the last row of a section, for example position 2 of a
        // three-item list.
        ViewUtils.setInvisible(cache.divider, position == list.size() - 1);
    }

    @Override
    protected View newHeaderView(final Context context, final int partition, final List<POIResult> list, final ViewGroup parent) {
        final View v = mInflater.inflate(R.layout.poi_result_pinned_header_view, parent, false);
        final View index = v.findViewById(R.id.index);
        // The index TextView is kept as the tag, so bindHeaderView sets it without another lookup.
        v.setTag(index);
        return v;
    }

    @Override
    protected void bindHeaderView(final View v, final int partition, final List<POIResult> list) {
        final Object tag = v.getTag();
        if (tag != null) {
            TextView tv = (TextView) tag;
            // Every section built by setAdapterData holds at least one item, so its first item
            // names it.
            tv.setText(String.valueOf(list.get(0).getSectionName()));
        }
    }

    /* Unused Methods from {@link PinnedHeaderAdapter}  */
    @Override
    protected View newView(final Context context, final int position, final ViewGroup parent) {
        return null;
    }

    @Override
    protected void bindView(final View v, final int position, final POIResult item) {
    }

    @Override
    protected SectionIndexer updateIndexer(final CompositeAdapter.Partition<POIResult>[] partitions) {
        // The section labels that configurePinnedHeader reads come from this indexer over the
        // current partitions.
        return new FriendSectionIndexer<POIResult>(partitions);
    }

    /* PinnedHeaderAdapter methods end */

    class PinnedHeaderCache {
        TextView titleView;
        ColorStateList textColor;
        Drawable background;
    }

    @Override
    public void configurePinnedHeader(final View v, final int position, final int alpha) {
        // The PinnedHeaderCache is built on first use and kept as the view's tag. A section of -1
        // leaves the title as it was.
        PinnedHeaderCache cache = (PinnedHeaderCache) v.getTag();
        if (cache == null) {
            cache = new PinnedHeaderCache();
            cache.titleView = (TextView) v.findViewById(R.id.index);
            cache.textColor = cache.titleView.getTextColors();
            cache.background = v.getBackground();
            v.setTag(cache);
        }

        final int section = getSectionForPosition(position);
        if (section != -1) {
            if (section == 0) {
                final String title = (String) getSectionIndexer().getSections()[section];
                cache.titleView.setText(title);
            } else if (section > 0) {
                final String title = (String) getSectionIndexer().getSections()[section];
                cache.titleView.setText(title);
            }
        }
    }

    public static class ViewHolder {
        @Bind(R.id.swipe_layout) public SwipeLayout swipe_layout;
        @Bind(R.id.collect_text) public TextView collect_text;
        @Bind(R.id.destination_text) public TextView destination_text;
        @Bind(R.id.result_name) public TextView name;
        @Bind(R.id.result_description) public TextView description;
        @Bind(R.id.result_icon) public ImageView icon;
        @Bind(R.id.content_frame) public View contentFrame;
        @Bind(R.id.result_divider) public View divider;

        /**
         * Stays -1 until newView or bindView assigns the row's position.
         */
        public int position = -1;
        public POIResult poiResult;
    }

    protected void newSetTag(final View v, final ViewHolder tag, final int position, final List<POIResult> list) {
        if (mViewList != null && !mViewList.contains(v)) {
            mViewList.add(v);
        }
        ButterKnife.bind(tag, v);
    }

    /**
     * Drops the recorded row views; after this, newSetTag no longer records any.
     */
    public void destroy() {
        if (mViewList != null) {
            mViewList.clear();
            mViewList = null;
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }


    public void onItemClick(final String friendId) {
        Timber.e("Ninja onItemClick friendId:" + friendId);
    }


    /**
     * Clears only the activity reference; destroy releases mViewList separately.
     */
    public void onDestroy() {
        mHostActivity = null;
    }
}
