/*
 * Pages through the connecting lines in a list item's holder, showing each line's name, terminal,
 * current station and up to two arriving bus times. instantiateItem first copies any real-time
 * buses cached by CarManager onto the line. It then reuses or creates a ViewHolder for that
 * position, keeping the holders in the container's tag, binds the line to it and adds its page.
 * bindRealTimeInfo picks a display state from the bus list, the running flag and CarManager's load
 * status, and may ask CarManager to fetch the line. getItemPosition returns POSITION_NONE, so a
 * data change makes the pager rebuild every page.
 */
package com.galbevio.ykt.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.LoadingStatus;
import com.galbevio.ykt.entity.RealTimeBus;
import com.galbevio.ykt.model.CarManager;
import com.galbevio.ykt.util.ViewUtils;

import java.util.List;

public class HomePageLinePageAdapterTransit extends PagerAdapter {

    /**
     * 列表对象
     */
    private final HomePageLineListAdapter.ViewHolder mHolder;

    private final LayoutInflater layoutInflater;
    private final View.OnClickListener mLineDetailListener;

    public HomePageLinePageAdapterTransit(Activity activity, HomePageLineListAdapter.ViewHolder holder, View.OnClickListener onClickListener) {
        super();
        layoutInflater = LayoutInflater.from(activity);
        mHolder = holder;
        mLineDetailListener = onClickListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // position indexes the holder's list directly, and getCount is that list's size.
        ConnectingLine line = mHolder.data.get(position);

        // Cached buses replace the line's own list only when the cache has a list, so a missing
        // cache entry keeps what the line already holds.
        ConnectingLine cachedLine = CarManager.getInstance().getCachedRealTimeBuses(line);
        if (cachedLine != null && cachedLine.getRealTimeBuses() != null) {
            line.setRealTimeBuses(cachedLine.getRealTimeBuses());
        }

        // The tag holds a four-slot holder array, created on first use or when the tag holds
        // anything else. Slots exist only for positions 0 to 3.
        if (container.getTag() == null || !(container.getTag() instanceof ViewHolder[])) {  //创建四个viewholder!!!
            container.setTag(new ViewHolder[4]);
        }
        ViewHolder[] holders = (ViewHolder[]) container.getTag();

        ViewHolder holder = holders[position];
        // A page is inflated and bound only once per position. Later calls reuse its views and
        // click listener and only rebind the data.
        if (holder == null) {
            holder = new ViewHolder();
            View inflatedLayout = layoutInflater.inflate(R.layout.line_list_item_bus_viewpage, container, false);
            holder.inflatedLayout = inflatedLayout;

            ButterKnife.bind(holder, inflatedLayout);
            holder.inflatedLayout.setOnClickListener(mLineDetailListener);

        }
        holder.line = line;
        bindView(holder, line, null, null, null, null);
        container.addView(holder.inflatedLayout);

        // The page's tag points back to its holder, so code given the page view can reach the
        // holder and its line.
        holder.inflatedLayout.setTag(holder);

        return holder.inflatedLayout;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        // The removed page's holder stays in the container's array, so instantiateItem can add the
        // same view again later.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A missing holder or list counts as zero pages.
        if (mHolder != null && mHolder.data != null) {
            return mHolder.data.size();
        }
        return 0;
    }

    /**
     * Stores line on the holder, sets the three text fields from it, then passes the bus time
     * views to bindRealTimeInfo.
     */
    public static void bindView(ViewHolder holder, ConnectingLine line, String transit_cell_background_color, String transit_cell_logo_background_color, String transit_cell_logo_tint_color, String main_cell_tint_color) {

        holder.line = line;
        GalbevioSettings.getLineThemeColor(line);
        GalbevioSettings.getLineTintColor(line);
        holder.lineNameText.setText(line.getName());
        holder.terminalText.setText(line.getTerminal());
        holder.currentStationText.setText(line.getCurrentStationName());
        bindRealTimeInfo(holder, line);
    }

    private static void bindRealTimeInfo(ViewHolder holder, ConnectingLine line) {
        List<RealTimeBus> cars = line.getRealTimeBuses();
        boolean isRunning = line.isRunning();
        String timeFormat = "stop";
        String timeFormat2nd = "stop";

        // Example: a line with no buses that is not running takes the last branch and shows
        // NOT_RUNNING. A running line with no buses yet takes a state from its load status.
        if (cars != null && !cars.isEmpty() || isRunning) {

            if (cars != null && !cars.isEmpty()) {

                ViewUtils.setGone(holder.firstCarTimeText, false);
                ViewUtils.setGone(holder.firstCarTimeLoading, true);
                // Only the first bus's time goes here, with the loading view hidden.
                holder.firstCarTimeText.setText(cars.get(0).getDisplay(timeFormat));
                // The second time is shown only if the second bus has a time. Otherwise it is
                // hidden, so a reused page shows no earlier bus's time.
                if (cars.size() >= 2) {
                    if (cars.get(1).hasTime()) {
                        holder.secondCarTimeText.setText(cars.get(1).getDisplay(timeFormat2nd));
                        ViewUtils.setGone(holder.secondCarTimeText, false);
                    } else {
                        ViewUtils.setGone(holder.secondCarTimeText, true);
                    }
                } else {
                    ViewUtils.setGone(holder.secondCarTimeText, true);
                }
            } else {
                // NOT_START shows the text and asks CarManager to fetch the line. LOADING shows
                // the loading view instead. LOADED with still no buses shows the text as it was
                // left. Any other status leaves both views unchanged.
                LoadingStatus status = CarManager.getInstance().getRealTimeLoadStatus(line);
                if (status == LoadingStatus.NOT_START) {
                    ViewUtils.setGone(holder.firstCarTimeText, false);
                    ViewUtils.setGone(holder.firstCarTimeLoading, true);
                    CarManager.getInstance().sendFetchLineBroadcast(line);
                } else if (status == LoadingStatus.LOADING) {
                    ViewUtils.setGone(holder.firstCarTimeLoading, false);
                    ViewUtils.setGone(holder.firstCarTimeText, true);
                } else if (status == LoadingStatus.LOADED) {
                    ViewUtils.setGone(holder.firstCarTimeText, false);
                    ViewUtils.setGone(holder.firstCarTimeLoading, true);
                }
                // With no buses there is no second time, whatever the load status.
                ViewUtils.setGone(holder.secondCarTimeText, true);
            }
        } else {
            holder.firstCarTimeText.setText(ConnectingLine.NOT_RUNNING);
            ViewUtils.setGone(holder.firstCarTimeText, false);
            ViewUtils.setGone(holder.secondCarTimeText, true);
            ViewUtils.setGone(holder.firstCarTimeLoading, true);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged remove and recreate
        // all pages, so each one is bound to fresh data.
        return POSITION_NONE;
    }

    /**
     * Holds one page's views, its inflated root and the line it shows. ButterKnife fills the
     * annotated fields.
     */
    public static class ViewHolder {

        @Bind(R.id.tv_line_item_name)
        TextView lineNameText;

        @Bind(R.id.tv_line_item_stop)
        TextView terminalText;

        @Bind(R.id.tv_line_item_start)
        TextView currentStationText;

        @Bind(R.id.tv_first_car_time)
        TextView firstCarTimeText;

        @Bind(R.id.pb_line_first_car_loading)
        View firstCarTimeLoading;

        @Bind(R.id.tv_second_car_time)
        TextView secondCarTimeText;

        public View inflatedLayout;

        public ConnectingLine line;
    }
}
