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
    protected String serial;
    protected final ArrayList<String> logs = new ArrayList<String>();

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

    /** The card serial: 8 bytes (10 when longSerial) from the given offset of the info file. */
    void parseInfo(Iso7816.Response info, int offset, boolean longSerial) {
        if (info != null && info.isOkey() && info.size() >= offset + (longSerial ? 10 : 8)) {
            serial = Util.bytesToHex(Arrays.copyOfRange(info.getBytes(), offset, offset + (longSerial ? 10 : 8)));
        }
    }

    /**
     * Log records: counter (2), overdraft (3), amount (4), type (1, 02 = load), terminal (6),
     * date (4) and time (3), kept as "yyyyMMddHHmmss +/-fen".
     */
    void parseLog(ArrayList<byte[]> records) {
        logs.clear();
        for (byte[] r : records) {
            if (r.length >= 23) {
                logs.add(Util.bytesToHex(Arrays.copyOfRange(r, 16, 23)) + (r[9] == 0x02 ? " +" : " -") + Util.toInt(r, 5, 4));
            }
        }
    }

    /** The TAC (first 4 bytes, hex) of a CREDIT FOR LOAD answer; null when there is none. */
    public String parseTac(Iso7816.Response response) {
        if (response == null || !response.isOkey() || response.size() < 4) {
            return null;
        }
        return Util.bytesToHex(Arrays.copyOf(response.getBytes(), 4));
    }
}
