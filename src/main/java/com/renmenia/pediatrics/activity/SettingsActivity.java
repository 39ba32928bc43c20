/*
 * Shows the account and the on/off switches for fever alerts, blanket kicks and wet pants, all
 * saved through Settings, and opens the sub-screens for temperature unit, alert template, alarms,
 * feedback, language, password and About. The blanket-kick and wet-pants switches change only
 * local settings. The fever alert is also sent to the server, and its stored value changes only
 * after the server accepts it. On a 70 device those two switches always show as off and cannot be
 * changed. Logging out clears the login and closes both this screen and the main activity.
 */
package com.renmenia.pediatrics.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {
	@ViewById
	TextView tv_title;
	@ViewById
	ImageView iv_warning, iv_cick, iv_wet_pants, iv_about;
	@ViewById
	RelativeLayout rl_warning, rl_cick, rl_wet_pants, rl_about,rl_templatesetting,rl_templateunit,iv_suggestions,iv_lang;
	@ViewById
	TextView tv_usernumber,tv_templateunit,tv_templatesetting;
	@ViewById
	LinearLayout ll_alarm_settings,ll_template;
	/**
	 * Request codes for the temperature unit and template screens. No result is read here;
	 * onResume re-reads the values when the user comes back.
	 */
	private int TEMPLATECODE =1;
	private int TEMPLATESETTING =2;
	// 测体温阈值（38.0℃）
	private final float Min_FeverAlertTemp = 38;

	@AfterViews
	protected void initAfterViews() {
		tv_title.setText(R.string.title_settings);
		initView();
	}

	private void initView() {
		tv_usernumber.setText(app.getAccount());
		// The fever alert switch also shows or hides the template and alarm sections, so they are
		// visible only while alerts are on.
		if (Settings.isOpenFeverAlert()) {
			iv_warning.setImageResource(R.drawable.on_switch);
			ll_template.setVisibility(View.VISIBLE);
			rl_templatesetting.setVisibility(View.VISIBLE);
			ll_alarm_settings.setVisibility(View.VISIBLE);
		} else {
			iv_warning.setImageResource(R.drawable.off_switch);
			ll_template.setVisibility(View.GONE);
			rl_templatesetting.setVisibility(View.GONE);
			ll_alarm_settings.setVisibility(View.GONE);
		}
		if (Settings.isOpenbCickLankets()) {
			iv_cick.setImageResource(R.drawable.on_switch);
		} else {
			iv_cick.setImageResource(R.drawable.off_switch);
		}
		if (Settings.isOpenWetPants()) {
			iv_wet_pants.setImageResource(R.drawable.on_switch);
		} else {
			iv_wet_pants.setImageResource(R.drawable.off_switch);
		}
		// 70设备特殊处理
		if (App.getInstance().isDevice70()) {
			// Done after the stored flags have been read, so on a 70 device the images show off
			// whatever is saved.
			iv_wet_pants.setImageResource(R.drawable.off_switch);
			iv_cick.setImageResource(R.drawable.off_switch);
		}
	}
	private void initData() {
		String tempUnit = app.getTempUnit();
		tv_templateunit.setText(tempUnit);
		double feverAlertTemp = Settings.getFeverAlertTemp();
		DecimalFormat df = new DecimalFormat("#.0");
		// A stored 0 counts as never set and is shown as 38.0. With "#.0" and a unit of, say, ℃,
		// 38 becomes "38.0℃".
		if (feverAlertTemp==0) {//初始默认值为38.0
			feverAlertTemp = 38.0;
		}
		tv_templatesetting.setText(df.format(feverAlertTemp)+tempUnit);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initData runs on every resume rather than in initAfterViews, so values changed on the
		// sub-screens show up when the user returns here.
		initData();
	}

	/**
	 * 温度单位修改
	 */
	@Click
	void rl_templateunit(){
		startActivityForResult(new Intent(getApplicationContext(),ChangeTempUnitActivity.class), TEMPLATECODE);
	}
	/**
	 * 尿湿提醒开关
	 */
	@Click
	void rl_wet_pants() {
		// 70设备特殊处理 禁止操作
		if (App.getInstance().isDevice70()) {
			iv_wet_pants.setImageResource(R.drawable.off_switch);
			showFunctionInvalidByDevice70Dialog();
			return;
		}
		if (Settings.isOpenWetPants()) {
			iv_wet_pants.setImageResource(R.drawable.off_switch);
			Settings.setIsOpenbWetPants(false);
		} else {
			iv_wet_pants.setImageResource(R.drawable.on_switch);
			Settings.setIsOpenbWetPants(true);
		}
	}

	@Click
	void rl_cick() {
		// 70设备特殊处理 禁止操作
		if (App.getInstance().isDevice70()) {
			iv_cick.setImageResource(R.drawable.off_switch);
			showFunctionInvalidByDevice70Dialog();
			return;
		}
		if (Settings.isOpenbCickLankets()) {
			iv_cick.setImageResource(R.drawable.off_switch);
			Settings.setIsOpenbCickLankets(false);
		} else {
			iv_cick.setImageResource(R.drawable.on_switch);
			Settings.setIsOpenbCickLankets(true);
		}
	}

	@Click
	void rl_warning() {
		// Turning alerts off asks for confirmation first; turning them on goes straight to the
		// server request.
		if (Settings.isOpenFeverAlert()) {
			showDialogActivity(R.string.notice_alarm_close_title,
					R.string.notice_alarm_close_content,
					R.string.notice_alarm_close_left,
					R.string.notice_alarm_close_right);
		} else {
			changeSwitch();
		}
	}

	@OnActivityResult(11)
	void OnDialogResult(int dialogBtnType) {
		// Only a RESULT_OK from the dialog with request code 11 applies the change; any other
		// result leaves the switch as it is.
		if (dialogBtnType == Activity.RESULT_OK) {
			changeSwitch();
		}
	}
	/**
	 * 模板设置
	 */
	@Click
	void rl_templatesetting(){
		Intent intent = new Intent(getApplicationContext(), TemplateSettingActivity.class);
		startActivityForResult(intent, TEMPLATESETTING);
	}
	/**
	 * 退出
	 */
	@Click
	void btn_Logout() {
		showToast(R.string.logout_success);
		// The session is ended and the login data cleared before the login screen opens; the main
		// activity is then finished so back cannot return to it.
		app.logout();
		app.cleanLoginInfo();
		LoginActivity_.intent(context).start();
		App.getInstance().mainActivity.finish();
		finish();
	}
	/**
	 * 反馈建议
	 */
	@Click
	void iv_suggestions(){
		FeedBackActivity_.intent(context).start();
	}
	/**
	 * 语言
	 */
	@Click
	void iv_lang(){
		MultiLangActivity_.intent(context).start();
	}
	/**
	 * 修改密码
	 */
	@Click
	void iv_ChangePassword(){
		ChangePasswordActivity_.intent(context).start();
	}

	@Click
	void rl_about() {
		AboutUsActivity_.intent(context).start();
	}

	private void changeSwitch() {
		// Clicks are blocked until onFinish, so a second tap cannot send another request while one
		// is pending.
		rl_warning.setClickable(false);
		// changeAccount reads the switch when called: it is called with the new state, and the old
		// one stays until the server has accepted it.
		Settings.setIsOpenFeverAlert(!Settings.isOpenFeverAlert());
		BLL.getInstance().changeAccount(new HttpModelHandler<BooleanResponse>() {

			@Override
			protected void onSuccess(BooleanResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess()) {
					// Here the flag holds the old state again, because the flip was undone after
					// the request was built. Example: it was on, the request asked for off, so
					// this branch shows off and stores false.
					if (Settings.isOpenFeverAlert()) {
						iv_warning.setImageResource(R.drawable.off_switch);
						ll_template.setVisibility(View.GONE);
						rl_templatesetting.setVisibility(View.GONE);
						ll_alarm_settings.setVisibility(View.GONE);
						Settings.setIsOpenFeverAlert(false);
					} else {
						iv_warning.setImageResource(R.drawable.on_switch);
						ll_template.setVisibility(View.VISIBLE);
						rl_templatesetting.setVisibility(View.VISIBLE);
						ll_alarm_settings.setVisibility(View.VISIBLE);
						Settings.setIsOpenFeverAlert(true);
					}
		
					showToast(R.string.updated_successful);
				} else if (data.errorCode == 2) {
					onAccessTokenError();
				} else if (data.errorCode == 1) {
					showToast(R.string.notice_no_account);
				} else if (data.errorCode == 3) {
					showToast(R.string.notice_param_incorrect);
				} else if (data.errorCode == 5) {
					showToast(R.string.notice_server_lazy);
					App.getInstance().saveException(res);
				} else if (data.errorCode == 4) {
					showToast(R.string.notice_password_incorrect);
				} else {
					showToastForError(data.errorMsg);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("changeAccount", res);
				showToastForNetEx(res);
			}

			protected void onFinish() {
				// Runs after success and failure alike, so the switch always becomes clickable
				// again.
				rl_warning.setClickable(true);
			}
		});
		// Undoes the temporary flip, so the stored state is still the old one while the request is
		// pending and after a failure.
		Settings.setIsOpenFeverAlert(!Settings.isOpenFeverAlert());
	}

	@Click
	void ll_alarm_settings() {
		AlarmSettingsActivity_.intent(context).start();
	}
}
