/*
 * Activities that accept or drop a CommonUIDialogRequest and show a dialog selected by request
 * code with a message text.
 */
package com.R66.android.app;

import com.R66.android.engine.CommonUIDialogRequest;

public interface IR66Activity {
	public void setCommonUIRequest(CommonUIDialogRequest commonUIRequest);
	
	public void removeCommonUIRequest(CommonUIDialogRequest commonUIRequest);
	
	public void showDialog(int requestCode, String message);
}
