/*
 * Builds a detail screen from the map passed in the intent. Keys are put in order, and each key
 * becomes a label plus a formatted value, shown as one TextView row appended to the layout's
 * container. onCreate does the ordering and builds the rows. value() formats type codes,
 * second-based timestamps and money amounts, and passes anything else through unchanged.
 */
package com.galbevio.ykt.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevio.ykt.R;
import com.galbevio.ykt.entity.Transaction;
import com.galbevio.ykt.util.GalbevioUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the fields of one transaction (extra WALLET_DETAIL_TAG, a HashMap of strings), one
 * "label: value" row each; the known transaction fields first, under readable labels.
 */
public class WalletDetailActivity extends BootstrapActivity {

    static final String WALLET_DETAIL_TAG = "WALLET_DETAIL_TAG";

    /**
     * KEYS and LABELS are parallel lists: the label for KEYS.get(i) is LABELS.get(i), so both must
     * keep the same order and length.
     */
    private static final List<String> KEYS = Arrays.asList(
            "txn_brief", "txn_type", "amount", "balance", "txn_date", "txn_id", "txn_origin_id");
    private static final List<String> LABELS = Arrays.asList(
            "交易说明", "交易类型", "金额（元）", "余额（元）", "交易时间", "交易编号", "订单编号");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        ((TextView) findViewById(R.id.tv_title)).setText("交易详情");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        @SuppressWarnings("unchecked")
        Map<String, String> detail = (Map<String, String>) getIntent().getSerializableExtra(WALLET_DETAIL_TAG);
        // A missing extra gives an empty map, so the screen shows only its title and no rows.
        if (detail == null) {
            detail = new HashMap<String, String>();
        }
        // Known keys that are present come first, in KEYS order, followed by the remaining keys
        // sorted alphabetically. For example, a map with zz, amount, aa and txn_id yields amount,
        // txn_id, aa, zz.
        List<String> keys = new ArrayList<String>(KEYS);
        keys.retainAll(detail.keySet());
        List<String> others = new ArrayList<String>(detail.keySet());
        others.removeAll(KEYS);
        Collections.sort(others);
        keys.addAll(others);
        LinearLayout fields = (LinearLayout) findViewById(R.id.ll_detail_fields);
        for (String key : keys) {
            int known = KEYS.indexOf(key);
            TextView row = new TextView(this);
            row.setPadding(0, 8, 0, 8);
            // A key with no index in KEYS is shown under its raw name instead of a label.
            row.setText((known < 0 ? key : LABELS.get(known)) + ": " + value(key, detail.get(key)));
            fields.addView(row);
        }
    }

    private static String value(String key, String value) {
        if ("txn_type".equals(key)) {
            // Type codes that match none of the four constants fall through to the final return
            // and show unchanged.
            if (Transaction.TXN_TYPE_BUS.equals(value)) {
                return "公交乘车";
            } else if (Transaction.TXN_TYPE_LOAD_ALI.equals(value)) {
                return "支付宝充值";
            } else if (Transaction.TXN_TYPE_LOAD_WEP.equals(value)) {
                return "微信充值";
            } else if (Transaction.TXN_TYPE_LOAD_CARD.equals(value)) {
                return "交通卡充值";
            }
        } else if ("txn_date".equals(key)) {
            try {
                // The value is in seconds, so it is multiplied by 1000 for Date's milliseconds and
                // formatted in the device's default time zone. For example, "60" becomes 60000 ms.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(value) * 1000));
            } catch (NumberFormatException e) {
                return value;
            }
        } else if ("amount".equals(key) || "balance".equals(key)) {
            try {
                // Non-numeric text, or a missing value (which parseDouble rejects with a
                // NullPointerException), falls back to the raw value. Otherwise "12.5" shows as
                // 12.50.
                return GalbevioUtils.formatMoney(Double.parseDouble(value));
            } catch (NumberFormatException | NullPointerException e) {
                return value;
            }
        }
        return value;
    }
}
