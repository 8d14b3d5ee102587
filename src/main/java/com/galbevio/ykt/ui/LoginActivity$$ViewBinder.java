/*
 * Wires the login screen's views into a LoginActivity. bind looks up each view by id in the source
 * and stores five of them in the activity's fields. It also attaches click handlers that forward
 * to the activity's methods. unbind clears those same five fields.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class LoginActivity$$ViewBinder<T extends com.galbevio.ykt.ui.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent from the layout, so
    // every view named here must exist.
    view = finder.findRequiredView(source, R.id.btn_login, "field 'signInBtn' and method 'handleLogin'");
    target.signInBtn = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // on the button starts one login, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_phone_num, "field 'usernameText'");
    // castView converts the found view to the field's declared type; here that is a TextView in
    // the activity.
    target.usernameText = finder.castView(view, R.id.et_phone_num, "field 'usernameText'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'passwordText'");
    target.passwordText = finder.castView(view, R.id.et_password, "field 'passwordText'");
    view = finder.findRequiredView(source, R.id.tv_sms_login, "field 'smsLoginText' and method 'onSmsLoginClick'");
    target.smsLoginText = finder.castView(view, R.id.tv_sms_login, "field 'smsLoginText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSmsLoginClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    // The register and back views are not kept in fields; only their click handlers are attached.
    view = finder.findRequiredView(source, R.id.tv_login_register, "method 'onRegisterClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRegisterClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  /**
   * Only the five fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.signInBtn = null;
    target.usernameText = null;
    target.passwordText = null;
    target.smsLoginText = null;
    target.titleText = null;
  }
}
