/*
 * Second sign-up step: the user types a password twice, live checks enable the confirm button and
 * set field errors, and confirming sends both entries through changePassword. An OK response shows
 * a toast and posts UserLoginEvent, which finishes this screen and RegisterActivity. Skipping
 * posts the same event without setting a password. Both text fields share one watcher, so any edit
 * re-runs all the checks.
 */
package com.galbevio.ykt.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galbevio.ykt.R;
import com.galbevio.ykt.entity.RegisterResponse;
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.events.UserLoginEvent;
import com.galbevio.ykt.events.UserLogoutEvent;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ValidationUtils;
import com.galbevio.ykt.util.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class RegisterActivity2 extends BootstrapActivity {
    /**
     * The minimum length is checked before the format rule in validatePassword. Seven characters
     * keep the button disabled and, on the focused field, show the too-short error.
     */
    static final int PWD_MIN_LEN = 8;
    @Bind(R.id.et_password) EditText passwordText;
    @Bind(R.id.et_confirm_password) EditText passwordConfirmText;
    @Bind(R.id.btn_next) Button nextBtn;
    @Bind(R.id.tv_skip) TextView skipText;
    @Bind(R.id.tv_title) TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_password);

        titleText.setText(R.string.input_password);
        nextBtn.setText(R.string.confirm_to_modify);

        // Passing false makes the skip link visible.
        ViewUtils.setGone(skipText, false);

        final TextWatcher textWatcher = new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(final Editable s) {
                updateUiWithValidation();
            }
        };
        passwordText.addTextChangedListener(textWatcher);
        passwordConfirmText.addTextChangedListener(textWatcher);

        passwordConfirmText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Enter or Done on the confirm field submits only while the button is enabled;
                // returning true consumes the event.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER && nextBtn.isEnabled()) {
                    nextBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        passwordConfirmText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int id,
                                          final KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE && nextBtn.isEnabled()) {
                    nextBtn.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    private void updateUiWithValidation() {
        // Enabling needs all three: at least PWD_MIN_LEN characters, both entries equal, and
        // validatePassword true. Length is checked on the first field only, and equality carries
        // it over to the second.
        boolean pwdValid = passwordText.length() >= PWD_MIN_LEN;
        final boolean populated = pwdValid &&
                passwordText.getText().toString().equals(passwordConfirmText.getText().toString()) &&
                ValidationUtils.validatePassword(passwordText.getText().toString());

        nextBtn.setEnabled(populated);
        // Errors are raised only on the focused field; checkValidation decides when an unfocused
        // field's error is cleared.
        checkValidation(passwordText, passwordText.isFocused());
        checkValidation(passwordConfirmText, passwordConfirmText.isFocused());
        // The mismatch error comes after the field checks, and only if they set none, so a
        // too-short or invalid error takes precedence. Once the entries match and the confirm
        // entry is valid, checkValidation clears it on the next edit.
        if (passwordConfirmText.isFocused() &&
                passwordConfirmText.getError() == null &&
                !passwordText.getText().toString().equals(passwordConfirmText.getText().toString())) {
            passwordConfirmText.setError(getString(R.string.password_should_be_same));
        }
    }

    /**
     * Empty input always clears the error, and a valid entry clears it too, whether focused or
     * not. An entry that is too short or fails validatePassword gets an error only when focused;
     * otherwise it keeps whatever error the field already had.
     */
    private void checkValidation(EditText password, boolean focused) {
        if (password.length() == 0) {
            password.setError(null);
        } else if (password.length() < PWD_MIN_LEN) {
            if (focused)
                password.setError(getString(R.string.password_should_be_long_enough));
        } else {
            if (!ValidationUtils.validatePassword(password.getText().toString())) {
                if (focused) {
                    password.setError(getString(R.string.password_not_valid));
                }
            } else {
                password.setError(null);
            }
        }
    }

    @OnClick(R.id.tv_skip)
    public void gotoHomepage() {
        bus.post(new UserLoginEvent());
    }

    @OnClick(R.id.btn_next)
    public void register(final View v) {
        SafeAsyncTask<GalbevioResponse> task = new SafeAsyncTask<GalbevioResponse>() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress();
            }

            public GalbevioResponse call() throws Exception {
                final String pass = passwordText.getText().toString();
                final String pass2 = passwordConfirmText.getText().toString();

                // Both entries are sent, although the button already required them to be equal.
                return bootstrapService.changePassword(pass, pass2);
            }

            @Override
            protected void onSuccess(final GalbevioResponse resp) throws Exception {
                super.onSuccess(resp);

                // Only an OK status shows the toast and posts the event. A null response or any
                // other status leaves the screen open, with progress hidden by onFinally.
                if (resp != null &&
                        resp.getStatus() == RegisterResponse.STATUS_OK) {
                    Toaster.showShort(RegisterActivity2.this, getString(R.string.register_ok));
                    bus.post(new UserLoginEvent());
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

    @OnClick(R.id.iv_back)
    public void onBackClick(final View target) {
        finish();
    }

    /**
     * Finishes on a login event, such as the one gotoHomepage or register posts.
     */
    @Subscribe
    public void onUserLogin(final UserLoginEvent event) {
        Timber.e("onUserLogin " + this);

        finish();
    }

    @Subscribe
    public void onUserLogout(final UserLogoutEvent event) {
        Timber.e("onUserLogout " + this);

        finish();
    }

}
