/*
 * Opens the crash screen with a report path that does not exist, as when the report could not be
 * written. The send button must be disabled and have no click listener. Back must end the process,
 * which CrashReportTest.exitRefused catches, and leave the screen finishing.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import com.cyvelio.android.error.CrashReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A crash whose report could not be written: the screen offers no sending, and Back ends the program. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportRulesTest {
    @Test
    public void withoutAReportNothingIsSentAndBackEndsTheProgram() throws Exception {
        EnginePlayer.prepareDevice();
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), CrashReportActivity.class)
                .putExtra(CrashReportActivity.EXTRA_CRASH_REPORT_FILE, "/nowhere/crash_report.txt.gz");
        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, shown).setup().get();
        Button send = screen.findViewById(R.id.error_report_send);
        assertFalse(send.isEnabled());
        assertFalse(send.hasOnClickListeners());

        // Back is sent straight to onKeyDown; if it did not try to end the process, exitRefused
        // would fail the test.
        CrashReportTest.exitRefused(() -> screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());
    }
}
