package com.renmenia.pediatrics.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Area-code list of the forgot-password screen. The common adapter does the work: it lists the
 * given strings in item_register rows and marks the first row.
 */
public class ForgotPasswordActivityAdapter extends com.renmenia.common.adapter.ForgotPasswordActivityAdapter {

	public ForgotPasswordActivityAdapter(Activity activity, ArrayList<String> areaCodes) {
		super(activity, areaCodes);
	}
}
