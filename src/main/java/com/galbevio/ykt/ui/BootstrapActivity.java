package com.galbevio.ykt.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.BootstrapService;
import com.galbevio.ykt.events.FakeEvent;

import javax.inject.Inject;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Base activity: injected on creation, views bound by ButterKnife when the content view is set,
 * registered on the event bus while it exists, and a shared progress dialog.
 */
public class BootstrapActivity extends AppCompatActivity {

    @Inject
    protected EventBus bus;
    @Inject
    protected BootstrapService bootstrapService;

    private GalbevioProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BootstrapApplication.component().inject(this);
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(final int layoutResId) {
        super.setContentView(layoutResId);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    /**
     * Lets EventBus register subclasses that declare no handler of their own.
     */
    @Subscribe
    public void onFakeEvent(final FakeEvent event) {
        Timber.e("FakeEvent should never be fired");
    }

    protected void showProgress() {
        showProgress(getString(R.string.loading));
    }

    protected void showProgress(final String message) {
        if (progressDialog == null) {
            progressDialog = new GalbevioProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void hideSoftKeyboard() {
        final View focused = getCurrentFocus();
        if (focused != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
