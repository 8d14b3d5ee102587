/*
 * Shows an AlertDialog with a custom progress layout and keeps its message text in step with
 * setMessage calls. Those calls can come before or after onCreate inflates the layout.
 */
package com.galbevio.ykt.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.galbevio.ykt.R;

public class GalbevioProgressDialog extends AlertDialog {

    /**
     * Holds the latest message so that onCreate can show text that was set before the TextView
     * existed.
     */
    private CharSequence mMessage;
    private TextView messageText;

    protected GalbevioProgressDialog(Context context) {
        super(context);
    }

    protected GalbevioProgressDialog(Context context, boolean cancelable,
                                   OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected GalbevioProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galbevio_alert_dialog_progress);

        messageText = (TextView) findViewById(R.id.tv_message);
        if (mMessage != null) {
            messageText.setText(mMessage);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        mMessage = message;
        // messageText stays null until onCreate runs, so an earlier message is only stored in
        // mMessage and shown there.
        if (messageText != null) {
            messageText.setText(message);
        }
    }
}
