/*
 * Dagger singleton component assembled from AndroidModule and BootstrapModule; each inject
 * overload fills the @Inject members of one listed type from those modules' bindings.
 */
package com.galbevio.ykt;

import com.galbevio.ykt.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.ykt.model.BusArrivingReminderManager;
import com.galbevio.ykt.model.LocationManager;
import com.galbevio.ykt.ui.BootstrapActivity;
import com.galbevio.ykt.ui.BootstrapFragment;
import com.galbevio.ykt.ui.BootstrapFragmentActivity;
import com.galbevio.ykt.ui.BusArrivingReminderDialog;
import com.galbevio.ykt.ui.NavigationDrawerFragment;

import dagger.Component;

import javax.inject.Singleton;

/**
 * 注入器
 */
@Singleton
@Component(modules={AndroidModule.class,BootstrapModule.class})
public interface BootstrapComponent {

    // Dagger picks the overload by the argument's static type and injects only members visible
    // from that type, so a subclass instance gets none of its own extra fields unless it has its
    // own method here.
    void inject(BootstrapApplication application);
    void inject(BootstrapAuthenticatorActivity authenticatorActivity);
    void inject(LocationManager manager);
    void inject(BusArrivingReminderManager manager);

    void inject(BootstrapActivity activity);
    void inject(BootstrapFragment fragment);
    void inject(BootstrapFragmentActivity fragmentActivity);
    void inject(NavigationDrawerFragment fragment);
    void inject(BusArrivingReminderDialog dialog);
}
