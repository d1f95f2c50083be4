/*
 * Activity request codes 100 to 106 plus a string key for exit; interface fields are implicitly
 * public static final constants.
 */
package com.cyvelio.android.app;

public interface R66RequestCodes {
    /**
     * Unlike the other members this is a string key, not an integer request code.
     */
    public static String REQUEST_EXIT = "request.exit";
    public static int REQUEST_PRICE_INDEX = 100;
    public static int REQUEST_CREDIT_CARD_TYPE = 101;
    public static int REQUEST_CREDIT_CARD_INFO = 102;
    public static int REQUEST_ROUTE_DESCRIPTION = 103;
    public static int REQUEST_SHORTCUTS = 104;
    public static int REQUEST_COUNTRY = 105;
    public static int REQUEST_SPEECH_INPUT = 106;

}
