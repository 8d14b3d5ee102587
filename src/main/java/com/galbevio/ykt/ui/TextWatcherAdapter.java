package com.galbevio.ykt.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing, so listeners override only the callback they need.
 */
public class TextWatcherAdapter implements TextWatcher {

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
