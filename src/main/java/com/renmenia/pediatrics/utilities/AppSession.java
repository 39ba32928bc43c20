/*
 * Holds three static numeric values shared across the process, each starting at zero.
 */
package com.renmenia.pediatrics.utilities;

/**
 * 
 * @description : 用来保存一些静态的全局变量。
 */
public class AppSession {
	
	public static int Wid = 0;
	public static int Hei = 0;
	public static float Den = 0f;
}
