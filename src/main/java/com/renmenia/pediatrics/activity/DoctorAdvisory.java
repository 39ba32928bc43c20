/*
 * Advisory screen: sets its title and opens the quick-question screen when the advisory image is
 * tapped.
 */
package com.renmenia.pediatrics.activity;

import android.widget.TextView;

import com.renmenia.pediatrics.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_advisory)
public class DoctorAdvisory extends BaseActivity {
	@ViewById
	TextView	tv_title;

	@AfterViews
	void intAfterViews() {
		tv_title.setText(R.string.title_doctor_advisory);
	}

	@Click
	void iv_advisory_image(){
		QuickQuestionActivity_.intent(context).start();
	}
}
