/*
 * Drives the wallet screen. On each resume, and on login or logout events, it checks the local
 * session and either fetches the wallet overview or shows the not-logged-in panel. Each backend
 * call runs in a SafeAsyncTask: call does the request, onSuccess and onException update the panels
 * or show toasts, and onFinally hides the progress dialog. bootstrapService, bus, showProgress and
 * hideProgress are inherited from BootstrapFragment. Logout is confirmed in a dialog before the
 * server request. A successful logout clears the local session, posts a UserLogoutEvent and
 * refreshes the screen.
 */
package com.galbevio.ykt.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.core.UserNotLoginException;
import com.galbevio.ykt.entity.PrivilegeResponse;
import com.galbevio.ykt.entity.Wallet;
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.events.UserLoginEvent;
import com.galbevio.ykt.events.UserLogoutEvent;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ViewUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * 钱包模块
 */
public class WalletFragment extends BootstrapFragment {

    /**
     * These fields are filled by ButterKnife in onCreateView and are null before that binding.
     */
    @Bind(R.id.iv_back)
    ImageView backImage;

    @Bind(R.id.tv_title)
    TextView titleText;

    @Bind(R.id.tv_balance)
    TextView balanceText;

    @Bind(R.id.tv_recent_txn)
    TextView recentTxnText;

    @Bind(R.id.rl_not_login)
    ViewGroup notLoginLayout;

    @Bind(R.id.rl_network_err)
    ViewGroup networkErrLayout;

