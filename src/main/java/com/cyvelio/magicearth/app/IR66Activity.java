/*
 * Contract for an activity that shows dialogs by integer id with a message, and holds or drops
 * common UI dialog requests.
 */
package com.cyvelio.magicearth.app;

import com.cyvelio.magicearth.engine.CommonUIDialogRequest;

public interface IR66Activity
{
    public void showDialog(int iIDDialog, String strMessage);
    public void setCommonUIRequest(CommonUIDialogRequest request);
    public void removeCommonUIRequest(CommonUIDialogRequest request);
}
