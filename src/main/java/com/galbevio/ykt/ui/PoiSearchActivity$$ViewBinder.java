/*
 * Connects PoiSearchActivity to its layout through Butter Knife. bind fills the result list,
 * search view and no-data layout fields by id, and gives the back view a debounced listener that
 * calls onBackClick. unbind nulls the three fields and leaves the listener in place.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class PoiSearchActivity$$ViewBinder<T extends PoiSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the string names the field for that error.
    view = finder.findRequiredView(source, R.id.poi_search_result_list, "field 'mPoiSearchResultList'");
    target.mPoiSearchResultList = finder.castView(view, R.id.poi_search_result_list, "field 'mPoiSearchResultList'");
    view = finder.findRequiredView(source, R.id.sv_search_poi, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.sv_search_poi, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.rl_no_data, "field 'nodataLayout'");
    target.nodataLayout = finder.castView(view, R.id.rl_no_data, "field 'nodataLayout'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mPoiSearchResultList = null;
    target.searchView = null;
    target.nodataLayout = null;
  }
}
