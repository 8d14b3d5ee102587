/*
 * Charges a transit card over NFC using money from the user's online wallet. The tag comes from
 * the launching intent: the card is opened, checked for a supported number prefix, and its balance
 * is shown, while the wallet balance is fetched in the background. Each change to the amount
 * re-runs validation, which enables pay only for a supported card and an amount within the wallet
 * balance. Paying runs a four-step exchange off the UI thread: the card produces a load request,
 * the server answers with an APDU, the card executes it and returns a TAC, and a confirmation with
 * the card's new balance goes back to the server.
 */
package com.galbevio.ykt.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.core.UserNotLoginException;
import com.galbevio.ykt.entity.CardLoadConfirm;
import com.galbevio.ykt.entity.CardLoadRequest;
import com.galbevio.ykt.entity.Wallet;
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.nfc.Iso7816;
import com.galbevio.ykt.nfc.TaizhouTong;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ValidationUtils;
import com.galbevio.ykt.util.ViewUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import java.io.IOException;
import java.util.HashMap;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * 用钱包余额为卡片充值的页面
 */
public class LoadCardBalanceActivity extends BootstrapActivity {
    /**
     * Assigned in onCreate, but no other method of this class reads it.
     */
    NfcAdapter nfc;
    /**
     * Opened in readNFC, used by every card command during reading and loading, and closed in
     * onDestroy.
     */
    Iso7816.Tag isoTag;
    /**
     * Request code for the wallet top-up screen. When it returns, only the wallet balance is
     * refreshed.
     */
    private static final int REQUEST_FOR_LOAD_BALANCE = 1001;
    @Bind(R.id.cl_root)
    ConstraintLayout rootLayout;
    @Bind(R.id.tv_title)
    TextView titleText;
    @Bind(R.id.tv_card_no)
    TextView cardNoText;
    @Bind(R.id.tv_card_balance)
    TextView cardBalText;
    @Bind(R.id.et_amount)
    EditText amountText;
    @Bind(R.id.tv_50yuan)
    TextView yuan50Text;
    @Bind(R.id.tv_100yuan)
    TextView yuan100Text;
    @Bind(R.id.tv_200yuan)
    TextView yuan200Text;
    @Bind(R.id.btn_pay)
    Button payButton;
    @Bind(R.id.tv_walletBal)
    TextView walletBalanceText;
    /**
     * Built from isoTag once the card connects. prepareCardLoadRequest and loadCard call through
     * it, so they depend on readNFC having succeeded.
     */
    TaizhouTong taizhouTong;
    /**
     * Stays null until the wallet fetch succeeds. Validation treats null as unknown and keeps pay
     * disabled.
     */
    Double walletBalance;
    /**
     * True only after updateCardNo accepts one of the two known card number prefixes. It gates the
     * pay button, the amount field and the preset buttons.
     */
    private boolean isTaizhouTong = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.e("onCreate");
        setContentView(R.layout.activity_load_card_balance);
        //获取默认的NFC控制器，如果返回为空说明这台设备没有NFC模块
        nfc = NfcAdapter.getDefaultAdapter(this);
        titleText.setText(R.string.load_ykt_card);
        // Every edit, including the preset buttons setting the text, re-runs validation so the
        // button states follow the typed amount.
        amountText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
                updateUIWithValidation();
            }
        });
        // The wallet fetch runs asynchronously, while the card is read synchronously right after,
        // so either balance can be displayed first.
        fetchWalletBalance();
        readNFC();
    }

    /**
     * Reads the tag delivered with the launching intent. A missing tag closes the screen. A tag
     * that fails to connect or read leaves the screen open with input disabled.
     */
    private void readNFC() {
        //用于获取一段TAG
        final Parcelable p = getIntent().getParcelableExtra(
                NfcAdapter.EXTRA_TAG);
        //NFC对象为空，说明不存在
        if (p == null) {
            Timber.e("nfc tag is null, finish()");
            Toaster.showShort(this, getString(R.string.not_detect_your_card));
            finish();
        } else {
            try {
                //通过IsoDep访问ISO 14443-4卡片
                Tag tag = (Tag) p;
                IsoDep isodep = IsoDep.get(tag);
                isoTag = new Iso7816.Tag(isodep);
                isoTag.connect();
                taizhouTong = new TaizhouTong(isoTag);
                readCardNOAndBalance();
            } catch (Exception e) {
                e.printStackTrace();
                Timber.e("some exceptions");
                Toaster.showShort(this, R.string.not_detect_your_card);
                updateCardNo(null);
            }
        }
    }

    @Override
    protected void onResume() {//重写，回到当前Activity时被调用
        super.onResume();
        Timber.e("onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {//当activity处于启动模式是SingleTop时，如果Activity在栈顶被调用，回调该方法；
        super.onNewIntent(intent);
        Timber.e("onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.e("onPause");

    }

    /**
     * Loads the wallet balance, shows it with the amount digits enlarged, then revalidates so the
     * pay button reflects the new limit. It is run again after a successful card load and after
     * returning from the top-up screen.
     */
    private void fetchWalletBalance() {
        final SafeAsyncTask<GalbevioResponse<Wallet>> task = new SafeAsyncTask<GalbevioResponse<Wallet>>() {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
            }

            @Override
            public GalbevioResponse<Wallet> call() throws Exception {
                GalbevioResponse<Wallet> response = bootstrapService.fetchWallet();
                // A logged-out status is turned into an exception so onException, not onSuccess,
                // handles it by logging out and showing the login dialog.
                if (response != null && response.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT) {
                    throw new UserNotLoginException();
                }
                return response;
            }

            @Override
            protected void onSuccess(final GalbevioResponse<Wallet> response) throws Exception {
                super.onSuccess(response);
                if (response != null && response.getStatus() == GalbevioResponse.STATUS_OK && response
                        .getResult() != null) {
                    Wallet wallet = response.getResult();
                    walletBalance = wallet.getBalance();
                    String str = getString(R.string
                            .formatted_wallet_balance, walletBalance);
                    SpannableString spannableString = new SpannableString(str);
                    // Locates the formatted number inside the resource string, taking it to end
                    // two characters before the end. For a balance of 12.5, "%.2f" gives "12.50"
                    // (five characters), so the span runs from length-7 to length-2.
                    int last = str.length() - 2;
                    int first = last - String.format("%.2f", walletBalance)
                            .length();
                    // Skips the size span when the string is too short for those offsets.
                    if (first > 0 && last > 0) {
                        spannableString.setSpan(new AbsoluteSizeSpan(16, true),
                                first,
                                last,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    walletBalanceText.setText(spannableString);
                    updateUIWithValidation();
                } else {
                    Timber.e(new Gson().toJson(response));
                }
            }

            @Override
            protected void onException(final Exception e) throws RuntimeException {
                super.onException(e);
                // Other exceptions produce no message here.
                if (e instanceof RetrofitError) {
                    Toaster.showShort(LoadCardBalanceActivity.this, R.string.server_error);
                } else if (e instanceof UserNotLoginException) {
                    GalbevioLoginManager.getInstance().logout();
                    GalbevioLoginManager.getInstance().buildLoginDialog(LoadCardBalanceActivity.this).show();
                }
            }
        };
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isoTag != null) {
            isoTag.close();
        }
    }

    /**
     * Shows the card number first, then selects the DFN_SRV application, which must succeed before
     * the balance can be read. If the select fails, the balance text is left unchanged.
     */
    private void readCardNOAndBalance() throws IOException {
        String cardNo = taizhouTong.getCardNo(isoTag);
        updateCardNo(cardNo);
        if (!isoTag.selectByName(TaizhouTong.DFN_SRV).isOkey()) {
            Timber.e("selectByName(DFN_SRV) is not ok");
        } else {
            Iso7816.Response cash = isoTag.getBalance(true);
            int balance = TaizhouTong.parseBalance(cash);
            updateCardBalance(balance);
        }
    }

    /**
     * The card reports cents, so a balance of 1234 is formatted as 12.34.
     */
    private void updateCardBalance(int balance) {
        String str = String.format(getString(R.string.formatted_card_balance), balance / 100f);
        cardBalText.setText(str);
    }

    /**
     * A null number or an unknown prefix marks the card unsupported and replaces the number text
     * with a message. A number with the new prefix gets CARD_NO_PRE prepended before it is
     * displayed.
     */
    private void updateCardNo(String cardNo) {
        if (cardNo == null) {
            onNotTaizhouTong(getString(R.string.not_detect_your_card1));
        } else {
            if (cardNo.startsWith(TaizhouTong.CARD_NO_PRE_NEW)) {
                isTaizhouTong = true;
                cardNo = TaizhouTong.CARD_NO_PRE + cardNo;
            } else if (cardNo.startsWith(TaizhouTong.CARD_NO_PRE_OLD)) {
                isTaizhouTong = true;
            } else {
                onNotTaizhouTong(getString(R.string.only_support_taizhoutong));
                return;
            }
            // Inserts a space before every group of four characters, starting with the first, so
            // "12345678" becomes " 1234 5678".
            int i = 0;
            StringBuffer sb = new StringBuffer();
            for (char c : cardNo.toCharArray()) {
                if (i % 4 == 0) {
                    sb.append(" ");
                }
                sb.append(c);
                i++;
            }
            String str = String.format("NO：%s", sb.toString());
            cardNoText.setText(str);
        }
    }

    /**
     * Clears the flag before revalidating, so the amount field and buttons become disabled. It
     * then writes the message over the card number text.
     */
    private void onNotTaizhouTong(String displayMsg) {
        isTaizhouTong = false;
        updateUIWithValidation();
        cardNoText.setText(displayMsg);
    }

    /**
     * Recomputes the enabled state of every control from the amount text, the card flag and
     * walletBalance. Text that is not a number leaves pay disabled.
     */
    private void updateUIWithValidation() {
        try {
            String amountStr = amountText.getText().toString();
            boolean enable = false;
            if (ValidationUtils.isDouble(amountStr)) {
                double amountDouble = Double.parseDouble(amountStr);
                // For example, a wallet of 80.00 with an amount of 50 enables pay, an amount of 0
                // or one above 80 does not, and a null walletBalance never does.
                if (isTaizhouTong && amountDouble > 0 && walletBalance != null && amountDouble <= walletBalance) {
                    enable = true;
                } else {
                    enable = false;
                }
                // Runs on each text change, so every edit that leaves the amount above the wallet
                // balance offers another top-up dialog.
                if (isTaizhouTong && amountDouble > 0 && walletBalance != null && amountDouble > walletBalance) {
                    showUserNeedLoadBalanceDialog(amountDouble, walletBalance);
                }
            }
            payButton.setEnabled(enable);
            // The assignment reuses enable so the amount field and all three preset buttons follow
            // the card flag, independent of the amount.
            amountText.setEnabled(enable = isTaizhouTong);
            yuan50Text.setEnabled(enable);
            yuan100Text.setEnabled(enable);
            yuan200Text.setEnabled(enable);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The amount and balance parameters are not used in the message. The positive button opens the
     * top-up screen for a result, and the negative button only dismisses.
     */
    private void showUserNeedLoadBalanceDialog(double amount, double walletBalance) {
        final LoadCardBalanceActivity activity = this;
        final String msg = getString(R.string.user_need_load_balance);
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(msg)
                .setPositiveButton(R.string.load_balance, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, LoadBalanceActivity.class);
                        startActivityForResult(intent, REQUEST_FOR_LOAD_BALANCE);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @OnClick(R.id.tv_50yuan)
    public void on50YuanClick(View v) {
        ViewUtils.setText(amountText, "50");
    }

    @OnClick(R.id.tv_100yuan)
    public void on100YuanClick(View v) {
        ViewUtils.setText(amountText, "100");
    }

    @OnClick(R.id.tv_200yuan)
    public void on200YuanClick(View v) {
        ViewUtils.setText(amountText, "200");
    }

    @OnClick(R.id.btn_pay)
    public void onPayButtonClick(View v) {
        NFCLoad();
    }

    /**
     * Converts the amount to cents and checks it against both limits on the UI thread. It then
     * runs the card and server exchange in a background task and handles the final server response
     * on the UI thread.
     */
    private void NFCLoad() {
        final boolean nfcEnable;
        final int amount;
        try {
            String amountStr = amountText.getText().toString();
            // A trailing dot, as in "12.", gets a zero appended, giving "12.0", and the field is
            // updated to match.
            if (amountStr.lastIndexOf(".") == amountStr.length() - 1) {
                amountStr = amountStr + "0";
                ViewUtils.setText(amountText, amountStr);
            }
            // Rounds the amount to whole cents: "0.1" times 100 is 10.000000000000002, which
            // rounds to 10.
            amount = (int) Math.round(Double.valueOf(amountStr) * 100);
            // 50_0000 cents is 5000.00, matching the message resource's limit.
            if (amount > 50_0000) {
                Toaster.showShort(this, getString(R.string.load_bal_should_less_than_5000));
                return;
            }
            // Compares in cents. A wallet of 80.00 allows at most 8000.
            if (amount > walletBalance * 100) {
                Toaster.showShort(this, getString(R.string.load_bal_should_less_than_wallet_bal));
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        nfcEnable = true;

        if (!nfcEnable) {
            Toaster.showShort(this, R.string.nfc_is_disable);
        } else {
            Log.d("NFCTAG", getIntent().getAction());
            final SafeAsyncTask<GalbevioResponse<HashMap<String, String>>> task = new SafeAsyncTask<GalbevioResponse<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgress();
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    hideProgress();
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    e.printStackTrace();
                    if (e instanceof IOException) {
                        Toaster.showShort(LoadCardBalanceActivity.this, getString(R.string.not_detect_your_card));
                    } else {
                        Toaster.showShort(LoadCardBalanceActivity.this, R.string.server_error);
                    }
                }

                @Override
                public GalbevioResponse<HashMap<String, String>> call() throws Exception {
                    CardLoadRequest request = prepareCardLoadRequest(isoTag, amount);
                    Timber.e("CardLoadRequest is ");
                    Timber.e(new Gson().toJson(request));
                    if (request == null) {
                        throw new IOException("nfc init load fail");
                    }
                    GalbevioResponse<HashMap<String, String>> response = bootstrapService.walletLoadCard(request);
                    // When the first server reply is not OK, it is returned as is and onSuccess
                    // shows its status or description.
                    GalbevioResponse<HashMap<String, String>> confirmResponse = response;
                    if (response != null && response.getStatus() == GalbevioResponse.STATUS_OK && response.getResult() != null) {
                        String apdu = response.getResult().get("apdu");
                        if (apdu != null) {
                            // The card executes the server's APDU. A null TAC means the card did
                            // not accept the load.
                            String tac = loadCard(isoTag, apdu);
                            if (tac == null) {
                                throw new IOException("Load card error, execute apdu fail");
                            }
                            final CardLoadConfirm confirm = prepareCardLoadConfirm(request, response, isoTag, tac);
                            // The confirmation holds the balance read back from the card after the
                            // load, in cents, so the displayed balance is updated from it. Views
                            // may only be touched on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateCardBalance(Integer.valueOf(confirm.getCard_balance()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Timber.e("CardLoadConfirm is ");
                            Timber.e(new Gson().toJson(confirm));
                            // The confirmation is sent only after the card has been written, and
                            // its reply becomes the task result.
                            confirmResponse = bootstrapService.walletConfirmLoadCard(confirm);
                        } else {
                            throw new RuntimeException("apdu is null");
                        }
                    }
                    return confirmResponse;
                }

                @Override
                protected void onSuccess(GalbevioResponse<HashMap<String, String>> response) throws
                        Exception {
                    super.onSuccess(response);
                    // Branches on status. Logged out leads to logout and the login dialog. Another
                    // non-OK status with a description shows that text. Anything else succeeds
                    // only if biz_result_code is "00".
                    if (GalbevioResponse.STATUS_USER_LOGGED_OUT == response.getStatus()) {
                        GalbevioLoginManager.getInstance().logout();
                        GalbevioLoginManager.getInstance().buildLoginDialog(LoadCardBalanceActivity.this).show();
                    } else if (GalbevioResponse.STATUS_OK != response.getStatus() &&
                            !GalbevioUtils.isEmpty(response.getDescription())) {
                        Toaster.showShort(LoadCardBalanceActivity.this, response.getDescription());
                    } else {
                        if (response.getResult() != null && "00".equals(response.getResult()
                                .get("biz_result_code"))) {
                            Timber.d("你已成功充值了" + amount + "分");
                            //更新钱包余额
                            fetchWalletBalance();
                            Toaster.showShort(LoadCardBalanceActivity.this, getString(R.string
                                    .card_load_ok));
                        } else {
                            Toaster.showShort(LoadCardBalanceActivity.this, getString(R.string.card_load_fail));
                        }
                    }
                }
            };
            task.execute();
        }


    }

    /**
     * Reads the card balance again after the load, copies the card fields from the original
     * request, and takes the business ids from the server reply, so both requests describe the
     * same card and order.
     */
    private CardLoadConfirm prepareCardLoadConfirm(CardLoadRequest request, GalbevioResponse<HashMap<String,
            String>> response, Iso7816.Tag isoTag, String tac) {
        Iso7816.Response cashResponse = isoTag.getBalance(true);
        String balance = String.valueOf(TaizhouTong.parseBalance(cashResponse));
        CardLoadConfirm confirm = new CardLoadConfirm();
        confirm.setBiz_id(response.getResult().get("biz_id"));
        confirm.setBiz_id_ext(response.getResult().get("biz_id_ext"));
        confirm.setOrd_amt(request.getOrd_amt());
        confirm.setCity_code(request.getCity_code());
        confirm.setCard_no(request.getCard_no());
        confirm.setCard_inner_no(request.getCard_inner_no());
        confirm.setCard_face_no(request.getCard_face_no());
        confirm.setCard_type(request.getCard_type());
        confirm.setCard_balance(balance);
        confirm.setCard_counter(request.getCard_counter());
        confirm.setCard_tac(tac);
        return confirm;
    }

    /**
     * The card computes the load request for the amount in cents. A null result is turned into an
     * IOException by the caller.
     */
    private CardLoadRequest prepareCardLoadRequest(Iso7816.Tag isoTag, int amount) {
        Timber.e("prepareCardLoadRequest");
        return taizhouTong.initLoad(isoTag, amount);
    }

    /**
     * Sends the server's APDU to the card and extracts the TAC from the card's reply. Null signals
     * failure to the caller.
     */
    private String loadCard(Iso7816.Tag isoTag, String apdu) {
        Timber.e("Start to loadCard");
        Iso7816.Response response = taizhouTong.loadCard(isoTag, apdu);
        String tac = taizhouTong.parseTac(response);
        if (tac == null) {
            Timber.e("Load card error");
        } else {
            Timber.d("Load card ok");
        }
        return tac;
    }

    @OnClick(R.id.iv_back)
    public void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Timber.e("onactivityResult " + requestCode + "@" + resultCode);
        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                fetchWalletBalance();
                readNFC();
            }
        } else if (requestCode == REQUEST_FOR_LOAD_BALANCE) {
            fetchWalletBalance();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
