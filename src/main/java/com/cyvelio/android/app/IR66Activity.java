/*
 * Lets shared code hand common UI dialog requests to an activity, withdraw them, or show a dialog
 * by id with a message.
 */
package com.cyvelio.android.app;

import com.cyvelio.android.engine.CommonUIDialogRequest;

public interface IR66Activity {
    void setCommonUIRequest(CommonUIDialogRequest commonUIDialogRequest);
    void removeCommonUIRequest(CommonUIDialogRequest commonUIDialogRequest);
    void showDialog(int dialogId, String msg);
}
