/*
 * Callback for a social network confirmation that reports success or an error message and gives
 * its network type.
 */
package com.cyvelio.android.app;

import com.cyvelio.android.util.AppUtils;

public interface ISocialNetworkListener
{
  public AppUtils.SocialNetworkType getType();

  public void onSocialNetworkConfirmation(boolean success, String errorMsg);
}
