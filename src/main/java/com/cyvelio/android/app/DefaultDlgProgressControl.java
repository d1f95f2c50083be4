/*
 * Holds the state of one shared progress dialog and applies it on demand. The setters record the
 * value, text, style and cancel listener, and setDlgProgressVisibility shows or removes the dialog
 * through the activity's managed-dialog id. setDialogProperties copies the recorded state onto a
 * ProgressDialog when one is built. Values outside 0 to 100 are clamped with a warning.
 */
package com.cyvelio.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.UIUtils;

public class DefaultDlgProgressControl implements IDlgProgressControl
{
  protected int                     dlgProgressValue;
  protected boolean                 dlgProgressIndeterm = true;
  protected boolean                 dlgProgressVisible = false; 
  protected String                  dlgProgressText = "";
  protected DialogInterface.OnCancelListener dlgCancelListener;
  
  public void setDlgProgresOnCancel(DialogInterface.OnCancelListener onCancelListener)
  {
    dlgCancelListener = onCancelListener;
  }

  public void setDlgProgressVisibility(boolean visible)
  {
  }

  /*
   * Values are from 0 to 100
   */
  public void setDlgProgressValue(int value)
  {
    // Out-of-range values are logged and then clamped, so 150 is stored as 100 and -5 as 0.
    if(value < 0)
    {
      GEMLog.warn(this, "setDlgProgressValue; the value is " + value);
      value = 0;
    }

    if(value > 100)
    {
      GEMLog.warn(this, "setDlgProgressValue; the value is " + value);
      value = 100;
    }

    dlgProgressValue = value;
  }

  public void setDlgProgressText(String text)
  {
    dlgProgressText = text;
  }

  public void setDlgProgressIndeterminate(boolean flag)
  {
    dlgProgressIndeterm = flag;
  }

  public void setDlgProgressVisibility(boolean flag, Activity activity)
  {
    // The flag is recorded even when the activity is finishing and nothing is shown, so
    // getDlgProgressVisibility reports the requested state.
    dlgProgressVisible = flag;

    if(flag && !activity.isFinishing())
    {
      activity.showDialog(GEMDialogIds.DLG_PROGRESS);
    }
    else
    {
      /*
       * activity.dismissDialog() will throw Exception if the needed dialog is not created.
       * As we need default dialog (it doesn't have to be created from activity, if we use activity.showDialog)
       * We should request activity.removeDialog as it removes the dialog even if it's not created.
       */
      activity.removeDialog(GEMDialogIds.DLG_PROGRESS);
    }
  }

  public boolean getDlgProgressVisibility()
  {
    return dlgProgressVisible;
  }


  public void setDialogProperties(ProgressDialog dlg)
  {
    dlg.setProgress(dlgProgressValue);
    // Indeterminate progress uses the spinner style; otherwise the horizontal bar shows
    // dlgProgressValue.
    dlg.setProgressStyle((dlgProgressIndeterm)? ProgressDialog.STYLE_SPINNER:
                                                ProgressDialog.STYLE_HORIZONTAL);
    dlg.setMessage(UIUtils.getLargeResizedText(dlgProgressText));

    if(dlgCancelListener != null)
    {
      dlg.setCancelable(true);
      dlg.setOnCancelListener(dlgCancelListener);
      // The listener works only once: clearing it on dismiss makes the next dialog built here
      // non-cancelable unless a listener is set again.
      dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
      {
        @Override
        public void onDismiss(DialogInterface dialog) 
        {
          dlgCancelListener = null;
        }
      });
    }
    else
    {
      dlg.setCancelable(false);
    }

  }
}
