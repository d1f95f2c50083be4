package com.cyvelio.android.app;

import com.cyvelio.android.engine.CommonUIDialogRequest;

/**
 * A request handed to setCommonUIRequest is later withdrawn through removeCommonUIRequest.
 */
public interface IGEMActivity
{
  /**
   * Shows a dialog with the given message.
   * @param dialogId - Id of the dialog.
   * @param strMessage - Message for the dialog.
   */
  public void showDialog(int dialogId, String strMessage);

  /**
   * Sets a common UI dialog request to be processed.
   * @param request - common UI dialog request to be processed.
   */
  public void setCommonUIRequest(CommonUIDialogRequest request);

  /**
   * Removes a common UI dialog request from the requests to be processed.
   * @param request - common UI dialog request to be removed.
   */
  public void removeCommonUIRequest(CommonUIDialogRequest request);
}
