/*
 * Dialog callback: confirm passes the entered text, cancel passes nothing.
 */
package com.renmenia.common.inteface;

public interface OnDialogClick {
    void confirm(String inputStr);
    void cancel();
}
