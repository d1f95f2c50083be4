/*
 * Turns a bearing in degrees into a localized compass label, fixed at construction. The
 * constructor picks the nearest of 17 reference bearings, then rebuilds the matching abbreviation
 * letter by letter from localized cardinal strings.
 */
package com.cyvelio.magicearth.gps;

import android.content.Context;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;

public class BearingDirection {

	/**
	 * These are parallel arrays, so directions[i] labels bearingsArray[i]; 360 repeats N so
	 * bearings just below 360 wrap to north.
	 */
	public static float[] bearingsArray = new float[] { 0f, 22.5f, 45f, 67.5f,
			90f, 112.5f, 135f, 157.5f, 180f, 202.5f, 225f, 247.5f, 270f, 292.5f, 315f, 337.5f, 360f };
	public static String[] directions = new String[] { "N", "NNE", "NE", "ENE",
			"E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N" };
	
	private String direction;
	
	public String getDirection() {
		return direction;
	}

	public BearingDirection(float bearing) {
		direction = determineDirection(bearing);
	}
	
	private String determineDirection(float bearing) {
		float min = Float.MAX_VALUE;
		int index = 0;
		// Linear nearest match, where strict < keeps the first index on ties: 11.25 gives N, and
		// 350 (10 from 360, 12.5 from 337.5) gives N.
		for(int i = 0; i < bearingsArray.length; i++) {
			if (Math.abs(bearingsArray[i] - bearing) < min) {
				min = Math.abs(bearingsArray[i] - bearing);
				index = i;
			}
		}
		return buildDirection(directions[index]);
	}

	/**
	 * Each English letter N, E, S or W is replaced by the matching localized resource string;
	 * any other letter is dropped.
	 */
	private String buildDirection(String resource) {
		// For example, NNE becomes the N string twice followed by the E string.
		StringBuffer sb = new StringBuffer();
		char[] comp = resource.toCharArray();
		for(int i = 0; i < comp.length; i++) {
			if(comp[i] == 'N') {
				sb.append(getStringRes(R.string.eStrCardPointN));
			}
			if(comp[i] == 'E') {
				sb.append(getStringRes(R.string.eStrCardPointE));
			}
			if(comp[i] == 'S') {
				sb.append(getStringRes(R.string.eStrCardPointS));
			}
			if(comp[i] == 'W') {
				sb.append(getStringRes(R.string.eStrCardPointW));
			}
		}
		return sb.toString();
	}
	
	private String getStringRes(int id) {
		Context context = R66Application.getInstance().getApplicationContext();
		String res = null;
		// With no context the error is logged and null is returned.
		if (context == null) {
			R66Log.error(this, "TSettingsItem: the context is null");
		} else {
			res = context.getResources().getString(id);
		}
		return res;
	}
}
