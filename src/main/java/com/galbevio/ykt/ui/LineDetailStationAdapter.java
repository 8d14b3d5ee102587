/*
 * Supplies a ListView with one row per station of a bus line, styling each row by whether it is
 * the first or last stop, the line's current station, passed, checked or set for an arrival
 * reminder. getView recycles rows through a ViewHolder, stores the row's position, station and
 * line on it, and passes the derived flags to bindView. bindView sets the dot image, connector
 * colors, realtime bus icon, text size, weight and color, and the reminder toggle. Realtime buses
 * sit in a list that callers fill and clear. Reminders live in the shared
 * BusArrivingReminderManager, and at most one row is checked at a time.
 */
package com.galbevio.ykt.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.BusLineInfo;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.RealTimeBus;
import com.galbevio.ykt.model.BusArrivingReminderManager;
import com.galbevio.ykt.model.CarManager;
import com.galbevio.ykt.util.ValidationUtils;
import com.galbevio.ykt.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class LineDetailStationAdapter extends BaseAdapter {
    public static final String REFRESH_STATION_UI_ACTION = "com.galbevio.yktREFRESH_STATION_UI_ACTION";
    private final BootstrapActivity mActivity;
    private final LayoutInflater inflater;
    /**
     * Holds the line info with its station list and the current line. The current line's station
     * index is the reference for the passed, current and realtime bus checks.
     */
    private final LineDetailActivity.BusLineResponseWrapper data;
    private final ListView listView;
    @ColorInt
    int mThemeColor;
    /**
     * When false, bindView hides the reminder toggle on every row, whatever the other settings
     * say.
     */
    boolean enableRemind = true;

    /**
     * Read by bindView for every row; addRealTimeData fills it and clearRealTimeData empties it.
     */
    public List<RealTimeBus> realTimeBusInfos = new ArrayList<>();
    BusArrivingReminderManager busArrivingReminderManager;

    private int CHECKED_ITEM_VIEW_TYPE = 0;
    private int UNCHECKED_ITEM_VIEW_TYPE = 0;
    /**
     * Maps a list position to its checked flag. setItemChecked keeps at most one entry, and a
     * position with no entry reads as unchecked.
     */
    private HashMap<Integer, Boolean> positionIsChecked = new HashMap<>();

    int dotRadius;          //半径
    int startTintColor;
    int endTintColor;


    /**
     * Resolves the dot radius and tint colors once from the activity's resources. It also takes
     * the shared reminder manager instance, so every row consults the same reminders.
     */
    public LineDetailStationAdapter(BootstrapActivity activity, LineDetailActivity.BusLineResponseWrapper data, @ColorInt int themeColor, ListView listView, boolean enableRemind) {
        this.mActivity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.data = data;
        this.listView = listView;
        this.mThemeColor = themeColor;
        dotRadius = mActivity.getResources().getDimensionPixelSize(R.dimen.dot_radius_in_map_list);
        startTintColor = mActivity.getResources().getColor(R.color.line_detail_list_start_color);
        endTintColor = mActivity.getResources().getColor(R.color.line_detail_list_end_color);

        busArrivingReminderManager = BusArrivingReminderManager.getInstance();
        this.enableRemind = enableRemind;
      }

    @Override
    public int getCount() {
        // Returns zero when the wrapper, its line info or its station list is null, so an adapter
        // built before data arrives shows an empty list.
        return (data == null || data.busLineInfo == null || data.busLineInfo.getStation_list() == null) ? 0 : data.busLineInfo.getStation_list().size();
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.busLineInfo.getStation_list().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the station's stop_id as the row id and falls back to zero when the item is not a
        // station.
        Object item = getItem(position);
        long stopId = 0;
        if (item instanceof BusLineInfo.Station) {
            BusLineInfo.Station station = (BusLineInfo.Station) item;
            stopId = station.stop_id;
        }
        return stopId;
    }

    @Override
    public int getItemViewType(int position) {
        // Picks one of six types in priority order: first row 0, last row 1, current station 2,
        // checked 3, passed 4, any other 5. A single-row list yields 0. Because checked state
        // feeds the type, checking a row moves it to a different recycle pool on the next layout.
        return
                position == 0 ? 0 :
                        (position == getCount() - 1 ? 1 :
                                isCurrentPosition(position) ? 2 :
                                        isItemChecked(position) ? 3 : (isPassedStation(position)? 4 : 5));
    }

    @Override
    public int getViewTypeCount() {
        // Matches the six values that getItemViewType returns.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A freshly inflated row gets its holder bound and stored as the tag, and its reminder
        // listener is attached only here. Reused rows keep both.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.line_detail_station_item, parent, false);
            ViewHolder holder = new ViewHolder();
            ButterKnife.bind(holder, convertView);
            convertView.setTag(holder);


            //click reminder
            View.OnClickListener reminderToggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle's tag is the row's holder, whose position, station and line are
                    // rewritten on every getView. A recycled row therefore acts on the station it
                    // currently shows.
                    if (v.getTag() instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) v.getTag();

                        //set item checked
                        setItemChecked(holder.position, true);
                        // Tapping a station already under reminder removes that reminder.
                        // Otherwise every reminder is dropped before the new one is added, so a
                        // tap leaves at most one. The redraw then refreshes the toggles and text
                        // colors.
                        boolean isUnderReminding = busArrivingReminderManager.isUnderReminding(holder.lineOfStation, holder.station);
                        if (isUnderReminding) {
                            busArrivingReminderManager.removeReminder(holder.lineOfStation, holder.station);
                        } else {
                            busArrivingReminderManager.removeAllReminders();
                            busArrivingReminderManager.addBusArrivingReminder(holder.lineOfStation, holder.station, mActivity);
                        }
                        notifyDataSetChanged();
                    }
                }
            };
            holder.reminderToggle.setTag(holder);
            holder.reminderToggle.setOnClickListener(reminderToggleListener);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A null station only logs an error. The holder keeps its previous station and line, and
        // the row's views stay as they were.
        BusLineInfo.Station station = (BusLineInfo.Station) getItem(position);
        holder.position = position;
        if (station == null) {
            Timber.e("errors when inflate list item in " + getClass().getSimpleName());
        } else {
            holder.station = station;
            holder.lineOfStation = data.currentLine;

            boolean checked = false;
            // Checked state is read only when the parent is a ListView; any other parent renders
            // the row unchecked.
            if(parent instanceof ListView) {
                checked = isItemChecked(position);
                if(checked) {
                    Timber.v("got checked item at position " + position);
                }
            } else {
                Timber.e("invalid parent " + parent);
            }


            boolean isCurrent = isCurrentPosition(position);
            boolean isPassed =  isPassedStation(position);
            bindView(station, holder, position, checked, isCurrent, isPassed, mThemeColor);
        }
        return convertView;
    }

    private boolean isPassedStation(int position){
        // A station with idx -1 is never passed. Otherwise it is passed when its idx is below the
        // current line's station index; for example, index 5 makes idx 3 passed but not idx 5 or
        // 7.
        boolean passed = false;
        BusLineInfo.Station station = (BusLineInfo.Station) getItem(position);
        if (data != null && data.currentLine != null && station != null) {
            if(station.idx != -1) {
                int targetIndex = data.currentLine.getStation_index();
                if(station.idx < targetIndex){
                    passed = true;
                }
            }
        }
        return passed;
    }
    private boolean isCurrentPosition(int position) {
        // Compares idx with the current line's station index without excluding -1.
        boolean current = false;
        BusLineInfo.Station station = (BusLineInfo.Station) getItem(position);
        if (data != null && data.currentLine != null && station != null) {
            int targetIndex = data.currentLine.getStation_index();
            if (station.idx == targetIndex) {
                current = true;
            }
        }
        return current;
    }

    private boolean isItemChecked(int position) {
        Boolean isChecked = positionIsChecked.get(position);
        return isChecked == null ? false : isChecked;
    }

    public void setItemChecked(int position, boolean isChecked) {
        // Clears all entries first, so checking one position unchecks any other, and passing false
        // leaves no position checked.
        positionIsChecked.clear();
        positionIsChecked.put(position, isChecked);
    }

    /**
     * The data parameter is a single station that hides the adapter's field, so the field is
     * reached through this.data. Nothing is drawn when the list is empty.
     */
    public void bindView(BusLineInfo.Station data, ViewHolder holder, int position, boolean checked, boolean isCurrent,
                         boolean isPassed,  @ColorInt int tintColor) {
        int r = dotRadius;

        if (getCount() > 0) {
            boolean isFirstItem = false;
            boolean isLastItem = false;
            if (position == 0) {
                isFirstItem = true;
            }
            if(position == getCount() -1) {
                isLastItem = true;
            }


            int innerR = r + 4;
            int outerR = innerR + 2;

            // This is the list position of the first station under reminder for this row's line,
            // or null when there is none. It drives the notified state, the toggle and the dimmed
            // names below.
            Integer notifyIndex = getNotifyIndex(holder.lineOfStation);
            int passColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_passed_color);
            boolean isNotified = false;
            if(notifyIndex == null) {
                isNotified = false;
            } else {
                // Compares the boxed index with the boxed position by value.
                isNotified = notifyIndex.equals(position);
            }


            // First and last rows flag the outer connector invisible so the line does not run past
            // the end stops. A passed end stop uses the ash dot and the passed color on both
            // connectors; any other end stop uses the tint.
            if(isFirstItem) {
                ViewUtils.setInvisible(holder.connectViewBefore, true);
                ViewUtils.setInvisible(holder.connectViewAfter, false);

                if(isPassed) {
                    holder.stationImage.setImageResource(R.drawable.icon_line_point_ash);
                    holder.connectViewBefore.setBackgroundColor(passColor);
                    holder.connectViewAfter.setBackgroundColor(passColor);

                } else {
                    holder.stationImage.setImageResource(R.drawable.icon_line_point);
                    holder.connectViewBefore.setBackgroundColor(tintColor);
                    holder.connectViewAfter.setBackgroundColor(tintColor);
                }
            } else if(isLastItem) {
                ViewUtils.setInvisible(holder.connectViewBefore, false);
                ViewUtils.setInvisible(holder.connectViewAfter, true);

                if(isPassed) {
                    holder.stationImage.setImageResource(R.drawable.icon_line_point_ash);
                    holder.connectViewBefore.setBackgroundColor(passColor);
                    holder.connectViewAfter.setBackgroundColor(passColor);
                } else {
                    holder.stationImage.setImageResource(R.drawable.icon_line_point);
                    holder.connectViewBefore.setBackgroundColor(tintColor);
                    holder.connectViewAfter.setBackgroundColor(tintColor);
                }

            } else {

                // The current station gets the choice dot and leaves the connector colors
                // unchanged. Passed middle stations turn ash, and the rest take the tint.
                if (isCurrent) {
                    holder.stationImage.setImageResource(R.drawable.icon_line_point_choice);
                } else if(isPassed) {
                    holder.stationImage.setImageResource(R.drawable.icon_line_point_ash);
                    holder.connectViewBefore.setBackgroundColor(passColor);
                    holder.connectViewAfter.setBackgroundColor(passColor);

                } else {

                    holder.stationImage.setImageResource(R.drawable.icon_line_point);
                    holder.connectViewBefore.setBackgroundColor(tintColor);
                    holder.connectViewAfter.setBackgroundColor(tintColor);
                }


                ViewUtils.setInvisible(holder.connectViewBefore, false);
                ViewUtils.setInvisible(holder.connectViewAfter, false);
            }

            boolean hasRealtimeBus = false;
            // Stops at the first bus that matches this row and skips any stopdis that is not an
            // integer.
            if(!realTimeBusInfos.isEmpty()) {
                for(RealTimeBus car: realTimeBusInfos ){
                    if(ValidationUtils.isInteger(car.getStopdis())) {
                        Integer stopDistanceInt =  Integer.valueOf(car.getStopdis());
                        // A non-positive stopdis counts as one stop away. For the Galbevio source,
                        // the bus sits at the station whose idx is the current index minus the
                        // distance. For example, index 7 with stopdis 2 gives idx 5, and stopdis 0
                        // gives idx 6.
                        if(stopDistanceInt <=0)stopDistanceInt = 1;

                        if(this.data.busLineInfo.getSourceType() == BusLineInfo.SourceType.Galbevio) {

                            if(holder.station.idx  == this.data.currentLine.getStation_index() - stopDistanceInt){
                                hasRealtimeBus = true;
                                if(GalbevioSettings.isDebug()){
                                    Timber.e("gocha a realtime car, list position is "+position +", cur station index is "+ this.data.currentLine.getStation_index() +", car.getStopdis" + car.getStopdis());
                                }
                                break;
                            }

                        } else {
                            // Other sources compare the one-based row position with the current
                            // index minus the raw stopdis, without the clamp. For example, index 7
                            // and stopdis 2 mark list position 4.
                            if(position +1 == this.data.currentLine.getStation_index() - Integer.valueOf(car.getStopdis())){
                                hasRealtimeBus = true;
                                if(GalbevioSettings.isDebug()){
                                    Timber.e("gocha a realtime car, list position is "+position +", cur station index is "+ this.data.currentLine.getStation_index() +", car.getStopdis" + car.getStopdis());
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if(hasRealtimeBus) {
                ViewUtils.setGone(holder.realTimeIcon, false);
            } else {
                ViewUtils.setGone(holder.realTimeIcon, true);
            }


            float textSizeInPX;
            // The current and notified rows use the text_size_a_little_small size, and all others
            // use text_size_small.
            if(isCurrent || isNotified ) {
                textSizeInPX = BootstrapApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.text_size_a_little_small);
            } else {
                textSizeInPX = BootstrapApplication.getInstance().getResources().getDimension(R.dimen.text_size_small);
            }
            holder.stationNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeInPX);

            if(checked){
                holder.stationNameText.getPaint().setFakeBoldText(true);
            } else {
                holder.stationNameText.getPaint().setFakeBoldText(false);
            }



            if(!enableRemind) {
                ViewUtils.setGone(holder.reminderToggle, true);
            } else {
                // The toggle shows only when arrival reminders are enabled in settings, the line
                // is not a metro, and the station is neither passed nor current. The notified row
                // gets the open icon in the tint, and the others get the shut icon in gray.
                if(!GalbevioSettings.BusArrivingEnable ||
                            CarManager.getInstance().isMetro(this.data.currentLine) ||
                            isPassed ||
                            isCurrent) {
                        ViewUtils.setGone(holder.reminderToggle, true);

                    } else {
                        ViewUtils.setGone(holder.reminderToggle, false);

                        if (isNotified) {
                            holder.reminderToggle.setColorFilter(tintColor);
                            holder.reminderToggle.setImageResource(R.drawable.icon_alarm_switch_open);
                        } else {
                            holder.reminderToggle.setColorFilter(Color.GRAY);
                            holder.reminderToggle.setImageResource(R.drawable.icon_alarm_switch_shut);

                        }
                    }


            }




            // Names are dimmed for passed stations and for every row after the notified one. For
            // example, with notifyIndex 4, rows 5 onward are dimmed.
            if(isPassed || (notifyIndex!= null && position > notifyIndex )){
                holder.stationNameText.setTextColor(BootstrapApplication.getInstance().getResources().getColor(R.color.text_disable));
            } else {
                holder.stationNameText.setTextColor(BootstrapApplication.getInstance().getResources().getColor(R.color.text_enable));
            }





            holder.stationNameText.setText(data.stop_name);
            holder.stationImage.invalidate();
        }
    }


    @Nullable
    private Integer getNotifyIndex(@NonNull ConnectingLine lineOfStation) {
        for(int i=0; i< getCount();i++) {
            Object item = getItem(i);
            if(item instanceof BusLineInfo.Station) {
                BusLineInfo.Station  station = (BusLineInfo.Station)getItem(i);
                boolean isNotified = busArrivingReminderManager.isUnderReminding(lineOfStation, station);
                if(isNotified) {
                    return i;
                }
            }
        }
        return null;
    }


    private Bitmap drawBusIcon(View connect) {
        return null;
    }

    /**
     * Each row's holder carries its bound views plus the position, station and line last bound to
     * it, which the reminder listener reads on click.
     */
    public  static class ViewHolder {
        public BusLineInfo.Station oldstation;
        @Bind(R.id.station_name_tv)
        TextView stationNameText;
        @Bind(R.id.station_iv)
        ImageView stationImage;
        @Bind(R.id.station_connect_view_before)
        View connectViewBefore;
        @Bind(R.id.station_connect_view_after)
        View connectViewAfter;
        @Bind(R.id.real_time_icon)
        public ImageView realTimeIcon;
        @Bind(R.id.reminder_toggle)
        public ImageView reminderToggle;
        public ConnectingLine lineOfStation;
        public BusLineInfo.Station station;
        int position;
    }


    /**
     * Appends without removing earlier entries and without redrawing. Clearing beforehand drops
     * stale buses, and notifyDataSetChanged is needed before visible rows show the new ones.
     */
    public void addRealTimeData(List<RealTimeBus> realTimeBuses){
        realTimeBusInfos.addAll(realTimeBuses);
    }

    public void clearRealTimeData() {
        realTimeBusInfos.clear();
    }

    /**
     * Only stores the color. Rows pick up the new tint on their next bind, so visible rows repaint
     * only after notifyDataSetChanged.
     */
    public void setThemeColor(@ColorInt int themeColor) {
        mThemeColor = themeColor;
    }

}
