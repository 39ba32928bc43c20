/*
 * Declares a public class whose body is empty, so it has no state or behavior.
 */
package com.renmenia.pediatrics.activity;

public class GuideActiviy {}
