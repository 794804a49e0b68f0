package com.calsatec.log;

import com.calsatec.common.util.log.IMLog;
import com.syvero.vcard.RouteCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * toon://log/getlogfile gives the app's log file with what was logged so far, and rejects when
 * nothing was ever written.
 */
@RunWith(RobolectricTestRunner.class)
public class TMailLogProviderTest {

    @Test
    public void logFileHoldsWhatWasLogged() throws Exception {
        IMLog.log_i("TMailLogProviderTest", "card saved 42");
        RouteCall call = RouteCall.call("log", "/getlogfile");
        // The call must not be rejected, because the value is read as a file path below.
        assertNull(call.error);
        File file = new File((String) call.value);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("card saved 42"));
    }

    @Test
    public void noLogYetIsRejected() {
        // Buffered log output is flushed first, and then every file under filesDir/imlog is
        // deleted.
        IMLog.appenderFlush();
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "imlog");
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist, and in that case there is nothing
        // to delete.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // With no log file present, the route's error must be a FileNotFoundException.
        assertTrue(RouteCall.call("log", "/getlogfile").error instanceof FileNotFoundException);
    }
}
