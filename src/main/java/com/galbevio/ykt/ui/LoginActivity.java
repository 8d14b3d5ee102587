/*
 * Runs the phone-and-password login screen. Edits in either field re-check the input and enable or
 * disable the sign-in view, and Enter or the Done action on the password field presses it. A press
 * sends the credentials to bootstrapService in a SafeAsyncTask. On a successful reply the user is
 * stored through GalbevioLoginManager and a UserLoginEvent is posted on bus. Receiving that event
 * sets RESULT_OK and closes the screen. Other views open SMS login or registration, or close the
 * screen.
 */
package com.galbevio.ykt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.entity.LoginResponse;
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.entity.GalbevioUser;
import com.galbevio.ykt.events.UserLoginEvent;
import com.galbevio.ykt.events.UserLogoutEvent;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ValidationUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * Activity which displays a login screen to the user, offering registration as
 * well.
 */
public class LoginActivity extends BootstrapActivity {

    @Bind(R.id.tv_title)
    TextView titleText;

    // UI references.
    @Bind(R.id.et_phone_num)
    TextView usernameText;

    @Bind(R.id.et_password)
    TextView passwordText;

    @Bind(R.id.tv_sms_login)
    TextView smsLoginText;

    @Bind(R.id.btn_login)
    View signInBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        titleText.setText(R.string.login);

        // Both watchers call populate, so the button state follows every edit in either field.
        usernameText.addTextChangedListener(new TextWatcherAdapter() {
            public void afterTextChanged(final Editable s) {
                populate();
            }
        });
        passwordText.addTextChangedListener(new TextWatcherAdapter() {
            public void afterTextChanged(final Editable s) {
                populate();
            }
        });
        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of Enter is acted on, so one press gives one click, and
                // returning true consumes it.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER && signInBtn.isEnabled()) {
                    signInBtn.performClick();
                    return true;
                }
                return false;
            }
        });
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The enabled check keeps Enter and Done from logging in while populate has judged
                // the input invalid.
                if (actionId == EditorInfo.IME_ACTION_DONE && signInBtn.isEnabled()) {
                    signInBtn.performClick();
                    return true;
                }
                return false;
            }
        });
        // Prefilling the cached name fires the watcher above, so populate runs once here. With the
        // password still empty, the button stays disabled.
        String username = GalbevioLoginManager.getInstance().getCachedUserUserName();

        if (username != null) {
            usernameText.setText(username);
        }
    }

    /**
     * The button is enabled only when the name is non-empty, validateMobilePhone returns null for
     * it, and the password has at least one character. For example, a valid number with an empty
     * password leaves it disabled.
     */
    public void populate() {
        String username = usernameText.getText().toString();
        boolean enabled = !GalbevioUtils.isEmpty(username)
                && ValidationUtils.validateMobilePhone(username) == null
                && passwordText.getText().length() > 0;
        signInBtn.setEnabled(enabled);
    }

    @OnClick(R.id.btn_login)
    public void handleLogin(View v) {
        // A non-null result from validateMobilePhone means the number is rejected: the user gets a
        // toast and no request is sent.
        boolean ok = ValidationUtils.validateMobilePhone(usernameText.getText().toString()) == null;
        if (!ok) {
            Toaster.showShort(this, getString(R.string.valid_phone_number));
            return;
        }
        SafeAsyncTask<LoginResponse> task = new SafeAsyncTask<LoginResponse>() {
            // The name sent by call(), which onSuccess stores.
            String username;

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // showProgress here is paired with hideProgress in onFinally.
                showProgress();
            }

            @Override
            public LoginResponse call() throws Exception {
                // The field values are read when call runs, not at the moment the button was
                // pressed.
                username = usernameText.getText().toString();
                String password = passwordText.getText().toString();
                return bootstrapService.login(username, password);
            }

            @Override
            protected void onSuccess(LoginResponse resp) throws Exception {
                super.onSuccess(resp);
                // A null reply and any status other than STATUS_OK are both reported as a
                // wrong-password failure.
                if (resp == null || resp.getStatus() != GalbevioResponse.STATUS_OK) {
                    Toaster.showShort(LoginActivity.this, R.string.login_fail_pwd_err);
                } else {
                    Toaster.showShort(LoginActivity.this, R.string.login_ok);

                    GalbevioUser user = new GalbevioUser();
                    // The stored username is the one that was sent, even if the field changed since.
                    user.setUsername(username);
                    // Only the username is set on the stored user; nothing from resp is kept.
                    GalbevioLoginManager.getInstance().login(user);

                    // When this activity receives the posted UserLoginEvent, onUserLogin closes
                    // the screen.
                    bus.post(new UserLoginEvent());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a RetrofitError gets a server-error toast. Other exceptions get nothing
                // from this override beyond what super.onException does.
                if (e instanceof RetrofitError) {
                    Toaster.showShort(LoginActivity.this, R.string.server_error);
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
            }
        };

        task.execute();
    }

    @OnClick(R.id.tv_sms_login)
    public void onSmsLoginClick(View v) {
        startActivity(new Intent(this, SmsLoginActivity.class));
    }

    @OnClick(R.id.tv_login_register)
    public void onRegisterClick(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @OnClick(R.id.iv_back)
    public void onBackClick(View view) {
        finish();
    }

    @Subscribe
    public void onUserLogin(UserLoginEvent event) {
        Timber.e("onUserLogin " + this);
        // RESULT_OK tells a caller that started this screen for a result that login succeeded.
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe
    public void onUserLogout(UserLogoutEvent event) {
        // A logout event also closes the screen, but without setting a result.
        Timber.e("onUserLogout " + this);
        finish();
    }
}
