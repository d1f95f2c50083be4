/*
 * Checks the report form in both directions. Answers scripted for the form's three getters must
 * appear in its fields, and the scripted name, the typed address and the description must go back
 * with the view handle when the upload button is clicked.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.cyvelio.android.mvc.UploadActivity;
import com.cyvelio.android.mvc.UploadViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's report form: it fills the fields; what the user writes goes back with the upload button. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Test
    public void theReportGoesBackToTheEngine() throws Exception {
        EngineScript.when(UploadViewData.class, "jniGetUploadInfo", "Send us the log of this session");
        EngineScript.when(UploadViewData.class, "jniGetName", "Ana");
        EngineScript.when(UploadViewData.class, "jniGetUploadString", "Upload");
        EnginePlayer.startToMap();
        // The second argument, 50, is the view handle; it comes back as the first value of the
        // button call, which ties the report to this view.
        EnginePlayer.call(UploadViewData.class, "createView", 1L, 50L);
        UploadActivity form = EnginePlayer.openStarted(UploadActivity.class);
        assertEquals("Send us the log of this session", ((TextView) form.findViewById(R.id.upload_info)).getText().toString());
        assertEquals("Ana", ((EditText) form.findViewById(R.id.upload_name)).getText().toString());

        ((EditText) form.findViewById(R.id.upload_email)).setText("ana@example.org");
        ((EditText) form.findViewById(R.id.upload_issue_description)).setText("The route skips the ferry");
        form.findViewById(R.id.upload_button).performClick();
        // Three idle rounds let the work the click posts reach the recorded engine calls.
        for (int i = 0; i < 3; i++) EnginePlayer.idle();
        assertTrue(EngineScript.calls.toString(), EngineScript.calls.contains(
                "UploadViewData.jniDidPushUploadButton[50, Ana, ana@example.org, The route skips the ferry]"));
    }
}
