/*
 * Drives the side menu of MainActivity: it shows the app version and turns taps on menu rows into
 * activity launches. The host reference is captured in onAttach, so every handler and the version
 * lookup depend on the host being a MainActivity. Each click handler starts one screen through its
 * generated intent builder. A tap on the root view asks the host to hide this panel.
 */
package com.renmenia.pediatrics.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.AdvisoryActivity_;
import com.renmenia.pediatrics.activity.ChildrenActivity_;
import com.renmenia.pediatrics.activity.DeviceActivity_;
import com.renmenia.pediatrics.activity.FeedBackActivity_;
import com.renmenia.pediatrics.activity.HelpActivity_;
import com.renmenia.pediatrics.activity.HistoryActivity_;
import com.renmenia.pediatrics.activity.KnowledgeActivity_;
import com.renmenia.pediatrics.activity.MainActivity;
import com.renmenia.pediatrics.activity.MyDoctorActivity_;
import com.renmenia.pediatrics.activity.SettingsActivity_;
import com.renmenia.pediatrics.utilities.Kit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_left)
public class LeftFragment extends Fragment {
	/**
	 * Set in onAttach. The version text and every click handler use it.
	 */
	private MainActivity mActivity;
	@ViewById TextView tv_version;

	@AfterViews
	protected void initAfterViews() {
		// The release line drops the last dotted part: for "2.4.17", lastIndexOf gives 3 and
		// substring yields "2.4". A name with no dot gives -1, and substring then throws.
		String version = Kit.getAppVersionName(mActivity);
		int index = version.lastIndexOf(".");
		String releaseVersion = version.substring(0, index);
		String v1 = getString(R.string.menu_version_release)
				+ releaseVersion;
		String v2 = getString(R.string.menu_version_full)
				+ version;
		// Two lines are shown: the shortened release version, then the full version name.
		tv_version.setText(v1 + "\n" + v2);
	}

	@Click
	void root() {
		// Tapping the panel background closes the side menu through the host.
		mActivity.hideLeft();
	}

	@Click
	void ll_children() {
		ChildrenActivity_.intent(mActivity).start();
	}

	@Click
	void ll_history() {
		HistoryActivity_.intent(mActivity).start();
	}

	@Click
	void ll_knowledge() {
		KnowledgeActivity_.intent(mActivity).start();
	}

	@Click
	void ll_device() {
		DeviceActivity_.intent(mActivity).start();
	}

	@Click
	void ll_feedback() {
		FeedBackActivity_.intent(mActivity).start();
	}

	@Click
	void ll_settings() {
		SettingsActivity_.intent(mActivity).start();
	}

	@Click
	void ll_help() {
		HelpActivity_.intent(mActivity).start();
	}

	@Click
	void ll_advisory() {
		AdvisoryActivity_.intent(mActivity).start();
	}

	@Click
	void ll_doctor() {
		MyDoctorActivity_.intent(mActivity).start();
	}

	/**
	 * This row opens the same AdvisoryActivity as ll_advisory.
	 */
	@Click
	void ll_account() {
		AdvisoryActivity_.intent(mActivity).start();
	}

	@Click
	void ll_e_commerce() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a MainActivity.
		mActivity = (MainActivity) activity;
	}
}
