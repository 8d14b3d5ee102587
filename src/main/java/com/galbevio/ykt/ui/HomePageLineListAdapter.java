/*
 * Feeds a ListView whose row 0 is a collapsible menu section and whose later rows each show one
 * group of connecting lines in a ViewPager with a page indicator. notifyDataSetChangedImmediate
 * copies the groups from a LineListDataWrapper into listViewDataScoreable through syncData,
 * sorting them by the first entry's compare score. getCount, getItem and getView all read that
 * list, mapping row index minus LINE_OFFSET to a group. Rows are also kept in
 * transitViewHolderCache under the unique key of the page each one is showing, so broadcasts and
 * the detail screen can rebind a single row without a full refresh. Expansion state for the menu
 * lives in openItems, viewHeights, lastOpen and lastOpenPosition. The constructor registers a
 * broadcast receiver, so onDestroy must be called to unregister it.
 */
package com.galbevio.ykt.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.viewpagerindicator.LinePageIndicator;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.ConnectingLineTaxi;
import com.galbevio.ykt.entity.RealTimeBus;
import com.galbevio.ykt.entity.Scoreable;
import com.galbevio.ykt.entity.GalbevioBusStation;
import com.galbevio.ykt.entity.GalbevioCity;
import com.galbevio.ykt.model.CarManager;
import com.galbevio.ykt.ui.anim.ExpandCollapseAnimation;
import com.galbevio.ykt.util.CachedImageUtils;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.SelectableList;
import com.galbevio.ykt.util.ValidationUtils;
import com.galbevio.ykt.util.ViewUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import timber.log.Timber;

public class HomePageLineListAdapter extends BaseAdapter {
	
	/**
	 * Rows placed before the first line group (the menu row), so list row 1 maps to
	 * listViewDataScoreable index 0.
	 */
	private static final int LINE_OFFSET = 1;
	public static final String REFRESH_LINE_LIST_UI_ACTION_LINE_TAG = "com.galbevio.yktREFRESH_LINE_LIST_UI_ACTION_LINE_TAG";
	/**
	 * Action the constructor's receiver listens for. When a ConnectingLine is attached under the
	 * LINE_TAG extra, only that line's row is rebound; otherwise the whole list is resynced.
	 */
	public static final String REFRESH_LINE_LIST_UI_ACTION = "com.galbevio.yktREFRESH_LINE_LIST_UI_ACTION";
	private static final int MENU_HEADER_VIEW_TYPE = 0;
	private static final int MENU_VIEW_TYPE = 1;
	private static final int BUS_HEADER_VIEW_TYPE = 2;
	private static final int BUS_VIEW_TYPE = 3;
	private static final int UNKNOWN_VIEW_TYPE = 999;
	/**
	 * Reported to the ListView as the number of recycling pools; getItemViewType only returns 0 or
	 * 3, both below it.
	 */
	private static final int VIEW_TYPE_COUNT = 5;
	private final View.OnClickListener menuListener;
	private final View.OnClickListener gridListener;
	private View.OnClickListener lineCollectListener;
	private View.OnClickListener lineDetailListener;
	private View.OnClickListener lineNaviListener;
	private View.OnClickListener lineRemindListener;
	private View.OnClickListener eventButtonOnClickListener;
	private View.OnClickListener taxiItemClickListener;
	public Map<String, SelectableList<ConnectingLine>> mLinesInAdapter = new LinkedHashMap<String, SelectableList<ConnectingLine>>();
	private CheckBox collapseIcon;
	/**
	 * The menu content view most recently expanded. lastOpenPosition is its row, or -1 when no row
	 * is recorded as open; isAnyItemExpanded reads only the position.
	 */
	private View lastOpen = null;
	private int lastOpenPosition = -1;
	/**
	 * One bit per row position, set while that row's collapsible content should be shown;
	 * updateExpandable reads it whenever a row is laid out.
	 */
	private BitSet openItems = new BitSet();
	private int animationDuration = 330;
	private int listAnimationDuration = 500;
	/**
	 * Height of each row's collapsible content, keyed by position and captured the first time
	 * enableFor sees that position. updateExpandable uses it as a negative bottom margin to hide
	 * the content.
	 */
	private final SparseIntArray viewHeights = new SparseIntArray(
	10);
	private final Activity mActivity;
	private LayoutInflater inflater;
	private ViewGroup parent;
	/**
	 * Counts immediate refreshes; notifyDataSetChanged applies the first two without any
	 * throttling.
	 */
	private int notifyCount = 0;
	/**
	 * Height of one ViewPager page, measured once from the page layout and then applied to every
	 * row's pager.
	 */
	Integer fixHeight = null;
	/**
	 * Set from outside the adapter; when present, its coordinates are passed to the line detail
	 * screen.
	 */
	public BDLocation myLastLocation;

