/*
 * Wraps a prepared activity intent as a display request. When displayed, it stamps the request id
 * into the intent and hands the intent, inside a CommonUIStartActivityRequest, to the
 * application's start-activity handler.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.CommonUIStartActivityRequest;

class ActivityDisplayRequest extends DisplayRequest {

	private Intent intent;
	
	ActivityDisplayRequest(Intent intent) {
		this.intent = intent;
	}
	
	@Override
	public void display() {
		intent.putExtra("GENERIC_DISPLAY_REQUEST_ID_PARAM", getId());
		CommonUIStartActivityRequest request = new CommonUIStartActivityRequest(intent);
		GEMApplication.getInstance().getCommonUIStartActivityHandler().
		handleCommonUIStartActivityRequest(request);
	}
}
