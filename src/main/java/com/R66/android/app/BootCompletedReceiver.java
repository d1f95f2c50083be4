/*
 * A broadcast receiver whose onReceive returns without acting on any intent; isDesiredAction
 * matches either the standard boot-completed action or the quick-boot power-on action string.
 */
package com.R66.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver
{

	private boolean isDesiredAction(String action)
	{
		return (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("android.intent.action.QUICKBOOT_POWERON"));
	}
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	if (intent == null)
		{
			return;
		}
    }

}
