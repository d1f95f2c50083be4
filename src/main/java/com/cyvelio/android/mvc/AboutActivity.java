/*
 * Shows an about screen for one engine view. Every text comes from an AboutViewData built from the
 * view id in the launching intent. Taps on the licenses and support email lines are passed back
 * through that object rather than handled here. The activity registers itself in AboutViewData's
 * static map on create and unregisters on destroy. destroyActivity then asks for the view to close
 * only if no activity is registered for that id.
 */
package com.cyvelio.android.mvc;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.util.UIUtils;

public class AboutActivity extends GEMGenericActivity {

	private AboutViewData data;
	private LinearLayout infoContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Without an initialized engine the layout is never set and data stays null, so onDestroy,
		// destroyActivity and both click handlers skip their calls.
		if (!GEMApplication.getInstance().isEngineInitialized()) 
			return;

		setContentView(R.layout.about_view);

		// Both extras are read without a null check, so the launching intent must carry them, as
		// AboutViewData.createView supplies.
		data = new AboutViewData(getIntent().getExtras().getLong("gem.viewId"));
		addActivityToStack(getIntent().getExtras().getLong("gem.activityId"), this);
		data.registerAboutActivity(this);
		
		addTitleToActionBar(data.getTitle());
		
		TextView tv = null;
		
		tv = (TextView) findViewById(R.id.about_text_app_name);
		// Each lookup is null-checked, so a layout lacking one of these ids just leaves that line
		// out.
		if (tv != null) {
			tv.setText(data.getAppName());

			// bold text
			tv.setTypeface(null, Typeface.BOLD);
		}

		tv = (TextView) findViewById(R.id.about_text_app_version);
		if (tv != null)
			tv.setText(data.getAppVersion());

		tv = (TextView) findViewById(R.id.about_text_map_version);
		if (tv != null)
			tv.setText(data.getMapVersion());
		
		tv = (TextView) findViewById(R.id.about_text_app_copyright);
		if (tv != null)
			tv.setText(data.getCopyrightNotice());
		
		tv = (TextView) findViewById(R.id.about_text_contact_hint);
		if (tv != null)
			tv.setText(data.getSupportEmailHint());
		
		// Licenses
		tv = (TextView) findViewById(R.id.about_text_third_party_licenses);
		if (tv != null) {
			tv.setText(data.getThirdPartyLicensesText());
			tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (data != null)
							data.notifyTapThirdPartyLicenses();
					}
				});
		}

		// Email
		tv = (TextView) findViewById(R.id.about_text_contact_email);
		if (tv != null) {
			tv.setText(data.getSupportEmail());
			tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (data != null)
							data.notifyTapSupportEmail();
					}
				});
		}
		
		// Device
		infoContainer = (LinearLayout) findViewById(R.id.about_app_info_container);
		// The device line is the name and value joined by one space, appended to infoContainer as
		// a horizontally centered TextView with a bottom margin.
		addInfoField(data.getDeviceIdName() + " " + data.getDeviceIdValue());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (data != null) {
			// Unregistering first means the destroyActivity check sees no activity for this id
			// unless another AboutActivity has registered it since.
			data.unregisterAboutActivity(data.getViewId());
			if (notifyCloseView())
				startDestroyActivityTimer();
		}
		removeActivityFromStack(this);
	}

	@Override
	public void destroyActivity() {
		// getView looks up the shared map by view id, so a newer AboutActivity open for the same
		// id suppresses the close notification.
		if (data != null && data.getView() == null)
			data.notifyCloseView();
	}
	
	private void addInfoField(String text) {
		TextView tv = getInfoField();
		tv.setText(text);
		infoContainer.addView(tv);
	}

	private void addInfoField(int textId) {
		TextView tv = getInfoField();
		tv.setText(textId);
		infoContainer.addView(tv);
	}
	
	private TextView getInfoField() {
		TextView tv = new TextView(this);
		tv.setLayoutParams(getInfoLayoutParams());
		tv.setTextAppearance(this, R.style.TextMedium);

		return tv;
	}
	
	private LinearLayout.LayoutParams getInfoLayoutParams() {
		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// The bottom margin spaces consecutive info lines apart, and the gravity centers each line
		// horizontally in the container.
		params.bottomMargin = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding); 
		return params;
	}
}
