/*
 * Integer result codes 100 to 107 that activities return to their callers to say what to do next.
 */
package com.cyvelio.android.app;

public interface R66ResultCodes {
    int RESULT_CLOSE_ACTIVITIES = 100;
    int RESULT_BACK = 101;
    int RESULT_SHOW_ROUTE_INSTRUCTION = 102;
    int RESULT_ON_NAVIGATE_TO_CLICK = 103;
    int RESULT_NEXT_LAYOUT = 104;
    int RESULT_SHOW_STATISTICS = 105;
    int RESULT_SELECT_ROAD_BLOCK = 106;
    int RESULT_SHOW_GPS_INFO = 107;
}
