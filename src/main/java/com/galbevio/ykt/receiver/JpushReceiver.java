/*
 * Receives JPush broadcasts and branches on the action. A custom message is the one case that
 * produces visible output: its title and text become a local notification posted through
 * NotificationManager. The registration, notification-received, opened and connection branches
 * read values from the intent extras.
 */
package com.galbevio.ykt.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.galbevio.ykt.R;

import timber.log.Timber;

public class JpushReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {

    // Broadcasts without an intent or an action are dropped before any extras are read.
    if (intent == null || intent.getAction() == null) {
      return;
    }

    String action = intent.getAction();
    Timber.v("onReceive " + intent + ";action " + action);

    if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
      Bundle bundle = intent.getExtras();
      String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
    } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {

      Bundle bundle = intent.getExtras();

      String title = bundle.getString(JPushInterface.EXTRA_TITLE);
      String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
      String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
      String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);

      Timber.e(String.format("title %s; message %s; extras %s; msgId %s", title, message, extras,msgId));

      NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The ID is the hashCode of the message text, so a later message with the same text replaces
      // the earlier notification instead of adding a second one.
      int mId = message.hashCode();
      // Auto-cancel removes the notification once it is tapped, and the ticker joins title and
      // message with no separator.
      Notification note = new NotificationCompat.Builder(context)
              .setSmallIcon(R.drawable.icon_code_logo1)
              .setContentTitle(title)
              .setAutoCancel(true)
              .setTicker(title+message)
              .setContentText(message).build();
      // Every default: sound, vibration and lights.
      note.defaults = Notification.DEFAULT_ALL;
      mNotificationManager.notify(mId, note);

    } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
      Bundle bundle = intent.getExtras();

      String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
      String message = bundle.getString(JPushInterface.EXTRA_ALERT);
      String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

      int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
      String filePath = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);

      String attachmentFilePaths = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
      String[] attachmentFilePathArray = null;
      // The resource paths arrive as one comma-separated string, which is split only when present,
      // so the array otherwise stays null.
      if (null != attachmentFilePaths) {
        attachmentFilePathArray = attachmentFilePaths.split(",");
      }

      String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
      String bigStyleText = bundle.getString(JPushInterface.EXTRA_BIG_TEXT);
      String bigStylePic = bundle.getString(JPushInterface.EXTRA_BIG_PIC_PATH);

      String inboxStyleText = bundle.getString(JPushInterface.EXTRA_INBOX);

      String priority = bundle.getString(JPushInterface.EXTRA_NOTI_PRIORITY);
      String category = bundle.getString(JPushInterface.EXTRA_NOTI_CATEGORY);

    } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {

      Bundle bundle = intent.getExtras();

    } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {

      Bundle bundle = intent.getExtras();
    }
  }
}
