/*
 * Connects the views of an inflated NearbyLineFragment layout to the fragment's fields and
 * releases them again. bind finds each required view by id in source, casts it to the field's type
 * and assigns it. The network error layout also gets a click listener that forwards to
 * onReconnectClick. unbind sets the same four fields to null.
 */
package com.galbevio.ykt.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class NearbyLineFragment$$ViewBinder<T extends NearbyLineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView rejects an id missing from source and names the quoted field in its error,
    // so the layout must hold all four views.
    view = finder.findRequiredView(source, R.id.lv_nearby_lines, "field 'mLineListView'");
    target.mLineListView = finder.castView(view, R.id.lv_nearby_lines, "field 'mLineListView'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.tv_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'backImage'");
    target.backImage = finder.castView(view, R.id.iv_back, "field 'backImage'");
    view = finder.findRequiredView(source, R.id.rl_network_err, "field 'networkErrLayout' and method 'onReconnectClick'");
    target.networkErrLayout = finder.castView(view, R.id.rl_network_err, "field 'networkErrLayout'");
    // DebouncingOnClickListener ignores taps that come too close together, so a burst of taps
    // triggers one reconnect.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReconnectClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mLineListView = null;
    target.titleText = null;
    target.backImage = null;
    target.networkErrLayout = null;
  }
}
