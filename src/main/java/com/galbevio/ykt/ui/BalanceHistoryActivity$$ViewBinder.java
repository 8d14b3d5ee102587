/*
 * Connects BalanceHistoryActivity to its layout. bind looks up the history list and title views in
 * source, stores them in the target's fields, and wires the back button to onBackClick through a
 * debouncing listener that drops rapid repeat clicks. unbind clears the two fields again.
 */
package com.galbevio.ykt.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;
import com.galbevio.ykt.ui.view.PinnedHeaderListView.PinnedHeaderListView;

@SuppressWarnings("ALL")
public class BalanceHistoryActivity$$ViewBinder<T extends BalanceHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the ID is absent, and the quoted text names the field or method
    // in that error.
    view = finder.findRequiredView(source, R.id.lv_balance_history, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.lv_balance_history, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.titleText = null;
  }
}
