package com.galbevio.ykt.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Arrays;

import timber.log.Timber;

/**
 * ISO 7816-4 / PBOC commands over an IsoDep tag, and their responses.
 */
public final class Iso7816 {

    private Iso7816() {
    }

    /** A card answer: data followed by the two status bytes. */
    public static final class Response {
        private final byte[] raw;

        public Response(byte[] raw) {
            this.raw = raw == null ? new byte[0] : raw;
        }

        /** Status word 90 00. */
        public boolean isOkey() {
            int n = raw.length;
            return n >= 2 && raw[n - 2] == (byte) 0x90 && raw[n - 1] == 0x00;
        }

        /** The data without the status word. */
        public byte[] getBytes() {
            return Arrays.copyOf(raw, size());
        }

        public int size() {
            return Math.max(0, raw.length - 2);
        }
    }

    public static final class Tag {
        /** Short file id of the card information file under the MF. */
        private static final int SFI_INFO = 0x05;
        private static final byte[] PIN = {0x12, 0x34, 0x56};
        private static final byte[] TERMINAL_ID = {0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
        /** Answered when the card cannot be reached. */
        private static final byte[] SW_NO_ANSWER = {0x6F, 0x00};

        private final IsoDep isoDep;

        public Tag(IsoDep isoDep) {
            this.isoDep = isoDep;
        }

        public void connect() throws IOException {
            isoDep.connect();
        }

        public void close() {
            try {
                isoDep.close();
            } catch (IOException e) {
                Timber.w(e, "close");
            }
        }

        /** A lost card answers SW 6F00, so the response is never OK. */
        public byte[] transceive(byte[] command) {
            try {
                return isoDep.transceive(command);
            } catch (IOException e) {
                Timber.w(e, "transceive");
                return SW_NO_ANSWER;
            }
        }

        public Response selectByID(byte[] fileId) {
            return send(0x00, 0xA4, 0x00, 0x00, fileId, 0x00);
        }

        public Response selectByName(byte[] aid) {
            return send(0x00, 0xA4, 0x04, 0x00, aid, 0x00);
        }

        public Response readBinary(int sfi) {
            return send(0x00, 0xB0, 0x80 | sfi, 0x00, null, 0x00);
        }

        public Response readRecord(int sfi, int index) {
            return send(0x00, 0xB2, index, (sfi << 3) | 0x04, null, 0x00);
        }

        /** City code at bytes 2-3, card number at 8-15, card type at 17. */
        public Response readInfo() {
            return readBinary(SFI_INFO);
        }

        public Response verify() {
            return send(0x00, 0x20, 0x00, 0x00, PIN, -1);
        }

        /**
         * INITIALIZE FOR LOAD with key index 1. The answer holds the old balance (4), the online
         * counter (2), key version (1), algorithm flag (1), random (4) and MAC1 (4).
         */
        public Response initLoad(boolean purse, int amount) {
            byte[] data = new byte[11];
            data[0] = 0x01;
            for (int i = 0; i < 4; i++) {
                data[1 + i] = (byte) (amount >> (24 - 8 * i));
            }
            System.arraycopy(TERMINAL_ID, 0, data, 5, TERMINAL_ID.length);
            return send(0x80, 0x50, 0x00, purse ? 0x02 : 0x01, data, 0x10);
        }

        /** GET BALANCE of the electronic purse (true) or the deposit passbook. */
        public Response getBalance(boolean purse) {
            return send(0x80, 0x5C, 0x00, purse ? 0x02 : 0x01, null, 0x04);
        }

        /** Builds CLA INS P1 P2 [Lc data] [Le]; le &lt; 0 sends no Le. */
        private Response send(int cla, int ins, int p1, int p2, byte[] data, int le) {
            int lc = data == null ? 0 : data.length;
            byte[] apdu = new byte[4 + (lc > 0 ? 1 + lc : 0) + (le >= 0 ? 1 : 0)];
            apdu[0] = (byte) cla;
            apdu[1] = (byte) ins;
            apdu[2] = (byte) p1;
            apdu[3] = (byte) p2;
            if (lc > 0) {
                apdu[4] = (byte) lc;
                System.arraycopy(data, 0, apdu, 5, lc);
            }
            if (le >= 0) {
                apdu[apdu.length - 1] = (byte) le;
            }
            return new Response(transceive(apdu));
        }
    }
}
