/*
 * Yes/no confirmation dialog request for an online-mode data action, which answers NO by itself
 * for an old-data update when Wi-Fi is not in use, instead of asking the user.
 */
package com.cyvelio.android.network;

import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.engine.YesNoCommonUIDialogRequest;
import com.cyvelio.android.util.CommonUIConstants;

public final class OnlineModeRequest extends YesNoCommonUIDialogRequest {

  private final OnlineModeHandler.TOnlineModeAction onlineModeAction;
  
  public OnlineModeRequest(final int listenerID, 
                           final OnlineModeHandler.TOnlineModeAction onlineModeAction, 
                           final String message) {
    super(listenerID, 141, message);
    
    this.onlineModeAction = onlineModeAction;
  }
  
  @Override
  public final boolean preExecute(final GEMActivity activity) {
    // The base check runs first; if it declines, the Wi-Fi rule is not applied.
    if (!super.preExecute(activity))
      return false;
    
    switch (onlineModeAction) {
      default:
      case EOnlineModeUpdateUnsupportedOldData:
      case EOnlineModeDeleteUnsupportedOldData:
        break;

      case EOnlineModeUpdateOldData: {
          // - if there is no Wi-Fi connection, reply with NO
          NetworkingManager networkingManager = NetworkingManager.getInstance();
          // A mobile-data connection or no connection sends ECTNegative and returns false; the two
          // unsupported-data actions always continue.
          if (!networkingManager.isUsingWiFiConnection()) {
            sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
            return false;
          }
        }
        
        break;
    }
    
    return true;
  }
}
