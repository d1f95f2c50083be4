/*
 * Collects request codes as the integers 100 to 106 plus one string key; as interface fields they
 * are all implicitly public, static and final.
 */
package com.R66.android.app;

public interface R66RequestCodes 
{
	public  final int REQUEST_PRICE_INDEX						    = 100;
	
	public  final int REQUEST_CREDIT_CARD_TYPE						= 101;
	
	public  final int REQUEST_CREDIT_CARD_INFO						= 102;
	
	public  final int REQUEST_ROUTE_DESCRIPTION						= 103; 
	
	public  final int REQUEST_SHORTCUTS                             = 104;
	
	public  final int REQUEST_COUNTRY                               = 105;
	
	public  final int REQUEST_SPEECH_INPUT                          = 106;
    
    public static final String REQUEST_EXIT                         = "request.exit";
}