	/**
	 * Stores the data wrapper and the listeners, builds the touch and click handlers, then
	 * registers the refresh receiver on the activity. No lines are shown until a notify call runs
	 * syncData.
	 */
	public HomePageLineListAdapter (Activity activity, LineListDataWrapper wrapper,
		View.OnClickListener gridListener, final View.OnClickListener menuListener) {
		inflater = LayoutInflater.from(activity);
		mActivity = activity;
		dataWrapper = wrapper;
		this.menuListener = menuListener;
		this.gridListener = gridListener;
		initClickListeners();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(REFRESH_LINE_LIST_UI_ACTION)) {
					// The extra must deserialize to a ConnectingLine; anything else falls back to
					// a full resync.
					if (intent.hasExtra(REFRESH_LINE_LIST_UI_ACTION_LINE_TAG)
						&& intent.getSerializableExtra(REFRESH_LINE_LIST_UI_ACTION_LINE_TAG) instanceof ConnectingLine) {
						ConnectingLine line = (ConnectingLine) intent.getSerializableExtra(REFRESH_LINE_LIST_UI_ACTION_LINE_TAG);
						Timber.i("got a explicit refresh ui intent " + line.getName());
						// Rebinds only the row cached under this line's key; nothing happens if no
						// row is currently showing that line.
						notifyDataSetChanged(line);
					} else {
						Timber.i("got a dim refresh ui intent");
						notifyDataSetChangedImmediate();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(REFRESH_LINE_LIST_UI_ACTION);
		mActivity.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * 初始化事件监听
	 */
	private void initClickListeners() {
		// Records the touched view before handing the event to the gesture detector, because
		// TapGestureListener toggles whichever view was touched last.
		onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lastTouchedView = v;
				return tapGestureDetector.onTouchEvent(event);
			}
		};
		tapGestureDetector = new GestureDetector(BootstrapApplication.getInstance(), new TapGestureListener());
		// Opens the detail screen for the group whose first entry has the same name as the tapped
		// page's line, always passing selection 0, plus the last location when one is known.
		lineDetailListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() instanceof HomePageLinePageAdapterTransit.ViewHolder) {
					HomePageLinePageAdapterTransit.ViewHolder holder = (HomePageLinePageAdapterTransit.ViewHolder) v.getTag();

					SelectableList<Scoreable> listOfThisLine = getConnectLineListByName(holder.line.getName());
					Intent intent = new Intent(mActivity, LineDetailActivity.class);
					intent.putExtra(LineDetailActivity.LINES_TAG, listOfThisLine);
					if (myLastLocation != null) {
						intent.putExtra("LAST_CITY_TAG", new LatLng(myLastLocation.getLatitude(),myLastLocation.getLongitude()));
					}
					intent.putExtra(LineDetailActivity.SELECTION_TAG, 0);
					mActivity.startActivity(intent);
				}
			}
		};
	}


	/**
	 * 展开或收起菜单
	 *
	 * @param button
	 */
	private void toggleView(View button) {
		View hiddenToolBar = null;
		int position = -1;
		if (button.getTag() instanceof MenuHeaderViewHolder) {
			MenuHeaderViewHolder holder = (MenuHeaderViewHolder) button.getTag();
			position = holder.position;
			hiddenToolBar = holder.menuLayout;
		}
		// Any view not tagged with a MenuHeaderViewHolder leaves hiddenToolBar null, and the
		// method returns here.
		if (hiddenToolBar == null || position == -1) {
			return;
		}
		Animation a = hiddenToolBar.getAnimation();
		// While an expand/collapse animation is still running, the toggle is deferred. The
		// animation's listener is replaced so that this method reruns on the same button when it
		// ends, instead of starting a second animation on the view.
		if (a != null && a.hasStarted() && !a.hasEnded()) {
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					toggleView(button);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			return;
		} else {
			hiddenToolBar.setAnimation(null);
		}
		// 0 open , 1 collapse
		int type = hiddenToolBar.getVisibility() == View.VISIBLE ? 1 : 0;
		// type follows ExpandCollapseAnimation's codes: a visible view is collapsed (1) and a
		// hidden one expanded (0). openItems is updated to the new state before the animation
		// starts.
		if (type == 0) {
			openItems.set(position, true);
		} else {
			openItems.set(position, false);
		}

		// record lastOpen
		if (type == 0) {
			lastOpen = hiddenToolBar;
			lastOpenPosition = position;
		} else {
			// Collapsing a row other than the recorded one leaves lastOpenPosition pointing at the
			// row that is still open.
			if (lastOpenPosition == position) {
				lastOpenPosition = -1;
			}
		}
		animateView(hiddenToolBar, type);
	}

	LineListDataWrapper dataWrapper;

	/**
	 * 收起上一个展开
	 */
	public void collapseLastOpen() {
		// With no row recorded as open, there is nothing to collapse.
		if (lastOpenPosition == -1) {
			return;
		}
		// The open bit and the record are cleared even when lastOpen is null; only the animation
		// is skipped.
		if (lastOpen != null) {
			animateView(lastOpen, 1);
		}
		openItems.set(lastOpenPosition, false);
		lastOpen = null;
		lastOpenPosition = -1;
	}

	/**
	 * 获取list中的汽车线路数量
	 * @return
	 */
	public int getLineCount() {
		// Counts line groups only, unlike getCount, which also adds the menu row.
		return listViewDataScoreable.size();
	}

	@Override
	public int getCount() {
		int result = 0;
		//menu + bus count
		int busSize = listViewDataScoreable.size();
		// One menu row plus one row per line group. With no lines the count is 1, so the menu
		// still shows.
		result =  1 + busSize;
		return result;
	}
	
	private SelectableList<Scoreable> getConnectLineListByName(String linename){
		// Linear search for the first synced group whose element 0 is a ConnectingLine with this
		// name. Returns null for an empty name or when nothing matches.
		SelectableList<Scoreable> rc = null;
		if(!GalbevioUtils.isEmpty(linename)){
			for(SelectableList<Scoreable> item:listViewDataScoreable){
				if(!GalbevioUtils.isEmpty(item)){
					Scoreable line = item.get(0);
					if( line  instanceof ConnectingLine && linename.equals(((ConnectingLine) line).getName()) ){
						rc = item;
						break;
					}
				}
			}
		}
		return rc;
	}

	@Override
	public Object getItem(int position) {
		// Maps a list row to its line group by subtracting LINE_OFFSET; for example, row 2 returns
		// listViewDataScoreable.get(1). getView calls it only for line rows, since row 0 has no
		// entry.
		return getCount() < 1 ? null : listViewDataScoreable.get(position - LINE_OFFSET);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	BroadcastReceiver mReceiver;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Kept so that animateView can scroll the ListView after an expand.
		this.parent = parent;
		int viewType = getItemViewType(position);
		if (viewType == MENU_HEADER_VIEW_TYPE) {
			MenuHeaderViewHolder menuHolder;
			// First inflation of the menu row: it starts open, becomes the recorded open row, and
			// its checkbox is wired to toggle the content.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.line_list_item_menu_with_header, parent, false);
				menuHolder = new MenuHeaderViewHolder();
				ButterKnife.bind(menuHolder, convertView);
				convertView.setTag(menuHolder);
				// Captured here for onHasLine and onNoLine, so those methods need the menu row to
				// have been built first.
				collapseIcon = menuHolder.collapseIcon;
				// toggleView reads the holder from the checkbox tag to find the row position and
				// the content view.
				menuHolder.collapseIcon.setTag(menuHolder);
				menuHolder.position = position;
				openItems.set(menuHolder.position, true);
				lastOpenPosition = menuHolder.position;
				enableFor(menuHolder.collapseIcon, menuHolder.menuLayout, menuHolder.position);
				bindMenuView(menuHolder);
			} else {
				menuHolder = (MenuHeaderViewHolder) convertView.getTag();
			}
			// The position is refreshed on every reuse, while enableFor and bindMenuView run only
			// at inflation.
			menuHolder.position = position;
			menuHolder.titleText.setText(R.string.menu);
		} else if (viewType == BUS_HEADER_VIEW_TYPE) {
			HeaderViewHolder headerViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.line_list_item_header, parent, false);
				headerViewHolder = new HeaderViewHolder();
				ButterKnife.bind(headerViewHolder, convertView);
				convertView.setTag(headerViewHolder);
			} else {
				headerViewHolder = (HeaderViewHolder) convertView.getTag();
			}
			headerViewHolder.titleText.setText(R.string.bus_line);
		}
		// Header types return the row prepared above; every other type goes to the line-row path
		// together with that row's group.
		switch (viewType) {
			case MENU_HEADER_VIEW_TYPE:
			case MENU_VIEW_TYPE:
			case BUS_HEADER_VIEW_TYPE:
				return convertView;
			default: {
				SelectableList<ConnectingLine> lines = (SelectableList<ConnectingLine>) getItem(position);
				return getViewTransit(position, convertView, parent, viewType, lines);
			}
		}
	}

	private void bindMenuView(MenuHeaderViewHolder holder) {
		// The three shortcut blocks share one inner layout with iv_icon and tv_title, so the same
		// ids are looked up inside each block before icons and labels are set. All three blocks
		// send clicks to menuListener.
		holder.payLayout.setOnClickListener(menuListener);
		holder.walletLayout.setOnClickListener(menuListener);
		holder.realCardLayout.setOnClickListener(menuListener);
		holder.payIcon = (ImageView) holder.payLayout.findViewById(R.id.iv_icon);
		holder.payText = (TextView) holder.payLayout.findViewById(R.id.tv_title);
		holder.walletIcon = (ImageView) holder.walletLayout.findViewById(R.id.iv_icon);
		holder.walletText = (TextView) holder.walletLayout.findViewById(R.id.tv_title);
		holder.realCardIcon = (ImageView) holder.realCardLayout.findViewById(R.id.iv_icon);
		holder.realCardText = (TextView) holder.realCardLayout.findViewById(R.id.tv_title);
		holder.menuGrid.setAdapter(new MyGridAdapter(inflater, gridListener));
		holder.payIcon.setImageResource(R.drawable.icon_scan_code);
		holder.payText.setText(R.string.pay_ride);
		holder.walletIcon.setImageResource(R.drawable.icon_wallet);
		holder.walletText.setText(R.string.wallet);
		holder.realCardIcon.setImageResource(R.drawable.icon_entity_card);
		holder.realCardText.setText(R.string.real_card);
	}

	private View getViewTransit(final int position, View convertView, ViewGroup parent, int viewType,
		SelectableList<ConnectingLine> lines) {
		ViewHolder holder;
		// A fresh row is built when there is no view to recycle, or when the recycled view carries
		// a different holder type.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			if(convertView != null && !(convertView.getTag() instanceof ViewHolder)) {
				Timber.e("convertView.getTag() not instanceof StepViewHolder!!! " + convertView.getTag());
			}
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.line_list_item_bus, parent, false);
			ButterKnife.bind(holder, convertView);
			// Sizes the pager and attaches a page listener bound to this holder.
			setupTransitViewPager(holder);
			holder.data.clear();
			// Without a group, the row is left untagged, so the next reuse rebuilds it.
			if(lines != null){
				holder.data.addAll(lines);
				final HomePageLinePageAdapterTransit adapter = new HomePageLinePageAdapterTransit(mActivity, holder, lineDetailListener);
				holder.vp.setAdapter(adapter);
				holder.pageIndicator.setViewPager(holder.vp);
				holder.vpAdapter = adapter;
				convertView.setTag(holder);
			}else{
				Timber.e("station out of range");
			}
			// Caches the holder under the key of the page currently shown. The bounds check covers
			// a pager index past the end of the group.
			if(!GalbevioUtils.isEmpty(holder.data) && holder.vp.getCurrentItem() < holder.data.size()){
				final ConnectingLine line = holder.data.get(holder.vp.getCurrentItem());
				addTransitCache(line, holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled holder gets the new group's lines in place, and its pager adapter is told
			// to redraw. The pager's existing current index is then used against the new data,
			// hence the size check below.
			holder.data.clear();
			holder.position = position;
			if(lines != null){
				holder.data.addAll(lines);
				holder.vpAdapter.notifyDataSetChanged();
			}else{
				Timber.e("station out of range");
			}
			if(!GalbevioUtils.isEmpty(holder.data) && holder.vp.getCurrentItem() < holder.data.size()){
				final ConnectingLine line = holder.data.get(holder.vp.getCurrentItem());
				updateTransitCache(line, holder);
			}
		} 
		holder.position = position;
		ViewUtils.setGone(holder.divider, true);
		SelectableList<Scoreable> item = (SelectableList<Scoreable>) getItem(position);
		int vpPosition = holder.vp.getCurrentItem();
		Scoreable line;
		// Picks the shown page's line from the group returned by getItem. It is null when the
		// group is empty or the pager index is past its end, and in that case nothing is bound.
		line = GalbevioUtils.isEmpty(item) ? null : vpPosition < item.size() ?  item.get(holder.vp.getCurrentItem()): null;
		// Taxi connections, a ConnectingLine subtype, are not bound here.
		if( line instanceof ConnectingLine && !(line instanceof ConnectingLineTaxi)){
			Timber.d("bindTransitView " + (line == null ? "" : ((ConnectingLine) line).getName() + "@position " + position));
			bindTransitView(holder,(ConnectingLine) line);
		}
		return convertView;
	}

	private void addTransitCache(ConnectingLine line, ViewHolder holder){
		// Keeps one cache entry per holder: an entry still mapped to this holder is removed before
		// the holder is stored under the new line's unique key. Without this, a recycled row would
		// still be found under a line it no longer shows.
		if(transitViewHolderCache.values().contains(holder)){
			transitViewHolderCache.values().remove(holder);
		}
		transitViewHolderCache.put(line.getUniqueKey(), holder);
	}

	private void updateTransitCache(ConnectingLine line, ViewHolder holder){
		// Same steps as addTransitCache; used when a recycled row or a page change moves the
		// holder to another line.
		if(transitViewHolderCache.values().contains(holder)){
			transitViewHolderCache.values().remove(holder);
		}
		transitViewHolderCache.put(line.getUniqueKey(), holder);
	}

	private ViewHolder findTransitCache(ConnectingLine line){
		// Looks up by unique key, so a line object coming from elsewhere (a broadcast, the detail
		// screen) finds its row if that row currently shows it.
		return transitViewHolderCache.get(line.getUniqueKey());
	}

	private void bindTransitView(ViewHolder holder, ConnectingLine line) {
		// Redraws the page indicator, stores the line's theme color in busThemeColor, then runs
		// updateRemindIcon.
		holder.pageIndicator.notifyDataSetChanged();
		if (line != null) {
			int themeColor = GalbevioSettings.getLineThemeColor(line);
			GalbevioSettings.getLineTintColor(line);
			if (holder.busThemeColor != themeColor) {
				holder.busThemeColor = themeColor;
			}
		}
		updateRemindIcon(holder);
	}

	private void updateRemindIcon(ViewHolder holder) {
		// Uses CarManager's cached copy of the shown line when one exists. The first bus whose
		// time parses as an integer above 120 gets the line set on it, and the loop stops there.
		// For example, with times "60", "150", "200", only the bus at 150 is updated. A line with
		// no real-time list is left alone.
		ConnectingLine selectedLine = holder.vp.getCurrentItem() >= holder.data.size() ? null : holder.data.get(holder.vp.getCurrentItem());
		if(selectedLine != null){
			ConnectingLine cachedSelectedLine = CarManager.getInstance().getCachedRealTimeBuses(selectedLine);
			if(cachedSelectedLine != null){
				selectedLine = cachedSelectedLine;
			}
			if(selectedLine.getRealTimeBuses() == null) return;
			for(RealTimeBus tmpCar : selectedLine.getRealTimeBuses()){
				if(tmpCar.hasTime() && ValidationUtils.isInteger(tmpCar.getTime()) && Double.valueOf(tmpCar.getTime()) > 120){
					tmpCar.setLine(selectedLine);
					break;
				}
			}
		}
	}

	public List<ConnectingLine> getLinesInScope(){
		// Returns the line shown on the current page of each cached row, skipping holders whose
		// pager index is past their data. The order follows HashMap iteration, not the row order
		// of the list.
		List<ConnectingLine> result = new ArrayList<>();
		Collection<ViewHolder> values = transitViewHolderCache.values();
		for (ViewHolder holder :values) {
			if(!GalbevioUtils.isEmpty(holder.data) && holder.vp.getCurrentItem() < holder.data.size() ){
				result.add(holder.data.get(holder.vp.getCurrentItem()));
			}
		}
		return result;
	}

	public void onHasLine() {
		ViewUtils.setInvisible(collapseIcon, false);
	}

	public void onNoLine() {
		if (collapseIcon.isChecked()) {
			ViewUtils.setInvisible(collapseIcon, true);
		} else {
			// Checking an unchecked box fires the listener set in enableFor, which toggles the
			// menu content, before the icon is hidden.
			collapseIcon.setChecked(true);
			ViewUtils.setInvisible(collapseIcon, true);
		}
	}

	private void loadImageToTextViewBackground(final String imageUrl, final ImageView buttonImage){
		// Resolves the image URL to a local file through CachedImageUtils in a background task. A
		// String result is treated as a file path and decoded into the given ImageView.
		SafeAsyncTask task = new SafeAsyncTask() {
			@Override
			public Object call() throws Exception {
				return CachedImageUtils.saveImageFile(imageUrl);
			}

			@Override
			protected void onSuccess(Object result) throws Exception {
				super.onSuccess(result);
				if (result instanceof String) {
					String filepath = (String) result;
					BitmapDrawable draw = new BitmapDrawable(filepath);
					buttonImage.setImageDrawable(draw);
				}
			}
		};
		task.execute();
	}

	private void setupTransitViewPager(ViewHolder holder) {
		// Measures one page layout once with unspecified specs and caches the height in fixHeight.
		// Every pager then gets that fixed height, because a ViewPager does not size itself to its
		// pages.
		if (fixHeight == null) {
			View temp = LayoutInflater.from(mActivity).inflate(R.layout.line_list_item_bus_viewpage, holder.vp, false);
			temp.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			fixHeight = temp.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fixHeight);
		holder.vp.setLayoutParams(lp);
		// Clearing first keeps a single page listener per pager, even if this method runs again on
		// the same holder.
		holder.vp.clearOnPageChangeListeners();
		holder.vp.addOnPageChangeListener(new OnPageChangeListenerTransit(holder));
	}

	Map<String, Integer> linesPositionMap = new HashMap<>();
	/**
	 * Maps a unique line key to the row holder currently showing that line on its selected page.
	 * add/updateTransitCache keep it to one key per holder, and onDestroy empties it.
	 */
	HashMap<String, ViewHolder> transitViewHolderCache = new HashMap<>();

	private void setLinePositionInArray(String lineName, Integer position) {
		linesPositionMap.put(lineName, position);
	}

	private Integer getLinePositionInArray(String lineName) {
		return linesPositionMap.get(lineName);
	}

	public int getAnimationDuration() {
		return animationDuration;
	}

	public boolean isAnyItemExpanded() {
		return lastOpenPosition != -1;
	}

	private void enableFor(final CheckBox button, final View hiddenView, final int position) {
		// Keeps lastOpen consistent with the row being bound. A content view that was the recorded
		// one but now serves another position is dropped, and the view is adopted when this is the
		// recorded row.
		if (hiddenView == lastOpen && position != lastOpenPosition) {
			lastOpen = null;
		}
		if (position == lastOpenPosition) {
			lastOpen = hiddenView;
		}
		// The content height is captured the first time a position is seen; after that, visibility
		// and margin are always set from openItems.
		int height = viewHeights.get(position, -1);
		if (height == -1) {
			viewHeights.put(position, hiddenView.getMeasuredHeight());
			updateExpandable(hiddenView, position);
		} else {
			updateExpandable(hiddenView, position);
		}
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
				toggleView(buttonView);

			}
		});
	}

	private void updateExpandable(View target, final int position) {
		// Open rows are visible with no margin. Closed rows are GONE with a bottom margin equal to
		// minus the stored height, so a 240px menu gets bottomMargin -240. The target must have
		// LinearLayout.LayoutParams, or the cast throws.
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) target
		.getLayoutParams();
		if (openItems.get(position)) {
			target.setVisibility(View.VISIBLE);
			layoutParams.bottomMargin = 0;
		} else {
			target.setVisibility(View.GONE);
			layoutParams.bottomMargin = 0
			- viewHeights.get(position);
		}
	}

	private void animateView(final View target, final int type) {
		// type 0 expands and 1 collapses. After an expand inside a ListView, the list scrolls by
		// the target's bottom coordinate when the content is not visible on screen, or when its
		// visible bottom touches the list's visible bottom, so the newly opened section comes into
		// view.
		Animation anim = new ExpandCollapseAnimation(target, type);
		anim.setDuration(getAnimationDuration());
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (type == 0) {
					if (parent instanceof ListView) {
						ListView lv = (ListView) parent;
						int movement = target.getBottom();
						Rect childRect = new Rect();
						boolean visible = target
						.getGlobalVisibleRect(childRect);
						Rect listRect = new Rect();
						lv.getGlobalVisibleRect(listRect);
						if (!visible) {
							lv.smoothScrollBy(movement,
								listAnimationDuration);
						} else {
							if (listRect.bottom == childRect.bottom) {
								lv.smoothScrollBy(movement,
									listAnimationDuration);
							}
						}
					}
				}
			}
		});
		Timber.e("start anim " + (type == 0 ? "EXPAND" : "COLLAPSE"));
		target.startAnimation(anim);
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 is the menu and every other row is a line row.
		int result = BUS_VIEW_TYPE;
		//order of menu, bus lines,
		switch (position) {
			case 0:
				result = MENU_HEADER_VIEW_TYPE;
				break;
			default:
				result = BUS_VIEW_TYPE;
		}
		return result;
	}

	public void notifyDataSetChanged(ConnectingLine line) {
		// Targeted refresh: rebinds the row cached under this line's key and redraws its pages.
		// Without a cached row nothing happens, and listViewDataScoreable is not resynced.
		ViewHolder cachedViewHolder = findTransitCache(line);
		if(cachedViewHolder != null){
			bindTransitView(cachedViewHolder, line);
			cachedViewHolder.vpAdapter.notifyDataSetChanged();
		}
	}

	public void syncFromDetailLineInfo(ConnectingLine line, int  selection) {
		// Moves a cached row's pager to the page chosen on the detail screen with smooth
		// scrolling, then rebinds the row. The page listener then moves the cache key to the newly
		// shown line.
		ViewHolder cachedViewHolder = findTransitCache(line);
		if(cachedViewHolder != null){
			cachedViewHolder.vp.setCurrentItem(selection,true);
			Timber.e("notifyDataSetChanged" + " cache hit    " + "for unique key:  " + line.getUniqueKey());
			bindTransitView(cachedViewHolder, line);
		}else{
			Timber.e("notifyDataSetChanged" + " cache missed " + "for unique key:  " + line.getUniqueKey());
		}
	}

	/**
	 * Throttled refresh. A change in row count, or either of the first two refreshes, applies at
	 * once. Otherwise, when no delay task is running, a call within 500 ms of the last immediate
	 * refresh starts a task that sleeps 500 ms and then refreshes; a later call refreshes at once.
	 * For example, with an unchanged count, notifyCount 3 and the last refresh 200 ms ago, the
	 * refresh is delayed; at 700 ms ago it is immediate. Calls made while the task is running are
	 * dropped.
	 */
	@Override
	public void notifyDataSetChanged() {
		final long now = SystemClock.elapsedRealtime();
		if (lastNotifyCount == null) {
			lastNotifyCount = getCount();
		}
		if (lastNotifyCount != getCount()) {
			notifyDataSetChangedImmediate();
		} else {
			if (delayNotifyDataSetChangedTask == null) {
				delayNotifyDataSetChangedTask = new SafeAsyncTask() {
					@Override
					public Object call() throws Exception {
						Thread.sleep(500);
						return null;
					}

					@Override
					protected void onSuccess(Object result) throws Exception {
						super.onSuccess(result);
						notifyDataSetChangedImmediate();
					}
				};
			}
			if (notifyCount < 2) {
				notifyDataSetChangedImmediate();
			} else if (!delayNotifyDataSetChangedTask.isRunning()) {
				if (lastNotifyTime == null) {
					lastNotifyTime = now;
				}
				if (now - lastNotifyTime < 500) {
					delayNotifyDataSetChangedTask.execute();
				} else {
					notifyDataSetChangedImmediate();
				}
			}
		}
	}

	SafeAsyncTask delayNotifyDataSetChangedTask;

	public void notifyDataSetChangedImmediate() {
		// Records the count and time used by the throttle, rebuilds listViewDataScoreable from the
		// wrapper, then lets the ListView redraw. syncData must run before super, so that getCount
		// and getView see the new groups.
		final long now = SystemClock.elapsedRealtime();
		lastNotifyCount = getCount();
		lastNotifyTime = now;
		notifyCount++;
		syncData();
		super.notifyDataSetChanged();
	}

	List<SelectableList<Scoreable>> listViewDataScoreable = new ArrayList<>();
	Long lastNotifyTime;
	Integer lastNotifyCount;

	private void syncData() {
		// Rebuilds the row list from dataWrapper.mLines in key order, then sorts the groups by
		// their first entry's compare score, highest first. Collections.sort is stable, so equal
		// scores keep key order; first scores 5, 9, 5 become 9, 5, 5.
		listViewDataScoreable.clear();
		if (!dataWrapper.mLines.isEmpty()) {
			Iterator<String> keyItr = dataWrapper.mLines.keySet().iterator();
			while (keyItr.hasNext()) {
				String key = keyItr.next();
				SelectableList<ConnectingLine> listForThisKey = dataWrapper.mLines.get(key);
				SelectableList<Scoreable> itemList = connectlistToScoreableList(listForThisKey);
				listViewDataScoreable.add(itemList);
			}
		}
		Collections.sort(listViewDataScoreable, new Comparator<SelectableList<Scoreable>>() {
			@Override
			public int compare(SelectableList<Scoreable> lhs, SelectableList<Scoreable> rhs) {
				int lh = GalbevioUtils.isEmpty(lhs) ? 0 : lhs.get(0).getCompareScore();
				int rh = GalbevioUtils.isEmpty(rhs) ? 0 : rhs.get(0).getCompareScore();
				return rh - lh;
			}

			@Override
			public boolean equals(Object object) {
				return super.equals(object);
			}
		});
	}
	
	
	public static SelectableList<Scoreable> connectlistToScoreableList(SelectableList<? extends Scoreable> connectingLines){
		// Copies the group into a new SelectableList typed for sorting and keeps the selected
		// position. Returns null, not an empty list, when the input is empty.
		SelectableList<Scoreable> result = null;
		if(GalbevioUtils.isEmpty(connectingLines)){
			return result;
		}
		result = new SelectableList<>(connectingLines.size());
		for (Scoreable line : connectingLines) {
			 result.add(line);
		}
		result.setSelectPosition(connectingLines.getSelectPosition());
		return result;
	}
	
	public static SelectableList<ConnectingLine> scoreableListToConnectlist(SelectableList<Scoreable> connectingLines){
		// Reverse of connectlistToScoreableList: elements that are not ConnectingLine are dropped,
		// and the selected position is copied as it is.
		SelectableList<ConnectingLine> result = null;
		if(GalbevioUtils.isEmpty(connectingLines)){
			return result;
		}
		result = new SelectableList<>(connectingLines.size());
		for (Scoreable line : connectingLines) {
			if( line instanceof ConnectingLine ){
				result.add((ConnectingLine) line);
			}
		}
		result.setSelectPosition(connectingLines.getSelectPosition());
		return result;
	}
	
	/**
	 * Set by onTouchListener before each event reaches the detector; TapGestureListener toggles
	 * this view.
	 */
	private View lastTouchedView;
	private View.OnTouchListener onTouchListener;
	GestureDetector tapGestureDetector;
	
	/**
	 * Toggles the last touched view's section as soon as the finger lifts on a single tap, without
	 * waiting for double-tap confirmation.
	 */
	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Timber.e("onSingleTapUp ");
			toggleView(lastTouchedView);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Timber.e("onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}
	}


	public  void onDestroy() {
		// Unregisters the receiver and nulls it, so a second call skips that step. Then drops the
		// cached row holders and dismisses the dialog if it is showing.
		if (mActivity != null && mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if(transitViewHolderCache != null){
			transitViewHolderCache.clear();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	String transitItemBackGroundConfig;
	String toolbarColorConfig;
	Dialog dialog;
	//viewholder for transit line;
	public static final class ViewHolder implements Serializable {

		public ViewHolder(){

		}

		@Bind(R.id.list_item_layout_home_page)
		public  ViewGroup listItemLayout;

		public HomePageLinePageAdapterTransit vpAdapter;

		@Bind(R.id.vp_pages)
		public ViewPager vp;

		@Bind(R.id.pi_line_item)
		public LinePageIndicator pageIndicator;

		public View walkNavispace;

		/**
		 * Theme color of the last bound line; stays -1 until bindTransitView sets one.
		 */
		public int busThemeColor = -1;

		@Bind(R.id.vw_divider)
		public View divider;

		/**
		 * The row's current line group. Pages and listeners index into it by pager position, and
		 * it is cleared and refilled whenever the row is rebound.
		 */
		public SelectableList<ConnectingLine> data = new SelectableList<>();

		public int position = -1;

	}

	public static final class HeaderViewHolder implements Serializable{

		@Bind(R.id.tv_header)
		public TextView titleText;

		public int position;

		public View hiddenToolBar;
	}

	//ViewHolder for views of menu section
	public static final class MenuHeaderViewHolder implements Serializable{

		@Bind(R.id.tv_header)
		public TextView titleText;

		@Bind(R.id.iv_collapse)
		public CheckBox collapseIcon;

		@Bind(R.id.ll_content)
		public View menuLayout;

		@Bind(R.id.ll_pay)
		ViewGroup payLayout;
		public ImageView payIcon;
		public TextView payText;

		@Bind(R.id.ll_wallet)
		ViewGroup walletLayout;
		public ImageView walletIcon;
		public TextView walletText;

		@Bind(R.id.ll_real_card)
		ViewGroup realCardLayout;
		public ImageView realCardIcon;
		public TextView realCardText;

		@Bind(R.id.gv_menu)
		GridView menuGrid;

		/**
		 * Row index, reset on every getView; toggleView uses it as the row's bit in openItems.
		 */
		public int position;
	}


	private class OnPageChangeListenerTransit implements ViewPager.OnPageChangeListener {
		private final ViewHolder holder;

		public OnPageChangeListenerTransit(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// When the newly shown line has no real-time buses but CarManager holds cached ones,
			// the pages are redrawn. After that, the selection, the reminder check and the cache
			// key all follow the new page.
			ConnectingLine originLine = holder.data.get(position);
			if (GalbevioUtils.isEmpty(originLine.getRealTimeBuses())){
				ConnectingLine cachedLine = CarManager.getInstance().getCachedRealTimeBuses(originLine);
				if (cachedLine!= null && !GalbevioUtils.isEmpty(cachedLine.getRealTimeBuses())){
					Timber.d(cachedLine.getName() +  cachedLine.getUniqueKey() + " has new realtime data, start to notify ");
					holder.vpAdapter.notifyDataSetChanged();
				}
			}
			holder.data.setSelectPosition(position);
			updateRemindIcon(holder);
			updateTransitCache(holder.data.get(holder.vp.getCurrentItem()), holder);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	public static class LineListDataWrapper {
		/**
		 * A ConcurrentSkipListMap, so groups are iterated in sorted key order and concurrent
		 * writers are tolerated; the adapter reads it only in syncData.
		 */
		public Map<String, SelectableList<ConnectingLine>> mLines;
		public List<GalbevioBusStation> stationsFromResponse;
		GalbevioCity currentCity;
		public LineListDataWrapper() {
			stationsFromResponse = new ArrayList<GalbevioBusStation>();
			mLines = new ConcurrentSkipListMap<String, SelectableList<ConnectingLine>>();
		}
	}
}
