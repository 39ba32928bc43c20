/*
 * Setup screen shown before monitoring starts, in either smart mode or manual quilt-temperature
 * mode, chosen by the modeType extra. It shows and toggles the kick-quilt alert flag kept in
 * Settings. In manual mode it also shows the warning-line temperature, which is edited through
 * TemplateSettingActivity and saved when a result comes back. The start button launches the
 * matching monitoring screen with the current time and closes this one.
 */
package com.renmenia.pediatrics.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 智能上报体温和手动设置被窝温度
 */
@EActivity(R.layout.activity_intelligentalert)
public class IntelligentAlertActivity extends BaseActivity{
	
	public static final int SMART_PAGER = 1;
	public static final int HAND_PAGER = 2;
	@ViewById 
	Button btn_begin_to_monitor;
	
	@ViewById
	ImageView iv_bell;
	@ViewById
	ImageView question_mark;
	@ViewById
	TextView tv_title;
	@ViewById
	TextView tv_bell_state;
	@ViewById
	TextView warningLineTv;
	/**
	 * Request code used with TemplateSettingActivity. onActivityResult does not check it.
	 */
	private int TEMPLATESETTING = 2;
	
	@ViewById
	LinearLayout ll_handle;
	/**
	 * Defaults to smart mode. Any value other than SMART_PAGER takes the manual branch.
	 */
	@Extra
	public int modeType = SMART_PAGER;

	@AfterViews
	protected void initAfterViews() {
		if (modeType == SMART_PAGER) {
			tv_title.setText(R.string.alert_smart);
			ll_handle.setVisibility(View.GONE);
		}else{
			tv_title.setText(R.string.alert_handle);
			// 显示警戒温度，未设置时默认28
			float temp = app.getTempWaringLine();
			// A stored value of zero or below counts as unset: it is replaced with 28 and saved.
			// The value is kept in Celsius and only converted with Kit.c2f for display when the
			// unit is not Celsius.
			if (temp <= 0) {
				temp = 28;
				app.saveTempWaringLine(temp);
			}
			if (app.isTempUnitC()) {
				warningLineTv.setText(getString(R.string.warning_line) + String.format("%.2f", temp)
						+ app.getTempUnit());
			} else {
				warningLineTv.setText(getString(R.string.warning_line) + String.format("%.2f", Kit.c2f(temp))
						+ app.getTempUnit());
			}
		}
		
		// The bell icon and text mirror the stored flag at start-up.
		if (Settings.isOpenbCickLankets()) {
			iv_bell.setImageResource(R.drawable.bell);
			tv_bell_state.setText(R.string.alert_open);
		} else {
			iv_bell.setImageResource(R.drawable.bell_off);
			tv_bell_state.setText(R.string.alert_close);
		}
	}

	// 提醒方式说明
	@Click
	void question_mark() {
		KickLanketsNotice_.intent(context).action("SelectAlertMethod").start();
	}
	@Click
	void iv_bell(){
		// Flips the stored flag and updates the icon and text to match.
		if (Settings.isOpenbCickLankets()) {
			iv_bell.setImageResource(R.drawable.bell_off);
			tv_bell_state.setText(R.string.alert_close);
			Settings.setIsOpenbCickLankets(false);
		}else{
			iv_bell.setImageResource(R.drawable.bell);
			tv_bell_state.setText(R.string.alert_open);
			Settings.setIsOpenbCickLankets(true);
		}
	}
	@Click
	void btn_begin_to_monitor(){
		// Reset to 0 before either monitoring screen starts.
		App.delogFlag = 0; 
		if (modeType == SMART_PAGER) {
			// Both modes stamp the monitoring start with the current time. The manual screen also
			// gets FLAG_ACTIVITY_NEW_TASK.
			BeginIntelligentAlertActivity_.intent(context).extra("startTime", new Date()).start();
		}else{
			HandSetQuiltTempActivity_.intent(IntelligentAlertActivity.this).startTime(new Date()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
		}
		// Closes this screen so that Back from monitoring does not return to it.
		finish();
	}
	
	
	// 设置手动温度
	@Click
	public void iv_setTemp() {
		// The current warning line is sent as a string, and the result comes back in
		// onActivityResult.
		Intent i = new Intent(getApplicationContext(), TemplateSettingActivity.class);
		i.putExtra("template", app.getTempWaringLine() + "");
		i.putExtra("progressMax", 100);
		i.putExtra("basevalue", 20);
		i.putExtra("flag", 1);
		startActivityForResult(i, TEMPLATESETTING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 12 is handled. If the extra is missing, the temperature falls back to
		// 28, and it is saved and shown in the same way as in initAfterViews.
		if (resultCode == 12) {
			float temp = data.getFloatExtra("temp", 28);
			app.saveTempWaringLine(temp);
			if (app.isTempUnitC()) {
				warningLineTv.setText(getString(R.string.warning_line) + String.format("%.2f", temp)
						+ app.getTempUnit());
			} else {
				warningLineTv.setText(getString(R.string.warning_line) + String.format("%.2f", Kit.c2f(temp))
						+ app.getTempUnit());
			}
		}
	}
	
}
