/*
 * Shows the crash dialog started by the uncaught-exception handler, taking the report file path
 * and e-mail subject from intent extras. Sending is enabled only when a path was given and that
 * file exists. In that case the send button opens an e-mail chooser with the support address,
 * subject, body and attached report, then closes. The exit button, the send button and the back
 * key all go through finish(), which also ends the process.
 */
package com.cyvelio.android.error;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cyvelio.android.R;
import com.cyvelio.android.util.UIUtils;

import java.io.File;

/**
 * The user interface for crash report sending dialog.
 * 
 */
public final class CrashReportActivity extends Activity
{
    // CONSTANTS  

    public static final String EXTRA_CRASH_REPORT_FILE = "EXTRA_CRASH_REPORT_FILE";
    /**
     * The handler sets both extras together, and only when the report file was written.
     */
    public static final String EXTRA_EMAIL_SUBJECT = "EXTRA_EMAIL_SUBJECT";

    // FIELDS  

    private String crashReportFileName;
    private String emailSubject;

    // METHODS  

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();        
        // requestFeature has to come before setContentView below, because Android rejects window
        // feature requests made after content is set.
        window.requestFeature(Window.FEATURE_LEFT_ICON); // Needed for UI icon usage.
        
        // Set resized text for window title.
        setTitle(UIUtils.getResizedText(R.string.eStrAppName, R.fraction.gem_dialog_text_size_scale)); 
        
        Intent startingIntent = getIntent();
        // Both values are null when the handler could not write a report.
        crashReportFileName = startingIntent.getStringExtra(CrashReportActivity.EXTRA_CRASH_REPORT_FILE);
        emailSubject = startingIntent.getStringExtra(CrashReportActivity.EXTRA_EMAIL_SUBJECT);

        setContentView(R.layout.error_view);

        // The icon can be set only after FEATURE_LEFT_ICON was requested above.
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);        
        
        // Set listeners for buttons.
        Button exitBtn = (Button) findViewById(R.id.error_report_exit);
        // The null checks let the layout leave out either button without a crash.
        if (exitBtn != null)
            exitBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

        Button sendMailBtn = (Button) findViewById(R.id.error_report_send);
        if (sendMailBtn != null)
        {
            // A missing path or missing file disables sending, so sendReportByMail is reached only
            // when the report exists.
            File file = crashReportFileName == null ? null : new File(crashReportFileName);
            if(file == null || !file.exists())
                sendMailBtn.setEnabled(false);
            else
                sendMailBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        sendReportByMail();
                        // Through the finish() override this ends the process right after the
                        // chooser is started.
                        finish();    
                    }
                });
        }
    }

    private final void sendReportByMail()
    {
        String mailSubject = emailSubject;
        // The body is two newlines followed by the subject; a null subject turns into the text
        // "null" through string concatenation.
        String mailBody = "\n\n" + emailSubject;
        
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("application/e-mail");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.eStrSupportEmail)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
        
        // Only the stored path is checked here, because the send button is enabled only when the
        // file existed at creation.
        File crashReportFile = crashReportFileName == null ? null : new File(crashReportFileName);
        if(crashReportFile != null)
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(crashReportFile));
        
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.eStrSelect)));
    }

    @Override
    public void finish()
    {
        // The activity is finished first, and then the whole process ends with status 0.
        super.finish();
        // Kill the process once the activity is finished.
        System.exit(0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key exits the application.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The back key is consumed by returning true, so the default back handling never runs;
            // other keys go to the superclass.
            finish();
            return true;    
        }        
        return super.onKeyDown(keyCode, event);
    }
}
