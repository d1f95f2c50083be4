/*
 * Contract for controlling a progress dialog: its progress value, message text, spinner or bar
 * mode, visibility and cancel listener. DefaultDlgProgressControl implements it and clamps values
 * to 0..100.
 */
package com.R66.android.app;

import android.content.DialogInterface;

public interface IDlgProgressControl {

	public abstract void setDlgProgressValue(int value);
	public abstract void setDlgProgressText(String text);
	public abstract void setDlgProgressIndeterminate(boolean indeterm);
	public abstract boolean getDlgProgressVisibility();
	public abstract void setDlgProgressVisibility(boolean show);
	public abstract void setDlgProgresOnCancel(DialogInterface.OnCancelListener cancelListener);

}
