/*
 * Fills the start and end time text fields of a StartEndTimeViewHolder from the header row it is
 * bound to, which createStartEndTimeViewHolder inflates, and unbind sets both back to null. The
 * pinned copies of the same texts are looked up separately by the activity.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

// Generated code from Butter Knife. Do not modify!
public class LineDetailActivity$StartEndTimeViewHolder$$ViewBinder<T extends com.galbevio.ykt.ui.LineDetailActivity.StartEndTimeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'startTimeText'");
    target.startTimeText = finder.castView(view, R.id.tv_start_time, "field 'startTimeText'");
    view = finder.findRequiredView(source, R.id.tv_end_time, "field 'endTimeText'");
    target.endTimeText = finder.castView(view, R.id.tv_end_time, "field 'endTimeText'");
  }

  @Override public void unbind(T target) {
    target.startTimeText = null;
    target.endTimeText = null;
  }
}
