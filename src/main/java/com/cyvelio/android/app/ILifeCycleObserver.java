package com.cyvelio.android.app;

/**
 * <p>
 * Interface <code>ILifeCycleObserver</code> is implemented by objects that
 * want to be notified on activity lifecycle phases.
 */
public interface ILifeCycleObserver
{
  /**
   * One callback carries both directions of a lifecycle change through its flag.
   */
  public void activityOn(boolean on);
}
