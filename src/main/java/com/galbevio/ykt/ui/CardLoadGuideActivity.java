/*
 * Guide screen for loading a card that also acts as an NFC entry point. When it is started, or
 * handed a new intent, that carries a discovered tag, it starts LoadCardBalanceActivity with that
 * tag. The back view finishes it, and the no-response view opens NfcNoResponseActivity.
 */
package com.galbevio.ykt.ui;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galbevio.ykt.R;

import timber.log.Timber;

public class CardLoadGuideActivity extends BootstrapActivity {

    private static final int REQUEST_FOR_LOAD_CARD = 1000;

    @Bind(R.id.tv_title) TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.e("onCreate " + getIntent().getAction());

        setContentView(R.layout.activity_card_load_guide);

        titleText.setText(R.string.load_ykt_card);

        // Handles the launching intent here; intents delivered later arrive through onNewIntent.
        dispatchToLoadCardIfNeed(getIntent());
    }

    private void dispatchToLoadCardIfNeed(Intent intent) {
        // Tag and tech discovery both qualify, but only with an EXTRA_TAG extra. Any other action,
        // including a plain launch, just shows the guide.
        if((NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()))
                && intent.hasExtra(NfcAdapter.EXTRA_TAG)) {
            Timber.e(intent.getAction());
            Intent loadCardBalanceIntent = new Intent(CardLoadGuideActivity.this, LoadCardBalanceActivity.class);
            // The forwarded intent always carries ACTION_TAG_DISCOVERED, even when a
            // tech-discovered intent came in.
            loadCardBalanceIntent.setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
            // The cast selects the Parcelable overload of putExtra, since getParcelableExtra is
            // generic.
            loadCardBalanceIntent.putExtra(NfcAdapter.EXTRA_TAG, (Parcelable) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
            startActivity(loadCardBalanceIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.e("onNewIntent " + intent.getAction());
        // setIntent is not called, so getIntent still returns the launching intent after this.
        dispatchToLoadCardIfNeed(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.iv_back) public void onBackClick(View view) {
        finish();
    }

    @OnClick(R.id.tv_no_response) public void onNoResponseClick(View view) {
        startActivity(new Intent(CardLoadGuideActivity.this, NfcNoResponseActivity.class));
    }
}
