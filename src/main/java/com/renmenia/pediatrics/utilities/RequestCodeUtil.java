/*
 * Holds one shared request code constant, 50.
 */
package com.renmenia.pediatrics.utilities;

public class RequestCodeUtil {
    public final static int REQUESTCODE_50=50;
}
