/*
 * First step of sign-up: the user enters a phone number, requests an SMS code through SMSSDK, then
 * submits the number and code to the backend for verification. Text watchers enable the send link
 * and the next button only for valid input, and sending hides the link behind a 60-second
 * countdown. A successful verify logs in a user named by the phone number and opens
 * RegisterActivity2. This screen stays open until a UserLoginEvent or UserLogoutEvent arrives on
 * the bus. The SMSSDK event handler is created on the first send and unregistered in onDestroy.
 */
package com.galbevio.ykt.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.entity.VerifyResponse;
import com.galbevio.ykt.entity.GalbevioUser;
import com.galbevio.ykt.events.UserLoginEvent;
import com.galbevio.ykt.events.UserLogoutEvent;
import com.galbevio.ykt.util.NetworkUtils;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ValidationUtils;
import com.galbevio.ykt.util.ViewUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class RegisterActivity extends BootstrapActivity {
    @Bind(R.id.et_phone_num) TextView phoneText;
    @Bind(R.id.et_sms_code) EditText smsText;
    @Bind(R.id.tv_send_verify) TextView sendVerifyText;
    @Bind(R.id.tv_count_down) TextView countDownText;
    @Bind(R.id.btn_next) Button nextBtn;
    @Bind(R.id.tv_title) TextView titleText;
    @Bind(R.id.tv_sub_title) TextView subtitleText;
    @Bind(R.id.ll_eula) LinearLayout eulaLayout;

    /**
     * Created and registered on the first send, together with SDK initialization, so both happen
     * at most once per activity instance; null means no code has been requested yet.
     */
    private EventHandler eh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify);

        titleText.setText(R.string.verify_sms_code);
        subtitleText.setText(R.string.register);

        nextBtn.setText(R.string.register);

        // Passing false makes the terms link visible; tapping it opens the server URL plus /eula
        // in a browser.
        ViewUtils.setGone(eulaLayout, false);
        eulaLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String eulaUrl = getResources().getString(R.string.ykt_server_url) + "/eula";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eulaUrl));
                startActivity(browserIntent);
            }
        });

        // The number and the code both re-run validation after every edit, so the button states
        // follow the text.
        phoneText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(final Editable s) {
                updateUiWithValidation();
            }
        });

        smsText.addTextChangedListener(new TextWatcherAdapter() {
            public void afterTextChanged(final Editable s) {
                updateUiWithValidation();
            }
        });

        // A hardware Enter press on the code field acts like tapping next, but only while next is
        // enabled; returning true consumes the key.
        smsText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER && nextBtn.isEnabled()) {
                    nextBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        smsText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int id,
                                          final KeyEvent keyEvent) {
                // The soft keyboard's Done action follows the same rule as Enter.
                if (id == EditorInfo.IME_ACTION_DONE && nextBtn.isEnabled()) {
                    nextBtn.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * validateMobilePhone returns null for a valid number and an error message otherwise. Next
     * needs a valid number and a non-empty code; the send link needs only a valid number. While
     * the countdown runs the link is hidden, so enabling it here has no visible effect until
     * onFinish shows it again.
     */
    private void updateUiWithValidation() {
        final boolean populated = ValidationUtils.validateMobilePhone(phoneText.getText().toString()) == null &&
                !GalbevioUtils.isEmpty(smsText.getText().toString());
        nextBtn.setEnabled(populated);

        sendVerifyText.setEnabled(ValidationUtils.validateMobilePhone(phoneText.getText().toString()) == null);
    }

    @OnClick(R.id.btn_next)
    public void verify(final View v) {
        // Progress shown in onPreExecute is hidden again in onFinally; call sends the number and
        // code with the purpose string register.
        SafeAsyncTask<VerifyResponse> task = new SafeAsyncTask<VerifyResponse>() {
            // The number sent by call(), which onSuccess stores.
            String phoneNum;

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress();
            }

            public VerifyResponse call() throws Exception {
                phoneNum = phoneText.getText().toString();
                final String verifyCode = smsText.getText().toString();

                return bootstrapService.verify(phoneNum, verifyCode, "register");
            }

            @Override
            protected void onSuccess(final VerifyResponse verifyResponse) throws Exception {
                super.onSuccess(verifyResponse);

                // A null response and any status other than STATUS_OK both end in the verify_fail
                // toast, and the screen stays open for another try.
                if (verifyResponse != null && verifyResponse.getStatus() == VerifyResponse.STATUS_OK) {
                    final GalbevioUser user = new GalbevioUser();
                    // The logged-in user carries only the phone number (the one verified) as username.
                    user.setUsername(phoneNum);

                    GalbevioLoginManager.getInstance().login(user);
                    // This screen is not finished here; it closes when RegisterActivity2 posts
                    // UserLoginEvent after a password is set or skipped.
                    startActivity(new Intent(RegisterActivity.this, RegisterActivity2.class));
                } else {
                    Toaster.showShort(RegisterActivity.this, R.string.verify_fail);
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

    @OnClick(R.id.tv_send_verify)
    public void sendVerifyCode(View view) {
        // Disabled first so repeated taps cannot send twice. If the number is invalid or the
        // device is offline, it stays disabled until the phone text changes again; after a send
        // the countdown's end enables it.
        sendVerifyText.setEnabled(false);

        getVerifyCode(phoneText.getText().toString(), this);
    }

    @UiThread
    private void getVerifyCode(String mobileNo, final Activity activity) {
        // The returned validation message is itself the toast text, and nothing is sent.
        String errMsg = ValidationUtils.validateMobilePhone(mobileNo);
        if (errMsg != null) {
            Toaster.showShort(this, errMsg);
            return;
        }

        if (eh == null) {
            // The app key and secret come from string resources and initialize the SDK before the
            // handler is registered, so later taps reuse both.
            String SMS_APP_KEY = BootstrapApplication.getInstance().getResources().getString(R.string.SMS_APP_KEY);
            String SMS_APP_SECRET = BootstrapApplication.getInstance().getResources().getString(R.string.SMS_APP_SECRET);
            SMSSDK.initSDK(this, SMS_APP_KEY, SMS_APP_SECRET);
            eh = new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        //回调完成
                        Timber.e("SMSSDK.RESULT_COMPLETE 回调完成");
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            //提交验证码成功
                            Timber.e("SMSSDK.RESULT_COMPLETE 提交验证码成功");
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            //获取验证码成功
                            Timber.e("获取验证码成功");
                        } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                            //返回支持发送验证码的国家列表
                            Timber.e("返回支持发送验证码的国家列表");
                        }
                    } else {
                        if (data instanceof Throwable) {
                            Throwable t = (Throwable) data;

                            if (!GalbevioUtils.isEmpty(t.getMessage())) {
                                try {
                                    // Gson reads untyped JSON numbers as Double, so status is
                                    // taken as a Number: the message {"status":477} yields 477.0,
                                    // and intValue gives 477.
                                    final HashMap json = new Gson().fromJson(t.getMessage(), HashMap.class);
                                    Number n = (Number) json.get("status");
                                    // A JSON message without a status falls through to the generic
                                    // failure toast.
                                    if (n == null) {
                                    } else {
                                        final int status = n.intValue();
                                        if (477 == status) {
                                            Toaster.showLong(activity, R.string.SMS_SEND_COUNT_REACH_LIMIT);
                                            Timber.e("发送验证码到达上限" + t.getMessage());
                                            return;
                                        }
                                    }
                                } catch (final JsonSyntaxException e) {
                                }
                            }

                            Timber.e("发送验证码失败" + t.getMessage());

                        } else {
                            // Failure data that is not a Throwable carries nothing to parse.
                            Timber.e("发送验证码失败 UNKNOWN ISSUE");

                        }
                        Toaster.showLong(activity, R.string.SMS_SEND_FAIL);
                    }
                }
            };
            SMSSDK.registerEventHandler(eh);
        }

        // The countdown starts as soon as the request is issued, not when the SDK reports success,
        // so a failed send still keeps the link hidden for the full countdown.
        if (NetworkUtils.isOnline()) {
            SMSSDK.getVerificationCode("86", mobileNo, null);

            verifyCodeCountDown(sendVerifyText, countDownText);
        } else {
            Toaster.showShort(this, R.string.your_network_is_not_available);
        }
    }

    private void verifyCodeCountDown(final View sendVerifyBtn, final TextView countDownText) {
        // Counts 60250 ms in 1000 ms steps. Integer division shows 60250 as 60, 59250 as 59 and so
        // on down to 1, and the extra 250 ms keeps a slightly late tick from showing one second
        // too few.
        new CountDownTimer(60250, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText(String.valueOf(millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Restores the send link, enabled for a valid number, and hides the countdown label.
                countDownText.setText("0");
                updateUiWithValidation();
                ViewUtils.setGone(sendVerifyBtn, false);
                ViewUtils.setGone(countDownText, true);
            }
        }.start();
        // The link is hidden and the label shown with 60s right away, so the label is correct
        // before the first tick arrives.
        ViewUtils.setGone(sendVerifyBtn, true);
        ViewUtils.setGone(countDownText, false);
        countDownText.setText("60s");
    }

    @OnClick(R.id.iv_back)
    public void onBackClick(final View target) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK keeps its handlers; this screen's leaves with it.
        if (eh != null) {
            SMSSDK.unregisterEventHandler(eh);
        }
    }

    /**
     * The event is posted on the bus, for example by RegisterActivity2 after a password change or
     * a skip. Finishing here removes the verify screen, so the flow does not return to it.
     */
    @Subscribe
    public void onUserLogin(final UserLoginEvent event) {
        Timber.e("onUserLogin " + this);

        finish();
    }

    /**
     * A logout also closes this screen.
     */
    @Subscribe
    public void onUserLogout(final UserLogoutEvent event) {
        Timber.e("onUserLogout " + this);

        finish();
    }

}
