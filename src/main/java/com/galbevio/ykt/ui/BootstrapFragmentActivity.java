package com.galbevio.ykt.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galbevio.ykt.BootstrapApplication;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for activities that host fragments; gets the event bus injected on creation.
 */
public class BootstrapFragmentActivity extends AppCompatActivity {

    @Inject
    EventBus eventBus;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BootstrapApplication.component().inject(this);
    }
}
