/*
 * Binds a header row's views through ButterKnife: bind looks up the required tv_header view in the
 * source and stores it as titleText, and unbind sets that field back to null.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class HomePageLineListAdapter$HeaderViewHolder$$ViewBinder<T extends HomePageLineListAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_header, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_header, "field 'titleText'");
  }

  @Override public void unbind(T target) {
    target.titleText = null;
  }
}
