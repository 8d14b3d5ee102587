/*
 * Connects a LineDetailActivity to its layout. bind looks up the page indicator, station list and
 * pager by id and casts each into the matching field. It also routes clicks on the back image to
 * back() through a debouncing listener. unbind clears only those three fields.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

// Generated code from Butter Knife. Do not modify!
public class LineDetailActivity$$ViewBinder<T extends com.galbevio.ykt.ui.LineDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not found in source, and the quoted field name goes
    // into that error message, so every view bound here must exist in the layout.
    view = finder.findRequiredView(source, R.id.circle_page_indicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.circle_page_indicator, "field 'pageIndicator'");
    view = finder.findRequiredView(source, R.id.parallax_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.parallax_list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.vp_pages, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.vp_pages, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.back_image, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  @Override public void unbind(T target) {
    target.pageIndicator = null;
    target.mListView = null;
    target.viewPager = null;
  }
}
