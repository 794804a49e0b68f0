package com.prinoren.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Lego config: the shipped splash.json is read from the assets; a missing file, a missing key or a
 * value of another type gives the default.
 */
@RunWith(RobolectricTestRunner.class)
public class LegoConfigServiceTest {

    @Test
    public void readsShippedConfigWithDefaults() {
        JsonConfigloader splash = LegoConfigService.getJsonLoader("/com_syvero_tsplash/splash.json");
        JsonConfigloader missing = LegoConfigService.getJsonLoader("/com_syvero_none/none.json");

        assertEquals("toon://splash/displayCompletion", splash.getString("openUrl", "default"));
        assertTrue(splash.getInt("welcomeType", -1) >= 0);
        assertEquals(7, splash.getInt("openUrl", 7));
        assertEquals("d", splash.getString("noSuchKey", "d"));
        assertNull(missing.getJson());
        assertEquals(3, missing.getInt("welcomeType", 3));
    }
}
