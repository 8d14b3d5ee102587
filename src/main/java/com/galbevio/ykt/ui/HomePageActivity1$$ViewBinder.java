/*
 * Wires HomePageActivity1's views: for each required id it finds the view in source and stores it
 * in the target's field, cast where the field type needs it. It also attaches a debounced click on
 * the relocate card that calls handleMoveToCurrentLocation. unbind clears the same five fields.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class HomePageActivity1$$ViewBinder<T extends HomePageActivity1> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parallax_list_view, "field 'mLineListView'");
    target.mLineListView = finder.castView(view, R.id.parallax_list_view, "field 'mLineListView'");
    view = finder.findRequiredView(source, R.id.center_popup_layout, "field 'centerPopup'");
    target.centerPopup = view;
    view = finder.findRequiredView(source, R.id.route_image, "field 'routeImage'");
    target.routeImage = view;
    view = finder.findRequiredView(source, R.id.my_location_text, "field 'myLocationText'");
    target.myLocationText = finder.castView(view, R.id.my_location_text, "field 'myLocationText'");
    view = finder.findRequiredView(source, R.id.baidumap_bundle, "field 'mapContainer'");
    target.mapContainer = view;
    // The relocate card is looked up only to attach the listener and is stored in no field, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.relocate_card, "method 'handleMoveToCurrentLocation'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleMoveToCurrentLocation(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mLineListView = null;
    target.centerPopup = null;
    target.routeImage = null;
    target.myLocationText = null;
    target.mapContainer = null;
  }
}
