/*
 * Holds the integer IDs that tell dialogs apart: fixed constants for known dialogs plus a counter
 * that hands out further IDs at run time. The fixed values are all positive and distinct, from 101
 * to 150 with gaps, and are not declared in numeric order, so a new constant has to be checked
 * against every existing value.
 */
package com.R66.android.app;

public class R66DialogIds 
{
	  /**
	   * Starts at 0, the static int default, and only ever decreases.
	   */
	  private static int idGenerator;

	  public static int generateId()
	  {
	    // Post-decrement returns the current value first, so calls yield 0, -1, -2 and so on;
	    // these can never equal any of the positive constants below.
	    return idGenerator--;
	  }

	  /**
	   * Gaps in this range, such as 108 to 111, are unused here; other values like 112 and 117
	   * appear further down.
	   */
	  public final static int DLG_DETERMINATE_PROGRESS          = 101;
	  public final static int DLG_INDETERMINATE_PROGRESS        = 102; 
	  public final static int DLG_NAVIGATION_DRIVING_MODE       = 103;
	  public final static int DLG_VOICE_REQUIRED                = 104;
	  public final static int DLG_ACTIVATION_REQUIRED           = 105; 
	  public final static int DLG_LICENSES_RECEIVED             = 106; 
	  public final static int NO_AVAILABLE_LICENSE              = 107;
	  public final static int DLG_MISSING_RESOURCES             = 115;
	  public final static int DLG_STOP_NAVIGATION               = 126;
	  public final static int DLG_STOP_NAVIGATION_NO_GPS_POS    = 127;
	  public final static int DLG_STOP_SIMULATION               = 128;
	  public final static int PROGRESS_DIALOG                   = 117;
      
	  public final static int DLG_TRAFFIC_MESSAGE               = 118;
	  public final static int DLG_UPDATING						= 119;
	  public final static int DLG_NOT_CANCELABLE_PROGRESS	    = 120;
	  public final static int GO_ONLINE							= 122;
	  public final static int DLG_PROGRESS						= 123;
	  public final static int DLG_LICENSE_WIZARD_ERR			= 125;
	  public final static int DLG_NO_NETWORK_CONNECTION			= 124;
	  public final static int DLG_ERROR							= 132;
	  public final static int DLG_ONLINE                        = 133;
	  public final static int DLG_SOUND_ON                      = 134;
	  
	  public final static int DLG_LARGE_DOWNLOAD                = 135;
	  public final static int DLG_ENGINE_INITIALIZATION_ERROR	= 136;
	  public final static int DLG_ENABLE_POSITIONING			= 137;
	  public final static int DLG_ENABLE_GPS					= 138;
	  public final static int DLG_YES_NO_CONFIRMATION			= 139;
      public final static int DLG_ENABLE_WIFI                   = 140;
      public final static int DLG_ONLINE_MODE_CONFIRMATION      = 141;
      
      public final static int DLG_MIN_REQUIREMENTS_NOT_SATISFIED  = 142;
      public final static int DLG_LOW_MEMORY                    = 143;
      public final static int DLG_REMOVE_TRIP                   = 145;
      public final static int DLG_RENAME_TRIP                   = 146;
      public final static int DLG_GENERIC_DIALOG                = 147;
      public final static int DLG_GENERIC_PROGRESS_BAR          = 148;
      public final static int DLG_IN_APP_SETUP_FAILED				= 149;
	  
	  /**
	   * These two sit between 128 and 132 numerically even though they are declared near the end.
	   */
	  public final static int DLG_COMMON_UI_DISPLAY_MSG			= 130;
	  public final static int DLG_COMMON_UI_REQUEST				= 131;
	  
	  public final static int EXIT_APPLICATION     				= 112;
	  
	  public final static int DLG_PURCHASE_FAILED 				= 150;
}
