/*
 * Robolectric tests of loading a transit card's balance from the wallet. A card is presented as
 * the NFC tech-discovered intent, which opens the guide screen and then the load screen, where an
 * amount is typed and paid. The helpers build on each other: tapped makes the intent, loadScreen
 * logs in and waits for the load screen showing a 100.00 yuan wallet, and pay types the amount and
 * clicks pay. Card balances are held in fen, so a TransitCard made with 1000 shows 卡内余额：10.00 元.
 * Each test then checks the screen text, the toast and the card object's own balance.
 */
package com.galbevio.ykt.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;
import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import card.TransitCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardLoadTest extends AppTestBase {

    /** The intent Android's NFC dispatch sends for the card: to the activity the manifest's filter names. */
    private static Intent tapped(TransitCard card) {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.toTag());
        // Resolving through the package manager finds whichever activity declares a matching
        // filter, so the test follows the manifest instead of naming the target; resolveActivity
        // returns null when nothing matches, and the next line would then fail.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    private static LoadCardBalanceActivity loadScreen(TransitCard card) throws Exception {
        // Every load-screen test logs in with this account, and the wait below expects its wallet
        // to open at 100.00 yuan.
        login("13600000004", "112233");
        CardLoadGuideActivity guide = launch(CardLoadGuideActivity.class, tapped(card));
        LoadCardBalanceActivity load = next(guide, LoadCardBalanceActivity.class);
        waitUntil(() -> screenText(load).contains("钱包余额：100.00 元"));
        return load;
    }

    private static void pay(LoadCardBalanceActivity load, String amount) {
        // Pending main-thread work is run first so the load screen has settled before the amount
        // goes in.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) load.findViewById(R.id.et_amount)).setText(amount);
        load.findViewById(R.id.btn_pay).performClick();
    }

    @Test
    public void loadCardFromWallet() throws Exception {
        login("13600000004", "112233");
        WalletActivity wallet = launch(WalletActivity.class);
        // The click only queues a started intent on the application; nothing runs the guide until
        // it is built below.
        wallet.findViewById(R.id.ll_wallet_card).performClick();
        // Building the guide from the queued intent and then finding the queue empty shows the
        // wallet started exactly one screen.
        ActivityController<CardLoadGuideActivity> guide = Robolectric.buildActivity(CardLoadGuideActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        TransitCard card = new TransitCard("4880400000001234", "3180", 1000);
        // newIntent hands the tap to the guide that is already open, as when a card is held to the
        // phone with the screen up.
        guide.newIntent(tapped(card));
        final LoadCardBalanceActivity load = next(guide.get(), LoadCardBalanceActivity.class);
        waitUntil(() -> screenText(load).contains("钱包余额：100.00 元"));
        // The card made with 1000 fen is shown as 10.00 yuan, next to the number in groups.
        assertTrue(screenText(load), screenText(load).contains("NO： 3104 8804 0000 0001 234 | 卡内余额：10.00 元"));

        // Paying 20 yuan takes the wallet from 100.00 to 80.00 and the card from 1000 to 1000 +
        // 2000 = 3000 fen, shown as 30.00.
        pay(load, "20");
        waitUntil(() -> screenText(load).contains("钱包余额：80.00 元"));
        assertEquals(text(R.string.card_load_ok), toast());
        assertEquals(3000, card.getBalance());
        assertTrue(screenText(load).contains("卡内余额：30.00 元"));

        // The wallet's history then lists the load under the card's number.
        wallet.findViewById(R.id.ll_wallet_history).performClick();
        final BalanceHistoryActivity history = next(wallet, BalanceHistoryActivity.class);
        waitUntil(() -> screenText(history).contains("交通卡充值 4880400000001234"));
    }

    @Test
    public void noResponseLinkOpensHelp() throws Exception {
        // Launched with no card intent, so only the help link is exercised.
        CardLoadGuideActivity guide = launch(CardLoadGuideActivity.class);
        guide.findViewById(R.id.tv_no_response).performClick();
        NfcNoResponseActivity help = next(guide, NfcNoResponseActivity.class);
        assertTrue(screenText(help).contains(text(R.string.nfc_no_response_tips)));
    }

    @Test
    public void otherIssuersCardIsRefused() throws Exception {
        // Only the number differs from the card accepted in the other tests.
        LoadCardBalanceActivity load = loadScreen(new TransitCard("2150000000005678", "3180", 1000));
        assertTrue(screenText(load).contains(text(R.string.only_support_taizhoutong)));
        assertFalse(load.findViewById(R.id.et_amount).isEnabled());
        assertFalse(load.findViewById(R.id.btn_pay).isEnabled());
    }

    /** Over the wallet: pay is off and a top-up is offered; after it, 5000 yuan caps a load and fen are kept. */
    @Test
    public void amountRules() throws Exception {
        TransitCard card = new TransitCard("4880400000001234", "3180", 1000);
        final LoadCardBalanceActivity load = loadScreen(card);
        ((TextView) load.findViewById(R.id.et_amount)).setText("100.01");
        assertFalse(load.findViewById(R.id.btn_pay).isEnabled());
        AlertDialog offer = null;
        // The last AlertDialog still showing is kept, so a dialog shown earlier and already closed
        // is not picked.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            offer = d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : offer;
        }
        assertEquals(text(R.string.user_need_load_balance), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // Accepting the offer opens the top-up screen.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoadBalanceActivity topUp = next(load, LoadBalanceActivity.class);

        // Sets the result the Alipay PayTask gives for the next payment, before the pay click
        // triggers one.
        PayTask.setNextResult("9000");
        ((TextView) topUp.findViewById(R.id.et_amount)).setText("5000");
        topUp.findViewById(R.id.chk_alipay).performClick();
        topUp.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> text(R.string.pay_ok).equals(toast()));
        // The top-up was started for a result; handing its intent back with RESULT_OK makes the
        // load screen reload the wallet, now 100 + 5000 = 5100.00.
        shadowOf(load).receiveResult(shadowOf(load).getNextStartedActivityForResult().intent, LoadBalanceActivity.RESULT_OK, null);
        waitUntil(() -> screenText(load).contains("钱包余额：5100.00 元"));

        // 5000.01 is one fen over the cap, so only the toast follows and nothing is paid.
        pay(load, "5000.01");
        assertEquals(text(R.string.load_bal_should_less_than_5000), toast());
        // 19.99 yuan: the wallet goes 5100.00 - 19.99 = 5080.01 and the card 1000 + 1999 = 2999
        // fen, so fractional amounts stay exact.
        pay(load, "19.99");
        waitUntil(() -> screenText(load).contains("钱包余额：5080.01 元"));
        assertEquals(2999, card.getBalance());
    }
}
