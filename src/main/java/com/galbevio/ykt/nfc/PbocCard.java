package com.galbevio.ykt.nfc;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A PBOC electronic purse card read through an {@link Iso7816.Tag}.
 */
public class PbocCard {

    static final byte[] DFI_MF = {0x3F, 0x00};
    private static final int MAX_LOG = 10;

    protected final Iso7816.Tag tag;

    protected PbocCard(Iso7816.Tag tag) {
        this.tag = tag;
    }

    /** The records of the cyclic log file sfi, newest first, until the card refuses one. */
    static ArrayList<byte[]> readLog(Iso7816.Tag tag, int sfi) {
        ArrayList<byte[]> records = new ArrayList<byte[]>();
        for (int i = 1; i <= MAX_LOG; i++) {
            Iso7816.Response r = tag.readRecord(sfi, i);
            if (!r.isOkey()) {
                break;
            }
            records.add(r.getBytes());
        }
        return records;
    }

    /** Nothing reads the card serial or log, so neither is kept. */
    void parseInfo(Iso7816.Response info, int offset, boolean longSerial) {
    }

    void parseLog(ArrayList<byte[]> records) {
    }

    /** The TAC (first 4 bytes, hex) of a CREDIT FOR LOAD answer; null when there is none. */
    public String parseTac(Iso7816.Response response) {
        if (response == null || !response.isOkey() || response.size() < 4) {
            return null;
        }
        return Util.bytesToHex(Arrays.copyOf(response.getBytes(), 4));
    }
}
