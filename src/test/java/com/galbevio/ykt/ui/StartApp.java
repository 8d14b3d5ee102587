package com.galbevio.ykt.ui;

import android.app.Activity;

import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;

import org.junit.Test;

import server.YktServer;

/**
 * The start command (see README.md): the stand-in server, then the app as Android launches it, until the home
 * page shows the nearby lines. Prints the texts each screen shows. Run it alone with -Dtest=StartApp.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Near 东海大道中山路口 in 台州市: four nearby line groups (so the home page's service menu unfolds), and a
        // 101路 bus is always on its way.
        System.setProperty("ykt.location", "28.659,121.4245");
        try {
            final SplashActivity splash = launch(SplashActivity.class);
            show(splash);
            if (splash.findViewById(R.id.rl_user_guide).isShown()) {
                splash.findViewById(R.id.btn_enter).performClick();
            }
            waitUntil(() -> splash.isFinishing());
            final HomePageActivity home = next(splash, HomePageActivity.class);
            waitUntil(() -> !home.mLineListDataWrapper.mLines.isEmpty());
            long until = System.currentTimeMillis() + 3000;
            waitUntil(() -> System.currentTimeMillis() > until);
            show(home);
        } finally {
            YktServer.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("screen> == " + activity.getClass().getSimpleName() + " ==");
        System.out.println("screen> " + screenText(activity).replace(" | ", "\nscreen> "));
    }
}
