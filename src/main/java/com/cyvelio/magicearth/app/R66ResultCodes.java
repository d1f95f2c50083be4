/*
 * Custom activity result codes from 100 to 107; all positive, so they don't clash with
 * RESULT_CANCELED (0) or RESULT_OK (-1). RESULT_CLOSE_ACTIVITIES is static too, as every interface
 * field is.
 */
package com.cyvelio.magicearth.app;

public interface R66ResultCodes
{
    public final int RESULT_CLOSE_ACTIVITIES = 100;
    public static final int RESULT_BACK = 101;
    public static final int RESULT_SHOW_ROUTE_INSTRUCTION = 102;
    public static final int RESULT_ON_NAVIGATE_TO_CLICK = 103;
    public static final int RESULT_NEXT_LAYOUT = 104;
    public static final int RESULT_SHOW_STATISTICS = 105;
    public static final int RESULT_SELECT_ROAD_BLOCK = 106;
    public static final int RESULT_SHOW_GPS_INFO = 107;
}
