/*
 * Binds a MyGridAdapter.ViewHolder to a grid cell. bind finds the title and icon views by id in
 * the source and stores them in the holder, failing if either is absent. unbind sets both fields
 * back to null.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class MyGridAdapter$ViewHolder$$ViewBinder<T extends com.galbevio.ykt.ui.MyGridAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'iconImage'");
    target.iconImage = finder.castView(view, R.id.iv_icon, "field 'iconImage'");
  }

  @Override public void unbind(T target) {
    target.titleText = null;
    target.iconImage = null;
  }
}
