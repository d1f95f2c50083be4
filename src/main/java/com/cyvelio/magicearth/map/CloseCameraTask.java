/*
 * Timer task that posts to the UI handler a call closing the camera of the current map activity,
 * and does nothing when no map activity exists.
 */
package com.cyvelio.magicearth.map;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;

import java.util.TimerTask;

public class CloseCameraTask extends TimerTask{

	@Override
	public void run()
	{
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run()
			{
				if(Native.getMapActivity() != null)
					Native.getMapActivity().closeCamera();
			}
		});
	}

}
