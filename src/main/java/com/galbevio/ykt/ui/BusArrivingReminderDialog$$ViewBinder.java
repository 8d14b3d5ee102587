/*
 * Connects a BusArrivingReminderDialog to its layout. bind looks up the message text and the
 * confirm button by id and stores them in the dialog's fields, and unbind clears both.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class BusArrivingReminderDialog$$ViewBinder<T extends com.galbevio.ykt.ui.BusArrivingReminderDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so the layout must
    // contain both views.
    view = finder.findRequiredView(source, R.id.message_text, "field 'messageText'");
    target.messageText = finder.castView(view, R.id.message_text, "field 'messageText'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmButton'");
    target.confirmButton = finder.castView(view, R.id.confirm_btn, "field 'confirmButton'");
  }

  @Override public void unbind(T target) {
    target.messageText = null;
    target.confirmButton = null;
  }
}
