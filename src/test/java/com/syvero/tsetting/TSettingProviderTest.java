package com.syvero.tsetting;

import android.app.Activity;
import android.os.Bundle;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.register.TmailPolicyFragment;
import com.syvero.tsetting.view.FontSizeFragment;
import com.syvero.tsetting.view.LanguageFragment;
import com.syvero.tutils.Multilingual.MultilingualUtil;
import com.syvero.tutils.font.FontConvertUtil;
import com.syvero.vcard.RouteCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * toon://tsettingProvider: each agreement route shows its page from the app's assets; the language
 * and font size pages apply the choice; a route without an activity is rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class TSettingProviderTest {

    /**
     * FontConvertUtil keeps its level in static state that the font tests change, so it is
     * re-initialised after each test.
     */
    @After
    public void tearDown() {
        FontConvertUtil.initConvert(null, "1");
    }

    @Test
    public void pagesShowTheirAssets() throws Exception {
        // Each pair is a route and the asset file its page must point at.
        String[][] routes = {{"/openTemailUserAgreement", "user_agreement.html"}, {"/openPrivacyAgreement", "privacy.html"},
                {"/openGroupAgreement", "group_agreement.html"}, {"/openNewFeatures", "new_features.html"},
                {"/openTcloudSaveProtocol", "tcloud_save.html"}, {"/openTcloudUseProtocol", "tcloud_use.html"}};
        for (String[] route : routes) {
            Activity host = RouteCall.activity();
            assertTrue(RouteCall.call("tsettingProvider", route[0], "activity", host).resolved);
            SingleFragmentActivity screen = RouteCall.screen(host, TmailPolicyFragment.class);
            Bundle args = ((TmailPolicyFragment) RouteCall.fragment(screen)).getArguments();
            // The page path must be the asset URL under tsetting/.
            assertEquals("file:///android_asset/tsetting/" + route[1], args.getString(TmailPolicyFragment.POLICY_PATH));
            try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open("tsetting/" + route[1])) {
                // read() returns -1 at end of file, so a positive value means the asset exists and
                // its first byte is nonzero.
                assertTrue(page.read() > 0);
            }
        }
    }

    @Test
    public void languageAndFontChoicesApply() {
        Activity host = RouteCall.activity();
        RouteCall.call("tsettingProvider", "/openSetLanguage", "activity", host);
        SingleFragmentActivity screen = RouteCall.screen(host, LanguageFragment.class);
        LanguageFragment language = RouteCall.fragment(screen);
        // Item 1 is expected to set the language to "en" and to finish the screen.
        language.clickItem(1);
        assertEquals("en", MultilingualUtil.currentLanguage());
        assertTrue(screen.isFinishing());

        RouteCall.call("tsettingProvider", "/openSetFontSize", "activity", host);
        FontSizeFragment font = RouteCall.fragment(RouteCall.screen(host, FontSizeFragment.class));
        // Choosing item 3 sets level 3, so the item index is the level.
        font.clickItem(3);
        assertEquals(3, FontConvertUtil.mLevel);
    }

    @Test
    public void chosenFontLevelIsTheLevelOfTheNextStart() throws Exception {
        Activity host = RouteCall.activity();
        RouteCall.call("tsettingProvider", "/openSetFontSize", "activity", host);
        FontSizeFragment font = RouteCall.fragment(RouteCall.screen(host, FontSizeFragment.class));
        font.clickItem(3);
        // the next start is a new process: FontConvertUtil is loaded afresh, then TemailTask re-applies its level
        final ClassLoader app = FontConvertUtil.class.getClassLoader();
        // getResource gives the location of the class file; Paths.get on its URI needs a file on
        // disk, as with a directory classpath.
        final byte[] code = Files.readAllBytes(Paths.get(app.getResource(FontConvertUtil.class.getName().replace('.', '/') + ".class").toURI()));
        // defineClass is called directly instead of delegating to the parent loader, so the copy
        // gets its own static fields and runs its static initialiser again.
        class NextStart extends ClassLoader {
            NextStart() {
                super(app);
            }

            Class<?> load() {
                // Passing null as the name lets defineClass take the name from the class bytes.
                return defineClass(null, code, 0, code.length);
            }
        }
        Class<?> fresh = new NextStart().load();
        // The fresh copy's mLevel is read from its own statics, not the field set above, so 3 here
        // must come from how the class initialises itself.
        assertEquals(3, fresh.getField("mLevel").getInt(null));
    }

    @Test
    public void routeWithoutActivityIsRejected() {
        // Both openPrivacyAgreement and openAboutTemail must fail when called with no activity.
        assertNotNull(RouteCall.call("tsettingProvider", "/openPrivacyAgreement").error);
        assertNotNull(RouteCall.call("tsettingProvider", "/openAboutTemail").error);
    }
}
