package com.galbevio.ykt.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevio.ykt.R;

/**
 * Full-screen dialog over a blurred screenshot: a spinner with "paying" while a payment runs
 * (not cancellable), or "paid" once it is done (a tap or back closes it).
 */
public class PayProgressDialog extends Dialog {

    public static final int PAYING = 0;
    public static final int PAY_FINISH = 1;

    public PayProgressDialog(int type, Context context, Bitmap blurredBackground) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_pay_progress);
        ImageView background = (ImageView) findViewById(R.id.iv_blur_background);
        background.setImageBitmap(blurredBackground);
        boolean paying = type == PAYING;
        ((TextView) findViewById(R.id.tv_pay_status)).setText(paying ? R.string.paying : R.string.pay_ok);
        findViewById(R.id.pb_paying).setVisibility(paying ? View.VISIBLE : View.GONE);
        setCancelable(!paying);
        if (!paying) {
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
