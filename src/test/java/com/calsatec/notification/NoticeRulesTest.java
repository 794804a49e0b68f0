/*
 * Checks rules behind the notification helpers. Session-load actions must carry strictly
 * increasing stamps. NoticeCommonUtil must show the certificate tip only after a temail that is on
 * the device registers. CustomSessionUtils must build rows only for usable entries and keep a
 * removed row out after the data is reloaded.
 */
package com.calsatec.notification;

import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.notification.bean.TNNoticeCustomCell;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.notification.utils.CustomSessionUtils;
import com.calsatec.notification.utils.NoticeCommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.calsatec.notification.NoticeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the notification helpers: load stamps, the certificate tip, custom session rows.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

    /**
     * Reads the a_session_update_time stamp that the load action carries in its LightBundle
     * payload.
     */
    private static long stamp(BusinessNoticeAction action) {
        LightBundle bundle = action.getPayload();
        return bundle.getValue("a_session_update_time");
    }

    @Test
    public void loadsMadeInTheSameInstantAreStillNewerThanTheScreenAndEachOther() {
        // Both load actions are made right after this clock reading, often within the same
        // millisecond, yet each stamp must be strictly greater than the one before.
        long screenCreated = System.currentTimeMillis();
        long first = stamp(BusinessNoticeAction.loadSessionAction("x"));
        long second = stamp(BusinessNoticeAction.loadSessionAction(new LightBundle()));
        assertTrue(first > screenCreated);
        assertTrue(second > first);
    }

    @Test
    public void certificateTipOnlyForTemailsStillOnTheDevice() throws Exception {
        // Only A is an account on the device, so registering C must not raise the tip, while
        // registering A must.
        accounts(A);
        NoticeCommonUtil.registerOrActivation(C);
        assertFalse(NoticeCommonUtil.showCertTip());
        NoticeCommonUtil.registerOrActivation(A);
        assertTrue(NoticeCommonUtil.showCertTip());
    }

    @Test
    public void removedCustomSessionStaysRemovedAfterReload() {
        // Of the three entries, the one with only a sessionId is expected to produce no row. s1
        // keeps its cellHeight of 50.
        CustomSessionUtils.putCustomSessionData("[{\"sessionId\":\"s1\",\"customViewName\":\"V\",\"cellHeight\":50},"
                + "{\"sessionId\":\"s2\",\"customViewName\":\"V\"},{\"sessionId\":\"s3\"}]", true);
        List<TNNoticeCustomCell> cells = CustomSessionUtils.buildCustomSessionList();
        assertEquals(2, cells.size());
        assertEquals(50f, cells.get(0).getCellHeight(), 0f);

        // After s1 is removed, the stored data is reloaded with null, and s2 must be the only row
        // left.
        CustomSessionUtils.removeCustomSession(cells.get(0));
        CustomSessionUtils.putCustomSessionData(null, true);
        cells = CustomSessionUtils.buildCustomSessionList();
        assertEquals(1, cells.size());
        assertEquals("s2", cells.get(0).getSessionId());
    }
}
