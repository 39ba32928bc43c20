/*
 * Screen explaining the kick-quilt alert methods. When opened with the "SelectAlertMethod" action
 * it only explains: the read button and cut-off line are hidden. Otherwise the read button turns
 * on kicking-quilt mode and moves on to SelectAlertMethodActivity. Back, from either toolbar icon
 * or the hardware key, sets result code 0x1122 and closes the screen.
 */
package com.renmenia.pediatrics.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 踢被提醒说明页面
 */
@EActivity(R.layout.activity_cicklanketsnotice)
public class KickLanketsNotice extends BaseActivity  {
	@ViewById
	Button btn_read;
	@ViewById
	TextView tv_cut_off;

	@ViewById
	TextView tv_title;
	
	public static final int RESULTCODE_CICKLANKETSNOTICE = 20;
	
	@AfterViews
	protected void initAfterViews() {
		tv_title.setText(R.string.title_selectalertmethod);
		String action = getIntent().getAction();
		// IntelligentAlertActivity opens this screen with this action, so from there it only
		// explains.
		if ("SelectAlertMethod".equals(action)) {
			btn_read.setVisibility(View.GONE);
			tv_cut_off.setVisibility(View.GONE);
		} else {
			btn_read.setVisibility(View.VISIBLE);
			tv_cut_off.setVisibility(View.VISIBLE);
		}
	}

	

	@Click
	void btn_read(){
		// The flag is set before the next screen starts, so that screen sees it.
		App.getInstance().isKickingQuiltMode = true;
		// Because this screen finishes right away, a result for request 22 cannot come back here.
		SelectAlertMethodActivity_.intent(context).startForResult(22);
		finish();
	}

	
	
	@Override
	public void onBackClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
		case R.id.iv_Back: 
			backFinish();
			break;
		default:
			break;
		}
	}
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean b;
	        // Only the first Back press is handled here. Repeats from a held key go to the default
	        // handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	            backFinish();
	            // Applied after finishing so the exit uses the slide animation.
	            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	            b = true;
	        } else {
	            b = super.onKeyDown(keyCode, event);
	        }
	        return b;
	    }

	private void backFinish() {
		// The result is set before finish so the caller receives it.
		setResult(0x1122);
		finish();
	}
	
	
	
}
