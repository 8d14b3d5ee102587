/*
 * Wires RegisterActivity2's password screen. bind finds each id in source, casts the view into
 * target's field, and attaches debouncing click listeners for next, skip and back. unbind nulls
 * the five fields but leaves the listeners in place.
 */
package com.galbevio.ykt.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class RegisterActivity2$$ViewBinder<T extends com.galbevio.ykt.ui.RegisterActivity2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted description, which ends binding at
    // that view.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'passwordText'");
    target.passwordText = finder.castView(view, R.id.et_password, "field 'passwordText'");
    view = finder.findRequiredView(source, R.id.et_confirm_password, "field 'passwordConfirmText'");
    target.passwordConfirmText = finder.castView(view, R.id.et_confirm_password, "field 'passwordConfirmText'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'nextBtn' and method 'register'");
    target.nextBtn = finder.castView(view, R.id.btn_next, "field 'nextBtn'");
    // Debouncing drops a second tap that lands before the first has been handled, so one tap sends
    // one password request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.register(v);
      }
    });
    // gotoHomepage takes no view, so the clicked view is not passed on, unlike register and
    // onBackClick.
    view = finder.findRequiredView(source, R.id.tv_skip, "field 'skipText' and method 'gotoHomepage'");
    target.skipText = finder.castView(view, R.id.tv_skip, "field 'skipText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.gotoHomepage();
      }
    });
    // Back has only a handler and no field, so unbind does not touch it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBackClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleText = null;
    target.passwordText = null;
    target.passwordConfirmText = null;
    target.nextBtn = null;
    target.skipText = null;
  }
}
