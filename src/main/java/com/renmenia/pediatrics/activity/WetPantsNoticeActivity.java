/*
 * Shows the wet-pants notice text. Opened with action "SelectAlertMethod", it only shows
 * information. Otherwise it also offers a button that opens WetPantsActivity. Leaving with back
 * sets result 4386, which WetPantsMonitorActivity uses to skip its intro dialog.
 */
package com.renmenia.pediatrics.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmenia.pediatrics.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wet_pants_notice)
public class WetPantsNoticeActivity extends BaseActivity {
	public static final int RESULTCODE_CICKLANKETSNOTICE = 20;
	@ViewById TextView tv_title;
	@ViewById Button btn_read;
	@ViewById TextView tv_cut_off;
	
	@AfterViews
	protected void initAfterViews(){
		tv_title.setText(R.string.wet_pants);
		String action = getIntent().getAction();
		// From the question-mark buttons, the read button and the cut-off text are hidden.
		if("SelectAlertMethod".equals(action)){
			btn_read.setVisibility(View.GONE);
			tv_cut_off.setVisibility(View.GONE);
		}else{
			btn_read.setVisibility(View.VISIBLE);
			tv_cut_off.setVisibility(View.VISIBLE);
		}
	}
	
	@Click
	void btn_read(){
		// Opens the alert screen and closes this notice, so back does not return here.
		WetPantsActivity_.intent(context).start();
		finish();
	}
	
	@Override
	public void onBackClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left :
			case R.id.iv_Back :
				backFinish();
				break;

			default :
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled and consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			backFinish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backFinish(){
		// Result 4386 is checked by WetPantsMonitorActivity.onActivityResult.
		setResult(4386);
		this.finish();
	}

}
