package com.R66.android.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.R66.android.R;
import com.R66.android.util.CommonUIConstants;

/**
 * A YesNo CommonUIDialog Request.
 */
public class YesNoCommonUIDialogRequest extends CommonUIDialogRequest {

	/** The message text. */
	private String message;
	
	/**
	 * Instantiates a new yes no common ui dialog request.
	 *
	 * @param requestId the request ID
	 * @param dialogId the dialog ID
	 * @param messageText the message text
	 */
	public YesNoCommonUIDialogRequest(int requestId, int dialogId,
			String messageText) {
		super(requestId, dialogId);
		this.message = messageText;
	}

	@Override
	protected Dialog getDialog(final Activity activity) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle("");
		builder.setMessage(message)
		.setPositiveButton(R.string.eStrYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
						getActivity().removeDialog(getDialogID());						
					}
				})	
		.setNegativeButton(R.string.eStrNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
						getActivity().removeDialog(getDialogID());
					}
				})
		.setCancelable(false);
				
		return builder.create();
	}

}
