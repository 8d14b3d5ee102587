/*
 * Wires a station row's views into a LineDetailStationAdapter.ViewHolder and later releases them.
 * bind looks up each of the six ids in the source, fails on any id that is absent, and casts the
 * view to the field's type. unbind nulls the same fields.
 */
package com.galbevio.ykt.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class LineDetailStationAdapter$ViewHolder$$ViewBinder<T extends LineDetailStationAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails on a missing id and names the quoted field in its message. The two
   * connector fields take the plain View with no cast.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.station_name_tv, "field 'stationNameText'");
    target.stationNameText = finder.castView(view, R.id.station_name_tv, "field 'stationNameText'");
    view = finder.findRequiredView(source, R.id.station_iv, "field 'stationImage'");
    target.stationImage = finder.castView(view, R.id.station_iv, "field 'stationImage'");
    view = finder.findRequiredView(source, R.id.station_connect_view_before, "field 'connectViewBefore'");
    target.connectViewBefore = view;
    view = finder.findRequiredView(source, R.id.station_connect_view_after, "field 'connectViewAfter'");
    target.connectViewAfter = view;
    view = finder.findRequiredView(source, R.id.real_time_icon, "field 'realTimeIcon'");
    target.realTimeIcon = finder.castView(view, R.id.real_time_icon, "field 'realTimeIcon'");
    view = finder.findRequiredView(source, R.id.reminder_toggle, "field 'reminderToggle'");
    target.reminderToggle = finder.castView(view, R.id.reminder_toggle, "field 'reminderToggle'");
  }

  /**
   * Clears every field that bind set, so the holder stops referencing the row's views.
   */
  @Override public void unbind(T target) {
    target.stationNameText = null;
    target.stationImage = null;
    target.connectViewBefore = null;
    target.connectViewAfter = null;
    target.realTimeIcon = null;
    target.reminderToggle = null;
  }
}
