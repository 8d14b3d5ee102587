/*
 * Connects the charge-card screen to its layout: bind looks up each required view by id, casts it
 * into the matching field of the activity, and attaches click listeners that call the activity's
 * handlers for the three preset amounts, the pay button and the back icon. unbind only clears the
 * view fields. The activity's validation and load code reads these fields, so they must be bound
 * before that code runs and must not be read after unbind.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class LoadCardBalanceActivity$$ViewBinder<T extends com.galbevio.ykt.ui.LoadCardBalanceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local is reused for every lookup. Each view is fetched once and then either stored,
    // given a listener, or both.
    View view;
    // The quoted description goes into ButterKnife's error when the id is missing from the layout,
    // so binding stops at once instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.cl_root, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.cl_root, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.tv_card_no, "field 'cardNoText'");
    target.cardNoText = finder.castView(view, R.id.tv_card_no, "field 'cardNoText'");
    view = finder.findRequiredView(source, R.id.tv_card_balance, "field 'cardBalText'");
    target.cardBalText = finder.castView(view, R.id.tv_card_balance, "field 'cardBalText'");
    view = finder.findRequiredView(source, R.id.et_amount, "field 'amountText'");
    target.amountText = finder.castView(view, R.id.et_amount, "field 'amountText'");
    // For a view that is both a field and a click target, one lookup serves both, and the
    // description names both members.
    view = finder.findRequiredView(source, R.id.tv_50yuan, "field 'yuan50Text' and method 'on50YuanClick'");
    target.yuan50Text = finder.castView(view, R.id.tv_50yuan, "field 'yuan50Text'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has finished
    // posting, so a quick double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on50YuanClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_100yuan, "field 'yuan100Text' and method 'on100YuanClick'");
    target.yuan100Text = finder.castView(view, R.id.tv_100yuan, "field 'yuan100Text'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on100YuanClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_200yuan, "field 'yuan200Text' and method 'on200YuanClick'");
    target.yuan200Text = finder.castView(view, R.id.tv_200yuan, "field 'yuan200Text'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.on200YuanClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'payButton' and method 'onPayButtonClick'");
    target.payButton = finder.castView(view, R.id.btn_pay, "field 'payButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_walletBal, "field 'walletBalanceText'");
    target.walletBalanceText = finder.castView(view, R.id.tv_walletBal, "field 'walletBalanceText'");
    // The back icon gets only a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled. Listeners stay attached to the views and still point at the
   * target.
   */
  @Override
  public void unbind(T target) {
    target.rootLayout = null;
    target.titleText = null;
    target.cardNoText = null;
    target.cardBalText = null;
    target.amountText = null;
    target.yuan50Text = null;
    target.yuan100Text = null;
    target.yuan200Text = null;
    target.payButton = null;
    target.walletBalanceText = null;
  }
}
