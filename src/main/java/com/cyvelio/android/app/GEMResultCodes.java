/*
 * Shared result codes returned by dialogs and screens, numbered 100 through 107 without gaps, so a
 * new code can take 108 without clashing inside this interface.
 */
package com.cyvelio.android.app;

/**
 * <p>
 * Class <code>GEMResultCodes</code> define result codes for dialogs
 */
public interface GEMResultCodes
{
  public static final int RESULT_CLOSE_ACTIVITIES = 100;
  public static final int RESULT_BACK = 101;
  public static final int RESULT_SHOW_ROUTE_INSTRUCTION = 102;
  public static final int RESULT_ON_NAVIGATE_TO_CLICK = 103;
  public static final int RESULT_NEXT_LAYOUT = 104;
  public static final int RESULT_SHOW_STATISTICS = 105;
  public static final int RESULT_SELECT_ROAD_BLOCK = 106;
  public static final int RESULT_SHOW_GPS_INFO = 107;
}
