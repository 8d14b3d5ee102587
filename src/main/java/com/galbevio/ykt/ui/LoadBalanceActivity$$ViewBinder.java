/*
 * Connects LoadBalanceActivity's annotated fields and click handlers to the views in its layout.
 * bind looks up each view id through the finder in the given source, assigns six fields on the
 * target and attaches five click listeners that forward to the target's handler methods. unbind
 * clears the same six fields afterwards.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class LoadBalanceActivity$$ViewBinder<T extends LoadBalanceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required view is looked up and then cast, in that order. If an id is missing, the finder
   * reports the quoted description. It must run after the layout is set, or none of the ids can be
   * found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_content, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.ll_content, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.et_amount, "field 'amountText'");
    target.amountText = finder.castView(view, R.id.et_amount, "field 'amountText'");
    view = finder.findRequiredView(source, R.id.chk_wechat, "field 'wechatChk'");
    target.wechatChk = finder.castView(view, R.id.chk_wechat, "field 'wechatChk'");
    view = finder.findRequiredView(source, R.id.chk_alipay, "field 'alipayChk'");
    target.alipayChk = finder.castView(view, R.id.chk_alipay, "field 'alipayChk'");
    // A single lookup serves both the payButton field and its click handler, which is why the
    // description names both.
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'payButton' and method 'onPayButtonClick'");
    target.payButton = finder.castView(view, R.id.btn_pay, "field 'payButton'");
    // The DebouncingOnClickListener wrapper filters rapid repeat taps before they reach
    // onPayButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onPayButtonClick(view);
      }
    });
    // The preset-amount and back views get a click listener only. The target keeps no field for
    // them, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tv_50yuan, "method 'on50YuanClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.on50YuanClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_100yuan, "method 'on100YuanClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.on100YuanClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_200yuan, "method 'on200YuanClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.on200YuanClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBackClick(view);
      }
    });
  }

  /**
   * Only the six fields are nulled here. The click listeners attached in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.contentLayout = null;
    target.titleText = null;
    target.amountText = null;
    target.wechatChk = null;
    target.alipayChk = null;
    target.payButton = null;
  }
}
