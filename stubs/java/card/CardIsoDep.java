// Stand-in for the phone's NFC controller (a device, not to be had here): a Robolectric shadow of
// android.nfc.tech.IsoDep that hands each APDU to the stand-in TransitCard its tag stands for; a
// tag of no such card answers as Robolectric's own IsoDep shadow does. Every Robolectric run
// registers it (src/test/resources/robolectric.properties).
package card;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

@Implements(IsoDep.class)
public class CardIsoDep extends ShadowIsoDep {
    private Tag tag;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] apdu) throws IOException {
        TransitCard card = tag == null ? null : TransitCard.forTag(tag);
        return card == null ? super.transceive(apdu) : card.transceive(apdu);
    }
}
