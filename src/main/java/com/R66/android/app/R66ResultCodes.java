/*
 * Defines result codes 100 to 107, implicitly public, static and final; the same numbers appear in
 * R66RequestCodes, so only context tells the two sets apart.
 */
package com.R66.android.app;

public interface R66ResultCodes 
{
	public final int RESULT_CLOSE_ACTIVITIES						= 100;
	
	public final int RESULT_BACK                                    = 101;
	
	public	 final int RESULT_SHOW_ROUTE_INSTRUCTION 				= 102;
	
	public final int RESULT_ON_NAVIGATE_TO_CLICK                    = 103;
	
	public final int RESULT_NEXT_LAYOUT                             = 104;
	
	public final int RESULT_SHOW_STATISTICS                         = 105;
	
	public final int RESULT_SELECT_ROAD_BLOCK		                = 106;
	
	public final int RESULT_SHOW_GPS_INFO							= 107;
}
