/*
 * Base fragment that injects the service and the event bus in onCreate. It ties event bus
 * registration to the view's lifetime, registering in onCreateView and unregistering in
 * onDestroyView. Its subscriber methods only log the error events. The progress helpers pass
 * through to the host activity when it is a BootstrapActivity.
 */
package com.galbevio.ykt.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.core.BootstrapService;
import com.galbevio.ykt.events.FakeEvent;
import com.galbevio.ykt.events.NetworkErrorEvent;
import com.galbevio.ykt.events.RestAdapterErrorEvent;
import com.galbevio.ykt.events.UnAuthorizedErrorEvent;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * A convenient bootstrap for all other Fragment objects in the bootstrap app.
 * All fragments in the app that extend this one automatically have their
 * dependencies injected on creation and are registered on the event bus
 * while their view exists.
 */
public class BootstrapFragment extends Fragment {

    @Inject
    protected BootstrapService bootstrapService;
    @Inject
    protected EventBus bus;

    private ProgressDialog progressDialogWithMessage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before onCreateView, so bus is set when register is called.
        BootstrapApplication.component().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Subclasses that override onCreateView without calling super are never registered and
        // receive none of these events.
        bus.register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        bus.unregister(this);
        super.onDestroyView();
    }

    /**
     * Keeps at least one subscriber method on every subclass, since EventBus refuses to register
     * an object that has none.
     */
    @Subscribe
    public void onFakeEvent(final FakeEvent event) {
        Timber.e("FakeEvent should never be fired");
    }

    @Subscribe
    public void onNetworkErrorEvent(NetworkErrorEvent event) {
        Timber.e("onNetworkErrorEvent " + getClass().getSimpleName());
    }

    @Subscribe
    public void onUnAuthorizedErrorEvent(UnAuthorizedErrorEvent event) {
        Timber.e("onUnAuthorizedErrorEvent");
    }

    @Subscribe
    public void onRestAdapterErrorEvent(RestAdapterErrorEvent event) {
        Timber.e("onRestAdapterErrorEvent");
    }

    /**
     * Needs a BootstrapActivity host. With any other host, or with none while detached, the error
     * is logged and no progress is shown.
     */
    protected void showProgress(){
        FragmentActivity activity = getActivity();
        if(activity instanceof BootstrapActivity){
            ((BootstrapActivity) activity).showProgress();
        }else{
            Timber.e("Parent activity must be BootstrapActivity " + activity);
        }
    }

    /**
     * Unlike showProgress(), these two do nothing without a BootstrapActivity host and log
     * nothing.
     */
    protected void hideProgress(){
        FragmentActivity activity = getActivity();
        if(activity instanceof BootstrapActivity){
            ((BootstrapActivity) activity).hideProgress();
        }
    }

    protected void showProgress(String message){
        FragmentActivity activity = getActivity();
        if(activity instanceof BootstrapActivity){
            ((BootstrapActivity) activity).showProgress(message);
        }
    }
}
