package com.renmenia.pediatrics.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Area-code list of the register screen. The common adapter does the work: it lists the given
 * strings in item_register rows and marks the first row.
 */
public class RegisterActivityAdapter extends com.renmenia.common.adapter.RegisterActivityAdapter {

	public RegisterActivityAdapter(Activity activity, ArrayList<String> areaCodes) {
		super(activity, areaCodes);
	}
}
