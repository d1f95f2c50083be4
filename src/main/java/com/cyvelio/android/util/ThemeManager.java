/*
 * Keeps the day or night state in one static byte and maps it to the dark or light theme resource;
 * setCurrentLightConditions stores the state and forwards the night flag to the map activity when
 * one exists, while applyTheme reads it.
 */
package com.cyvelio.android.util;

import android.app.Activity;

import com.cyvelio.android.R;
import com.cyvelio.android.engine.Native;

public class ThemeManager {

	private static final byte kUnknown = -1;
	private static final byte kDay = 1;
	private static final byte kNight = 0;
	
	/**
	 * Starts unknown, which areNightColorsSet treats as not night, so the light theme applies
	 * until conditions are first set.
	 */
	private static byte nCurrentLightConditions = kUnknown;
	
	public static int applyTheme(Activity activity, int currentThemeResId) {
		int newStyle = getApplicableThemeResourceId();
		
		// The new id is returned either way, so callers can keep it and pass it back next time.
		if (currentThemeResId != newStyle)
			activity.setTheme(newStyle);
		
		return newStyle;
	}
	
	public static int applyNightTheme(Activity activity) {
		activity.setTheme(R.style.Theme_GEM_Dark);
		return R.style.Theme_GEM_Dark;
	}

	public static int getApplicableThemeResourceId() {
		if (areNightColorsSet())
			return R.style.Theme_GEM_Dark;
		
		return R.style.Theme_GEM_Light;
	}

	public static boolean areNightColorsSet() {
		return nCurrentLightConditions == kNight;
	}
	
	public static void setCurrentLightConditions(boolean isDay) {
		// update values
		if(isDay) {
			nCurrentLightConditions = kDay;
		} else {
			nCurrentLightConditions = kNight;
		}
		
		// set style for the map
		if(Native.getMapActivity() != null)
			Native.getMapActivity().setMenuListNightStyle(!isDay);
	}

}
