/*
 * Attaches the four views of a balance history row to a ViewHolder by id, and detaches them again
 * on unbind.
 */
package com.galbevio.ykt.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class BalanceHistoryAdapter$ViewHolder$$ViewBinder<T extends BalanceHistoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view must exist in source. The description string names the field in the error raised
   * when an id is absent, and castView converts the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_balance_type, "field 'balanceType'");
    target.balanceType = finder.castView(view, R.id.iv_balance_type, "field 'balanceType'");
    view = finder.findRequiredView(source, R.id.tv_amount, "field 'amountText'");
    target.amountText = finder.castView(view, R.id.tv_amount, "field 'amountText'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'dateText'");
    target.dateText = finder.castView(view, R.id.tv_date, "field 'dateText'");
    view = finder.findRequiredView(source, R.id.tv_brief, "field 'briefText'");
    target.briefText = finder.castView(view, R.id.tv_brief, "field 'briefText'");
  }

  /**
   * Dropping the references lets the holder outlive its row without keeping its views.
   */
  @Override public void unbind(T target) {
    target.balanceType = null;
    target.amountText = null;
    target.dateText = null;
    target.briefText = null;
  }
}
