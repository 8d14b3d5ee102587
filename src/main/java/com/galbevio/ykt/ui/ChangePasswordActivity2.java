/*
 * Lets the user type a new password twice, sends both values to the server and, on success, opens
 * the home page. Every text change in either field runs updateUiWithValidation. That method
 * enables the next button only when the two values match, reach PWD_MIN_LEN and pass
 * ValidationUtils, and sets per-field errors through checkValidation. Enter or the Done action in
 * the confirm field clicks the button only while it is enabled. The click runs a SafeAsyncTask
 * that shows progress around the changePassword call, and a login or logout event delivered to
 * this activity closes it.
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
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.events.UserLoginEvent;
import com.galbevio.ykt.events.UserLogoutEvent;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ValidationUtils;
import com.galbevio.ykt.util.ViewUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class ChangePasswordActivity2 extends BootstrapActivity {

    /**
     * Minimum length in characters, used both to enable the button and to choose the too-short
     * error.
     */
    static final int PWD_MIN_LEN = 8;

    @Bind(R.id.tv_title) TextView titleText;
    @Bind(R.id.tv_sub_title) TextView subtitleText;
    @Bind(R.id.btn_next) Button nextBtn;
    @Bind(R.id.et_password) EditText passwordText;
    @Bind(R.id.et_confirm_password) EditText passwordConfirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用set_password的layout
        setContentView(R.layout.activity_set_password);
        titleText.setText(R.string.change_password);
        nextBtn.setText(R.string.confirm);
        titleText.setText(R.string.set_password);
        // The layout's subtitle has no use on this screen, so it is hidden.
        ViewUtils.setInvisible(this.subtitleText, true);

        // Updating Next button' state
        TextWatcher textWatcher = new TextWatcherAdapter() {
            public void afterTextChanged(final Editable s) {
                updateUiWithValidation();
            }
        };
        // One watcher serves both fields, so editing either one re-checks the pair against each
        // other.
        passwordText.addTextChangedListener(textWatcher);
        passwordConfirmText.addTextChangedListener(textWatcher);
        passwordConfirmText
                .setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-down of Enter counts, so its key-up does not click again.
                        // When the button is disabled, false lets the key fall through to default
                        // handling.
                        if (null != event
                                && KeyEvent.ACTION_DOWN == event.getAction()
                                && KeyEvent.KEYCODE_ENTER == keyCode) {
                            if (nextBtn.isEnabled()) {
                                nextBtn.performClick();
                                return true;
                            }
                        }
                        return false;
                    }
                });
        passwordConfirmText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Any other action, or Done while the button is disabled, returns false
                        // and keeps the keyboard's default behaviour.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            if (nextBtn.isEnabled()) {
                                nextBtn.performClick();
                                return true;
                            }
                        }

                        return false;
                    }
                });
    }

    private void updateUiWithValidation() {
        // Example: "abcdefgh" in both fields is 8 long and equal, so the button turns on if
        // ValidationUtils accepts it. "abcdefgh" against "abcdefg" differ, so it stays off.
        boolean enabled = passwordText.length() >= PWD_MIN_LEN
                && passwordText
                .getText().toString()
                .equals(passwordConfirmText.getText().toString()) && ValidationUtils.validatePassword(passwordText.getText().toString());
        nextBtn.setEnabled(enabled);

        // Each field gets a new error only while it has focus, so the unfocused field keeps the
        // error state it had.
        checkValidation(passwordText, passwordText.isFocused());
        checkValidation(passwordConfirmText, passwordConfirmText.isFocused());

        // The mismatch error is added only to the focused confirm field and only when it has no
        // length or validity error, so the more basic error is shown first.
        if (passwordConfirmText.isFocused()) {
            if (passwordConfirmText.getError() == null) {
                if (!passwordText
                        .getText().toString()
                        .equals(passwordConfirmText.getText().toString())) {
                    passwordConfirmText
                            .setError(getString(R.string.password_should_be_same));
                }
            }
        }
    }

    /**
     * An empty field always clears its error, and a valid one clears it too. A short or invalid
     * value sets an error only when focused is true; otherwise the existing error is left as it
     * is.
     */
    private void checkValidation(EditText password, boolean focused) {
        if (password.length() == 0) {
            password.setError(null);
        } else {
            // Example with PWD_MIN_LEN 8: a focused 5-character value gets the too-short error,
            // and an unfocused one keeps whatever error it had.
            if (password.length() < PWD_MIN_LEN) {
                if (focused) {
                    password
                            .setError(getString(R.string.password_should_be_long_enough));
                }
            } else { // >= PWD_MIN_LEN
                if (!ValidationUtils.validatePassword(password
                        .getText().toString())) {
                    if (focused) {
                        password
                                .setError(getString(R.string.password_not_valid));
                    }
                } else {
                    password.setError(null);
                }
            }
        }
    }

    @OnClick(R.id.btn_next)
    public void onNextButtonClick(View view) {

        // Both fields are read inside call, so the values sent are the ones present when the task
        // calls the service.
        SafeAsyncTask<GalbevioResponse> task =
                new SafeAsyncTask<GalbevioResponse>() {
                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        // Pairs with hideProgress in onFinally.
                        showProgress();
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        hideProgress();
                    }

                    @Override
                    public GalbevioResponse call() throws Exception {
                        String pass1 = passwordText.getText().toString();
                        String pass2 = passwordConfirmText.getText().toString();
                        return bootstrapService.changePassword(pass1, pass2);
                    }

                    @Override
                    protected void onSuccess(final GalbevioResponse resp) throws Exception {
                        super.onSuccess(resp);
                        // A null response, or any status other than STATUS_OK, counts as failure
                        // and the screen stays open.
                        if (resp != null && resp.getStatus() == GalbevioResponse.STATUS_OK) {
                            Toaster.showShort(ChangePasswordActivity2.this, getString(R.string.change_password_ok));
                            GalbevioUtils.gotoHomepage(ChangePasswordActivity2.this);
                        } else {
                            Toaster.showShort(ChangePasswordActivity2.this, getString(R.string.change_password_fail));
                        }

                    }

                };
        task.execute();
    }

    @OnClick(R.id.iv_back)
    public void onBackClick(View view){
        finish();
    }

    /**
     * Login and logout are handled the same way: either event closes this screen.
     */
    @Subscribe
    public void onUserLogin(UserLoginEvent event) {
        Timber.e("onUserLogin " + this);
        finish();
    }

    @Subscribe
    public void onUserLogout(UserLogoutEvent event) {
        Timber.e("onUserLogout " + this);
        finish();
    }


}
