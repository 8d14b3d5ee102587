package com.galbevio.ykt.ui;

import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstRunShowsTheGuideThenEntersTheHomePage() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.rl_user_guide).getVisibility());
        splash.findViewById(R.id.btn_enter).performClick();
        next(splash, HomePageActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunsCountDownToTheHomePage() throws Exception {
        GalbevioSettings.afterDisplayUserGuide("2.2.0");
        final SplashActivity splash = launch(SplashActivity.class);
        waitUntil(() -> splash.isFinishing());
        next(splash, HomePageActivity.class);
    }
}
