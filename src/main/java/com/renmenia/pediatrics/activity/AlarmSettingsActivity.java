/*
 * Shows the current alarm sound and alarm period names, opens a picker screen for each with
 * request code 10, and reloads both labels when a picker returns RESULT_OK.
 */
package com.renmenia.pediatrics.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.Settings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 报警设置 页面
 */
@EActivity(R.layout.activity_alarm_settings)
public class AlarmSettingsActivity extends BaseActivity {

    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_alarm_audio_value,tv_alarm_period_value;
    @ViewById
    LinearLayout ll_template, ll_alarm_settings;

    /**
     * init activity
     */
    @AfterViews
    protected void initAfterViews() {
        tv_title.setText(R.string.title_settings);
        refreshUI();
    }

    /**
     * Reads the stored indices and converts them to display names through Settings, so the labels
     * always match the saved values.
     */
    private void refreshUI() {
        int alarmAuidoIndex = Settings.getAlarmAudio();
        tv_alarm_audio_value.setText(Settings.getAlarmAudioName(alarmAuidoIndex));
        int alarmPeriodIndex = Settings.getAlarmPeriod();
        tv_alarm_period_value.setText(Settings.getAlarmPeriodName(alarmPeriodIndex));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Click
    void rl_alarm_audio() {
        // Both pickers share request code 10, so one result handler covers both.
        AlarmAudioSetActivity_.intent(context).startForResult(10);
    }

    @Click
    void rl_alarm_period() {
        AlarmPeriodSetActivity_.intent(context).startForResult(10);
    }

    /**
     * A cancelled picker (not RESULT_OK) leaves the labels unchanged.
     */
    @OnActivityResult(10)
    void onModifyFinish(int resultCode) {
        if (resultCode == RESULT_OK) {
            refreshUI();
        }
    }
}
