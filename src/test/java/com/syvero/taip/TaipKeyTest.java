/*
 * Checks that Taip.getPublicKey makes the TAIP key pair once and gives the same id and key on
 * later calls, and that a temail's key added by MessageModel.addCP is dropped by removeCP while
 * the TAIP key stays. Keys are read back through TsbApiServer.getTSBCommonKey.
 */
package com.syvero.taip;

import com.calsatec.module.MessageModel;
import com.calsatec.sdk.services.TsbApiServer;
import com.syvero.taip.interfaces.TaipCallback;
import com.syvero.tutils.TAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The TAIP key pair (Taip.getPublicKey) and a temail's key pair (MessageModel.addCP / removeCP),
 * made and dropped through the key-backup routes (toon://teBackup, stand-in module) and the app's TSB
 * routes.
 */
@RunWith(RobolectricTestRunner.class)
public class TaipKeyTest {

    @Before
    public void setUp() {
        // Points the app-wide context at this test's application before any key route runs.
        TAppManager.initApp(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the answer as soon as getPublicKey returns, with no wait, so it relies on the callback
     * running on the calling thread; a failure or a later callback leaves null.
     */
    private static String[] publicKey() {
        final AtomicReference<String[]> answer = new AtomicReference<>();
        Taip.getPublicKey(new TaipCallback<String[]>() {
            @Override
            public void onResponse(String[] result) {
                answer.set(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable t) {
            }
        });
        return answer.get();
    }

    @Test
    public void taipKeyIsMadeOnceAndTemailKeyGoesWithRemoveCP() {
        String[] first = publicKey();
        assertTrue(first[0].startsWith("taip_id_"));
        assertNotNull(first[1]);
        // The key stored under the "taip_id_" id is the public key getPublicKey returned.
        assertEquals(TsbApiServer.get().getTSBCommonKey(first[0], null), first[1]);
        String[] again = publicKey();
        assertEquals(first[0], again[0]);
        assertEquals(first[1], again[1]);

        MessageModel.getInstance().addCP("amy@t.email");
        assertNotNull(TsbApiServer.get().getTSBCommonKey("amy@t.email", null));
        MessageModel.getInstance().removeCP("amy@t.email");
        assertNull(TsbApiServer.get().getTSBCommonKey("amy@t.email", null));
        // After removeCP the TAIP key is unchanged.
        assertEquals(first[1], publicKey()[1]);
    }
}
