/*
 * Tests how TaizhouTong turns the card's APDU answers into values. card() gives a Robolectric
 * IsoDep that hands back the queued hex answers in order, one per command sent, so each test lists
 * the answers in the order the reader issues its commands. answer() wraps a single answer for the
 * parse methods.
 */
package com.galbevio.ykt.nfc;

import android.nfc.tech.IsoDep;

import com.galbevio.ykt.entity.CardLoadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.util.ArrayDeque;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The byte rules of the card's answers, on a card that answers the given hex words in turn. */
@RunWith(RobolectricTestRunner.class)
public class TaizhouTongTest {
    /** City code 3180 at bytes 2-3, card number at 8-15, card type 02 at 17. */
    private static final String INFO = "0100 3180 00000000 4880400000001234 00 02 9000";

    private static Iso7816.Tag card(String... answers) {
        IsoDep isoDep = ShadowIsoDep.newInstance();
        ArrayDeque<byte[]> queue = new ArrayDeque<byte[]>();
        for (String answer : answers) {
            queue.add(Util.toBytes(answer));
        }
        ((ShadowIsoDep) Shadow.extract(isoDep)).setTransceiveResponseQueue(queue);
        return new Iso7816.Tag(isoDep);
    }

    private static Iso7816.Response answer(String hex) {
        return new Iso7816.Response(Util.toBytes(hex));
    }

    @Test
    public void initLoadTakesEachFieldFromItsBytes() {
        // A refused MF select is only logged; then info, application select, verify, initialize for load.
        Iso7816.Tag tag = card("6A82", INFO, "9000", "9000", "800003E8 0007 01 00 A1B2C3D4 11223344 9000");
        // The last answer splits into balance 800003E8, read as 1000, then counter 0007, key
        // version 01, algorithm flag 00, random A1B2C3D4 and MAC1 11223344. The amount 2000 passes
        // through as ord_amt, and city, card number and card type come from INFO.
        CardLoadRequest request = new TaizhouTong(tag).initLoad(tag, 2000);
        assertArrayEquals(new String[]{"2000", "3180", "4880400000001234", "02", "1000", "0007", "01", "00", "A1B2C3D4", "11223344"},
                new String[]{request.getOrd_amt(), request.getCity_code(), request.getCard_no(), request.getCard_type(),
                        request.getCard_balance(), request.getCard_counter(), request.getCard_key_ver(),
                        request.getCard_alg_flag(), request.getCard_random(), request.getCard_mac1()});
    }

    @Test
    public void initLoadStopsWhenTheCardRefuses() {
        // The verify command is answered 63C2 instead of 9000, and initLoad then returns null.
        Iso7816.Tag tag = card("9000", INFO, "9000", "63C2");
        assertNull(new TaizhouTong(tag).initLoad(tag, 2000));
    }

    @Test
    public void cardNumberNeedsTheMasterFile() throws IOException {
        // The first call uses the 9000 MF select and INFO. The second call gets the refused MF
        // select and, unlike initLoad, throws IOException.
        Iso7816.Tag tag = card("9000", INFO, "6A82");
        assertEquals("4880400000001234", new TaizhouTong(tag).getCardNo(tag));
        try {
            new TaizhouTong(tag).getCardNo(tag);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void balanceWordsAndTac() {
        // A balance word 800003E8 gives 1000 and FFFFFF9C gives -100; a two-byte body or a status
        // other than 9000 gives null.
        assertEquals(Integer.valueOf(1000), TaizhouTong.parseBalance(answer("800003E8 9000")));
        assertEquals(Integer.valueOf(-100), TaizhouTong.parseBalance(answer("FFFFFF9C 9000")));
        assertNull(TaizhouTong.parseBalance(answer("03E8 9000")));
        assertNull(TaizhouTong.parseBalance(answer("000003E8 6985")));
        // parseTac is an instance method, so a reader on a card with no answers is enough. It
        // returns the four bytes as hex on 9000, and status 6901 gives null.
        TaizhouTong reader = new TaizhouTong(card());
        assertEquals("0A1B2C3D", reader.parseTac(answer("0A1B2C3D 9000")));
        assertNull(reader.parseTac(answer("6901")));
    }
}
