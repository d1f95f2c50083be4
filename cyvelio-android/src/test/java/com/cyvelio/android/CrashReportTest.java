/*
 * Raises a crash through the default uncaught-exception handler before the engine starts and
 * follows it to the mail. The handler must stay installed, mark the program as exiting, write a
 * gzip report and start the crash screen with the report's path. The screen built from that same
 * intent must enable Send, whose click starts a chooser around a send intent that carries the
 * report as its stream. Each step that ends the process runs inside exitRefused, which turns
 * System.exit into a SecurityException.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.error.ApplicationUncaughtExceptionHandler;
import com.cyvelio.android.error.CrashReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.zip.GZIPInputStream;

/**
 * A crash (here before the engine is up): the program's handler writes the report and opens the crash screen, whose
 * send button mails the report. The program then ends its process (System.exit), which the test turns into an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void aCrashWritesTheReportAndTheScreenMailsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.prepareDevice();
        // The thread is never started; it only supplies the name the report must record.
        Thread crashed = new Thread("worker");

        exitRefused(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(crashed, new IllegalStateException("boom", new ArithmeticException("zero"))));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ApplicationUncaughtExceptionHandler);
        assertTrue(Native.isExitingApp());

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), shown.getComponent().getClassName());
        // The report path comes from the crash screen's intent extra, so the test reads the same
        // file the screen will send.
        File report = new File(shown.getStringExtra(CrashReportActivity.EXTRA_CRASH_REPORT_FILE));
        String text;
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(report))) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(text, text.contains("THREAD_NAME: worker") && text.contains("THROWABLE_MESSAGE: boom")
                && text.contains("Caused by: java.lang.ArithmeticException (zero)"));

        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, shown).setup().get();
        Button send = screen.findViewById(R.id.error_report_send);
        assertTrue(send.isEnabled());
        exitRefused(send::performClick);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"crash-reports@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(report.getPath(), ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(screen.isFinishing());
    }

    /** Runs action, which must end the process; the exit is refused and the test goes on. */
    @SuppressWarnings("removal")
    static void exitRefused(Runnable action) {
        // Keeps the current manager so the finally block can put it back, even when the
        // AssertionError from fail leaves the method.
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes except process exit, so the action runs normally until it
        // calls System.exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // This is reached only if the action returned without trying to exit; fail throws an
            // AssertionError, which the catch below does not take.
            fail("the program did not end its process");
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(before);
        }
    }
}
