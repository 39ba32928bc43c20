package com.renmenia.pediatrics.adapter;

import android.view.View;

/**
 * Told when a row's own control is tapped: the view tapped and the row's position.
 */
public interface OnCustomListener {

	void onCustomerListener(View v, int position);

}
