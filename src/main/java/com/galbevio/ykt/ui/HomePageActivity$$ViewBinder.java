/*
 * Binds HomePageActivity's views. bind looks up each required view by id in source, casts it where
 * the target field has a narrower type, and wires the relocate card's click to
 * handleMoveToCurrentLocation; unbind clears the same six fields.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class HomePageActivity$$ViewBinder<T extends HomePageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout, so every view bound here must exist.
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

    view = finder.findRequiredView(source, R.id.ll_address, "field 'addressLayout'");
    target.addressLayout = finder.castView(view, R.id.ll_address, "field 'addressLayout'");

    // The debouncing listener filters rapid repeated taps, so the handler is called once per
    // deliberate click.
    view = finder.findRequiredView(source, R.id.relocate_card, "method 'handleMoveToCurrentLocation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.handleMoveToCurrentLocation(p0);
        }
      });
  }

  /**
   * Nulls exactly the six fields assigned in bind, so the activity drops its view references.
   */
  @Override public void unbind(T target) {
    target.mLineListView = null;
    target.centerPopup = null;
    target.routeImage = null;
    target.myLocationText = null;
    target.mapContainer = null;
    target.addressLayout = null;
  }
}
