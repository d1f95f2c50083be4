/*
 * Chooses between the light and dark app themes from the native map color setting and the last
 * reported light conditions. The dark theme applies when the setting is night colors, or when the
 * setting follows light conditions and those were last reported as night.
 */
package com.R66.android.util;

import android.app.Activity;

import com.R66.android.R;
import com.R66.android.engine.Native;

/**
 * 
 * Simple Manager for R66 Themes
 */
public class ThemeManager {

	/**
	 * Stays kUnknown until setCurrentLightConditions is called, so the automatic setting gives the
	 * light theme until then.
	 */
	private static byte nCurrentLightConditions = -1;

	private final static byte kUnknown = -1;
	private final static byte kNight = 0;
	private final static byte kDay = 1;
	
	
	/**
	 * Calls setTheme only when the applicable theme differs from the given one, and returns the
	 * applicable theme either way.
	 */
	public static int applyTheme(Activity activity, int themeResId) {

		int appliedTheme = getApplicableThemeResourceId();
		if (themeResId != appliedTheme) {
			activity.setTheme(appliedTheme);
		}
		return appliedTheme;
	}
	
	public static int getApplicableThemeResourceId() {
		
		int appliedTheme = R.style.Theme_R66_Light;
		if (areNightColorsSet()) {
			appliedTheme = R.style.Theme_R66_Dark;
		}
		return appliedTheme;
	}
	
	
	public static boolean areNightColorsSet() {
		boolean nightColorIsSet = true;
		int nMapColorSetting = Native.getMapColorSetting();
		if (nMapColorSetting != 1) { // 1: night colors, 2: depends on current light conditions
			// Any other setting, or setting 2 with day or unknown conditions, means light colors.
			if (nMapColorSetting != 2 || nCurrentLightConditions != kNight) {
				nightColorIsSet = false;
			} 
		} 
		return nightColorIsSet;
	}

	public static void setCurrentLightConditions(boolean isDay) {
		if (isDay) {
			nCurrentLightConditions = kDay;
		}
		else {
			nCurrentLightConditions = kNight;
		}

		// Also updates the map activity's menu list style, when one exists, to match the new
		// conditions.
		if (Native.getMapActivity() != null) {
			Native.getMapActivity().setMenuListNightStyle(!isDay);
		}
		
	}
	
	public static boolean themeSwitchIsRequired(boolean requestedToShowNightTheme) {
		int appliedTheme = getApplicableThemeResourceId();
		boolean needToSwitch = (requestedToShowNightTheme && appliedTheme == R.style.Theme_R66_Dark) 
				|| (!requestedToShowNightTheme && appliedTheme == R.style.Theme_R66_Light);
			
		return needToSwitch;		
	}
	
}
