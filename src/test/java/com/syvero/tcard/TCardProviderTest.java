package com.syvero.tcard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calsatec.chat.ChatScreens;
import com.calsatec.chat.bean.TCardInfo;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.module.bean.TmailBackUpTcard;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.services.NativeApiServices;
import com.solbeto.router.Resolve;
import com.syvero.tcard.view.CardEditFragment;
import com.syvero.tcard.view.CardInfoFragment;
import com.syvero.tcard.view.QRCodeFragment;
import com.syvero.toon.scan.qrcode.QRCodeUtil;
import com.syvero.vcard.RouteCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * toon://tcardProvider: my cards made on the card screen and read back from the card store, the
 * QR page, remarks and tags on other people's cards, the cloud upload, and the rejected calls.
 */
@RunWith(RobolectricTestRunner.class)
public class TCardProviderTest {

    private static final String AMY = "amy@t.email";

    @Before
    public void setUp() throws Exception {
        // Before each test AMY is registered and then logged in, so every route below runs for
        // that temail.
        CdtpTestSupport.start();
        NativeApiServices.registerTemail(AMY);
        new TmailInitManager().loginSuccess(AMY);
    }

    @Test
    public void cardMadeOnTheScreenIsInTheStore() {
        Activity host = RouteCall.activity();
        RouteCall.call("tcardProvider", "/openCreateVCard", "activity", host, "mTmail", AMY, "requestCode", 100);
        SingleFragmentActivity screen = RouteCall.screen(host, CardEditFragment.class);
        CardEditFragment edit = RouteCall.fragment(screen);
        ((EditText) screen.getWindow().getDecorView().findViewWithTag("N")).setText("Amy Wu");
        ((EditText) screen.getWindow().getDecorView().findViewWithTag("TEL")).setText("13800000002");
        // save is called on the fragment directly; it finishes the screen with RESULT_OK and the
        // new card id, read with default 0 if missing.
        edit.save();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        int cardId = shadowOf(screen).getResultIntent().getIntExtra(CardEditFragment.RESULT_CARD_ID, 0);

        List<?> cards = (List<?>) RouteCall.call("tcardProvider", "/getCardListByTmail", "tmail", AMY).value;
        assertEquals(1, cards.size());
        assertEquals("Amy Wu", ((TCardInfo) cards.get(0)).getTitle());
        // getTCardInfo takes the id as a long, hence the cast from the int result.
        assertEquals(cardId, ((TCardInfo) RouteCall.call("tcardProvider", "/getTCardInfo", "cardId", (long) cardId).value).getCardId());
        CdtpVCardInfo vcard = (CdtpVCardInfo) RouteCall.call("tcardProvider", "/getVCardInfo").value;
        // No email was typed, yet the vCard's EMAIL is AMY: the card carries its owner's temail.
        assertEquals("13800000002", vcard.TEL.get(0).m_value);
        assertEquals(AMY, vcard.EMAIL.get(0).m_value);
    }

    @Test
    public void qrPageShowsTheTemailCode() {
        Activity host = RouteCall.activity();
        MessageModel.getInstance().openQRTmail(host, AMY, 0);
        // The QR image is the first ImageView inside main_layout_container; decoding it must give
        // back the temail.
        View content = RouteCall.screen(host, QRCodeFragment.class).findViewById(com.tmailview.R.id.main_layout_container);
        Bitmap code = ((BitmapDrawable) ChatScreens.first(content, ImageView.class).getDrawable()).getBitmap();
        assertEquals(AMY, QRCodeUtil.decode(code));
    }

