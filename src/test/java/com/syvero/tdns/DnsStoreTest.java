/*
 * Two tests of DnsStore.tryGetHttpDns with an empty cache map and a snapshot path in a temporary
 * folder. One points Global.CUSTOM_DOMAIN at a local StartUpPicServer and expects
 * "otm.temail.manage" to resolve to that server's base URL, with the snapshot file naming it. The
 * other points it at a port with no listener and expects the cache to stay empty. The timeouts
 * turn a blocked lookup into a failure.
 */
package com.syvero.tdns;

import com.syvero.standin.StartUpPicServer;
import com.syvero.tdns.entitys.Domain;
import com.syvero.tdns.utils.FileReaderWirter;
import com.syvero.tdns.utils.Global;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * HTTP DNS without local data: the lookup asks the router server and waits on the calling (main)
 * thread, so the network client must answer off the main thread, and must answer on failure too.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 15000)
    public void noLocalDataAsksTheRouterServerAndSavesTheSnapshot() throws Exception {
        StartUpPicServer server = new StartUpPicServer(0).start();
        try {
            // CUSTOM_DOMAIN is static and each test sets its own value before the lookup.
            Global.CUSTOM_DOMAIN = server.getBaseUrl();
            Map<String, Domain> cache = new HashMap<>();
            File file = new File(tmp.getRoot(), "HTTP_DNS.txt");
            DnsStore.tryGetHttpDns(cache, file.getPath());
            // The router server's base URL is expected as the first address for this host.
            assertEquals(server.getBaseUrl(), cache.get("otm.temail.manage").first());
            assertTrue(FileReaderWirter.readToString(file.getPath()).contains("otm.temail.manage"));
        } finally {
            server.stop();
        }
    }

    @Test(timeout = 15000)
    public void routerServerDownLeavesTheCacheEmptyWithoutBlocking() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a free port with nothing listening on it by
        // the time of the lookup.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Global.CUSTOM_DOMAIN = "http://127.0.0.1:" + port;
        Map<String, Domain> cache = new HashMap<>();
        DnsStore.tryGetHttpDns(cache, new File(tmp.getRoot(), "HTTP_DNS.txt").getPath());
        assertTrue(cache.isEmpty());
    }
}
