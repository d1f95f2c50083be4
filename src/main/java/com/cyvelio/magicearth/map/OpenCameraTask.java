/*
 * Timer task that posts to the UI handler a call opening the camera of the current map activity,
 * and skips it when none exists.
 */
package com.cyvelio.magicearth.map;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;

import java.util.TimerTask;

class OpenCameraTask extends TimerTask {

	@Override
	public void run() {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run()
			{
				if (Native.getMapActivity() != null)
					Native.getMapActivity().openCamera();
			}
		});
		
	}
	
}
