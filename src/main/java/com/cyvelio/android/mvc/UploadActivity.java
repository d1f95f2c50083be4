/*
 * Shows the upload form for an issue report: onCreate fills labels, hints and fields of the
 * upload_view layout from an UploadViewData bound to the intent's view id. It registers with the
 * activity stack and with the data. The upload button copies the app log file to a public path and
 * passes name, email and description to the data. onDestroy unregisters and may start a destroy
 * timer. destroyActivity closes the engine view only when no view is attached to the data.
 */
package com.cyvelio.android.mvc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.util.AppUtils;

public class UploadActivity extends GEMGenericActivity {
	private UploadViewData m_data;
	EditText m_name;
	EditText m_email;
	EditText m_issueDescription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here leaves m_data null, so onDestroy skips the unregister and close steps.
		if (!GEMApplication.getInstance().isEngineInitialized()) {
			return;
		}

		setContentView(R.layout.upload_view);

		// get data
		long viewId = getIntent().getExtras().getLong("gem.viewId");
		m_data = new UploadViewData(viewId);

		// get activityId and register
		long activityId = getIntent().getExtras().getLong(
				"gem.activityId");
		// Registration happens before any field is filled, so the activity is on the stack even if
		// later lookups find no views.
		addActivityToStack(activityId, this);
		m_data.registerUploadActivity(this);

		addTitleToActionBar(m_data.getTitle());

        Button button = (Button) findViewById(R.id.upload_button);
        if (button != null)
        {
        	button.setText(m_data.getUploadString());
        	
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// The three fields are assigned further down in onCreate. The listener reads
                	// them at click time, and the upload is skipped if any field was missing from
                	// the layout.
                	if (m_data != null && m_name != null && m_email != null && m_issueDescription != null)
                	{
                		String zipFileName = AppUtils.getApplicationPublicFilesAbsolutePath("MapsNavigation.log");
                		
    					// The log is copied to the public files path before the data is told to
    					// upload.
    					AppUtils.copyFile(GEMApplication.getInstance().getLogFilePath(), zipFileName);
    					
						// A null Editable is sent as an empty string, so the data never receives
						// null text.
						m_data.didPushUploadButton(
							(m_name.getText() != null) ? m_name.getText().toString() : "", 
							(m_email.getText() != null) ? m_email.getText().toString() : "", 
							(m_issueDescription.getText() != null) ? m_issueDescription.getText().toString() : ""
							);
                	}
                }
            });
        }
        
        TextView textView = (TextView) findViewById(R.id.upload_info);
        if (textView != null)
        	textView.setText(m_data.getUploadInfo());
        
        textView = (TextView) findViewById(R.id.upload_name_string);
        if (textView != null)
        	textView.setText(m_data.getNameString());
        
        m_name = (EditText) findViewById(R.id.upload_name);
        if (m_name != null) {
        	m_name.setText(m_data.getName());
        	m_name.setHint(m_data.getNameHint());
		}

        textView = (TextView) findViewById(R.id.upload_email_string);
        if (textView != null)
        	textView.setText(m_data.getEmailString());
        
        m_email = (EditText) findViewById(R.id.upload_email);
        if (m_email != null) {
        	m_email.setText(m_data.getEmail());
        	m_email.setHint(m_data.getEmailHint());
		}

        textView = (TextView) findViewById(R.id.upload_email_explanation);
        if (textView != null)
        	textView.setText(m_data.getEmailExplanationString());
        
        textView = (TextView) findViewById(R.id.upload_issue_description_string);
        if (textView != null)
        	textView.setText(m_data.getIssueDescriptionString());

        m_issueDescription = (EditText) findViewById(R.id.upload_issue_description);
        if (m_issueDescription != null) {
        	m_issueDescription.setHint(m_data.getIssueDescriptionHint());
        	m_issueDescription.setText(m_data.getIssueDescription());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_data != null) {
			// Unregistering uses the data's own view id rather than the intent extra.
			m_data.unregisterUploadActivity(m_data.getViewId());
			// The destroy timer is started only when notifyCloseView reports true.
			if (notifyCloseView())
				startDestroyActivityTimer();
		}
		removeActivityFromStack(this);
	}

	@Override
	public void destroyActivity() {
		// close the engine view only if no view is attached to the data anymore
		if (m_data != null && m_data.getView() == null) {
			m_data.notifyCloseView();
		}
	}
}
