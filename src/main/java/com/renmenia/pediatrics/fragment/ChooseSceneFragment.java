/*
 * Bare support Fragment whose onDestroys method does nothing.
 */
package com.renmenia.pediatrics.fragment;

import android.support.v4.app.Fragment;

public class ChooseSceneFragment extends Fragment {

	public void onDestroys(){
	}
}
