/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.renmenia.pediatrics;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.renmenia.pediatrics.permission.JPUSH_MESSAGE";
    }
}
