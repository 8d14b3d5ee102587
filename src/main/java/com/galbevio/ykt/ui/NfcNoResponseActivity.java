package com.galbevio.ykt.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbevio.ykt.R;

/**
 * Help for when the phone does not react to the card (the tips are in the layout).
 */
public class NfcNoResponseActivity extends BootstrapActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_no_response);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.nfc_no_response);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
