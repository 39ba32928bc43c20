/*
 * Mutable static screen width, height and density, all zero until assigned.
 */
package com.renmenia.common.utilities;

public class TerminalInfo{
	
	public static int Width = 0;
	public static int Height = 0;
	public static float Density = 0f;
}
