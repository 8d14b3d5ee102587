/*
 * Checks the wallet, balance history, pay QR code and login prompts against the local server
 * through Robolectric's shadows. Most tests log in with one of two seeded accounts, launch a
 * screen, wait for its asynchronous load to reach a view or the adapter, and then assert on what
 * is shown or on the next activity intent that was started. Started intents are peeked to wait and
 * taken with get to consume, so each check sees only what its own tap opened. Helpers pull data
 * rows out of the history adapter, skipping its null week headers, find a row's view among the
 * list's visible children, and decode the QR bitmap with zxing.
 */
package com.galbevio.ykt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.entity.Transaction;
import com.galbevio.ykt.entity.Wallet;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import server.YktServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTestBase {
    /** The seeded account with 16 transactions (balance 7.50), two pages of history. */
    private static final String PHONE = "13600000006", PASSWORD = "112233";

    /** As on a phone's touch screen: the history list keeps no selection that its footer could take. */
    @Before
    public void inTouchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void walletShowsTheServersBalanceAndOpensItsLinks() throws Exception {
        login("13800000001", "123456");
        // 13800000001 is the other seeded account: 58.00元, with -40.00元 as its recent transaction.
        WalletActivity wallet = openWallet("58.00元");
        assertEquals("-40.00元", textOf(wallet, R.id.tv_recent_txn));
        assertEquals(View.GONE, wallet.findViewById(R.id.rl_not_login).getVisibility());
        assertStarts(wallet, R.id.ll_wallet_history, BalanceHistoryActivity.class);
        assertStarts(wallet, R.id.ll_wallet_load, LoadBalanceActivity.class);
        assertStarts(wallet, R.id.ll_wallet_card, CardLoadGuideActivity.class);
        // a password session is not SMS-verified: the server sends it to the SMS check first
        assertStarts(wallet, R.id.ll_change_password, ChangePasswordActivity.class);
    }

    @Test
    public void logoutOnlyAfterTheConfirm() throws Exception {
        login("13800000001", "123456");
        WalletActivity wallet = openWallet("58.00元");
        wallet.findViewById(R.id.ll_logout).performClick();
        // The negative button leaves the session in place; only the positive one below logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(GalbevioLoginManager.getInstance().isLogin());

        wallet.findViewById(R.id.ll_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View notLogin = wallet.findViewById(R.id.rl_not_login);
        // Logging out finishes asynchronously, so the test waits for the not-logged-in panel
        // before checking the toast and the login state.
        waitUntil(() -> notLogin.getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.logout_ok), toast());
        assertFalse(GalbevioLoginManager.getInstance().isLogin());
    }

    @Test
    public void theNetworkErrorPanelRetries() throws Exception {
        login("13800000001", "123456");
        YktServer.stop();
        WalletActivity wallet;
        View error;
        Thread answering;
        // holds the port while the server is down, closing each connection unanswered
        try (ServerSocket down = new ServerSocket(18080, 50, InetAddress.getByName("127.0.0.1"))) {
            // The loop ends only when accept throws, which happens once the try block closes the
            // socket.
            answering = new Thread(() -> {
                try {
                    while (true) {
                        down.accept().close();
                    }
                } catch (IOException closed) {
                }
            });
            answering.start();
            wallet = launch(WalletActivity.class);
            error = wallet.findViewById(R.id.rl_network_err);
            // The error panel must be up before the try block closes the socket and frees the
            // port.
            waitUntil(() -> error.getVisibility() == View.VISIBLE);
        }
        answering.join(); // the port is free once the accepting thread has let go of it
        // The server is back and the login renewed before the tap, so the retry fetches 58.00元 and
        // hides the panel.
        YktServer.start();
        login("13800000001", "123456");
        error.performClick();
        waitUntil(() -> "58.00元".equals(textOf(wallet, R.id.tv_balance)));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void loggedOutTheWalletAndThePayMenuAskForALogin() throws Exception {
        WalletActivity wallet = launch(WalletActivity.class);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.rl_not_login).getVisibility());
        // Logged out, the wallet shows the not-logged-in panel, and tapping it opens
        // LoginActivity.
        assertStarts(wallet, R.id.rl_not_login, LoginActivity.class);

        HomePageActivity home = launch(HomePageActivity.class);
        tapPay(home);
        waitForLoginDialog();
        // The pay menu shows the login dialog instead of starting any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSessionTheServerEndedCountsAsLoggedOut() throws Exception {
        login(PHONE, PASSWORD);
        // After the reset, the session the app still holds is no longer valid, so every screen
        // below must act as logged out.
        YktServer.reset();
        HomePageActivity home = launch(HomePageActivity.class);
        tapPay(home);
        waitForLoginDialog();
        // The history screen asks for a login as well; the first dialog was dismissed, so this
        // wait can only match a newly shown one.
        launch(BalanceHistoryActivity.class);
        waitForLoginDialog();

        WalletActivity wallet = launch(WalletActivity.class);
        waitUntil(() -> wallet.findViewById(R.id.rl_not_login).getVisibility() == View.VISIBLE);
        // Once the wallet's request fails for the ended session, the login manager reports logged
        // out too.
        assertFalse(GalbevioLoginManager.getInstance().isLogin());
    }

    @Test
    public void historyPagesFifteenAtATimeAndOpensADetail() throws Exception {
        login(PHONE, PASSWORD);
        WalletActivity wallet = openWallet("7.50元");
        wallet.findViewById(R.id.ll_wallet_history).performClick();
        BalanceHistoryActivity history = next(wallet, BalanceHistoryActivity.class);
        TextView footer = history.findViewById(R.id.tv_loading_more);
        // The first page holds 15 rows, newest first, and the footer offers more while rows
        // remain.
        waitUntil(() -> rows(history).size() == 15 && text(R.string.load_more).equals(footer.getText().toString()));
        assertEquals("H16", rows(history).get(0).getTxn_id());

        footer.performClick();
        waitUntil(() -> rows(history).size() == 16 && text(R.string.load_finished).equals(footer.getText().toString()));
        // The second page brings the one remaining row, H1, and the footer switches to finished.
        assertEquals("H1", rows(history).get(15).getTxn_id());
        footer.performClick();
        // A tap on a finished footer must not start another fetch.
        assertFalse(history.mFetchTask.isRunning());

        // With the overlay permission granted, tapping a row opens the detail screen directly; the
        // case without it is tested further down.
        ShadowSettings.setCanDrawOverlays(true);
        row(history, "H16").performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        String detail = screenText(next(history, WalletDetailActivity.class));
        assertTrue(detail, detail.contains("交易编号: H16 | 订单编号: B16"));
        assertTrue(detail, detail.contains("金额（元）: -1.50 | 余额（元）: 7.50"));
    }

    @Test
    public void theEndOfTheListLoadsTheNextPage() throws Exception {
        login(PHONE, PASSWORD);
        BalanceHistoryActivity history = launch(BalanceHistoryActivity.class);
        waitUntil(() -> rows(history).size() == 15);
        ListView list = history.mListView;
        // Scrolling to the list's last position loads the next page without any footer tap.
        list.smoothScrollToPosition(list.getCount() - 1);
        waitUntil(() -> rows(history).size() == 16);
    }

    /** Also where the locale's weeks start on Monday. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void eachRowSitsUnderTheWeekThatHoldsItsDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Week headers and the dates parsed below must agree on one zone; the default is restored
        // in finally so later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            login(PHONE, PASSWORD);
            BalanceHistoryActivity history = launch(BalanceHistoryActivity.class);
            waitUntil(() -> rows(history).size() == 15);
            SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
            BalanceHistoryAdapter adapter = history.mAdapter;
            String week = null;
            // Item 0 must be a header, since week stays null until one is met.
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each view is built with no recycled view, so its text comes from this position
                // alone.
                View view = adapter.getView(i, null, history.mListView);
                Transaction t = adapter.getItem(i);
                if (t == null) {
                    week = ((TextView) view.findViewById(R.id.index)).getText().toString();
                } else {
                    // A header reads "start~end" in yyyy/MM/dd, and both halves parse to local
                    // midnight.
                    Date start = day.parse(week.split("~")[0]);
                    Date end = day.parse(week.split("~")[1]);
                    Date date = new Date(t.getTxn_dateL());
                    // end + 86400000 ms (24 × 60 × 60 × 1000) is midnight after the last day, so a
                    // row at 23:59 on that day still counts as inside its week.
                    assertTrue(t.getTxn_id() + " under " + week, !date.before(start) && date.getTime() < end.getTime() + 86400000L);
                }
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Rows with a missing or unreadable date sort as the oldest, under the last week. */
    @Test
    public void historyTakesRowsWithoutADate() throws Exception {
        login(PHONE, PASSWORD);
        BalanceHistoryActivity history = launch(BalanceHistoryActivity.class);
        waitUntil(() -> rows(history).size() == 15);
        Transaction unreadable = new Transaction();
        unreadable.setTxn_date("-");
        List<Transaction> list = rows(history);
        // Both dateless rows are put at the front; the checks below show that setAdapterData moves
        // them to the end.
        list.add(0, new Transaction());
        list.add(0, unreadable);
        history.mAdapter.setAdapterData(list);
        List<Transaction> rows = rows(history);
        // 15 dated rows plus the 2 added; positions 15 and 16 are the last two, where both
        // dateless rows must sit with no date value.
        assertEquals(17, rows.size());
        assertNull(rows.get(15).getTxn_dateL());
        assertNull(rows.get(16).getTxn_dateL());
    }

    /** As when a wallet is handed to another screen as an extra. */
    @Test
    public void aWalletWithItsRecentTransactionSerializes() throws Exception {
        Transaction recent = new Transaction();
        recent.setTxn_id("H16");
        Wallet wallet = new Wallet();
        wallet.setRecent_txn(recent);
        // The Intent's extras are written to a Parcel and read back as a new Intent, which
        // serializes the Wallet and the Transaction it holds.
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("wallet", wallet).writeToParcel(parcel, 0);
        // Reading would start where writing ended unless the position is rewound to 0.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        assertEquals("H16", ((Wallet) copy.getSerializableExtra("wallet")).getRecent_txn().getTxn_id());
    }

    @Test
    public void withoutTheOverlayPermissionTheDetailOpensAfterTheSettings() throws Exception {
        login("13800000001", "123456");
        BalanceHistoryActivity history = launch(BalanceHistoryActivity.class);
        // This account's history has three rows, so one page shows them all.
        waitUntil(() -> rows(history).size() == 3);
        row(history, "S3").performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // get consumes the settings intent, so the next call below sees only what the result
        // starts.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The result comes back as RESULT_CANCELED, yet the detail must still open, since the
        // permission is granted by now.
        shadowOf(history).receiveResult(settings, Activity.RESULT_CANCELED, null);
        String detail = screenText(next(history, WalletDetailActivity.class));
        assertTrue(detail, detail.contains("订单编号: L20240508000001"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void moneyKeepsTwoDecimalsWithAPoint() throws Exception {
        // de-DE writes decimals with a comma; amounts must still use a point and two places, as
        // 7.50 and -1.50.
        login(PHONE, PASSWORD);
        WalletActivity wallet = openWallet("7.50元");
        assertEquals("-1.50元", textOf(wallet, R.id.tv_recent_txn));
    }

    @Test
    public void payMenuShowsTheServersTicketAsAQrCodeThatRenewsAndEnlarges() throws Exception {
        login("13800000001", "123456");
        HomePageActivity home = launch(HomePageActivity.class);
        tapPay(home);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PayQrcodeActivity pay = next(home, PayQrcodeActivity.class);
        ImageView code = pay.findViewById(R.id.iv_payment_qrcode);
        // The ticket the home screen fetched is handed to the pay screen as an extra and drawn as
        // its QR code.
        String ticket = pay.getIntent().getStringExtra(PayQrcodeActivity.QRCODE_STRING_TAG);
        assertTrue(ticket, ticket.startsWith("YKT:13800000001:"));
        assertEquals(ticket, decode(code));

        long tapped = SystemClock.uptimeMillis();
        pay.findViewById(R.id.iv_payment_refresh).performClick();
        waitUntil(() -> !ticket.equals(decode(code)));
        // The change must come within 60 seconds of the tap, so it is the tap that renewed the
        // code and not the timed renewal.
        assertTrue(SystemClock.uptimeMillis() - tapped < 60000);
        String renewed = decode(code);
        assertTrue(renewed, renewed.startsWith("YKT:13800000001:"));
        // Advancing the main looper by 60 seconds runs the timed renewal, which must change the
        // code once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitUntil(() -> !renewed.equals(decode(code)));

        code.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QRCodeDialog && dialog.isShowing());
        // The enlarged dialog shows the very Bitmap object of the small code, not a redrawn one.
        assertSame(bitmap(code), bitmap((ImageView) dialog.findViewById(R.id.iv_qrcode_big)));
    }

    @Test
    public void aQrCodeScreenLeftDuringItsRefreshAsksForNoLogin() throws Exception {
        // Launched without a login, so the refresh request cannot succeed.
        PayQrcodeActivity pay = launch(PayQrcodeActivity.class);
        pay.findViewById(R.id.iv_payment_refresh).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        pay.finish();
        // Finishing the screen closes its progress dialog; a count of 1 shows that no login dialog
        // followed.
        waitUntil(() -> !progress.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static WalletActivity openWallet(String balance) throws Exception {
        WalletActivity wallet = launch(WalletActivity.class);
        // The balance view stays empty until the server answers, so the wait ends on the first
        // shown value.
        waitUntil(() -> textOf(wallet, R.id.tv_balance).length() > 0);
        assertEquals(balance, textOf(wallet, R.id.tv_balance));
        return wallet;
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertStarts(Activity from, int id, Class<?> expected) throws Exception {
        from.findViewById(id).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a later check does not see this
        // one again.
        assertEquals(expected.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tapPay(HomePageActivity home) throws Exception {
        // The pay entry may not be in the layout yet, and findViewById returns null until it is.
        waitUntil(() -> home.findViewById(R.id.ll_pay) != null);
        home.findViewById(R.id.ll_pay).performClick();
    }

    /** Waits for the login dialog to show, then closes it. */
    private static void waitForLoginDialog() throws Exception {
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AlertDialog
                        && text(R.string.login_dialog_message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    // Dismissing the dialog it found lets a later call wait for a new one rather
                    // than match this one again.
                    d.dismiss();
                    return true;
                }
            }
            return false;
        });
    }

    private static List<Transaction> rows(BalanceHistoryActivity history) {
        List<Transaction> rows = new ArrayList<>();
        for (int i = 0; i < history.mAdapter.getCount(); i++) {
            // Null items are week headers, not transactions.
            if (history.mAdapter.getItem(i) != null) {
                rows.add(history.mAdapter.getItem(i));
            }
        }
        return rows;
    }

    private static View row(BalanceHistoryActivity history, String txnId) {
        // Only views on screen are searched; a row scrolled out of view fails with the error
        // below.
        for (int i = 0; i < history.mListView.getChildCount(); i++) {
            View child = history.mListView.getChildAt(i);
            // Views whose tag is not a row ViewHolder are passed over.
            if (child.getTag() instanceof BalanceHistoryAdapter.ViewHolder
                    && txnId.equals(((BalanceHistoryAdapter.ViewHolder) child.getTag()).data.getTxn_id())) {
                return child;
            }
        }
        throw new AssertionError(txnId + " not on screen");
    }

    private static Bitmap bitmap(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Read as a pure code: the centred logo makes zxing's finder-pattern search miss about one code in a hundred. */
    private static String decode(ImageView image) throws Exception {
        Bitmap bmp = bitmap(image);
        // One ARGB int per pixel, read row by row with the bitmap's width as the stride.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
