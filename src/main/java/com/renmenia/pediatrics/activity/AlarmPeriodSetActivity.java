/*
 * Lets the user pick an alarm period from the list held in Settings. Taps only move the selection;
 * confirming saves the chosen index, resets the last fever alert time in App and returns
 * RESULT_OK.
 */
package com.renmenia.pediatrics.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.AlarmPeriodAdapter;
import com.renmenia.pediatrics.model.AlarmPeriod;
import com.renmenia.pediatrics.utilities.Settings;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_alarm_period_set)
public class AlarmPeriodSetActivity extends BaseActivity{

    @ViewById
    TextView tv_title, tv_confirm;
    @ViewById
    ListView lv_content;
    AlarmPeriodAdapter mAdapter = null;

    ArrayList<AlarmPeriod> alarmPeriods = new ArrayList<>();

    @AfterViews
    protected void initAfterViews(){
        initList();
    }

    /**
     * The saved index serves both as the adapter's selected row and as the initial scroll
     * position.
     */
    private void initList(){
        alarmPeriods = Settings.getAlarmPeriods();
        int selectedIndex = Settings.getAlarmPeriod();
        mAdapter = new AlarmPeriodAdapter(context, alarmPeriods, selectedIndex);
        lv_content.setAdapter(mAdapter);
        lv_content.setSelection(selectedIndex);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0){
                    AlarmPeriod item = (AlarmPeriod) mAdapter.getItem(position);
                    Log.e("onItemClick", "name:" + item.name + " index:" + item.index);
                    mAdapter.setSelectedIndex(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Only the confirmed choice is saved; leaving any other way keeps the old period.
     */
    @Click
    void tv_confirm(){
        int result = mAdapter.getSelectedIndex();
        Settings.setAlarmPeriod(result);

        //重置最后发烧预警时间
        app.updateLastFeverAlertTime();

        // RESULT_OK (-1) tells the settings screen to reload its labels.
        setResult(-1);
        finish();
    }
}
