/*
 * Integer request codes from 100 to 105 and a string key for an exit request; interface fields are
 * implicitly public, static and final.
 */
package com.cyvelio.magicearth.app;

public interface R66RequestCodes
{
    public static final int REQUEST_PRICE_INDEX = 100;
    public static final int REQUEST_CREDIT_CARD_TYPE = 101;
    public static final int REQUEST_CREDIT_CARD_INFO = 102;
    public static final int REQUEST_ROUTE_DESCRIPTION = 103;
    public static final int REQUEST_SHORTCUTS = 104;
    public static final int REQUEST_COUNTRY = 105;
    
    public static final String REQUEST_EXIT = "request.exit";
}
