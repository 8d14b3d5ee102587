/*
 * Wires RegisterActivity's views and click handlers. bind looks up each id in source, casts the
 * view into the matching field of target, and attaches a debouncing listener to the three
 * clickable views. unbind nulls the same fields but leaves the listeners on the views. bind must
 * run after the layout holding these ids is in place.
 */
package com.galbevio.ykt.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class RegisterActivity$$ViewBinder<T extends com.galbevio.ykt.ui.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description in its message when the id is missing, so
    // a layout lacking any of these ids stops binding at that view.
    view = finder.findRequiredView(source, R.id.et_phone_num, "field 'phoneText'");
    target.phoneText = finder.castView(view, R.id.et_phone_num, "field 'phoneText'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'smsText'");
    target.smsText = finder.castView(view, R.id.et_sms_code, "field 'smsText'");
    view = finder.findRequiredView(source, R.id.tv_send_verify, "field 'sendVerifyText' and method 'sendVerifyCode'");
    target.sendVerifyText = finder.castView(view, R.id.tv_send_verify, "field 'sendVerifyText'");
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a double tap sends one verification request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.sendVerifyCode(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_count_down, "field 'countDownText'");
    target.countDownText = finder.castView(view, R.id.tv_count_down, "field 'countDownText'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'nextBtn' and method 'verify'");
    target.nextBtn = finder.castView(view, R.id.btn_next, "field 'nextBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.verify(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.tv_sub_title, "field 'subtitleText'");
    target.subtitleText = finder.castView(view, R.id.tv_sub_title, "field 'subtitleText'");
    view = finder.findRequiredView(source, R.id.ll_eula, "field 'eulaLayout'");
    target.eulaLayout = finder.castView(view, R.id.ll_eula, "field 'eulaLayout'");
    // The back icon has only a click handler and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBackClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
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
