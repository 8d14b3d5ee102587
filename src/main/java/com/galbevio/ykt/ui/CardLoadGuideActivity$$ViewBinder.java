/*
 * Wires a CardLoadGuideActivity to its views. The title view goes into titleText. The back and
 * no-response views get click listeners that call onBackClick and onNoResponseClick with the
 * clicked view.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class CardLoadGuideActivity$$ViewBinder<T extends com.galbevio.ykt.ui.CardLoadGuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    // The debouncing listener collapses rapid repeat clicks into one, so a double tap calls the
    // handler once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBackClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_no_response, "method 'onNoResponseClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onNoResponseClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    // Only titleText is cleared; the two listeners set in bind stay on their views.
    target.titleText = null;
  }
}
