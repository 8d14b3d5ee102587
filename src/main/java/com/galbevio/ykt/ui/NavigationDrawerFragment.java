package com.galbevio.ykt.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galbevio.ykt.BootstrapApplication;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment for a navigation drawer; gets the default preferences and the event bus injected.
 */
public class NavigationDrawerFragment extends Fragment {

    @Inject
    SharedPreferences prefs;
    @Inject
    EventBus bus;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BootstrapApplication.component().inject(this);
    }
}
