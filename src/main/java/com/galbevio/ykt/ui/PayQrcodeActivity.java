/*
 * Shows a payment QR code built from a ticket string and refreshes it every minute. onCreate
 * renders an optional ticket from the intent, registers a receiver for a private action and posts
 * a one-minute timer. When the timer fires it broadcasts that action, and the receiver posts the
 * next timer and then fetches a new ticket through a SafeAsyncTask whose success path redraws the
 * code. A manual refresh fetches at once and restarts the timer. codeBmp, shared by updateQRCode
 * and the image tap handler, holds the latest bitmap, and onDestroy unregisters the receiver.
 */
package com.galbevio.ykt.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.core.UserNotLoginException;
import com.galbevio.ykt.entity.QRCodeResponse;
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.util.QRCodeUtils;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ViewUtils;

public class PayQrcodeActivity extends BootstrapActivity {

    /**
     * Intent extra key for code text that is rendered before any fetch.
     */
    public static final String QRCODE_STRING_TAG = "QRCODE_STRING_TAG";

    /**
     * Shared by the scheduled broadcast and the receiver's filter, so any broadcast with this
     * action triggers a fetch.
     */
    private static final String SCHEDULE_QRCODE_ACTION = "SCHEDULE_QRCODE_ACTION";

    @Bind(R.id.iv_payment_qrcode)
    ImageView qrcodeImage;

    @Bind(R.id.tv_title)
    TextView titleText;

    private BroadcastReceiver mReceiver;
    /**
     * Created in onCreate on the main thread before the first timer is posted.
     */
    Handler mScheduleHandler;

    /**
     * Last generated code, or null before a successful generation or after a failed one; the image
     * tap opens the enlarged dialog only when it is set.
     */
    Bitmap codeBmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The slide-up entry pairs with the slide-down exit set in finish.
        overridePendingTransition(R.anim.slide_up_info, R.anim.no_change);
        setContentView(R.layout.activity_pay_qrcode);

        titleText.setText(R.string.qrcode_ticket);

        // Without this extra the image stays empty until the first automatic fetch 60 000 ms
        // later, or until a manual refresh.
        if (getIntent() != null) {
            if (getIntent().getStringExtra(QRCODE_STRING_TAG) != null) {
                updateQRCode(getIntent().getStringExtra(QRCODE_STRING_TAG));
            }
        }

        // The receiver is registered before the first timer is posted, so the broadcast that fires
        // after a minute has a listener.
        registerQRCodeReceiver();
        mScheduleHandler = new Handler();
        scheduleQRCodeRequest();

        qrcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeBmp != null) {
                    QRCodeDialog qrCodeDialog = new QRCodeDialog(PayQrcodeActivity.this, codeBmp);
                    qrCodeDialog.show();
                }
            }
        });
    }

    private void registerQRCodeReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The next timer is posted before the fetch, which keeps a chain going: broadcast,
                // post the next timer, fetch, and again 60 seconds later.
                if (intent.getAction().equals(SCHEDULE_QRCODE_ACTION)) {
                    scheduleQRCodeRequest();
                    fetchQrcode();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(SCHEDULE_QRCODE_ACTION);
        registerReceiver(mReceiver, intentFilter);
    }

    private void unregisterQRCodeReceiver() {
        if ( mReceiver != null ) {
            unregisterReceiver( mReceiver );
            mReceiver = null;
        }
    }

    // Sends a refresh broadcast after one minute unless the activity is gone
    private void scheduleQRCodeRequest() {
        final Intent intent = new Intent(SCHEDULE_QRCODE_ACTION);
        mScheduleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PayQrcodeActivity.this.isDestroyed())
                    sendBroadcast(intent);
            }
        }, 60 * 1000);
    }

    private void updateQRCode(String qrcodeInfo) {
        // The logo is decoded on each update and passed to QRCodeUtils to build the code.
        Bitmap logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_code_logo1);
        codeBmp = QRCodeUtils.createCode(PayQrcodeActivity.this, qrcodeInfo, logoBmp, 240);

        // On failure the ImageView keeps its previous bitmap, but codeBmp is now null, so tapping
        // the image opens no dialog.
        if (codeBmp == null) {
            Toaster.showShort(this, "二维码生成失败");
            return;
        }

        // setGone with false makes the image visible in case it was hidden.
        ViewUtils.setGone(qrcodeImage, false);
        qrcodeImage.setImageBitmap(codeBmp);
    }

    @OnClick(R.id.iv_payment_refresh)
    public void onRefreshQRCode(View v) {
        fetchQrcode();
        if (mScheduleHandler != null) {
            // Every pending runnable on this handler is dropped, and then one new timer is posted.
            // For example, a manual refresh 40 seconds into a cycle moves the next automatic
            // refresh from the 60-second mark to the 100-second mark.
            mScheduleHandler.removeCallbacksAndMessages(null);
            scheduleQRCodeRequest();
        }
    }

    private void fetchQrcode() {
        // Captured so the exception handler can check isFinishing and can own the login dialog.
        final Activity activity = this;
        SafeAsyncTask<String> task = new SafeAsyncTask<String >() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress();
            }

            @Override
            public String call() throws Exception {
                QRCodeResponse response = bootstrapService.fetchQRCode();
                // A logged-out status is raised as an exception so it reaches onException instead
                // of onSuccess.
                if (response.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT) {
                    throw new UserNotLoginException();
                }

                // A missing result or ticket becomes null, which onSuccess ignores, so the current
                // code stays on screen.
                return response.getResult() != null ? response.getResult().getTicket() : null;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A screen left while the fetch ran shows no dialog.
                if (e instanceof UserNotLoginException && !activity.isFinishing()) {
                    GalbevioLoginManager.getInstance().buildLoginDialog(activity).show();
                }
            }

            @Override
            protected void onSuccess(String ticket) throws Exception {
                super.onSuccess(ticket);
                if (ticket != null)
                    updateQRCode(ticket);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Pairs with showProgress in onPreExecute.
                hideProgress();
            }
        };
        task.execute();
    }

    @OnClick(R.id.iv_back)
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish, so the back button and every other finish
        // call slide the screen down.
        super.finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_down_info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the null check and reset make a repeated call
        // do nothing.
        unregisterQRCodeReceiver();
    }
}
