/*
 * Shows a given bitmap in a dialog with no title bar. A tap on the image is the one way this code
 * closes it.
 */
package com.galbevio.ykt.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galbevio.ykt.R;

/**
 * Shows the payment QR code enlarged; a tap closes it.
 */
public class QRCodeDialog extends Dialog {

    public QRCodeDialog(Context context, Bitmap code) {
        super(context);
        // The no-title feature has to be requested before setContentView, because window features
        // cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_qrcode);
        ImageView image = (ImageView) findViewById(R.id.iv_qrcode_big);
        image.setImageBitmap(code);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
