/*
 * Wires a ChangePasswordActivity to its verification layout. Eight views are stored in fields, and
 * the send-code, next and back views get click listeners that call the activity's handlers. unbind
 * clears the eight fields.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class ChangePasswordActivity$$ViewBinder<T extends com.galbevio.ykt.ui.ChangePasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone_num, "field 'phoneText'");
    target.phoneText = finder.castView(view, R.id.et_phone_num, "field 'phoneText'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.tv_sub_title, "field 'subtitleText'");
    target.subtitleText = finder.castView(view, R.id.tv_sub_title, "field 'subtitleText'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'smsText'");
    target.smsText = finder.castView(view, R.id.et_sms_code, "field 'smsText'");
    // The send-code view is both a field and a click target, so one lookup serves both. Its
    // description names both uses for the missing-view error.
    view = finder.findRequiredView(source, R.id.tv_send_verify, "field 'sendVerifyText' and method 'sendVerifyCode'");
    target.sendVerifyText = finder.castView(view, R.id.tv_send_verify, "field 'sendVerifyText'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sendVerifyCode(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_count_down, "field 'countDownText'");
    target.countDownText = finder.castView(view, R.id.tv_count_down, "field 'countDownText'");
    // Same for the next button. The activity also fires it from the keyboard with performClick,
    // and that path goes through this debouncing listener as well.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'nextBtn' and method 'onNextButtonClick'");
    target.nextBtn = finder.castView(view, R.id.btn_next, "field 'nextBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onNextButtonClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_eula, "field 'eulaLayout'");
    target.eulaLayout = finder.castView(view, R.id.ll_eula, "field 'eulaLayout'");
    // The back view is only a click target, so it has no field and nothing to clear in unbind.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBackClick(p0);
        }
      });
  }

  /**
   * The three click listeners set in bind are not removed here; only the field references are
   * dropped.
   */
  @Override public void unbind(T target) {
    target.phoneText = null;
    target.titleText = null;
    target.subtitleText = null;
    target.smsText = null;
    target.sendVerifyText = null;
    target.countDownText = null;
    target.nextBtn = null;
    target.eulaLayout = null;
  }
}
