/*
 * Logs a user in by phone number and SMS code. A shared text watcher keeps the send link and the
 * next button enabled only for valid input. Tapping send validates the number, sets up the SMS SDK
 * and its result handler once, requests a code and starts a 60-second countdown. The next button,
 * or Enter/Done in the code field, runs a background verify call; on success it records the user
 * as logged in and posts UserLoginEvent, which the subscriber at the end answers by closing the
 * screen. onDestroy unregisters the SDK handler.
 */
package com.galbevio.ykt.ui;

import android.app.Activity;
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

public class SmsLoginActivity extends BootstrapActivity {

  @Bind(R.id.et_phone_num) TextView phoneText;
  @Bind(R.id.et_sms_code) EditText smsText;
  @Bind(R.id.tv_send_verify) TextView sendVerifyText;
  @Bind(R.id.tv_count_down) TextView countDownText;
  @Bind(R.id.btn_next) Button nextBtn;
  @Bind(R.id.tv_sub_title) TextView subtitleText;
  @Bind(R.id.tv_title) TextView titleText;
  @Bind(R.id.ll_eula) LinearLayout eulaLayout;

  /**
   * Created lazily on the first valid send request and reused for later ones; null means the SDK
   * was not set up by this screen.
   */
  private EventHandler eh;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verify);
    nextBtn.setText(R.string.sms_login);
    subtitleText.setText(R.string.login);
    titleText.setText(R.string.sms_verify);
    // This screen reuses the verify layout, so its texts are replaced and the EULA row is hidden.
    ViewUtils.setGone(eulaLayout, true);
    // One watcher serves both fields and re-checks the whole form after any edit to either.
    TextWatcher watcher = new TextWatcherAdapter() {
      @Override public void afterTextChanged(final Editable s) {
        updateUiWithValidation();
      }
    };
    phoneText.addTextChangedListener(watcher);
    smsText.addTextChangedListener(watcher);

    smsText.setOnKeyListener(new View.OnKeyListener() {
      @Override public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean handled = false;
        // Acting only on ACTION_DOWN keeps one Enter press from clicking twice (down and up). The
        // enabled check keeps Enter from getting past the validation.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
            && keyCode == KeyEvent.KEYCODE_ENTER && nextBtn.isEnabled()) {
          nextBtn.performClick();
          handled = true;
        }
        return handled;
      }
    });

    smsText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;
        // The Done action on the soft keyboard mirrors the hardware Enter path above.
        if (actionId == EditorInfo.IME_ACTION_DONE && nextBtn.isEnabled()) {
          nextBtn.performClick();
          handled = true;
        }
        return handled;
      }
    });
    // A cached user name is prefilled; setText fires the watcher, so the buttons update at once.
    String userName = GalbevioLoginManager.getInstance().getCachedUserUserName();
    if (userName != null) {
      phoneText.setText(userName);
    }
  }

  private void updateUiWithValidation() {
    // validateMobilePhone returns null for a valid number. So next is enabled only with a valid
    // phone and a non-empty code: a valid number with an empty code enables the send link but not
    // next.
    nextBtn.setEnabled(ValidationUtils.validateMobilePhone(phoneText.getText().toString()) == null && !GalbevioUtils.isEmpty(smsText.getText().toString()));
    sendVerifyText.setEnabled(ValidationUtils.validateMobilePhone(phoneText.getText().toString()) == null);
  }

  @OnClick(R.id.btn_next)
  public void onNextButtonClick(final View v) {
    // These checks only catch empty fields and still run even though the button is normally
    // disabled for such input.
    if (phoneText.getText().length() == 0) {
      Toaster.showShort(SmsLoginActivity.this, getString(R.string.phone_num_not_empty));
    } else if (smsText.getText().length() == 0) {
      Toaster.showShort(SmsLoginActivity.this, getString(R.string.sms_code_not_empty));
    } else {
      SafeAsyncTask<VerifyResponse> task = new SafeAsyncTask<VerifyResponse>() {
        // The number sent by call(), which onSuccess stores.
        String phoneNum;

        @Override
        protected void onPreExecute() throws Exception {
          super.onPreExecute();
          // onPreExecute shows the progress indicator, and onFinally hides it on both success and
          // failure.
          showProgress();
        }

        @Override
        public VerifyResponse call() throws Exception {
          // call runs off the main thread. The number is kept in phoneNum so that onSuccess logs
          // in the same number that was verified, even if the field changed meanwhile.
          phoneNum = phoneText.getText().toString();
          final String verification = smsText.getText().toString();
          final String purpose = "change_passwd";

          return bootstrapService.verify(phoneNum, verification, purpose);
        }

        @Override
        protected void onSuccess(final VerifyResponse resp) throws Exception {
          super.onSuccess(resp);
          // Only an OK status logs in, and the user object carries just the phone number as its
          // username.
          if (resp != null && resp.getStatus() == GalbevioResponse.STATUS_OK) {
            Toaster.showShort(SmsLoginActivity.this, R.string.login_ok);
            GalbevioUser user = new GalbevioUser();
            user.setUsername(phoneNum);
            GalbevioLoginManager.getInstance().login(user);
            // Posting UserLoginEvent lets onUserLogin below close this screen.
            bus.post(new UserLoginEvent());
          } else {
            // A server description is preferred; a null response or a missing description falls
            // back to the generic SMS failure text.
            if (resp != null && resp.getDescription() != null) {
              Toaster.showShort(SmsLoginActivity.this, resp.getDescription());
            } else {
              Toaster.showShort(SmsLoginActivity.this, R.string.login_fail_sms_error);
            }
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

  @OnClick(R.id.tv_send_verify)
  public void sendVerifyCode(final View view) {
    getVerifyCode(phoneText.getText().toString(), SmsLoginActivity.this);
  }

  @OnClick(R.id.iv_back)
  public void onBackClick(final View view) {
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

  @UiThread
  private void getVerifyCode(final String mobileNo, final Activity activity) {
    // A non-null message means the number is invalid, and nothing is sent.
    String errMsg = ValidationUtils.validateMobilePhone(mobileNo);
    if (errMsg != null) {
      Toaster.showShort(SmsLoginActivity.this, errMsg);
    } else {
      // The SDK is initialised and the handler registered only once per activity; repeat taps
      // reuse them.
      if (eh == null) {
        String SMS_APP_KEY = BootstrapApplication.getInstance().getResources().getString(R.string.SMS_APP_KEY);
        String SMS_APP_SECRET = BootstrapApplication.getInstance().getResources().getString(R.string.SMS_APP_SECRET);
        SMSSDK.initSDK(SmsLoginActivity.this, SMS_APP_KEY, SMS_APP_SECRET);
        eh = new EventHandler() {
          @Override
          public void afterEvent(final int event, final int result, final Object data) {
            // A completed result is only logged for each event type, and no UI changes follow.
            if (result == SMSSDK.RESULT_COMPLETE) {
              Timber.e("SMSSDK.RESULT_COMPLETE " + "回调完成");
              if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                Timber.e("SMSSDK.RESULT_COMPLETE " + "提交验证码成功");
              } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                Timber.e("获取验证码成功");
              } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                Timber.e("返回支持发送验证码的国家列表");
              }
            } else {
              // A failure carries a Throwable whose message may be JSON. Gson reads untyped
              // numbers as Double, hence the cast to Number and the intValue call.
              if (data instanceof  Throwable) {
                Throwable t = (Throwable)data;
                if (!GalbevioUtils.isEmpty(t.getMessage())) {
                  try {
                    HashMap<String, Object> json = new Gson().fromJson(t.getMessage(), HashMap.class);
                    Number n = (Number)json.get("status");
                    // Status 477 shows the send-limit toast and returns early, which skips the
                    // generic failure toast.
                    if (n != null && 477 == n.intValue()) {
                      Toaster.showLong(activity, R.string.SMS_SEND_COUNT_REACH_LIMIT);
                      Timber.e("发送验证码到达上限" + t.getMessage());
                      return;
                    }
                  } catch (JsonSyntaxException e) {
                    // noop
                  }
                }

                Timber.e("发送验证码失败" + t.getMessage());
              } else {
                Timber.e("发送验证码失败 UNKNOWN ISSUE");
              }
              Toaster.showLong(activity, R.string.SMS_SEND_FAIL);
            }
          }
        };

        SMSSDK.registerEventHandler(eh);
      }

      // The countdown starts as soon as the request is made, before the SDK reports back. It is
      // skipped when offline.
      if (NetworkUtils.isOnline()) {
        SMSSDK.getVerificationCode("86", mobileNo, null);
        verifyCodeCountDown();
      } else {
        Toaster.showShort(SmsLoginActivity.this, R.string.your_network_is_not_available);
      }
    }
  }

  private void verifyCodeCountDown() {
    // 60250 ms gives a first tick of 60250/1000 = 60 rather than 59, so the display counts down
    // from 60s in one-second steps.
    CountDownTimer timer = new CountDownTimer(60250, 1000) {
      @Override
      public void onTick(final long millisUntilFinished) {
        countDownText.setText(String.valueOf(millisUntilFinished / 1000) + "s");
      }

      @Override
      public void onFinish() {
        // When the countdown ends, the send link comes back and the countdown hides, allowing
        // another request.
        countDownText.setText("0");
        ViewUtils.setGone(sendVerifyText, false);
        ViewUtils.setGone(countDownText, true);
      }
    };
    timer.start();
    // The send link is hidden while counting, which blocks repeat requests for about a minute.
    ViewUtils.setGone(sendVerifyText, true);
    ViewUtils.setGone(countDownText, false);
    countDownText.setText("60s");
  }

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
