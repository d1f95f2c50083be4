package com.cyvelio.magicearth.map.camera;

import com.cyvelio.magicearth.engine.Native;

import java.util.TimerTask;

/**
 * Timer task that asks the native engine to release its camera surface.
 */
public class CameraSurfaceChangedTask extends TimerTask {

	@Override
	public void run() {
		Native.releaseCamSurface();
	}

}
