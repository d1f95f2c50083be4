/*
 * Contract for driving a progress dialog's visibility, cancel listener, value, text and
 * indeterminate mode; DefaultDlgProgressControl implements it and clamps values to 0 through 100.
 */
package com.cyvelio.android.app;

import android.content.DialogInterface;

public interface IDlgProgressControl
{
  void setDlgProgressVisibility(boolean visible);
  boolean getDlgProgressVisibility();

  void setDlgProgresOnCancel(DialogInterface.OnCancelListener onCancelListener);

  void setDlgProgressValue(int value);
  void setDlgProgressText(String text);
  void setDlgProgressIndeterminate(boolean flag);
}
