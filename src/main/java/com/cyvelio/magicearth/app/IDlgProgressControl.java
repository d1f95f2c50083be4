/*
 * Controls a progress dialog: cancel listener, message text, progress value, visibility, and
 * whether progress is indeterminate.
 */
package com.cyvelio.magicearth.app;

import android.content.DialogInterface;

public interface IDlgProgressControl
{
    public void setDlgProgresOnCancel(DialogInterface.OnCancelListener listener);
    
    public void setDlgProgressText(String message);
    
    public boolean getDlgProgressVisibility();
    
    public void setDlgProgressValue(int progress);
    
    
    public void setDlgProgressVisibility(boolean visibility);
    
    public void setDlgProgressIndeterminate(boolean indeterminate);    
}
