/*
 * Drives the About screen as the engine would: canned answers for the version and licence getters
 * are set first, then the engine's createView entry point is called and the activity it starts is
 * opened. The version view must show the canned version, and a tap on the licences text must come
 * back as an engine call.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyvelio.android.mvc.AboutActivity;
import com.cyvelio.android.mvc.AboutViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's About screen shows its texts; a tap on the third-party licences goes back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutShowsTheEnginesTextsAndReportsTheLicencesTap() throws Exception {
        EngineScript.when(AboutViewData.class, "jniGetAppVersion", "7.1.22.21");
        EngineScript.when(AboutViewData.class, "jniGetThirdPartyLicensesText", "Third-party licences");
        EnginePlayer.startToMap();
        EnginePlayer.call(AboutViewData.class, "createView", 1L, 3L);
        AboutActivity about = EnginePlayer.openStarted(AboutActivity.class);
        assertEquals("7.1.22.21", ((TextView) about.findViewById(R.id.about_text_app_version)).getText().toString());

        about.findViewById(R.id.about_text_third_party_licenses).performClick();
        // The tap's report is checked only after several idle passes, so queued work can reach the
        // engine first.
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.called(AboutViewData.class, "jniNotifyTapThirdPartyLicenses"));
    }
}
