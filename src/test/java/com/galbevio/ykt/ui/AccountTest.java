/*
 * End-to-end account flows: password and SMS login, registration with or without a password, a
 * password change from the wallet, logout, failure toasts, the rules that enable buttons, the
 * daily SMS limit, the resend countdown, logged-out dialogs and a login that survives an
 * Application restart. Each test drives the real screens by typing into fields and clicking views,
 * then waits with waitUntil for the server round trips. The helpers sendCode, register, after and
 * type chain those steps. Codes come from YktServer.lastSmsCode, so a test never guesses them.
 */
package com.galbevio.ykt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import cn.smssdk.SMSSDK;
import server.YktServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    @Test
    public void passwordLogin() throws Exception {
        // 13800000001 with 123456 logs in as an existing account; login() has already waited for
        // the screen to finish or for the failure toast.
        login("13800000001", "123456");
        assertEquals(text(R.string.login_ok), toast());
        assertTrue(GalbevioLoginManager.getInstance().isLogin());
    }

    @Test
    public void smsLogin() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_sms_login).performClick();
        // next() reads the started intent without waiting, so the click must ask for
        // SmsLoginActivity before it returns.
        final SmsLoginActivity sms = next(login, SmsLoginActivity.class);
        type(sms, R.id.et_sms_code, sendCode(sms, "13900000002"));
        sms.findViewById(R.id.btn_next).performClick();
        // A finished screen marks a successful code check.
        waitUntil(() -> sms.isFinishing());
        assertEquals(text(R.string.login_ok), toast());
        assertEquals("13900000002", GalbevioLoginManager.getInstance().getLoggedUserName());
    }

    @Test
    public void registerSetPasswordLogOutAndLogInWithIt() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_login_register).performClick();
        final RegisterActivity register = next(login, RegisterActivity.class);
        register.findViewById(R.id.ll_eula).performClick();
        // Taking the EULA intent here removes it, so the later after() call sees only the start of
        // RegisterActivity2.
        Intent eula = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertEquals(text(R.string.ykt_server_url) + "/eula", eula.getDataString());

        // 13800000000 is not yet registered, so the code check leads on to the set-password
        // screen.
        final RegisterActivity2 password = register(register, "13800000000");
        type(password, R.id.et_password, "abcd1234");
        type(password, R.id.et_confirm_password, "abcd1234");
        password.findViewById(R.id.btn_next).performClick();
        // A successful password closes both registration screens and logs the new account in.
        waitUntil(() -> password.isFinishing() && register.isFinishing());
        assertEquals(text(R.string.register_ok), toast());
        assertTrue(GalbevioLoginManager.getInstance().isLogin());

        final WalletActivity wallet = launch(WalletActivity.class);
        // A new account shows 0.00元 once the wallet has loaded it.
        waitUntil(() -> "0.00元".equals(((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString()));
        wallet.findViewById(R.id.ll_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !GalbevioLoginManager.getInstance().isLogin());
        assertEquals(text(R.string.logout_ok), toast());
        // After logout the wallet switches to its not-logged-in panel.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.rl_not_login).getVisibility());

        // Logging in with abcd1234 proves the password was stored.
        login("13800000000", "abcd1234");
        assertEquals(text(R.string.login_ok), toast());
    }

    @Test
    public void registrationMaySkipThePassword() throws Exception {
        final RegisterActivity register = launch(RegisterActivity.class);
        final RegisterActivity2 password = register(register, "13800000000");
        assertEquals(View.VISIBLE, password.findViewById(R.id.tv_skip).getVisibility());
        password.findViewById(R.id.tv_skip).performClick();
        waitUntil(() -> password.isFinishing() && register.isFinishing());
        // Skipping still leaves the new number logged in.
        assertEquals("13800000000", GalbevioLoginManager.getInstance().getLoggedUserName());
    }

    /** After a password login the privilege check asks for an SMS code; after that check it goes straight on. */
    @Test
    public void changePasswordFromTheWallet() throws Exception {
        login("13800000001", "123456");
        final WalletActivity wallet = launch(WalletActivity.class);
        wallet.findViewById(R.id.ll_change_password).performClick();
        final ChangePasswordActivity verify = after(wallet, ChangePasswordActivity.class);
        // The verify screen shows the logged-in number and locks the field, so sendCode gets null
        // and reads the number from the field.
        assertEquals("13800000001", ((TextView) verify.findViewById(R.id.et_phone_num)).getText().toString());
        assertFalse(verify.findViewById(R.id.et_phone_num).isEnabled());
        type(verify, R.id.et_sms_code, sendCode(verify, null));
        verify.findViewById(R.id.btn_next).performClick();
        final ChangePasswordActivity2 change = after(verify, ChangePasswordActivity2.class);
        assertEquals("验证成功", toast());

        type(change, R.id.et_password, "abcd1234");
        type(change, R.id.et_confirm_password, "abcd1234");
        change.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> change.isFinishing());
        assertEquals(text(R.string.change_password_ok), toast());
        // A changed password sends the user to HomePageActivity. Reading that intent here leaves
        // the next start for the second click.
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        wallet.findViewById(R.id.ll_change_password).performClick();
        after(wallet, ChangePasswordActivity2.class);

        // Logging in with abcd1234 proves that the change reached the server.
        login("13800000001", "abcd1234");
        assertEquals(text(R.string.login_ok), toast());
    }

    @Test
    public void wrongPasswordAndWrongCodesGiveTheFailureToasts() throws Exception {
        // A wrong password keeps the app logged out; login() stops waiting once the failure toast
        // appears.
        login("13800000001", "000000");
        assertEquals(text(R.string.login_fail_pwd_err), toast());
        assertFalse(GalbevioLoginManager.getInstance().isLogin());

        // Parallel arrays give the phone, the expected failure toast and the screen for each
        // check. SmsLoginActivity and ChangePasswordActivity use literal toast text rather than
        // resources.
        String[] phones = {"13800000000", "13900000002", "13700000003"};
        String[] toasts = {text(R.string.verify_fail), "验证码错误或已失效", "验证失败"};
        Class<?>[] screens = {RegisterActivity.class, SmsLoginActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Clearing the toasts makes toast() report only this screen's answer.
            ShadowToast.reset();
            Activity screen = launch(screens[i].asSubclass(Activity.class));
            // Appending a digit to the sent code makes it wrong for certain.
            type(screen, R.id.et_sms_code, sendCode(screen, phones[i]) + "0");
            screen.findViewById(R.id.btn_next).performClick();
            final String expected = toasts[i];
            waitUntil(() -> expected.equals(toast()));
            assertFalse(screen.isFinishing());
            assertFalse(GalbevioLoginManager.getInstance().isLogin());
        }
    }

    @Test
    public void invalidPhoneNumbersKeepTheButtonsDisabled() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_password, "123456");
        // With the password already set, only the phone decides: ten digits keep login disabled
        // and eleven enable it.
        type(login, R.id.et_phone_num, "1380000000");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_phone_num, "13800000001");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        for (Class<? extends Activity> type : new Class[]{RegisterActivity.class, SmsLoginActivity.class, ChangePasswordActivity.class}) {
            Activity screen = launch(type);
            type(screen, R.id.et_sms_code, "123456");
            // Empty, not starting with 1, and twelve digits: each keeps both the next button and
            // the send link disabled.
            for (String phone : new String[]{"", "23800000000", "138000000001"}) {
                type(screen, R.id.et_phone_num, phone);
                assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
                assertFalse(screen.findViewById(R.id.tv_send_verify).isEnabled());
            }
            type(screen, R.id.et_phone_num, "13800000000");
            assertTrue(screen.findViewById(R.id.btn_next).isEnabled());
            assertTrue(screen.findViewById(R.id.tv_send_verify).isEnabled());
        }
    }

    @Test
    public void passwordsMustBeLongMixedAndConfirmed() throws Exception {
        for (Class<? extends Activity> type : new Class[]{RegisterActivity2.class, ChangePasswordActivity2.class}) {
            Activity screen = launch(type);
            EditText password = (EditText) screen.findViewById(R.id.et_password);
            EditText confirm = (EditText) screen.findViewById(R.id.et_confirm_password);
            // Focus stays on the password field while its values are tried, and moves to the
            // confirm field before the mismatch check.
            password.requestFocus();
            // Six characters are too short, and letters only or digits only are not valid. Eight
            // or more characters mixing letters and digits pass, with or without a hyphen.
            String[] passwords = {"abc123", "abcdefgh", "12345678", "abcd1234", "abcd-1234", "abcdefgh123456789"};
            int[] errors = {R.string.password_should_be_long_enough, R.string.password_not_valid, R.string.password_not_valid, 0, 0, 0};
            for (int i = 0; i < passwords.length; i++) {
                password.setText(passwords[i]);
                confirm.setText(passwords[i]);
                assertEquals(passwords[i], errors[i] == 0, screen.findViewById(R.id.btn_next).isEnabled());
                assertEquals(passwords[i], errors[i] == 0 ? null : text(errors[i]),
                        password.getError() == null ? null : password.getError().toString());
            }
            confirm.requestFocus();
            // A confirmation that differs in its last digit disables the button and puts the
            // mismatch error on the confirm field.
            confirm.setText("abcd1235");
            assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
            assertEquals(text(R.string.password_should_be_same), confirm.getError().toString());
        }
    }

    /** The daily limit has its own toast, and a screen that asked for a code and was closed no longer answers the SDK. */
    @Test
    public void theDailySmsLimitHasItsOwnToast() throws Exception {
        // Five direct sends for 13800000000 come before the screen's own send, which then gets the
        // daily-limit toast.
        for (int i = 0; i < 5; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(text(R.string.ykt_server_url) + "/sms/send").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("phone=13800000000".getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.et_phone_num, "13800000000");
        register.findViewById(R.id.tv_send_verify).performClick();
        waitUntil(() -> toast() != null);
        assertEquals(text(R.string.SMS_SEND_COUNT_REACH_LIMIT), toast());
        // The toast count after the one limit answer, compared at the end.
        int answers = ShadowToast.shownToastCount();

        for (Class<? extends Activity> type : new Class[]{RegisterActivity.class, SmsLoginActivity.class, ChangePasswordActivity.class}) {
            // Each screen asks for a code and is then destroyed, so any SDK callback it left
            // behind would show up below as an extra toast.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            sendCode(screen.get(), "13900000002");
            screen.pause().stop().destroy();
        }
        ShadowToast.reset();
        // A direct SDK request for the limited number. The first register screen is still alive
        // and answers it, so an equal toast count shows that the destroyed screens added none.
        SMSSDK.getVerificationCode("86", "13800000000", null);
        waitUntil(() -> toast() != null);
        assertEquals(answers, ShadowToast.shownToastCount());
    }

    /** After the countdown the send link is back, enabled for the same number. */
    @Test
    public void theSendLinkComesBackEnabledAfterTheCountdown() throws Exception {
        login("13800000001", "123456");
        for (Class<? extends Activity> type : new Class[]{RegisterActivity.class, ChangePasswordActivity.class}) {
            Activity screen = launch(type);
            // The change-password screen uses the logged-in number, so no phone is typed.
            sendCode(screen, type == RegisterActivity.class ? "13800000000" : null);
            View send = screen.findViewById(R.id.tv_send_verify);
            assertEquals(View.GONE, send.getVisibility());
            // Advances the main looper clock by 61 seconds, past the countdown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(View.VISIBLE, send.getVisibility());
            assertTrue(send.isEnabled());
        }
    }

    /** A logged-out status opens the login dialog, a session lost later the relogin dialog; both lead to the login screen. */
    @Test
    public void loggedOutStatusesOpenTheLoginDialogs() throws Exception {
        ShadowAlertDialog.reset();
        // A user who never logged in gets the login dialog.
        assertDialogLeadsToLogin(launch(BalanceHistoryActivity.class), R.string.login_dialog_message);

        login("13800000001", "123456");
        final BalanceHistoryActivity history = launch(BalanceHistoryActivity.class);
        // Waits until the list holds more than one child, so the loaded rows are present.
        waitUntil(() -> history.mListView.getChildCount() > 1);
        // Resetting the server drops its session while the app still believes it is logged in, so
        // the row click's request comes back logged out.
        YktServer.reset();
        ShadowAlertDialog.reset();
        for (int i = 0; i < history.mListView.getChildCount(); i++) {
            View row = history.mListView.getChildAt(i);
            // Only data rows carry the adapter's ViewHolder tag; other children are skipped, and
            // only the first data row is clicked.
            if (row.getTag() instanceof BalanceHistoryAdapter.ViewHolder) {
                row.performClick();
                break;
            }
        }
        assertDialogLeadsToLogin(history, R.string.relogin_dialog_message);
    }

    /** The session cookie and the login state survive a restart of the process (a new Application and object graph). */
    @Test
    public void aLoginOutlivesTheProcess() throws Exception {
        login("13800000001", "123456");
        // Calling onCreate again rebuilds the Application and its object graph, as a new process
        // would.
        RuntimeEnvironment.getApplication().onCreate();
        final WalletActivity wallet = launch(WalletActivity.class);
        // Loading this account's 58.00元 balance needs the restored session.
        waitUntil(() -> "58.00元".equals(((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString()));
        assertEquals(View.GONE, wallet.findViewById(R.id.rl_not_login).getVisibility());
    }

    private static void assertDialogLeadsToLogin(Activity from, int message) throws Exception {
        // A GalbevioProgressDialog may be the latest dialog while a request runs, so the wait
        // skips it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof GalbevioProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must ask for LoginActivity.
        after(from, LoginActivity.class);
    }

    /** Registers the phone with the code the server sent, up to the set-password screen. */
    private static RegisterActivity2 register(RegisterActivity register, String phone) throws Exception {
        type(register, R.id.et_sms_code, sendCode(register, phone));
        register.findViewById(R.id.btn_next).performClick();
        // The code check goes through the server, so after() waits for the next screen.
        return after(register, RegisterActivity2.class);
    }

    /** Asks the screen for a code (for the typed phone, or the one it shows) and returns the code the server sent. */
    private static String sendCode(Activity screen, String phone) throws Exception {
        if (phone != null) {
            type(screen, R.id.et_phone_num, phone);
        }
        // Reads the number from the field, so a prefilled number also works when phone is null.
        final String to = ((TextView) screen.findViewById(R.id.et_phone_num)).getText().toString();
        screen.findViewById(R.id.tv_send_verify).performClick();
        // The server records each code it sends; polling it avoids guessing the code.
        waitUntil(() -> YktServer.lastSmsCode(to) != null);
        return YktServer.lastSmsCode(to);
    }

    private static <T extends Activity> T after(Activity from, Class<T> expected) throws Exception {
        // peekNextStartedActivity leaves the intent in place for next() to take and check.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /**
     * setText fires the screens' text listeners as typing would, and these tests rely on that to
     * turn buttons on or off.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
