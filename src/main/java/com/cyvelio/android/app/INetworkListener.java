package com.cyvelio.android.app;

/**
 * <p>
 * Interface for listener, which will receive notification when internet connection is available
 */
public interface INetworkListener
{
  /**
   * Method, which will be notified when internet connection is available
   */
  public void onNetworkConnected();
}
