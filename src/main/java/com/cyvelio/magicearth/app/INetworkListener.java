/*
 * Single callback for when a network connection is made.
 */
package com.cyvelio.magicearth.app;

public interface INetworkListener
{
    public void onNetworkConnected();
}
