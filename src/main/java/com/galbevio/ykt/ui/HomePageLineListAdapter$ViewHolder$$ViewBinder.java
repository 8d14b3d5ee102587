/*
 * Wires a bus-line row holder to its views through ButterKnife. bind looks up four required ids in
 * the source and casts each one, except the divider, which is kept as a plain View. unbind resets
 * the same four fields to null. The source layout must contain every id, because findRequiredView
 * throws on a missing one.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class HomePageLineListAdapter$ViewHolder$$ViewBinder<T extends HomePageLineListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_layout_home_page, "field 'listItemLayout'");
    target.listItemLayout = finder.castView(view, R.id.list_item_layout_home_page, "field 'listItemLayout'");
    view = finder.findRequiredView(source, R.id.vp_pages, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp_pages, "field 'vp'");
    view = finder.findRequiredView(source, R.id.pi_line_item, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.pi_line_item, "field 'pageIndicator'");
    view = finder.findRequiredView(source, R.id.vw_divider, "field 'divider'");
    target.divider = view;
  }

  @Override public void unbind(T target) {
    target.listItemLayout = null;
    target.vp = null;
    target.pageIndicator = null;
    target.divider = null;
  }
}
