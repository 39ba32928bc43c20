/*
 * Shared request codes and intent action strings. JPushReceiver broadcasts
 * Action_onMessageReceived whenever a notification arrives.
 */
package com.renmenia.pediatrics.utilities;

/**
 * 
 * Put intent static var.
 *
 */
public class IntentUtil {
	
	public static final int RequestCode_Modify = 10;
	public static final int RequestCode_Dialog = 11;
	
	public static final int REQUESTCODE_CLOTHINGWIDGET = 22;
	
	public static final String Prefix = "com.renmenia.";
	
	public static final String Action_onMessageReceived = "com.renmenia.Action_onMessageReceived";
	

}
