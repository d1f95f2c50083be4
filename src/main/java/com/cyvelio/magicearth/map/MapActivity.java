/*
 * Entry activity that reads the private preferences and redirects: to the main map screen when an
 * EGL attribute is stored, otherwise to GPU configuration after flagging the GPU type as unset.
 */
package com.cyvelio.magicearth.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cyvelio.magicearth.app.GpuConfigActivity;
import com.cyvelio.magicearth.app.R66Application;

public class MapActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		SharedPreferences prefs = getSharedPreferences("r66.preferences", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Only the presence of the key matters, not its value.
			if (prefs.contains("r66.egl.attribute")) {
				finish();
				Intent i = new Intent(this, MainMapActivity.class);
				startActivity(i);
			} else {
				R66Application.gpuTypeNotSet = true;
				finish();
				Intent i = new Intent(this, GpuConfigActivity.class);
				startActivity(i);
			}
		}
			
		super.onCreate(savedInstanceState);
	}

}
