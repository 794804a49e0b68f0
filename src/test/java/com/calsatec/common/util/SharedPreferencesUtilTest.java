/*
 * Checks that a set stored through SharedPreferencesUtil comes back as a separate copy, so
 * changing the read set leaves the stored value alone until setObject is called again.
 */
package com.calsatec.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvero.tutils.TAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    @SuppressWarnings("unchecked")
    public void storedAccountSetReadsBackAsAnEditableCopy() {
        // TAppManager is given the Robolectric application before the preferences singleton is
        // fetched.
        TAppManager.initApp(RuntimeEnvironment.getApplication());
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        assertNull(sp.getObject("temails", Set.class));
        sp.setObject("temails", new HashSet<>(Arrays.asList("a@t.email")));

        Set<String> read = sp.getObject("temails", Set.class);
        read.add("b@t.email");
        // The stored set still has its one element after the local add, so getObject hands back a
        // fresh set each time.
        assertEquals(1, sp.getObject("temails", Set.class).size());
        sp.setObject("temails", read);
        // HashSet equality ignores order, so the two addresses may come back in any order.
        assertEquals(new HashSet<>(Arrays.asList("a@t.email", "b@t.email")), sp.getObject("temails", Set.class));
    }
}
