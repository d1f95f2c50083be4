package com.cyvelio.android.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * Supplies a dialog to an activity. The id follows the Activity onCreateDialog and onPrepareDialog
 * pattern.
 */
public interface IDialogBuilder {
    void setActivity(Activity act);
    /* this function should create and return the dialog on first call and record it as a class member.
    * This should be called only once - again calls are meaningless as there is no interface
    * to alter the dialogue displayed - so we cannot use different id for the same dialog.
    */
    Dialog onCreateDialog(int id, Activity activity);
    void onPrepareDialog(int id, Dialog dialog);
}
