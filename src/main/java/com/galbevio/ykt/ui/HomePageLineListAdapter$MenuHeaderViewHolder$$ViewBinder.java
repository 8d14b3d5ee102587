/*
 * Connects a menu-section holder to its inflated views through ButterKnife. bind finds each
 * required id in the source and casts it to the type of the holder's field. unbind sets the same
 * seven fields to null so the holder no longer references the views. findRequiredView throws when
 * an id is absent, so the source layout must contain all seven ids.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.ykt.R;

public class HomePageLineListAdapter$MenuHeaderViewHolder$$ViewBinder<T extends HomePageLineListAdapter.MenuHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_header, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_header, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.iv_collapse, "field 'collapseIcon'");
    target.collapseIcon = finder.castView(view, R.id.iv_collapse, "field 'collapseIcon'");
    // menuLayout is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.ll_content, "field 'menuLayout'");
    target.menuLayout = view;
    view = finder.findRequiredView(source, R.id.ll_pay, "field 'payLayout'");
    target.payLayout = finder.castView(view, R.id.ll_pay, "field 'payLayout'");
    view = finder.findRequiredView(source, R.id.ll_wallet, "field 'walletLayout'");
    target.walletLayout = finder.castView(view, R.id.ll_wallet, "field 'walletLayout'");
    view = finder.findRequiredView(source, R.id.ll_real_card, "field 'realCardLayout'");
    target.realCardLayout = finder.castView(view, R.id.ll_real_card, "field 'realCardLayout'");
    view = finder.findRequiredView(source, R.id.gv_menu, "field 'menuGrid'");
    target.menuGrid = finder.castView(view, R.id.gv_menu, "field 'menuGrid'");
  }

  @Override public void unbind(T target) {
    target.titleText = null;
    target.collapseIcon = null;
    target.menuLayout = null;
    target.payLayout = null;
    target.walletLayout = null;
    target.realCardLayout = null;
    target.menuGrid = null;
  }
}
