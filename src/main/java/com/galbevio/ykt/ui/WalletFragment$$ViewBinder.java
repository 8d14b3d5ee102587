/*
 * Binds WalletFragment's views for ButterKnife. bind looks up each view by id in source, stores
 * seven of them in the fragment's package-private fields, and attaches click listeners that
 * forward to the fragment's handler methods. unbind clears the stored fields afterwards. bind must
 * run before the fragment reads any bound field, and the fields are null again once unbind has
 * run.
 */
package com.galbevio.ykt.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

/**
 * The type parameter lets this binder fill any WalletFragment subclass, since it only touches
 * fields and methods declared on WalletFragment.
 */
public class WalletFragment$$ViewBinder<T extends WalletFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener below is attached to the view found
    // just before it.
    View view;
    // findRequiredView fails if the id is missing from source. The quoted description names the
    // field or method that needed the view, for that failure message.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'backImage' and method 'onBackClick'");
    target.backImage = finder.castView(view, R.id.iv_back, "field 'backImage'");
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a double tap does not call
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_balance, "field 'balanceText'");
    target.balanceText = finder.castView(view, R.id.tv_balance, "field 'balanceText'");
    view = finder.findRequiredView(source, R.id.tv_recent_txn, "field 'recentTxnText'");
    target.recentTxnText = finder.castView(view, R.id.tv_recent_txn, "field 'recentTxnText'");
    view = finder.findRequiredView(source, R.id.rl_not_login, "field 'notLoginLayout' and method 'login'");
    target.notLoginLayout = finder.castView(view, R.id.rl_not_login, "field 'notLoginLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.login(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_network_err, "field 'networkErrLayout' and method 'onReconnectClick'");
    target.networkErrLayout = finder.castView(view, R.id.rl_network_err, "field 'networkErrLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReconnectClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_wallet_card, "field 'walletCardLayout' and method 'loadCardBal'");
    target.walletCardLayout = finder.castView(view, R.id.ll_wallet_card, "field 'walletCardLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loadCardBal(p0);
      }
    });
    // The last four ids bind only a click method and no field, so unbind has nothing to clear for
    // them.
    view = finder.findRequiredView(source, R.id.ll_change_password, "method 'changePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changePassword(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_wallet_history, "method 'walletHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // walletHistory takes no argument, so the clicked view p0 is dropped here.
        target.walletHistory();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_logout, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logout(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_wallet_load, "method 'onWalletLoadClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onWalletLoadClick(p0);
      }
    });
  }

  /**
   * Only the seven field references are nulled. The click listeners set in bind are not removed
   * from their views.
   */
  @Override public void unbind(T target) {
    target.titleText = null;
    target.backImage = null;
    target.balanceText = null;
    target.recentTxnText = null;
    target.notLoginLayout = null;
    target.networkErrLayout = null;
    target.walletCardLayout = null;
  }
}
