/*
 * Shows a modal reminder with a given message. Its confirm button closes the dialog and cancels
 * the notification keyed to the same message text.
 */
package com.galbevio.ykt.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;

import javax.inject.Inject;

public class BusArrivingReminderDialog extends Dialog {
    @Bind(R.id.message_text) TextView messageText;
    @Bind(R.id.confirm_btn) Button confirmButton;

    @Inject
    NotificationManager notificationManager;

    public BusArrivingReminderDialog(Context context, final String popMessage) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.bus_arriving_reminder);
        // Binding must follow setContentView, since views are looked up in the content just set.
        // Injection must come before any click, because the listener uses notificationManager.
        ButterKnife.bind(this);
        BootstrapApplication.component().inject(this);
        setCanceledOnTouchOutside(false);

        messageText.setText(popMessage);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Only a notification posted with this message's hashCode as its id is removed;
                // one posted under any other id stays.
                notificationManager.cancel(popMessage.hashCode());
            }
        });
    }
}
