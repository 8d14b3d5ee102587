/*
 * Connects PayQrcodeActivity to its layout through Butter Knife. bind looks up the QR image and
 * title views by id into the activity's fields, and gives the refresh and back views debounced
 * click listeners that call onRefreshQRCode and onBackClick. unbind clears the two fields.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class PayQrcodeActivity$$ViewBinder<T extends PayQrcodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and the quoted string names
    // the member in that error.
    view = finder.findRequiredView(source, R.id.iv_payment_qrcode, "field 'qrcodeImage'");
    target.qrcodeImage = finder.castView(view, R.id.iv_payment_qrcode, "field 'qrcodeImage'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.iv_payment_refresh, "method 'onRefreshQRCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefreshQRCode(p0);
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
   * Only the fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.qrcodeImage = null;
    target.titleText = null;
  }
}
