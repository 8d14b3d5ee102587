/*
 * Fills a transit pager page's ViewHolder with six views from its inflated layout, and clears them
 * on unbind. bind looks up each id in source as a required view and casts it to the field's
 * TextView type. The loading indicator is the exception: it is stored as a plain View. No click
 * listeners are set here, because the adapter puts one on the whole page itself.
 */
package com.galbevio.ykt.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class HomePageLinePageAdapterTransit$ViewHolder$$ViewBinder<T extends HomePageLinePageAdapterTransit.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_line_item_name, "field 'lineNameText'");
    target.lineNameText = finder.castView(view, R.id.tv_line_item_name, "field 'lineNameText'");
    view = finder.findRequiredView(source, R.id.tv_line_item_stop, "field 'terminalText'");
    target.terminalText = finder.castView(view, R.id.tv_line_item_stop, "field 'terminalText'");
    view = finder.findRequiredView(source, R.id.tv_line_item_start, "field 'currentStationText'");
    target.currentStationText = finder.castView(view, R.id.tv_line_item_start, "field 'currentStationText'");
    view = finder.findRequiredView(source, R.id.tv_first_car_time, "field 'firstCarTimeText'");
    target.firstCarTimeText = finder.castView(view, R.id.tv_first_car_time, "field 'firstCarTimeText'");
    view = finder.findRequiredView(source, R.id.pb_line_first_car_loading, "field 'firstCarTimeLoading'");
    // firstCarTimeLoading is declared as a View, so the found view is stored without a cast.
    target.firstCarTimeLoading = view;
    view = finder.findRequiredView(source, R.id.tv_second_car_time, "field 'secondCarTimeText'");
    target.secondCarTimeText = finder.castView(view, R.id.tv_second_car_time, "field 'secondCarTimeText'");
  }

  /**
   * Clears all six bound fields. The holder's inflatedLayout and line are left as they are.
   */
  @Override public void unbind(T target) {
    target.lineNameText = null;
    target.terminalText = null;
    target.currentStationText = null;
    target.firstCarTimeText = null;
    target.firstCarTimeLoading = null;
    target.secondCarTimeText = null;
  }
}
