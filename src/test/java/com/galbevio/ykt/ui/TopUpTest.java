/*
 * Drives the top-up screen end to end against the local server, priming the payment SDK classes
 * with the answer they should give before each payment. Most tests log in, open the wallet and tap
 * its load entry, then work on the LoadBalanceActivity that the wallet started. The pay helper
 * fills an amount, ticks one method and taps pay. Each outcome is read from the toast, from the
 * newest dialog, which must be a PayProgressDialog, and from the balance a newly launched wallet
 * shows. The account starts at 58.00元, so each balance checked is 58 plus the amount paid, or 58
 * when nothing was paid.
 */
package com.galbevio.ykt.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;
import com.galbevio.ykt.wxapi.WXEntryActivity;
import com.galbevio.ykt.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopUpTest extends AppTestBase {

    @Test
    public void alipayCancelledLeavesTheWalletUnchanged() throws Exception {
        // No result is set on PayTask here, and the test expects Alipay to report a cancel: the
        // cancel toast, a closed progress dialog and an unchanged 58.00元.
        LoadBalanceActivity screen = openTopUp();
        pay(screen, "30", R.id.chk_alipay);
        waitUntil(() -> text(R.string.pay_cancel).equals(toast()));
        assertFalse(payDialog().isShowing());
        assertEquals("58.00元", walletBalance());
    }

    @Test
    public void alipayPaidShowsFinishedAndRaisesTheWallet() throws Exception {
        LoadBalanceActivity screen = openTopUp();
        // Picks the 50 yuan preset instead of typing an amount, which is why pay gets null below;
        // 58.00 + 50 = 108.00 is the balance checked.
        screen.findViewById(R.id.tv_50yuan).performClick();
        // PayTask is primed with "9000", and the test expects the paid outcome from that answer.
        PayTask.setNextResult("9000");
        pay(screen, null, R.id.chk_alipay);
        waitUntil(() -> text(R.string.pay_ok).equals(toast()));
        assertTrue(payDialog().isShowing());
        assertEquals(text(R.string.pay_ok), status());
        assertEquals("108.00元", walletBalance());
    }

    @Test
    public void wechatCancelledPassesThroughTheWechatAnswer() throws Exception {
        LoadBalanceActivity screen = openTopUp();
        pay(screen, "30", R.id.chk_wechat);
        // The WeChat answer arrives as a started WXPayEntryActivity; waiting for that intent means
        // the order was placed and the SDK has replied.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(payDialog().isShowing());
        assertEquals(text(R.string.paying), status());
        // While paying, the dialog shows a blurred image behind its content; a bitmap of positive
        // width shows that image was made.
        ImageView blurred = (ImageView) payDialog().findViewById(R.id.iv_blur_background);
        assertTrue(((BitmapDrawable) blurred.getDrawable()).getBitmap().getWidth() > 0);
        // Creating the entry activity delivers the answer: it finishes itself at once and the
        // top-up screen shows the cancel toast and closes the dialog.
        WXPayEntryActivity answer = next(screen, WXPayEntryActivity.class);
        assertTrue(answer.isFinishing());
        assertEquals(text(R.string.pay_cancel), toast());
        assertFalse(payDialog().isShowing());
        assertEquals("58.00元", walletBalance());
    }

    @Test
    public void wechatPaidShowsFinishedAndRaisesTheWallet() throws Exception {
        LoadBalanceActivity screen = openTopUp();
        // An error code of 0 primes the WeChat answer as a success; 58.00 + 19.99 = 77.99 is then
        // the balance checked.
        WXAPIFactory.setNextPayErrCode(0);
        pay(screen, "19.99", R.id.chk_wechat);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(screen, WXPayEntryActivity.class);
        assertEquals(text(R.string.pay_ok), toast());
        assertTrue(payDialog().isShowing());
        assertEquals(text(R.string.pay_ok), status());
        assertEquals("77.99元", walletBalance());
    }

    @Test
    public void aWechatOrderTheServerRefusesClosesThePayingDialog() throws Exception {
        LoadBalanceActivity screen = openTopUp();
        // 0.001 is less than one fen, and the test expects the order to be refused with the
        // server_error toast and the paying dialog closed.
        pay(screen, "0.001", R.id.chk_wechat);
        waitUntil(() -> text(R.string.server_error).equals(toast()));
        assertFalse(payDialog().isShowing());
    }

    @Test
    public void amountRules() throws Exception {
        LoadBalanceActivity screen = openTopUp();
        TextView amount = (TextView) screen.findViewById(R.id.et_amount);
        CheckBox wechat = (CheckBox) screen.findViewById(R.id.chk_wechat);
        CheckBox alipay = (CheckBox) screen.findViewById(R.id.chk_alipay);
        amount.setText("30");
        // With an amount but no method ticked, pay stays disabled.
        assertFalse("no method chosen", screen.findViewById(R.id.btn_pay).isEnabled());
        wechat.setChecked(true);
        alipay.setChecked(true);
        // Ticking Alipay must untick WeChat, so the two boxes act as a single choice.
        assertFalse("one method at a time", wechat.isChecked());
        assertTrue(screen.findViewById(R.id.btn_pay).isEnabled());
        amount.setText("0");
        assertFalse("a positive amount", screen.findViewById(R.id.btn_pay).isEnabled());
        // A trailing point is accepted: tapping pay rewrites "12." as "12.0", and the payment then
        // goes on to Alipay's cancel, as in the first test.
        amount.setText("12.");
        screen.findViewById(R.id.btn_pay).performClick();
        assertEquals("12.0", amount.getText().toString());
        waitUntil(() -> text(R.string.pay_cancel).equals(toast()));
    }

    @Test
    public void over5000YuanIsRefused() throws Exception {
        LoadBalanceActivity screen = openTopUp();
        // 6000 is above the 5000 yuan limit, so the limit toast shows and no PayProgressDialog is
        // opened.
        pay(screen, "6000", R.id.chk_alipay);
        waitUntil(() -> text(R.string.load_bal_should_less_than_5000).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayProgressDialog);
    }

    @Test
    public void loggedOutTopUpAsksToLogIn() throws Exception {
        // No login is made, so the top-up screen is launched directly rather than through the
        // wallet.
        LoadBalanceActivity screen = launch(LoadBalanceActivity.class);
        pay(screen, "30", R.id.chk_wechat);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The first dialog shown is closed by the time the login prompt is up; the prompt's text
        // is read from the platform's message view.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(text(R.string.login_dialog_message), message.getText().toString());
    }

    @Test
    public void wechatSignInBroadcastsTheAnswer() throws Exception {
        // With no auth code primed, the sign-in answer carries the cancel result.
        assertEquals(WXEntryActivity.AUTH_RESULT_USER_CANCEL, signIn().getIntExtra(WXEntryActivity.AUTH_RESULT_TAG, 0));
        WXAPIFactory.setNextAuthCode("c0de");
        Intent approved = signIn();
        assertEquals(WXEntryActivity.AUTH_RESULT_OK, approved.getIntExtra(WXEntryActivity.AUTH_RESULT_TAG, -9));
        assertEquals("c0de", approved.getStringExtra(WXEntryActivity.AUTH_RESULT_CODE_TAG));
    }

    /**
     * Opens the screen through the wallet's load entry, so it runs from the intent the wallet
     * starts.
     */
    private static LoadBalanceActivity openTopUp() throws Exception {
        login("13800000001", "123456");
        WalletActivity wallet = launch(WalletActivity.class);
        wallet.findViewById(R.id.ll_wallet_load).performClick();
        return next(wallet, LoadBalanceActivity.class);
    }

    /** Opens WXEntryActivity as a sign-in would; WeChat answers by starting it again. */
    private static Intent signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WXEntryActivity asking = launch(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtra(WXEntryActivity.REQUEST_FROM_AUTH_TAG, true));
        // next picks up the WXEntryActivity the first one started, standing for WeChat's reply; it
        // must finish itself straight away.
        WXEntryActivity answer = next(asking, WXEntryActivity.class);
        assertTrue(answer.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is read, since an earlier sign-in in the same test leaves its
        // own broadcast in the list.
        assertEquals(WXEntryActivity.WECHAT_AUTH_FINISH_ACTION, sent.get(sent.size() - 1).getAction());
        return sent.get(sent.size() - 1);
    }

    private static void pay(LoadBalanceActivity screen, String amount, int method) {
        // A null amount keeps whatever the screen already holds, such as a preset's amount.
        if (amount != null) {
            ((TextView) screen.findViewById(R.id.et_amount)).setText(amount);
        }
        ((CheckBox) screen.findViewById(method)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle(); // a person's taps come frames apart: ButterKnife drops a tap in the same frame
        screen.findViewById(R.id.btn_pay).performClick();
    }

    private static Dialog payDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is the pay progress dialog, so a login or other dialog is
        // never read as it.
        assertTrue(dialog instanceof PayProgressDialog);
        return dialog;
    }

    private static String status() {
        return ((TextView) payDialog().findViewById(R.id.tv_pay_status)).getText().toString();
    }

    private static String walletBalance() throws Exception {
        // A new wallet screen fetches the balance again; its text ends with the yuan unit only
        // once that answer is shown.
        final TextView balance = (TextView) launch(WalletActivity.class).findViewById(R.id.tv_balance);
        waitUntil(() -> balance.getText().toString().endsWith(text(R.string.yuan)));
        return balance.getText().toString();
    }
}
