/*
 * Holds one shared result code constant, 50.
 */
package com.renmenia.pediatrics.utilities;

public class ResultCodeUtil {
    public final static int RESULTCODE_50=50;
}
