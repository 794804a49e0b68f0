package com.syvero.phoenix;

import android.app.Application;

import com.calsatec.sdk.services.CdtpStore;
import com.prinoren.core.LegoConfigService;
import com.syvero.tdns.HttpDns;
import com.syvero.tdns.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;

/**
 * The Application's start (MQ "ApplicationTopic.onCreate" -> TemailSubjects -> TemailTask): HTTP
 * DNS and the messaging SDK's smart DNS get the manifest's router server, HTTP DNS the shipped
 * dns.json, the back-up folder is made; every host they name is this machine's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    private static final String STAND_IN = "http://127.0.0.1:18733";

    @Test
    public void startRunsTheLegoStartTaskAgainstThisMachineOnly() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(STAND_IN, CdtpStore.doc("client", "", "smart_dns", String.class));
        assertEquals(STAND_IN, Global.CUSTOM_DOMAIN);
        String dns = LegoConfigService.getJsonLoader("/com_syvero_tdns/dns.json").getString("defaultDns", "");
        assertFalse(dns, dns.matches(".*\"url\":\"(?!http://127\\.0\\.0\\.1:).*"));
        assertEquals(STAND_IN, HttpDns.firstIp("otm.temail.manage"));
        assertTrue(new File(app.getFilesDir(), "backUp").isDirectory());
    }
}
