/*
 * Verifies a phone number with an SMS code as the first step of changing the password. Edits to
 * the phone and code fields run updateUiWithValidation, which enables the next and send-code
 * views; the phone field is prefilled and locked when a cached username exists. Send-code sets up
 * the SMS SDK once, requests a code and runs a 60-second countdown that replaces the send view.
 * Next passes phone and code to bootstrapService.verify in a background task and opens
 * ChangePasswordActivity2 on an OK status. Login or logout events finish the screen.
 */
package com.galbevio.ykt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.galbevio.ykt.entity.GalbevioResponse;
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

public class ChangePasswordActivity extends BootstrapActivity {

    @Bind(R.id.et_phone_num) TextView phoneText;
    @Bind(R.id.tv_title) TextView titleText;
    @Bind(R.id.tv_sub_title) TextView subtitleText;
    @Bind(R.id.et_sms_code) EditText smsText;
    @Bind(R.id.tv_send_verify) TextView sendVerifyText;
    @Bind(R.id.tv_count_down) TextView countDownText;
    @Bind(R.id.btn_next) Button nextBtn;
    @Bind(R.id.ll_eula) LinearLayout eulaLayout;

    /**
     * Created and registered with the SMS SDK on the first valid send request and reused for later
     * sends; stays null until then.
     */
    private EventHandler eh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        titleText.setText(R.string.verify_sms_code);
        subtitleText.setText(R.string.change_password);
        ViewUtils.setGone(eulaLayout, true);

