package com.renmenia.pediatrics.utilities;

/**
 * The app's name for the library toasts: show(Context, int) and show(Context, String), nothing
 * shown for a null context.
 */
public class ToastUtils extends com.renmenia.common.utilities.ToastUtils {
}
