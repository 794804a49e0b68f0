/*
 * Tests the TcreaderProvider routes through RouteCall. A vCard for Ben, opened by AMY, is expected
 * to resolve to its card id and to show its name, phone and "发消息" button without "编辑名片". Calls
 * with an empty bean, a plain temail as the scan result, or a path with no card file must each
 * return an error.
 */
package com.syvero.tcreader;

import android.app.Activity;
import android.view.View;

import com.calsatec.common.SingleFragmentActivity;
import com.syvero.tcreader.bean.VcardReaderBean;
import com.syvero.tcreader.view.VcardReaderFragment;
import com.syvero.vcard.RouteCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * toon://TcreaderProvider: a card opened for reading shows its fields and, for someone else's card,
 * the "send message" button; a call without a card is rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class TcreaderProviderTest {

    /**
     * vCard 3.0 text with CRLF line endings. The tests look for the FN value and TEL value on
     * screen; the EMAIL differs from the reader's temail.
     */
    private static final String VCARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ben Lee\r\nFN:Ben Lee\r\n"
            + "EMAIL:ben@t.email\r\nTEL:13800000001\r\nORG:Syvero\r\nEND:VCARD\r\n";

    @Test
    public void cardIsShownWithSendButton() {
        VcardReaderBean bean = new VcardReaderBean();
        bean.setVcardInfo(VCARD);
        bean.setMyTemail("amy@t.email");
        bean.setCardid(7);
        Activity host = RouteCall.activity();
        RouteCall call = RouteCall.call("TcreaderProvider", "/openVcardDetails", "activity", host, "openReaderParams", bean);
        // The route resolves to the card id set on the bean, boxed as a long (7L), not an int.
        assertEquals(7L, call.value);

        SingleFragmentActivity screen = RouteCall.screen(host, VcardReaderFragment.class);
        View page = screen.getWindow().getDecorView();
        assertNotNull(RouteCall.findText(page, "Ben Lee"));
        assertNotNull(RouteCall.findText(page, "13800000001"));
        // The reader is amy while the card's email is ben's, so this is someone else's card: the
        // send-message text must be present and the edit text absent.
        assertNotNull(RouteCall.findText(page, "发消息"));
        assertNull(RouteCall.findText(page, "编辑名片"));
    }

    @Test
    public void callsWithoutACardAreRejected() {
        Activity host = RouteCall.activity();
        // The bean carries no vcardInfo, so there is no card to open.
        assertNotNull(RouteCall.call("TcreaderProvider", "/openVcardDetails", "activity", host,
                "openReaderParams", new VcardReaderBean()).error);
        assertNotNull(RouteCall.call("TcreaderProvider", "/openTcreaderForScan", "activity", host,
                "scanResult", "amy@t.email").error);
        assertNotNull(RouteCall.call("TcreaderProvider", "/openVcardReader", "activity", host,
                "vcardUrl", "/no/card.vcf").error);
    }
}
