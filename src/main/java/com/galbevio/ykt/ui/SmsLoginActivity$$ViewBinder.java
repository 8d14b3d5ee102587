/*
 * Connects the SMS login screen's layout to its fields and click handlers. bind looks up each view
 * by id, casts it to the field's type and stores it on the target. It also attaches debounced
 * click listeners that forward to sendVerifyCode, onNextButtonClick and onBackClick. unbind later
 * clears the stored fields. bind must run after the layout is set, since every lookup is required.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class SmsLoginActivity$$ViewBinder<T extends SmsLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This is a required lookup: the quoted text names the field or method in the error raised
    // when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.et_phone_num, "field 'phoneText'");
    target.phoneText = finder.castView(view, R.id.et_phone_num, "field 'phoneText'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'smsText'");
    target.smsText = finder.castView(view, R.id.et_sms_code, "field 'smsText'");
    view = finder.findRequiredView(source, R.id.tv_send_verify, "field 'sendVerifyText' and method 'sendVerifyCode'");
    target.sendVerifyText = finder.castView(view, R.id.tv_send_verify, "field 'sendVerifyText'");
    // The debouncing listener drops a click that arrives too soon after the previous one, so a
    // quick double tap does not request two codes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(final View p0) {
        target.sendVerifyCode(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_count_down, "field 'countDownText'");
    target.countDownText = finder.castView(view, R.id.tv_count_down, "field 'countDownText'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'nextBtn' and method 'onNextButtonClick'");
    target.nextBtn = finder.castView(view, R.id.btn_next, "field 'nextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(final View p0) {
        target.onNextButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.tv_sub_title, "field 'subtitleText'");
    target.subtitleText = finder.castView(view, R.id.tv_sub_title, "field 'subtitleText'");
    view = finder.findRequiredView(source, R.id.ll_eula, "field 'eulaLayout'");
    target.eulaLayout = finder.castView(view, R.id.ll_eula, "field 'eulaLayout'");
    // The back arrow gets a click handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(final View p0) {
        target.onBackClick(p0);
      }
    });
  }

  /**
   * Only the eight fields are nulled; the click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(final T target) {
    target.phoneText = null;
    target.smsText = null;
    target.sendVerifyText = null;
    target.countDownText = null;
    target.nextBtn = null;
    target.titleText = null;
    target.subtitleText = null;
    target.eulaLayout = null;
  }
}
