/*
 * Shows a cancel/confirm dialog whose title, content and button texts come from string-resource
 * extras. A caller adds its OnDialogClick to onInputClicks before starting it; the dialog binds
 * the last entry after its views are set up and removes that entry in onDestroy once finishing.
 * Each button sets the activity result, finishes and then calls the bound callback. A zero id for
 * cancel or confirm hides that button and the divider view.
 */
package com.renmenia.pediatrics.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.OnDialogClick;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 标题、内容、取消、确定
 */
@EActivity(R.layout.activity_dialog)
public class DialogActivity extends BaseActivity {
	/**
	 * Callback stack shared by all dialogs. A dialog takes the last entry when it is created and
	 * removes that entry when it finishes.
	 */
	public static ArrayList<OnDialogClick>	onInputClicks	= new ArrayList<OnDialogClick>();
	private OnDialogClick					onInputClick;

	@ViewById
	TextView	tv_title, tv_content, tv_cancel, tv_confirm;
	@ViewById
	View		v_center;
	@Extra
	int			mTitleId	= R.string.tips;
	@Extra
	int			mContentId	= R.string.tips;
	@Extra
	int			mCancelId	= R.string.cancel;
	@Extra
	int			mConfirmId	= R.string.confirm;

	@AfterViews
	protected void initAfterViews() {
		// With an empty list no callback is bound, and the buttons only set the result.
		if (onInputClicks.size() > 0) onInputClick = onInputClicks.get(onInputClicks.size() - 1);
		tv_title.setText(mTitleId);
		tv_content.setText(mContentId);
		// Example: mCancelId = 0 hides tv_cancel and v_center while tv_confirm stays.
		if (mCancelId == 0) {
			tv_cancel.setVisibility(View.GONE);
			v_center.setVisibility(View.GONE);
		} else {
			tv_cancel.setText(mCancelId);
		}
		if (mConfirmId == 0) {
			tv_confirm.setVisibility(View.GONE);
			v_center.setVisibility(View.GONE);
		} else {
			tv_confirm.setText(mConfirmId);
		}
	}

	@Click
	void tv_cancel() {
		setResult(RESULT_CANCELED);
		finish();
		if (onInputClick != null) onInputClick.cancel();
		overridePendingTransition(R.anim.slide_zoom_in, R.anim.slide_zoom_out);
	}

	@Click
	void tv_confirm() {
		setResult(RESULT_OK);
		finish();
		// Confirm passes an empty string, as this dialog has no input.
		if (onInputClick != null) onInputClick.confirm("");
		overridePendingTransition(R.anim.slide_zoom_in, R.anim.slide_zoom_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checking isFinishing keeps the entry when the activity is only recreated, so the new
		// instance binds the same callback again.
		if (isFinishing()) onInputClicks.remove(onInputClick);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the dialog closes only through its buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
