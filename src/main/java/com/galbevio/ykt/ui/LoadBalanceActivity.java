/*
 * Lets the user top up a balance with WeChat or Alipay. Edits and checkbox changes re-run
 * updateUIWithValidation, which enables the pay button. A click validates the amount in fen and
 * starts a SafeAsyncTask that asks bootstrapService for an order. For Alipay the task then runs
 * the SDK's PayTask and shows the outcome. For WeChat it hands a PayReq to the app and waits for
 * WechatPayFinishEvent. Both flows share the payingDialog field and one cached blurred snapshot of
 * contentLayout, which is the backdrop for the progress and finish dialogs.
 */
package com.galbevio.ykt.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.core.UserNotLoginException;
import com.galbevio.ykt.entity.AliPayRep;
import com.galbevio.ykt.entity.AliPayResult;
import com.galbevio.ykt.entity.WxPayRep;
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.events.WechatPayFinishEvent;
import com.galbevio.ykt.util.BlurUtilWithRenderScript;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ValidationUtils;
import com.galbevio.ykt.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class LoadBalanceActivity extends BootstrapActivity{

    @Bind(R.id.ll_content)
    LinearLayout contentLayout;
    @Bind(R.id.tv_title)
    TextView titleText;
    @Bind(R.id.et_amount)
    EditText amountText;
    @Bind(R.id.chk_wechat)
    CheckBox wechatChk;
    @Bind(R.id.chk_alipay)
    CheckBox alipayChk;
    @Bind(R.id.btn_pay)
    Button payButton;
    /**
     * Holds the dialog opened by showPayProgress, so that hidePayProgress can dismiss it later.
     */
    Dialog payingDialog;
    /**
     * Filled on the first prepareBlurImage call and reused for the rest of this activity's life.
     */
    private Bitmap bluredImageCache = null;

    /**
     * These constants are read from resources when the class is initialised, so the application
     * instance must already exist by then.
     */
    private static final String WECHAT_APP_ID  = BootstrapApplication.getInstance().getResources()
        .getString(R.string.WECHAT_APP_ID);
    private static final String WECHAT_PARTNER_ID = BootstrapApplication.getInstance().getResources()
        .getString(R.string.WECHAT_PARTNER_ID);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_balance);
        titleText.setText(R.string.charge_balance);
        // The button state is recomputed on every edit, so it always matches the current text.
        amountText.addTextChangedListener(new TextWatcherAdapter(){
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateUIWithValidation();
            }
        });
        // Checking one method unchecks the other. That change fires the other listener, so
        // validation runs once for each box.
        alipayChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    wechatChk.setChecked(false);
                }
                updateUIWithValidation();
            }
        });
        wechatChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    alipayChk.setChecked(false);
                }
                updateUIWithValidation();
            }
        });
    }

    /**
     * The button is enabled only when the text is non-empty and a payment method is checked. If
     * isDouble accepts the text, the parsed value must also be above 0, so "0" disables it. Text
     * that isDouble rejects is judged on length and checkbox alone.
     */
    private void updateUIWithValidation() {
        boolean enable = amountText.length() > 0
            && (wechatChk.isChecked() || alipayChk.isChecked());
        String amountStr = amountText.getText().toString();
        if (ValidationUtils.isDouble(amountStr)){
            enable &= Double.parseDouble(amountStr) > 0;
        }
        payButton.setEnabled(enable);
    }

    @OnClick(R.id.tv_50yuan) public void on50YuanClick(final View v){
        ViewUtils.setText(amountText, "50");
    }

    @OnClick(R.id.tv_100yuan) public void on100YuanClick(final View v){
        ViewUtils.setText(amountText, "100");
    }

    @OnClick(R.id.tv_200yuan) public void on200YuanClick(final View v){
        ViewUtils.setText(amountText, "200");
    }

    /**
     * If both boxes were checked, Alipay would be chosen. With neither checked, a click does
     * nothing.
     */
    @OnClick(R.id.btn_pay) public void onPayButtonClick(final View v){
        if(alipayChk.isChecked()){
            if(checkAmount()){
                prepareForAliPay();
            }
        }else if(wechatChk.isChecked()){
            if(checkAmount()){
                prepareForWechatPay();
            }
        }
    }

    /**
     * Returns true only for a parseable amount of at most 500000 fen. Parse failures return false
     * after printing the stack trace, without a toast.
     */
    private boolean checkAmount(){
        boolean success = false;
        try{
            String amountStr = this.amountText.getText().toString();
            // A trailing dot is completed so the text reads as a number; for example, "12."
            // becomes "12.0" and is written back to the field.
            if (amountStr.lastIndexOf(".") == amountStr.length() - 1){
                amountStr = amountStr + "0";
                ViewUtils.setText(this.amountText, amountStr);
            }
            // amount in fen, must not exceed 5000 yuan
            int amount = (int) Math.round(Double.valueOf(amountStr) * 100);
            // Worked example: "5000" gives 500000 and passes. "5000.01" gives 500001, which shows
            // the limit toast and returns false.
            if (amount > 500000){
                Toaster.showShort(this, getString(R.string.load_bal_should_less_than_5000));
            }else {
                success = true;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Parses the amount again from the field, which checkAmount may have rewritten, rounded to
     * the nearest fen.
     */
    private void prepareForWechatPay(){
        // amount is assigned exactly once before the task is built, so call() can capture it. For
        // example, "12.5" becomes 1250 fen.
        int amount;
        try{
            String amountStr = this.amountText.getText().toString();
            amount = (int) Math.round(Double.valueOf(amountStr) * 100);
        }catch (NumberFormatException e){
            e.printStackTrace();
            return ;
        }
        // The WeChat app must be installed and support the API before any order is requested;
        // otherwise a toast explains why nothing happens.
        IWXAPI api = BootstrapApplication.getInstance().getWechatApi();
        if(!api.isWXAppInstalled()){
            Toaster.showShort(this, R.string.wechat_is_not_installed);
        }else if(!api.isWXAppSupportAPI()){
            Toaster.showShort(this, R.string.wechat_version_too_old);
        }else{
            SafeAsyncTask<GalbevioResponse<WxPayRep>> task = new SafeAsyncTask<GalbevioResponse<WxPayRep>>(){

                @Override protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showPayProgress();
                }

                @Override protected void onFinally() throws RuntimeException {
                    super.onFinally();
                }


                // A logged-out status is turned into UserNotLoginException so that onException
                // shows the login dialog instead of the generic error.
                @Override public GalbevioResponse<WxPayRep> call() throws Exception {
                    GalbevioResponse<WxPayRep> resp = bootstrapService.loadBalanceWechat(amount);
                    if (resp.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT){
                        throw new UserNotLoginException();
                    }
                    return resp;
                }

                // With an order the paying dialog stays up; it is closed only when
                // WechatPayFinishEvent arrives. Without one it is closed here.
                @Override protected void onSuccess(GalbevioResponse<WxPayRep> resp) throws Exception {
                    super.onSuccess(resp);
                    if (resp == null || resp.getStatus() != GalbevioResponse.STATUS_OK
                        || resp.getResult() == null){
                        hidePayProgress(false);
                        Toaster.showShort(LoadBalanceActivity.this, R.string.server_error);
                    }else{
                        WxPayRep wxPayRep = resp.getResult();
                        payWithWechat(wxPayRep);
                    }
                }

                // Every failure closes the paying dialog first. The login dialog is shown only for
                // UserNotLoginException; all other exceptions show the server error toast.
                @Override protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    hidePayProgress(false);
                    if (e instanceof UserNotLoginException){
                        GalbevioLoginManager.getInstance().buildLoginDialog(LoadBalanceActivity.this).show();
                    }else{
                        Toaster.showShort(LoadBalanceActivity.this, R.string.server_error);
                    }
                }

            };
            task.execute();
        }
    }

    private void prepareForAliPay(){
        int amount;
        try{
            String amountStr = this.amountText.getText().toString();
            amount = (int) Math.round(Double.valueOf(amountStr) * 100);
        }catch (NumberFormatException e){
            e.printStackTrace();
            return ;
        }

        SafeAsyncTask<AliPayResult> task = new SafeAsyncTask<AliPayResult>() {

            @Override protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showPayProgress();
            }

            // The order request and the SDK payment run in sequence inside call(), so the result
            // only reaches onSuccess after the payment flow returns.
            @Override public AliPayResult call() throws Exception {
                PayTask payTask = new PayTask(LoadBalanceActivity.this);
                GalbevioResponse<AliPayRep> resp = bootstrapService.loadBalanceAli(amount);
                if (resp.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT){
                    throw new UserNotLoginException();
                }
                // The order string from the server is passed to payV2 unchanged. The false
                // argument asks the SDK not to show its own loading indicator.
                String orderInfo = resp.getResult().getOrder_str();

                Map<String, String> payResult = payTask.payV2(orderInfo, false);
                Log.i("alipay result:    ", new Gson().toJson(payResult));
                return new AliPayResult(payResult);
            }

            @Override protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                hidePayProgress(false);
                if (e instanceof UserNotLoginException){
                    GalbevioLoginManager.getInstance().buildLoginDialog(LoadBalanceActivity.this).show();
                }else{
                    Toaster.showShort(LoadBalanceActivity.this, R.string.server_error);
                }
            }

            // A null result counts as a failure. Cancellation and every status other than 9000 or
            // 6001 end with hidePayProgress(false).
            @Override protected void onSuccess(AliPayResult result) throws Exception {
                super.onSuccess(result);
                if (result == null){
                    Toaster.showShort(LoadBalanceActivity.this, getString(R.string.pay_fail));
                }else{
                    // Alipay result status: 9000 = paid, 6001 = cancelled by user
                    if("9000".equals(result.getResultStatus())){
                        Toaster.showShort(LoadBalanceActivity.this, getString(R.string.pay_ok));

                        // Returning here skips the hidePayProgress(false) at the end, so the
                        // finish dialog stays on screen.
                        hidePayProgress(true);
                        return;
                    }else if("6001".equals(result.getResultStatus())){
                        Toaster.showShort(LoadBalanceActivity.this, getString(R.string.pay_cancel));
                    }else{
                        Toaster.showShort(LoadBalanceActivity.this, getString(R.string.pay_fail));
                    }
                }
                hidePayProgress(false);
            }

        };
        task.execute();
    }

    /**
     * Joins the map entries as key="value" pairs separated by &, then drops the last &. For
     * example, one entry a→1 yields a="1"& and then a="1".
     */
    private String buildOrderInfo(){
        HashMap<String,String> orderInfos = new HashMap<>();
        orderInfos.put("service", "mobile.securitypay.pay");
        orderInfos.put("partner", "YOUR_PARTNER_ID");
        orderInfos.put("_input_charset", "UTF-8");
        orderInfos.put("sign_type", "RSA");
        orderInfos.put("sign", "lBBK%2F0w5LOajrMrji7DUgEqNjIhQbidR13GovA5r3TgIbNqv231yC1NksLdw%2Ba3JnfHXoXuet6XNNHtn7VE%2BeCoRO1O%2BR1KugLrQEZMtG5jmJI");
        orderInfos.put("notify_url", "http://notify.msp.hk/notify.htm");
        orderInfos.put("out_trade_no", "test-0819145412-6177");
        orderInfos.put("subject","测试商品");
        orderInfos.put("payment_type", "1");
        orderInfos.put("seller_id", "xxx@alipay.com");
        orderInfos.put("total_fee", "0.01");
        orderInfos.put("body","测试商品body");
            StringBuffer orderInfo = new StringBuffer();
        // HashMap iteration order is unspecified, so the pairs do not come out in insertion order.
        for (Map.Entry<String, String> entry : orderInfos.entrySet()) {
            StringBuffer keyValuePair = new StringBuffer();
            keyValuePair.append(entry.getKey());
            keyValuePair.append("=\"");
            keyValuePair.append(entry.getValue());
            keyValuePair.append("\"");
            orderInfo.append(keyValuePair.toString());
            orderInfo.append("&");
        }
        Timber.e("orderInfo is "+orderInfo.toString());
        // The check avoids deleting from an empty buffer. The first log line shows the text before
        // the trailing & is trimmed.
        if(orderInfo.length() > 0){
            orderInfo.delete(orderInfo.length() - 1, orderInfo.length());
        }
        Timber.e("orderInfo is "+orderInfo.toString());
        return orderInfo.toString();
    }

    /**
     * Combines the fixed app and partner ids with the prepayId, nonce, timestamp and sign from the
     * server. The fixed package value "Sign=WXPay" is sent with them.
     */
    private void payWithWechat(WxPayRep wxPayRep){
        IWXAPI api = BootstrapApplication.getInstance().getWechatApi();
        PayReq request = new PayReq();
        request.appId = WECHAT_APP_ID;
        request.partnerId = WECHAT_PARTNER_ID;
        request.prepayId= wxPayRep.getPrepayId();
        request.packageValue = "Sign=WXPay";
        request.nonceStr= wxPayRep.getNonceStr();
        request.timeStamp= wxPayRep.getTimeStamp();
        request.sign= wxPayRep.getSign();
        api.sendReq(request);
    }

    @OnClick(R.id.iv_back) public void onBackClick(final View view){
        finish();
    }

    /**
     * The paying dialog is always closed if one exists. Only a successful payment opens the finish
     * dialog, which uses the same blurred backdrop.
     */
    private void hidePayProgress(boolean paySuccess){
        if (payingDialog != null){
            payingDialog.dismiss();
        }
        if (paySuccess){
            // This local shadows the field, so payingDialog keeps pointing at the paying dialog
            // and later calls never dismiss the finish dialog.
            PayProgressDialog payingDialog = new PayProgressDialog(PayProgressDialog.PAY_FINISH, this, prepareBlurImage());
            payingDialog.show();
        }
    }

    /**
     * Each call replaces the field, so only the most recently shown paying dialog can be dismissed
     * by hidePayProgress.
     */
    private void showPayProgress(){
        payingDialog = new PayProgressDialog(PayProgressDialog.PAYING, this, prepareBlurImage());
        payingDialog.show();
    }

    /**
     * Builds the backdrop by taking contentLayout's drawing cache, cropping the top off, tinting
     * it and blurring it. The result is cached, so later dialogs reuse the first snapshot even if
     * the form has changed since.
     */
    synchronized
    public Bitmap prepareBlurImage(){
        if (bluredImageCache != null){
            return bluredImageCache;
        }

        contentLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = contentLayout.getDrawingCache();

        // The crop offset is the toolbar top padding. For example, a 1080×1920 cache with a 72 px
        // offset becomes a 1080×1848 bitmap taken from row 72 down.
        int statusBarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_padding_top);

        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight() - statusBarHeight;
        Bitmap cropped = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Rect src = new Rect(0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight());
        Rect dest = new Rect(0, 0, newWidth, newHeight);
        canvas.drawBitmap(bitmap, src, dest, null);
        // The overlay colour is drawn over the whole cropped image before blurring, so the tint is
        // blurred along with the content.
        canvas.drawColor(getResources().getColor(R.color.blur_overlay_color));
        bitmap = cropped;
        
        // The blur uses radius 15, and the output replaces the cropped bitmap as the working
        // image.
        bitmap = BlurUtilWithRenderScript.fastblur(this, bitmap,15);

        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

        bluredImageCache = bitmap;

        return bluredImageCache;
    }

    /**
     * Ends the WeChat flow that onSuccess left open. An OK result shows the finish dialog, and any
     * other result only closes the paying dialog.
     */
    @Subscribe
    public void onWechatPayFinishEvent(WechatPayFinishEvent event){
        if (event.getPayResult() == WechatPayFinishEvent.PayResult.OK){
            hidePayProgress(true);
        }else{
            hidePayProgress(false);
        }
    }
}
