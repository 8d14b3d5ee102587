/*
 * Robolectric tests of the splash screen. On a first run it shows a four-page guide whose enter
 * button appears only on the last page; on later runs a countdown, which a skip button can cut
 * short, leads to the home page. GalbevioSettings keeps per version whether the guide was seen:
 * afterDisplayUserGuide marks it, shouldDisplayUserGuide asks, which is how the later-run tests
 * skip the guide.
 */
package com.galbevio.ykt.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstRunShowsTheGuideThenEntersTheHomePage() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        assertTrue(splash.findViewById(R.id.rl_user_guide).isShown());
        ViewPager pages = (ViewPager) splash.findViewById(R.id.vp_user_guide);
        View enter = splash.findViewById(R.id.btn_enter);
        assertEquals(4, pages.getAdapter().getCount());
        assertTrue(splash.findViewById(R.id.pi_user_guide).isShown());
        assertFalse(enter.isShown());
        // Enter shows on page index 3 only; going back to 2 hides it again.
        pages.setCurrentItem(3);
        assertTrue(enter.isShown());
        pages.setCurrentItem(2);
        assertFalse(enter.isShown());
        // Having reached the last page is already enough to mark the guide seen for 2.2.0, while
        // 2.3.0 would still show it.
        assertFalse(GalbevioSettings.shouldDisplayUserGuide("2.2.0"));
        assertTrue(GalbevioSettings.shouldDisplayUserGuide("2.3.0"));
        pages.setCurrentItem(3);
        enter.performClick();
        next(splash, HomePageActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunsCountDownToTheHomePage() throws Exception {
        // Marks the guide as seen so the splash goes straight to its countdown.
        GalbevioSettings.afterDisplayUserGuide("2.2.0");
        final SplashActivity splash = launch(SplashActivity.class);
        waitUntil(() -> splash.isFinishing());
        next(splash, HomePageActivity.class);
    }

    @Test
    public void skippingEntersTheHomePageOnceAndTheCountdownDoesNotAgain() throws Exception {
        GalbevioSettings.afterDisplayUserGuide("2.2.0");
        final SplashActivity splash = launch(SplashActivity.class);
        splash.findViewById(R.id.skip_button_layout).performClick();
        next(splash, HomePageActivity.class);
        assertTrue(splash.isFinishing());
        // The countdown keeps running to 0 after the skip, yet no second home page is started.
        waitUntil(() -> "0".equals(((TextView) splash.findViewById(R.id.skip_time_text)).getText().toString()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
