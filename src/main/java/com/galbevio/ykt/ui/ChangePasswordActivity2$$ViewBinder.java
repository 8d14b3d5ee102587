/*
 * Wires the change-password screen's views to the activity's fields and its two click handlers,
 * and clears those fields again on unbind. bind looks up each id in source as a required view,
 * casts it to the field's type and stores it on target. The next button and the back image each
 * get a debouncing click listener that forwards the clicked view to the activity's handler. unbind
 * nulls only the five fields, while the listeners stay set on their views.
 */
package com.galbevio.ykt.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class ChangePasswordActivity2$$ViewBinder<T extends ChangePasswordActivity2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.tv_sub_title, "field 'subtitleText'");
    target.subtitleText = finder.castView(view, R.id.tv_sub_title, "field 'subtitleText'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'passwordText'");
    target.passwordText = finder.castView(view, R.id.et_password, "field 'passwordText'");
    view = finder.findRequiredView(source, R.id.et_confirm_password, "field 'passwordConfirmText'");
    target.passwordConfirmText = finder.castView(view, R.id.et_confirm_password, "field 'passwordConfirmText'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'nextBtn' and method 'onNextButtonClick'");
    target.nextBtn = finder.castView(view, R.id.btn_next, "field 'nextBtn'");
    // The listener goes on the same view that was stored as nextBtn, so a click on the button
    // reaches onNextButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextButtonClick(p0);
      }
    });
    // iv_back binds only a method, so no field is stored for it and unbind has nothing to clear.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleText = null;
    target.subtitleText = null;
    target.passwordText = null;
    target.passwordConfirmText = null;
    target.nextBtn = null;
  }
}
