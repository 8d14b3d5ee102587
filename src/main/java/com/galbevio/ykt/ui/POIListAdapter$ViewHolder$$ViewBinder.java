/*
 * Binds the eight views of one POI result row into a POIListAdapter.ViewHolder and releases them
 * again. bind finds each required view by id in source; six are cast to their field types, while
 * the content frame and divider are stored as plain Views. POIListAdapter.newSetTag reaches this
 * through ButterKnife.bind, with the holder as target and the row as source. unbind sets the eight
 * view fields to null and leaves position and poiResult as they are.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class POIListAdapter$ViewHolder$$ViewBinder<T extends POIListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'swipe_layout'");
    target.swipe_layout = finder.castView(view, R.id.swipe_layout, "field 'swipe_layout'");
    view = finder.findRequiredView(source, R.id.collect_text, "field 'collect_text'");
    target.collect_text = finder.castView(view, R.id.collect_text, "field 'collect_text'");
    view = finder.findRequiredView(source, R.id.destination_text, "field 'destination_text'");
    target.destination_text = finder.castView(view, R.id.destination_text, "field 'destination_text'");
    view = finder.findRequiredView(source, R.id.result_name, "field 'name'");
    target.name = finder.castView(view, R.id.result_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.result_description, "field 'description'");
    target.description = finder.castView(view, R.id.result_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.result_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.result_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.content_frame, "field 'contentFrame'");
    // contentFrame and divider are declared as View, so no cast is needed.
    target.contentFrame = view;
    view = finder.findRequiredView(source, R.id.result_divider, "field 'divider'");
    target.divider = view;
  }

  @Override
  public void unbind(T target) {
    target.swipe_layout = null;
    target.collect_text = null;
    target.destination_text = null;
    target.name = null;
    target.description = null;
    target.icon = null;
    target.contentFrame = null;
    target.divider = null;
  }
}