    @Test
    public void remarksTagsAndKeyAreKept() {
        Activity host = RouteCall.activity();
        final String[] vcard = new String[1];
        // The vCard string is read on the next statement, so this relies on the Resolve running
        // before builderDataToVCardStr returns.
        MessageModel.getInstance().builderDataToVCardStr(host, RouteCall.params("N", "Ben", "EMAIL#WORK", "ben@t.email"),
                new Resolve<String>() {
                    @Override
                    public void call(String value) {
                        vcard[0] = value;
                    }
                });
        // Card 9 is opened as a friend's card with isRemark 1; the page shows the email from the
        // built vCard.
        RouteCall.call("tcardProvider", "/openCardEditInfoActivity", "activity", host, "cardId", 9L,
                "vcardInfoJson", vcard[0], "isfriend", true, "isRemark", 1, "requestCode", 3);
        View page = RouteCall.screen(host, CardInfoFragment.class).getWindow().getDecorView();
        assertNotNull(RouteCall.findText(page, "ben@t.email"));
        // The first EditText takes the remark; clicking the button with that text stores it, and
        // getRemarkById returns it.
        ChatScreens.first(page, EditText.class).setText("老同学");
        RouteCall.findText(page, "保存").performClick();
        assertEquals("老同学", RouteCall.call("tcardProvider", "/getRemarkById", "cardId", 9L).value);

        // addTag answers true when it adds the tag and false on a repeat; deleteTag clears it, as
        // isAlreadyTag shows.
        assertEquals(true, RouteCall.call("tcardProvider", "/addTag", "cardId", 9L).value);
        assertEquals(false, RouteCall.call("tcardProvider", "/addTag", "cardId", 9L).value);
        assertEquals(true, RouteCall.call("tcardProvider", "/isAlreadyTag", "cardId", 9L).value);
        RouteCall.call("tcardProvider", "/deleteTag", "cardId", 9L);
        assertEquals(false, RouteCall.call("tcardProvider", "/isAlreadyTag", "cardId", 9L).value);

        // Two calls give the same private key, so the key made on the first call is kept and
        // reused.
        TmailBackUpTcard key = (TmailBackUpTcard) RouteCall.call("tcardProvider", "/getUuidPrikey").value;
        TmailBackUpTcard again = (TmailBackUpTcard) RouteCall.call("tcardProvider", "/getUuidPrikey").value;
        assertTrue(key.getCardId() > 0);
        assertEquals(key.getPrivateKey(), again.getPrivateKey());
    }

    @Test
    public void uploadGivesTheCloudAddress() throws Exception {
        File file = new File(RouteCall.activity().getCacheDir(), "avatar.jpg");
        try (FileWriter w = new FileWriter(file)) {
            w.write("picture");
        }
        final RouteCall call = RouteCall.call("tcardProvider", "/uploadFile", "path", file.getPath());
        // The upload answers later, so the test waits for the resolved flag.
        assertTrue(CdtpTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return call.resolved;
            }
        }));
        assertTrue(new File(((String) call.value).substring("file://".length())).isFile());
    }

    @Test
    public void faultsAreRejected() {
        Activity host = RouteCall.activity();
        // Each call lacks or breaks something (no temail or request code, unknown card 404, empty
        // vCard map, missing file, unbound token) and must reject.
        assertNotNull(RouteCall.call("tcardProvider", "/openCreateVCard", "activity", host).error);
        assertNotNull(RouteCall.call("tcardProvider", "/getTCardInfo", "cardId", 404L).error);
        assertNotNull(RouteCall.call("tcardProvider", "/BuilderDataToVCardStr", "vcardMap", RouteCall.params()).error);
        assertNotNull(RouteCall.call("tcardProvider", "/uploadFile", "path", "/no/file").error);
        assertNotNull(RouteCall.call("tcardProvider", "/registerBind", "userToken", "t").error);

        // A card saved with nothing filled in leaves the screen open: it is not finished, so no
        // card is returned.
        RouteCall.call("tcardProvider", "/openCreateCard", "activity", host, "mTmail", AMY, "requestCode", 1);
        SingleFragmentActivity screen = RouteCall.screen(host, CardEditFragment.class);
        ((CardEditFragment) RouteCall.fragment(screen)).save();
        assertFalse(screen.isFinishing());
    }
}
