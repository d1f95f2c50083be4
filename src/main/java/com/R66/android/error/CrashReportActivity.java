/*
 * Screen shown after a crash that offers to exit or to email the report. It reads the report path
 * and email subject from the launching intent. The send button is disabled when no path was given
 * or the file is missing; otherwise it opens a chooser for an ACTION_SEND intent with recipients,
 * subject, body and the report attached. Exit, send and back all go through finish, which also
 * ends the process.
 */
package com.R66.android.error;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.R66.android.R;
import com.R66.android.util.UIUtils;

import java.io.File;

public final class CrashReportActivity extends Activity{
	public static final String EXTRA_CRASH_REPORT_FILE = "EXTRA_CRASH_REPORT_FILE";
	public static final String EXTRA_EMAIL_SUBJECT = "EXTRA_EMAIL_SUBJECT";
	
	private static final String[] CRASH_REPORT_RECIPIENTS = new String[] {"support@vendor.example"};
	
	private String emailSubject;
	private String crashReportFileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// requestFeature must be called before setContentView; the icon drawable can only be set
		// after the layout is in place.
		window.requestFeature (Window.FEATURE_LEFT_ICON);
		setTitle(UIUtils.getResizedText(R.string.eStrAppName, R.fraction.r66_dialog_text_size_scale));
		
		final Intent appErrorIntent = getIntent();
		crashReportFileName = appErrorIntent.getStringExtra(EXTRA_CRASH_REPORT_FILE);
		emailSubject = appErrorIntent.getStringExtra(EXTRA_EMAIL_SUBJECT); 
		
		setContentView(R.layout.error_view);
		window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
		// Exit Button
		Button exitButton = (Button)findViewById(R.id.error_report_exit);
		if(exitButton != null){
			exitButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					finish();
				}
			});
		}
		
		// Send Report
		Button sendButton = (Button)findViewById(R.id.error_report_send);
		if(sendButton != null){
			// A null path or a missing file both leave the send button disabled.
			File crashReportFile = (crashReportFileName == null ? null : new File(crashReportFileName));
			if(crashReportFile == null || !crashReportFile.exists()){
				sendButton.setEnabled(false);
			}
			else{
				sendButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						sendReportByMail();
						finish();
					}
				});
			}
		}
	}

	private final void sendReportByMail(){
		final String subject = emailSubject;
		// The body is two blank lines followed by the subject text.
		final String text    = "\n\n" + emailSubject; 
		
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("application/e-mail");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, CRASH_REPORT_RECIPIENTS);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		File crashReportFile = (crashReportFileName == null ? null : new File(crashReportFileName));
		if(crashReportFile != null){
			sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(crashReportFile));
		}
		
		final String chooserTitle = getResources().getString(R.string.eStrSelect);
		startActivity(Intent.createChooser(sendIntent, chooserTitle));
	}

	
	@Override
	public void finish(){
		super.finish();
		// Ends the whole process, not just this activity, so the app starts fresh on its next
		// launch.
		System.exit(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back goes through finish so it also ends the process; other keys keep their default
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
