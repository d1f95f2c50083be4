/*
 * Keeps the state of the shared progress dialog (value, text, style, visibility and cancel
 * listener) and applies it to a ProgressDialog when the activity builds it. Visibility is driven
 * through the activity's managed dialog with id DLG_PROGRESS.
 */
package com.cyvelio.magicearth.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.util.UIUtils;

public class DefaultDlgProgressControl implements IDlgProgressControl {

	protected boolean dlgProgressIndeterm = true;
	protected boolean dlgProgressVisible = false;
	protected int dlgProgressValue;
	protected String dlgProgressText = "";
	protected DialogInterface.OnCancelListener dlgCancelListener;

	/**
	 * Clamps the value to 0..100 and logs a warning when it is out of range: 150 is stored as 100,
	 * and -5 as 0.
	 */
	public void setDlgProgressValue(final int value) {
		int aux = value;
		if (value < 0) {
			R66Log.warn(this, "setDlgProgressValue; the value is " + value);
			aux = 0;
		}
		if (value > 100) {
			R66Log.warn(this, "setDlgProgressValue; the value is " + value);
			aux = 100;
		}
		this.dlgProgressValue = aux;
	}

	public void setDlgProgressText(final String text) {
		this.dlgProgressText = text;
	}

	public void setDlgProgressIndeterminate(final boolean indeterminate) {
		dlgProgressIndeterm = indeterminate;
	}

	public void setDlgProgressVisibility(final boolean visible, final Activity activity) {
		this.dlgProgressVisible = visible;

		// A finishing activity has its dialog removed even when visible is true, though the flag
		// still records true.
		if (!visible || activity.isFinishing())
			activity.removeDialog(R66DialogIds.DLG_PROGRESS);
		else
			activity.showDialog(R66DialogIds.DLG_PROGRESS);
	}

	@Override
	public boolean getDlgProgressVisibility() {
		return dlgProgressVisible;
	}

	@Override
	public void setDlgProgressVisibility(final boolean visible) {

	}

	public void setDlgProgresOnCancel(final DialogInterface.OnCancelListener listener) {
		this.dlgCancelListener = listener;
	}

	public void setDialogProperties(final ProgressDialog progres) {
		progres.setProgress(this.dlgProgressValue);
		progres.setProgressStyle(dlgProgressIndeterm ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
		// The dialog is cancelable only when a listener is set. On dismiss the listener is
		// cleared, so the next dialog is non-cancelable unless a new listener is set.
		if (dlgCancelListener != null) {
			progres.setCancelable(true);
			progres.setOnCancelListener(dlgCancelListener);
			progres.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dlgCancelListener = null;
				}
			});
		} else
			progres.setCancelable(false);
		progres.setMessage(UIUtils.getLargeResizedText(dlgProgressText));
	}

}
