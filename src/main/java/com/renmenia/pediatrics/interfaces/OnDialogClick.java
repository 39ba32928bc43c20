/*
 * Callback pair for a dialog: confirm passes a time string, cancel passes nothing.
 */
package com.renmenia.pediatrics.interfaces;

public interface OnDialogClick {
	void confirm(String time);
	void cancel();
}
