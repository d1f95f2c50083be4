/*
 * Callback that receives the surface width and height once the surface is ready.
 */
package com.cyvelio.magicearth.map;

public interface IMapViewObserver
{
	public void surfaceReady(int nW, int nH);
}
