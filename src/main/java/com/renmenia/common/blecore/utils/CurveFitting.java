/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.renmenia.common.blecore.utils;

public class CurveFitting {
}
