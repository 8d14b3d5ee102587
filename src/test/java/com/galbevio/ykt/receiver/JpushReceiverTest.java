/*
 * Sends the broadcast JPush uses for a custom message, categorised with the app's package name. It
 * checks that exactly one notification is posted and that its title and text are the message's
 * title and body.
 */
package com.galbevio.ykt.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galbevio.ykt.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class JpushReceiverTest extends AppTestBase {

    @Test
    public void customMessageBecomesANotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "线路调整")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "101路明日起改道"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled, since the notification may only appear after the main looper has run what the
        // receiver started.
        waitUntil(() -> shadowOf(manager).size() > 0);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("线路调整", shadowOf(all.get(0)).getContentTitle().toString());
        assertEquals("101路明日起改道", shadowOf(all.get(0)).getContentText().toString());
    }
}
