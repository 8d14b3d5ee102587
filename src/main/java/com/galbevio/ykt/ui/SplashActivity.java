/*
 * Shows either a one-time user guide or a short counting splash, then opens the home page. On the
 * guide path the guide is marked as shown, and the user leaves only through the enter button that
 * appears on the last page. On the splash path the screen waits 800 ms, then starts a background
 * task that posts a 1250 ms countdown to the main thread and jumps when it ends. The skip area can
 * jump sooner, and alreadyJumped keeps the two routes from both opening the home page.
 */
package com.galbevio.ykt.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.viewpagerindicator.LinePageIndicator;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ViewUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BootstrapActivity {

  /**
   * This request code is matched in onRequestPermissionsResult.
   */
  private static final int MY_PERMISSIONS_REQUEST_LOCATION = 10;

  @Bind(R.id.splash_image) ImageView splashImage;
  @Bind(R.id.skip_button_layout) View skipButtonLayout;
  @Bind(R.id.event_launch_image) ImageView eventLaunchImage;
  @Bind(R.id.skip_time_text) TextView skipTimeText;
  @Bind(R.id.vp_user_guide) ViewPager userGuidePager;
  @Bind(R.id.pi_user_guide) LinePageIndicator userGuidePagerIndic;
  @Bind(R.id.rl_user_guide) ViewGroup userGuideFrame;
  @Bind(R.id.btn_enter) Button enterHomepageButton;

  /**
   * Kept so that a skip tap can cancel the task while it is still running.
   */
  SafeAsyncTask task;
  private boolean alreadyJumped = false;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_splash);

    // The same version string goes to afterDisplayUserGuide, so the guide shows once for that
    // value.
    if (GalbevioSettings.shouldDisplayUserGuide("2.2.0")) {
      onDisplayUserGuide();
    } else {
      skipButtonLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          if (!alreadyJumped) {
            alreadyJumped = true;
            // Cancelling only matters before the task posts its timer; a timer that has already
            // started is stopped by the alreadyJumped check in onFinish.
            if (task != null && task.isRunning()) {
              task.cancel(true);
            }
            jumpToHomePage();
          }
        }
      });

      // The task is created only after the 800 ms delay, so a skip tap before then sees task as
      // null.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          task = new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {
              // This runs off the main thread; the method only posts the timer's creation to the
              // UI thread and returns at once.
              delayedJumpToHomePage(1000);
              return null;
            }
          };
          task.execute();
        }
      }, 800);
    }
  }

  private void onDisplayUserGuide() {
    GalbevioSettings.afterDisplayUserGuide("2.2.0");
    ViewUtils.setGone(userGuideFrame, false);

    // There are four pages, and the adapter marks the last one (index 3) as final.
    final List<Integer> resourceIds = new ArrayList<>();
    resourceIds.add(R.drawable.image_scan_code);
    resourceIds.add(R.drawable.image_wallet);
    resourceIds.add(R.drawable.image_bus);
    resourceIds.add(R.drawable.image_entity_card);
    final PagerAdapter adapter = new UserGuidePagerAdapter(SplashActivity.this.getSupportFragmentManager(), resourceIds);
    userGuidePager.setAdapter(adapter);
    userGuidePagerIndic.setViewPager(userGuidePager);
    userGuidePager.addOnPageChangeListener(new PageChangeAdapter() {
      @Override
      public void onPageSelected(final int position) {
        // With 4 pages, the enter button fades in on position 3 and is hidden on positions 0 to 2,
        // including when the user swipes back.
        if (position == adapter.getCount() - 1) {
          ViewUtils.showViewWithFade(enterHomepageButton);
        } else {
          ViewUtils.setGone(enterHomepageButton, true);
        }
      }
    });
  }

  @UiThread
  private void delayedJumpToHomePage(final long delayedTime) throws InterruptedException {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // 1000 + 250 = 1250 ms makes the first tick show 1 rather than 0 after integer division.
        CountDownTimer timer = new CountDownTimer(delayedTime + 250, 1000) {
          @Override
          public void onTick(final long millisUntilFinished) {
            skipTimeText.setText(String.valueOf(millisUntilFinished / 1000));
          }

          @Override
          public void onFinish() {
            skipTimeText.setText("0");
            // A splash that was left (back) opens nothing.
            if (!alreadyJumped && !isFinishing()) {
              alreadyJumped = true;
              jumpToHomePage();
            }
          }
        };
        timer.start();
      }
    });
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  private void jumpToHomePage() {
    GalbevioUtils.gotoHomepage(SplashActivity.this);
    // Finishing removes the splash, so back does not return to it.
    finish();
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode,
                                         @NonNull final String[] permissions, @NonNull final int[] grantResults) {
    Toaster.showShort(SplashActivity.this, "onRequestPermissionsResult "
        + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : ""));
    // The location request code jumps to the home page whatever the grant result; any other code
    // goes to the superclass.
    switch (requestCode) {
      case MY_PERMISSIONS_REQUEST_LOCATION: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
        jumpToHomePage();
        return;
      }

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  @OnClick(R.id.btn_enter)
  public void onEnterClick() {
    jumpToHomePage();
  }
}
