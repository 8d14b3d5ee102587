/*
 * Connects the splash screen's layout to its eight fields and to the enter button's click handler.
 * bind looks up each required view by id and stores it on the target, casting where the field type
 * needs it. The enter button also gets a debounced listener that calls onEnterClick. unbind clears
 * the same eight fields and leaves the listener attached.
 */
package com.galbevio.ykt.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galbevio.ykt.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_image, "field 'splashImage'");
    target.splashImage = finder.castView(view, R.id.splash_image, "field 'splashImage'");
    view = finder.findRequiredView(source, R.id.event_launch_image, "field 'eventLaunchImage'");
    target.eventLaunchImage = finder.castView(view, R.id.event_launch_image, "field 'eventLaunchImage'");
    view = finder.findRequiredView(source, R.id.skip_button_layout, "field 'skipButtonLayout'");
    // skipButtonLayout is declared as a plain View, so it is stored without a cast.
    target.skipButtonLayout = view;
    view = finder.findRequiredView(source, R.id.skip_time_text, "field 'skipTimeText'");
    target.skipTimeText = finder.castView(view, R.id.skip_time_text, "field 'skipTimeText'");
    view = finder.findRequiredView(source, R.id.vp_user_guide, "field 'userGuidePager'");
    target.userGuidePager = finder.castView(view, R.id.vp_user_guide, "field 'userGuidePager'");
    view = finder.findRequiredView(source, R.id.pi_user_guide, "field 'userGuidePagerIndic'");
    // The indicator must really be a LinePageIndicator; a view of another type makes castView
    // raise an error naming this field.
    target.userGuidePagerIndic = finder.castView(view, R.id.pi_user_guide, "field 'userGuidePagerIndic'");
    view = finder.findRequiredView(source, R.id.rl_user_guide, "field 'userGuideFrame'");
    target.userGuideFrame = finder.castView(view, R.id.rl_user_guide, "field 'userGuideFrame'");
    view = finder.findRequiredView(source, R.id.btn_enter, "field 'enterHomepageButton' and method 'onEnterClick'");
    target.enterHomepageButton = finder.castView(view, R.id.btn_enter, "field 'enterHomepageButton'");
    // The debouncing listener drops a second click that arrives too soon after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(final View p0) {
        // onEnterClick takes no arguments, so the clicked view is not passed on.
        target.onEnterClick();
      }
    });
  }

  /**
   * All eight bound fields are cleared here, but the enter button's listener stays on its view.
   */
  @Override public void unbind(final T target) {
    target.splashImage = null;
    target.eventLaunchImage = null;
    target.skipButtonLayout = null;
    target.skipTimeText = null;
    target.userGuidePager = null;
    target.userGuidePagerIndic = null;
    target.userGuideFrame = null;
    target.enterHomepageButton = null;
  }
}
