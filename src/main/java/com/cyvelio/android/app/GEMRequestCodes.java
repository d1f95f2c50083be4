/*
 * Shared request codes for common UI screens: the integers 100 through 106, each distinct within
 * this interface, and one string constant, REQUEST_EXIT, kept alongside them.
 */
package com.cyvelio.android.app;

/**
 * <p>
 * Class <code>GEMRequestCodes</code> define request codes for common UI
 */
public interface GEMRequestCodes
{
  public static final int REQUEST_PRICE_INDEX = 100;
  public static final int REQUEST_CREDIT_CARD_TYPE = 101;
  public static final int REQUEST_CREDIT_CARD_INFO = 102;
  public static final int REQUEST_ROUTE_DESCRIPTION = 103;
  public static final int REQUEST_SHORTCUTS = 104;
  public static final int REQUEST_COUNTRY = 105;
  public static final int REQUEST_SPEECH_INPUT = 106;
  public static final String REQUEST_EXIT = "request.exit";
}
