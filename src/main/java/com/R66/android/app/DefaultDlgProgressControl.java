/*
 * Keeps progress dialog state (value, text, spinner or bar, visibility, cancel listener) and
 * applies it to a ProgressDialog when setDialogProperties is called. Visibility goes through the
 * activity's managed dialog with id DLG_PROGRESS, so the activity's dialog creation presumably
 * calls setDialogProperties to copy the stored state onto the new dialog. The cancel listener is
 * dropped after the first dismiss.
 */
package com.R66.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.R66.android.logging.R66Log;
import com.R66.android.util.UIUtils;

public class DefaultDlgProgressControl implements IDlgProgressControl {
	
	protected int dlgProgressValue = 0;
	protected boolean dlgProgressIndeterm = true;
	protected boolean dlgProgressVisible = false;
	protected String dlgProgressText = "";
	protected DialogInterface.OnCancelListener dlgCancelListener = null;
	
	/**
	 * Out-of-range values are logged and clamped to 0..100, for example -5 becomes 0 and 150
	 * becomes 100.
	 */
	public void setDlgProgressValue(int value)
	{
		if (value < 0)
		{
			R66Log.warn(this,"setDlgProgressValue; the value is " + value);
			value = 0;
		}
		if (value > 100)
		{
			R66Log.warn(this,"setDlgProgressValue; the value is " + value);
			value = 100;
		}
		dlgProgressValue = value;
	}
	public void setDlgProgressText(String text)
	{
		dlgProgressText = text;
	}
	public void setDlgProgressIndeterminate(boolean indeterm)
	{
		dlgProgressIndeterm = indeterm;
	}
	public boolean getDlgProgressVisibility()
	{
		return dlgProgressVisible;
	}
	public void setDlgProgressVisibility(boolean show)
	{
	}
	public void setDlgProgresOnCancel(DialogInterface.OnCancelListener cancelListener)
	{
		dlgCancelListener = cancelListener;
	}
	
	/**
	 * The flag is stored even when the activity is finishing; in that case, or when hiding, the
	 * managed dialog is removed instead of shown.
	 */
	public void setDlgProgressVisibility(boolean show, Activity activity)
	{
		dlgProgressVisible = show;
		if ((show == true) && (!activity.isFinishing()))
		{
			activity.showDialog(R66DialogIds.DLG_PROGRESS);
		}
		else
		{
			activity.removeDialog(R66DialogIds.DLG_PROGRESS);
		}
	}
	
	public void setDialogProperties(final ProgressDialog dlgProgress)
	{
		dlgProgress.setProgress(dlgProgressValue);
		// Indeterminate progress shows a spinner; determinate progress shows a horizontal bar
		// filled to dlgProgressValue.
		dlgProgress.setProgressStyle((dlgProgressIndeterm ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL));
		CharSequence text = UIUtils.getLargeResizedText(dlgProgressText);
		dlgProgress.setMessage(text);
		// The dialog can be cancelled only while a listener is set; without one, back presses
		// cannot close it.
		if (dlgCancelListener != null)
		{
			dlgProgress.setCancelable(true);
			dlgProgress.setOnCancelListener(dlgCancelListener);
			dlgProgress.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					//Make sure the listener is called only once (on cancel, and not also on the next dismiss)
					dlgCancelListener = null;
				}
			});
		}
		else
		{
			dlgProgress.setCancelable(false);
		}
	}
		
}
