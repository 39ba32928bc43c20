/*
 * Callback that receives the index of a selected item.
 */
package com.renmenia.pediatrics.view.select;

public interface OnItemSelectedListener {

	void onItemSelected(int index);

}