    @Bind(R.id.ll_wallet_card)
    ViewGroup walletCardLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_wallet, container, false);
        // Must come before titleText is used, because the bound fields are null until this call
        // fills them.
        ButterKnife.bind(this, ret);
        titleText.setText(R.string.wallet);
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means that coming back from LoginActivity or another screen
        // shows the current session state.
        updateUIWithLoginCheck();
    }

    /**
     * When logged in, both panels stay as they are until the fetch result decides them. When not,
     * only notLoginLayout is un-hidden and networkErrLayout is left untouched.
     */
    private void updateUIWithLoginCheck() {
        if (GalbevioLoginManager.getInstance().isLogin()) {
            fetchWalletOverview();
        } else {
            ViewUtils.setGone(notLoginLayout, false);
        }
    }

    @OnClick(R.id.rl_network_err)
    public void onReconnectClick(View v) {
        fetchWalletOverview();
    }

    /**
     * 获取钱包信息
     */
    private void fetchWalletOverview() {
        SafeAsyncTask<GalbevioResponse<Wallet>> task = new SafeAsyncTask<GalbevioResponse<Wallet>>() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The progress dialog opens before the request, and onFinally closes it after
                // either a success or an exception.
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
                // A logged-out status is turned into UserNotLoginException so that onException
                // handles it like an expired session. Other non-OK statuses still reach onSuccess.
                if (response != null && response.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT) {
                    throw new UserNotLoginException();
                }
                return response;
            }

            @Override
            protected void onSuccess(GalbevioResponse<Wallet> response) throws Exception {
                super.onSuccess(response);
                // Only an OK status with a non-null result updates the screen. A null response or
                // any other status is only logged as JSON, and both panels keep their current
                // visibility.
                if (response != null && response.getStatus() == GalbevioResponse.STATUS_OK && response.getResult() != null) {
                    ViewUtils.setGone(networkErrLayout, true);
                    ViewUtils.setGone(notLoginLayout, true);

                    Wallet wallet = response.getResult();
                    // The localized currency text is appended after the formatted amount, for both
                    // the balance and the latest transaction.
                    String currency = getContext().getResources().getString(R.string.yuan);
                    balanceText.setText(GalbevioUtils.formatMoney(wallet.getBalance()) + currency);
                    // Without a recent transaction the text is cleared, so an amount from an
                    // earlier fetch does not stay on screen.
                    if (wallet.getRecent_txn() == null) {
                       recentTxnText.setText("");
                    } else {
                        recentTxnText.setText(GalbevioUtils.formatMoney(wallet.getRecent_txn().getAmount()) + currency);
                    }
                } else {
                    Timber.e(new Gson().toJson(response));
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A network failure shows the retry panel. A logged-out status clears the local
                // session and shows the login panel. Any other exception leaves the panels
                // unchanged.
                if (e instanceof RetrofitError) {
                    ViewUtils.setGone(networkErrLayout, false);
                    ViewUtils.setGone(notLoginLayout, true);
                } else if (e instanceof UserNotLoginException) {
                    GalbevioLoginManager.getInstance().logout();
                    ViewUtils.setGone(networkErrLayout, true);
                    ViewUtils.setGone(notLoginLayout, false);
                }
            }
        };
        task.execute();
    }

    @OnClick(R.id.ll_change_password)
    public void changePassword(View v) {
        checkPrivilegeAndChangePassword();
    }

    @OnClick(R.id.ll_wallet_card)
    public void loadCardBal(View v) {
        startActivity(new Intent(getContext(), CardLoadGuideActivity.class));
    }

    /**
     * 检测权限：成功则跳转至ChangePasswordActivity2，否则跳转至ChangePasswordActivity
     */
    private void checkPrivilegeAndChangePassword() {
        SafeAsyncTask<PrivilegeResponse> task = new SafeAsyncTask<PrivilegeResponse>() {
            @Override
            public PrivilegeResponse call() throws Exception {
                PrivilegeResponse resp = bootstrapService.checkPrivilege();
                // The whole response is logged at error level on every call, including successful
                // ones.
                Timber.e("response " + new Gson().toJson(resp));
                return resp;
            }

            @Override
            protected void onSuccess(PrivilegeResponse response) throws Exception {
                super.onSuccess(response);
                if (response != null && response.getStatus() == GalbevioResponse.STATUS_OK) {
                    startActivity(new Intent(getContext(), ChangePasswordActivity2.class));
                } else {
                    if (response != null && response.getDescription() != null) {
                        Toaster.showShort(getActivity(), response.getDescription());
                    }
                    startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof RetrofitError) {
                    Toaster.showShort(getActivity(), R.string.server_error);
                }
            }
        };

        task.execute();
    }

    @OnClick(R.id.rl_not_login)
    public void login(View v) {
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    @OnClick(R.id.ll_wallet_history)
    public void walletHistory() {
        startActivity(new Intent(getContext(), BalanceHistoryActivity.class));
    }

    /**
     * Called from the positive button of the confirmation dialog in logout. It sends the logout
     * request to the server.
     */
    public void handleLogout() {
        SafeAsyncTask<GalbevioResponse> task = new SafeAsyncTask<GalbevioResponse>() {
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
            public GalbevioResponse call() throws Exception {
                return bootstrapService.logout();
            }

            @Override
            protected void onSuccess(GalbevioResponse resp) throws Exception {
                super.onSuccess(resp);
                // On a failed status the local session is kept, so the user stays logged in on
                // this device.
                if (resp != null && resp.getStatus() == GalbevioResponse.STATUS_OK) {
                    Toaster.showShort(getActivity(), getString(R.string.logout_ok));
                    // The local session is cleared before the event, so its listeners see the
                    // logged-out state.
                    GalbevioLoginManager.getInstance().logout();
                    bus.post(new UserLogoutEvent());
                    // Because the session was cleared just before, this refresh takes the
                    // not-logged-in branch and shows the login panel.
                    updateUIWithLoginCheck();
                } else {
                    Toaster.showShort(getActivity(), getString(R.string.logout_fail));
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof RetrofitError) {
                    Toaster.showShort(getActivity(), R.string.server_error);
                }
            }
        };
        task.execute();
    }

    @OnClick(R.id.ll_logout)
    public void logout(View v) {
        // The negative button only dismisses the dialog. The positive button starts handleLogout.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.sure_to_logout)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleLogout();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @OnClick(R.id.ll_wallet_load)
    public void onWalletLoadClick(View v) {
        startActivity(new Intent(getContext(), LoadBalanceActivity.class));
    }

    // 收到登录消息通知，去获取Wallet资料等资料
    @Subscribe
    public void onUserLogin(UserLoginEvent event) {
        // Logged at error level and includes this fragment's toString, which tells instances apart
        // in the log.
        Timber.e("onUserLogin " + this);
        updateUIWithLoginCheck();
    }

    @Subscribe
    public void onUserLogout(UserLogoutEvent event) {
        Timber.e("onUserLogout " + this);
        updateUIWithLoginCheck();
    }

    @OnClick(R.id.iv_back)
    public void onBackClick(View view) {
        // getActivity returns null once the fragment is detached, so the guard avoids a crash on a
        // late click.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
