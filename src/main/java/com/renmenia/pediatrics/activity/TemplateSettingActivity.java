/*
 * Lets the user pick a fever-alert temperature on a seek bar whose steps are tenths of a degree
 * above a base value, shown in the app's temperature unit. initData takes the range and base from
 * the launching intent or defaults, converts them for Fahrenheit, and puts the thumb at the
 * current value. The listener keeps tempTemplate in step with the bar. Confirm either returns the
 * value to the caller when flag is 1, or stores it and sends changeAccount, finishing on success.
 */
package com.renmenia.pediatrics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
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

public class TemplateSettingActivity extends BaseActivity implements
		View.OnClickListener {
	public static final int WARNINGCODE = 12;
	private SeekBar mSb_template;
	private TextView mTv_template;
	private Button mBtn_confirm;
	private ImageView mIv_cancel;
	/**
	 * Held in the app's current unit, not always Celsius, and overwritten by every seek bar move.
	 */
	private float tempTemplate = 0.0f; // 设置发热警报的临时指标
	public int progressMax = 0;
	public int baseValue = 35;
	/** 为1时将选择的温度返回给调用方，不保存 */
	public int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays -1 when the extra is missing, which selects the store-and-send path on confirm.
		flag = (Integer)this.getIntent().getIntExtra("flag", -1); 
		setContentView(R.layout.activity_templatesetting);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mTv_template = (TextView) findViewById(R.id.tv_template);
		mSb_template = (SeekBar) findViewById(R.id.sb_template);
		mBtn_confirm = (Button) findViewById(R.id.btn_confirm);
		mIv_cancel = (ImageView) findViewById(R.id.iv_cancel);
	}

	private void initData() {
		Intent intent = getIntent();
		progressMax = intent.getIntExtra("progressMax", 0);
		// The "basevalue" extra is read as Celsius; a missing or zero value falls back to 35.
		baseValue = intent.getIntExtra("basevalue", 0);
		if (baseValue == 0) {
			baseValue = 35;
		}
		if (!app.isTempUnitC()) {
			// The cast to int drops any fraction of the converted base, so the bar starts on a
			// whole degree.
			baseValue = (int) Kit.c2f(baseValue);
		}
		if (progressMax == 0) {
			if (app.isTempUnitC()) {
				// 70 steps of 0.1 give a 7 degree span, e.g. 35.0 to 42.0 °C; 126 steps give 12.6
				// °F.
				progressMax = 70;
			} else {
				progressMax = 126;
			}
		} else {
			// A non-zero progressMax extra is a Celsius span, scaled by 1.8 with no offset.
			if (!app.isTempUnitC()) {
				progressMax = (int) (progressMax * 1.8);
			}
		}
		tempTemplate = Settings.getFeverAlertTemp();
		// With flag 1 the caller's value ("template", kept in Celsius) is shown in the app's unit.
		if (flag == 1) {
			// The "template" extra must be present and numeric, or parseFloat throws.
			tempTemplate = Float.parseFloat(intent.getStringExtra("template"));
			if (!app.isTempUnitC()) {
				tempTemplate = (float) Kit.c2f(tempTemplate);
			}
		}
		mSb_template.setMax(progressMax);
		// Progress is tenths above the base, e.g. 38.5 with base 35 gives (38.5 - 35) * 10 = 35.
		mSb_template.setProgress((int) ((tempTemplate - baseValue) * 10));
		mTv_template.setText(tempTemplate + app.getTempUnit());
	}

	private void initListener() {
		mSb_template.setOnSeekBarChangeListener(new SeekBarChangeListener());
		mBtn_confirm.setOnClickListener(this);
		mIv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancel:
			finish();
			break;
		case R.id.btn_confirm:
			// With flag 1 the chosen value goes back to the caller under "temp", in Celsius, and
			// nothing is stored or sent.
			if(flag == 1){
				Intent intent = new Intent();
				// Fahrenheit is turned back into Celsius, e.g. 101.3 gives (101.3 - 32) / 1.8 =
				// 38.5.
				intent.putExtra("temp", app.isTempUnitC() ? tempTemplate : (float) ((tempTemplate - 32) / 1.8));
				setResult(WARNINGCODE, intent);
				finish();
			}else{
				// Stored locally before the server answers, so the value stays even if
				// changeAccount fails.
				Settings.setFeverAlertTemp(tempTemplate);
				BLL.getInstance().changeAccount(
						new HttpModelHandler<BooleanResponse>() {
							@Override
							protected void onSuccess(BooleanResponse data,
									Response res) {
								Kit.logSuccess(res);
								if (data.isSuccess()) {
									// The result intent carries no extras, and it is only set when
									// the chosen value is non-zero.
									if (tempTemplate != 0) {
										Intent intent = new Intent();
										setResult(WARNINGCODE, intent);
									}
									showToast(R.string.updated_successful);
									finish();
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
							protected void onFailure(HttpException e,
									Response res) {
								Kit.logFailure("changeAccount", res);
								showToastForNetEx(res);
							}
						});
			}
			break; 
		}
	}

	class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (app.isTempUnitC()) {
				// Value is base plus tenths, e.g. base 35 and progress 35 show 38.5 followed by
				// the unit text.
				mTv_template.setText(baseValue + (progress / 10.0) + app.getTempUnit());
				tempTemplate = (float) (baseValue + (progress / 10.0));
			} else {
				mTv_template.setText(baseValue + (progress / 10.0)+ app.getTempUnit());
				tempTemplate = (float) (baseValue + (progress / 10.0));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
