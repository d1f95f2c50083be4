/*
 * Starts the magnetic field listener after the device boots, when the app's magnetic field
 * detection setting is on. Both the standard boot action and the quick-boot power-on action
 * qualify.
 */
package com.cyvelio.magicearth.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvelio.magicearth.util.AppUtils;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction() != null) {
			if (isDesiredAction(intent.getAction()) && AppUtils.magneticFieldDetectionActivated(context)) {
				R66Application.getInstance().startMagneticFieldListener(true);
			}
		}
	}

	private boolean isDesiredAction(String broadcastAction) {
		return broadcastAction.equals(Intent.ACTION_BOOT_COMPLETED) || broadcastAction.equals("android.intent.action.QUICKBOOT_POWERON"); //$NON-NLS-1$
	}
}
