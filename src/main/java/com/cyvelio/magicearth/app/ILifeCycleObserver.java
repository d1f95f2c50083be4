/*
 * Single callback receiving a boolean on/off activity state.
 */
package com.cyvelio.magicearth.app;

public interface ILifeCycleObserver
{
    public void activityOn(boolean on);
}
