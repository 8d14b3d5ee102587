/*
 * Groups card transactions into calendar weeks for a list with pinned section headers.
 * setAdapterData copies the given list and tags each transaction with the millisecond value of its
 * week's Monday midnight. It groups the transactions by that key and passes the groups to
 * updateCollection as partitions, newest week first. Each row is inflated with a ViewHolder whose
 * views ButterKnife binds, then filled from its transaction. Each section header and the pinned
 * header turn the stored week key into a date range, or into the this-week text for the current
 * week.
 */
package com.galbevio.ykt.ui;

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

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.entity.Transaction;
import com.galbevio.ykt.ui.view.PinnedHeaderListView.CompositeAdapter;
import com.galbevio.ykt.ui.view.PinnedHeaderListView.FriendSectionIndexer;
import com.galbevio.ykt.ui.view.PinnedHeaderListView.PinnedHeaderAdapter;
import com.galbevio.ykt.util.GalbevioUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class BalanceHistoryAdapter extends PinnedHeaderAdapter<Transaction>
        implements Filterable {
    /**
     * getItemViewType returns TYPE_BUS for every row, so all rows share one view type and one
     * layout whatever the transaction type.
     */
    public static final int TYPE_BUS = 1;
    public static final int TYPE_LOAD_ALI = 2;
    public static final int TYPE_LOAD_WEP = 3;
    /**
     * Read once from the application resources when the adapter is created.
     */
    private String thisWeekText = BootstrapApplication.getInstance().getResources().getString(R.string.this_week);

    /**
     * Holds a copy of the last list given to setAdapterData. The constructor passes this very list
     * while it is still empty, so the adapter starts with no sections.
     */
    private final List<Transaction> mList = new ArrayList<Transaction>();

    protected LayoutInflater mInflater;

    private int headerBackGround = -1;

    private int brightBlue = -1;

    /**
     * Each row view from newView is added once. After destroy sets this to null, newSetTag stops
     * recording views.
     */
    protected ArrayList<View> mViewList;
    private final View.OnClickListener itemClickListener;


    BalanceHistoryAdapter(Context context, LayoutInflater inflater, View.OnClickListener itemClickListener) {
        super(context);
        setAdapterData(mList);
        mViewList = new ArrayList<View>();
        mInflater = inflater;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewTypeCount() {
        return 3;
    }

    @Override
    protected int getItemViewType(int partition, int position) {
        return TYPE_BUS;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Does nothing when the holder or its transaction is null. A transaction type outside the four
     * known ones is logged as an error and still gets the bus icon.
     */
    private void bindView(ViewHolder holder) {
        if (holder != null) {
            if (holder.data != null) {
                String amount = GalbevioUtils.formatMoney(holder.data.getAmount());
                holder.amountText.setText(amount);
                holder.briefText.setText(holder.data.getTxn_brief());

                if (Transaction.TXN_TYPE_BUS.equals(holder.data.getTxn_type())) {
                    holder.balanceType.setImageResource(R.drawable.icon_history_bus);
                } else if (Transaction.TXN_TYPE_LOAD_ALI.equals(holder.data.getTxn_type())) {
                    holder.balanceType.setImageResource(R.drawable.icon_alipay_payment);
                } else if (Transaction.TXN_TYPE_LOAD_WEP.equals(holder.data.getTxn_type())) {
                    holder.balanceType.setImageResource(R.drawable.icon_wechat_payment);
                } else if (Transaction.TXN_TYPE_LOAD_CARD.equals(holder.data.getTxn_type())) {
                    holder.balanceType.setImageResource(R.drawable.icon_traffic_card_recharge);
                } else {
                    Timber.e("unexpected txn type " + holder.data.getTxn_type());
                    holder.balanceType.setImageResource(R.drawable.icon_history_bus);
                }
                // A transaction from today shows its time as HH:mm, and one from any other day
                // shows MM/dd. The test compares both year and day of year, so the same day in
                // another year counts as a different day. Any exception, such as a null date
                // failing to unbox in setTimeInMillis, leaves the date blank.
                try {
                    Calendar c = Calendar.getInstance();
                    Calendar now = Calendar.getInstance();
                    c.setTimeInMillis(holder.data.getTxn_dateL());
                    boolean sameDay = now.get(Calendar.YEAR) == c.get(Calendar.YEAR) &&
                            now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
                    SimpleDateFormat sdf;
                    if (sameDay) {
                        sdf = new SimpleDateFormat("HH:mm");
                    } else {
                        sdf = new SimpleDateFormat("MM/dd");
                    }
                    holder.dateText.setText(sdf.format(c.getTime()));
                } catch (Exception e) {
                    holder.dateText.setText("");
                }
            }
        }
    }

    /**
     * Rebuilds every section from list. An empty list yields no partitions and clears the display.
     */
    public void setAdapterData(List<Transaction> list) {
        mList.clear();
        mList.addAll(list);
        HashMap<Long, List<Transaction>> dataMap = new HashMap<Long, List<Transaction>>();
        List<List<Transaction>> sortedArrays = new ArrayList<List<Transaction>>();
        Long key;
        for (Transaction item : list) {

            key = getSearchKey(item);
            // The key is stored on the transaction because bindHeaderView reads it back from a
            // section's first item.
            item.setSearchKey(key);

            if (dataMap.containsKey(key)) {
                dataMap.get(key).add(item);
            } else {
                ArrayList<Transaction> transactions = new ArrayList<>();
                transactions.add(item);
                dataMap.put(key, transactions);
            }
        }
        if (dataMap.isEmpty()) {
            Timber.d("No date need be sorted, and to show as Pinned Header listview ");
        } else {
            ArrayList<Long> keys = new ArrayList<Long>(dataMap.keySet());
            //降序
            Collections.sort(keys, Collections.<Long>reverseOrder());

            List<Transaction> array;
            for (Long weekKey : keys) {
                array = dataMap.get(weekKey);
                //降序
                Collections.sort(array, Collections.<Transaction>reverseOrder());
                sortedArrays.add(array);
            }
        }
        // Each inner list becomes one partition and holds at least one transaction.
        updateCollection(sortedArrays);
    }

    /**
     * The week key is that Monday at 00:00:00.000 in the default time zone. The calendar's weeks
     * start on Sunday in every locale, so a Sunday is moved back one week before snapping to fall
     * under the Monday before it. A missing or non-numeric date counts as 0, the oldest week.
     */
    private long getSearchKey(Transaction item) {

        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        Long date = item.getTxn_dateL();
        c.setTimeInMillis(date == null ? 0 : date);
        // Example: a Wednesday snaps back two days to its Monday. Without this step a Sunday would
        // snap forward to the next day, because setting Monday stays inside the Sunday-to-Saturday
        // week.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c.add(Calendar.WEEK_OF_MONTH, -1);
        }
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Rows are built by the partition-aware overload below; this one returns null.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        return null;
    }

    @Override
    protected View newView(Context context, int partition, List<Transaction> list, int position, ViewGroup parent) {
        View res = mInflater.inflate(R.layout.balance_history_item_bus, parent, false);
        ViewHolder holder = new ViewHolder();
        // newSetTag fills the holder's views before the holder becomes the tag that the
        // partition-aware bindView casts back.
        newSetTag(res, holder, position, list);
        res.setTag(holder);
        // All rows share the one listener given to the constructor.
        res.setOnClickListener(itemClickListener);
        return res;
    }

    @Override
    protected void bindView(View v, int partition, List<Transaction> list, int position) {
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.data = list.get(position);
        bindView(holder);
    }

    @Override
    protected View newHeaderView(Context context, int partition, List<Transaction> list, ViewGroup parent) {
        final View view = mInflater.inflate(
                R.layout.balance_list_header_view, parent, false);
        // The index TextView is kept as the tag so bindHeaderView need not search for it again.
        view.setTag(view.findViewById(R.id.index));
        return view;
    }

    @Override
    protected void bindHeaderView(View view, int partition, List<Transaction> list) {
        Object objTag = view.getTag();
        if (objTag != null) {
            // Partitions are never empty, so the first item exists and carries the week key set in
            // setAdapterData.
            Transaction transaction = list.get(0);
            Long key = transaction.getSearchKey();
            TextView indexTv = (TextView) objTag;
            setHeaderText(indexTv, key);
        }
    }

    /**
     * A null key leaves the text unchanged. Only the week's start year is compared with the
     * current year. A start in this year gives MM/dd~MM/dd, and an earlier year gives
     * yyyy/MM/dd~yyyy/MM/dd.
     */
    private void setHeaderText(TextView textView, Long txnTime) {
        if (txnTime != null) {

            Calendar c = Calendar.getInstance();
            int thisYear = c.get(Calendar.YEAR);
            c.setTimeInMillis(txnTime);
            int year = c.get(Calendar.YEAR);

            SimpleDateFormat sdf;
            if (year == thisYear) {
                sdf = new SimpleDateFormat("MM/dd");
            } else {
                sdf = new SimpleDateFormat("yyyy/MM/dd");
            }
            Date weekStart = c.getTime();
            // This calendar keeps the locale's first day of week. Whether weeks begin on Sunday or
            // Monday, Saturday falls after the Monday key, so adding one more day gives the Sunday
            // that ends the range.
            c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            c.add(Calendar.DAY_OF_YEAR, 1);
            Date weekEnd = c.getTime();

            String indexText = sdf.format(weekStart) + "~" + sdf.format(weekEnd);
            // "This week" is shown only while now lies strictly between the Monday start and the
            // next Monday's 00:00, so the whole Sunday counts.
            Date now = new Date();
            // Moves to the next Monday at 00:00, the exclusive end used for the this-week test.
            c.add(Calendar.DAY_OF_YEAR, 1);
            if (now.after(weekStart) && now.before(c.getTime())) {
                indexText = thisWeekText;
            }
            textView.setText(indexText);

        }
    }

    /**
     * Rows are bound through the partition-aware overload, so this one does nothing.
     */
    @Override
    protected void bindView(View v, int position, Transaction item) {
    }

    @Override
    protected SectionIndexer updateIndexer(CompositeAdapter.Partition<Transaction>[] partitions) {
        // configurePinnedHeader parses this indexer's section labels as decimal strings of week
        // keys.
        return new FriendSectionIndexer<Transaction>(partitions);
    }


    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The title view is looked up once and cached in the header's tag along with its colors
        // and background; later calls reuse the cache.
        PinnedHeaderCache cache = (PinnedHeaderCache) header.getTag();
        if (cache == null) {
            cache = new PinnedHeaderCache();
            cache.titleView = (TextView) header.findViewById(R.id.index);
            cache.textColor = cache.titleView.getTextColors();
            cache.background = header.getBackground();
            header.setTag(cache);
        }
        int section = getSectionForPosition(position);

        // Long.valueOf throws if the section label is not a decimal number string.
        setHeaderText(cache.titleView, Long.valueOf((String) getSectionIndexer().getSections()[section]));

    }

    class PinnedHeaderCache {
        TextView titleView;
        ColorStateList textColor;
        Drawable background;
    }


    /**
     * ButterKnife.bind fills the holder's bound fields through
     * BalanceHistoryAdapter$ViewHolder$$ViewBinder.
     */
    protected void newSetTag(View v, ViewHolder holder, int position, List<Transaction> list) {
        // 缓存View类等
        if (mViewList != null && !mViewList.contains(v)) {
            mViewList.add(v);
        }
        ButterKnife.bind(holder, v);
    }

    /**
     * Calling this again does nothing, since the list is already null.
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

    /**
     * data is set by the partition-aware bindView before the views are filled. The four view
     * fields are package-private so the binder in this package can assign them.
     */
    public static class ViewHolder {

        public Transaction data;

        @Bind(R.id.iv_balance_type)
        ImageView balanceType;
        @Bind(R.id.tv_amount)
        TextView amountText;
        @Bind(R.id.tv_date)
        TextView dateText;
        @Bind(R.id.tv_brief)
        TextView briefText;
    }
}