        TextWatcher afterTextChangedListener = new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateUiWithValidation();
            }
        };
        // Attached before the cached number is set below, so prefilling already runs validation
        // and can enable send-code at once.
        phoneText.addTextChangedListener(afterTextChangedListener);
        smsText.addTextChangedListener(afterTextChangedListener);

        String phonenum =  GalbevioLoginManager.getInstance().getCachedUserUserName();

        if(phonenum != null) {
            phoneText.setText(phonenum);
            phoneText.setEnabled(false);
            phoneText.setTextColor(getResources().getColor(R.color.d8grey));
        }

        smsText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down submits only while next is enabled, so a hardware Enter cannot
                // skip validation; returning true consumes the key.
                if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER) && nextBtn.isEnabled()) {
                    nextBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        smsText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action follows the same rule; other actions keep their
                // default handling.
                if ((actionId == EditorInfo.IME_ACTION_DONE) && nextBtn.isEnabled()) {
                    nextBtn.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * validateMobilePhone returns null for a valid number, else an error message. Next needs a
     * valid phone and a non-empty code; send-code needs only a valid phone.
     */
    private void updateUiWithValidation() {
        nextBtn.setEnabled((ValidationUtils.validateMobilePhone(phoneText.getText().toString()) == null)
                && !GalbevioUtils.isEmpty(smsText.getText().toString()));

        sendVerifyText.setEnabled(ValidationUtils.validateMobilePhone(phoneText.getText().toString()) == null);
    }

    @OnClick(R.id.btn_next) public void onNextButtonClick(View v) {
        // An empty phone is reported before an empty code, and neither case starts a request.
        if(phoneText.getText().length() == 0) {
            Toaster.showShort(this, "手机号不能为空");
        }
        else if(smsText.getText().length() == 0) {
            Toaster.showShort(this, "验证码不能为空");
        }
        else {
            SafeAsyncTask<VerifyResponse> task = new SafeAsyncTask<VerifyResponse>() {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    // Progress shows before the background call and is hidden in onFinally, which
                    // runs after success and failure alike.
                    showProgress();
                }
                @Override
                public VerifyResponse call() throws Exception {
                    String phoneNum = phoneText.getText().toString();
                    String verification = smsText.getText().toString();
                    String purpose = "change_passwd";

                    return bootstrapService.verify(phoneNum, verification, purpose);
                }

                @Override
                protected void onSuccess(VerifyResponse resp) throws Exception {
                    super.onSuccess(resp);
                    // A null response or any status other than STATUS_OK counts as failure; on
                    // success this screen stays below the second step.
                    if (resp != null && resp.getStatus() == GalbevioResponse.STATUS_OK) {
                        Toaster.showShort(ChangePasswordActivity.this, "验证成功");
                        startActivity(new Intent(ChangePasswordActivity.this, ChangePasswordActivity2.class));
                    }
                    else {
                        Toaster.showShort(ChangePasswordActivity.this, "验证失败");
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
    }

    @OnClick(R.id.tv_send_verify) public void sendVerifyCode(View view) {
        // Disabled to block repeat sends. updateUiWithValidation re-enables it, on the next
        // phone or code edit, at the countdown's end, or when the device is offline.
        sendVerifyText.setEnabled(false);
        getVerifyCode(phoneText.getText().toString(), this);
    }

    @OnClick(R.id.iv_back) public void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK keeps its handlers; this screen's leaves with it.
        if(eh != null) {
            SMSSDK.unregisterEventHandler(eh);
        }
    }

    @UiThread
    private void getVerifyCode(final String mobileNo, final Activity activity) {
        // For an invalid number only the validator's message is shown; no SDK setup, request or
        // countdown happens.
        String errMsg = ValidationUtils.validateMobilePhone(mobileNo);
        if(errMsg != null) {
            Toaster.showShort(this, errMsg);
        }
        else {
            if(eh == null) {
                // The app key and secret come from string resources, and the SDK is initialised
                // only together with the first handler registration.
                String SMS_APP_KEY = BootstrapApplication.getInstance().getResources().getString(R.string.SMS_APP_KEY);
                String SMS_APP_SECRET = BootstrapApplication.getInstance().getResources().getString(R.string.SMS_APP_SECRET);
                SMSSDK.initSDK(this, SMS_APP_KEY, SMS_APP_SECRET);
                eh=new EventHandler(){
                    @Override
                    public void afterEvent(int event, int result, Object data) {
                        // On success the handler only logs, so nothing visible happens when a code
                        // is sent or checked.
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            Timber.e("SMSSDK.RESULT_COMPLETE 回调完成");
                            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                                //提交验证码成功
                                Timber.e("SMSSDK.RESULT_COMPLETE 提交验证码成功");
                            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                                //获取验证码成功
                                Timber.e("获取验证码成功");
                            } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES){
                                //返回支持发送验证码的国家列表
                                Timber.e("返回支持发送验证码的国家列表");
                            }
                        } else {
                            // A Throwable failure is tested for a JSON message with a numeric
                            // status. The limit case shows its own toast and returns early, which
                            // skips the generic failure toast.
                            if(data instanceof Throwable) {
                                Throwable t=(Throwable)data;

                                if(!GalbevioUtils.isEmpty(t.getMessage())) {
                                    try {
                                        Gson gson = new Gson();
                                        // Gson reads JSON numbers in an untyped map as Double,
                                        // hence the cast to Number and intValue.
                                        HashMap<String, Object> map = gson.fromJson(t.getMessage(), HashMap.class);
                                        Number n = (Number)map.get("status");
                                        // 477: daily send limit reached
                                        if( n != null && (477 == n.intValue())) {
                                            Toaster.showLong(activity, R.string.SMS_SEND_COUNT_REACH_LIMIT);
                                            Timber.e("发送验证码到达上限" + t.getMessage());
                                            return;
                                        }
                                    }
                                    catch (JsonSyntaxException e) {
                                        // message is not JSON; fall through to the generic failure
                                    }
                                }
                                Timber.e("发送验证码失败" + t.getMessage());
                            } else {
                                Timber.e("发送验证码失败 UNKNOWN ISSUE");
                            }
                            // Reached for every failure except the limit case, including data that
                            // is not a Throwable.
                            Toaster.showLong(activity, R.string.SMS_SEND_FAIL);
                        }
                    }
                };
                SMSSDK.registerEventHandler(eh);
            }
            // Offline, nothing is sent and validation re-enables send-code at once. Online, the
            // countdown starts as soon as the request is issued, without waiting for the SDK
            // result.
            if(NetworkUtils.isOnline()) {
                SMSSDK.getVerificationCode("86", mobileNo, null);
                verifyCodeCountDown();
            }
            else{
                Toaster.showShort(this, R.string.your_network_is_not_available);
                updateUiWithValidation();
            }
        }
    }

    private void verifyCodeCountDown() {
        // The timer runs 60250 ms with 1000 ms ticks. The first tick sees about 60250, shown as
        // 60250/1000 = "60s"; integer division truncates later values, so 59240 shows "59s".
        CountDownTimer timer = new CountDownTimer(60250, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText(String.valueOf(millisUntilFinished/1000) + "s");
            }

            @Override
            public void onFinish() {
                // At the end, validation re-enables send-code if the phone is still valid, and the
                // send view replaces the countdown.
                countDownText.setText("0");
                updateUiWithValidation();
                ViewUtils.setGone(sendVerifyText, false);
                ViewUtils.setGone(countDownText, true);
            }
        };
        timer.start();

        // These run right after start, before the first tick is delivered, so "60s" is shown from
        // the moment of the click.
        ViewUtils.setGone(sendVerifyText, true);
        ViewUtils.setGone(countDownText, false);
        countDownText.setText("60s");
    }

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
