package com.cyvelio.android.mvc;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.CommonUIDialogRequest;

/**
 * Shows an engine dialog through the application's dialog handler. A dialog carries no request id, so the request
 * acknowledges itself once it has been handed over, and the next queued view can follow.
 */
class DialogDisplayRequest extends DisplayRequest {

	private final CommonUIDialogRequest request;

	DialogDisplayRequest(CommonUIDialogRequest request) {
		this.request = request;
	}

	@Override
	public void display() {
		GEMApplication.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(request);
		final long id = getId();
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				GenericViewsManager.getInstance().viewDisplayed(id);
			}
		});
	}
}
