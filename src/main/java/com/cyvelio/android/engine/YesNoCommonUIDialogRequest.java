/*
 * Shows a message with Yes and No buttons, reports the choice as a positive or negative
 * confirmation through sendUIResponse, and then removes the dialog from the activity by its ID.
 */
package com.cyvelio.android.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.cyvelio.android.R;
import com.cyvelio.android.util.CommonUIConstants;

public class YesNoCommonUIDialogRequest extends CommonUIDialogRequest {

	private String message;
	
	public YesNoCommonUIDialogRequest(int opId, int dialogID, String message) {
		super(opId, dialogID);
		this.message = message;
	}

	/* (non-Javadoc)
	 * @see com.cyvelio.android.engine.CommonUIDialogRequest#getDialog(android.app.Activity)
	 */
	@Override
	protected Dialog getDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The title is set to an empty string, so only the message carries text.
		builder.setTitle("");
		
		// Made non-cancelable, so the back key cannot dismiss it and one of the two buttons must
		// be pressed.
		builder.setMessage(message)
		       .setPositiveButton(R.string.eStrYes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The answer is sent before the dialog is removed.
		        	   sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
		        	   YesNoCommonUIDialogRequest.this.getActivity().removeDialog(getDialogID());
		           }
		       })
		       .setNegativeButton(R.string.eStrNo, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);  
		        	   YesNoCommonUIDialogRequest.this.getActivity().removeDialog(getDialogID());
		           }
		       })
		       .setCancelable(false);
		return builder.create();
	}

}
