/*
 * Base sign-in activity that fills its BootstrapService field from the application component right
 * after super.onCreate.
 */
package com.galbevio.ykt.authenticator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.core.BootstrapService;

import javax.inject.Inject;

/**
 * Base for an account sign-in screen; only gets the service injected.
 */
public class BootstrapAuthenticatorActivity extends AppCompatActivity {

    @Inject
    BootstrapService bootstrapService;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BootstrapApplication.onCreate builds the component before any activity is created, so
        // component() is set by now.
        BootstrapApplication.component().inject(this);
    }
}
