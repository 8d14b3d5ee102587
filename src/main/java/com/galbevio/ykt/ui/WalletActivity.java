/*
 * Sets the wallet layout and puts one WalletFragment into its container.
 */
package com.galbevio.ykt.ui;

import android.os.Bundle;

import com.galbevio.ykt.R;

/**
 * Hosts the {@link WalletFragment}.
 */
public class WalletActivity extends BootstrapActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the earlier fragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_wallet_container, new WalletFragment())
                    .commit();
        }
    }
}
