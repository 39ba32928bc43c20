/*
 * Lets the user pick an alarm sound from the list held in Settings. Each tap marks the row and
 * plays that sound once; confirming saves the chosen index and returns RESULT_OK to the caller.
 */
package com.renmenia.pediatrics.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.AlarmAudioAdapter;
import com.renmenia.pediatrics.model.AlarmAudio;
import com.renmenia.pediatrics.utilities.Settings;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_alarm_audio_set)
public class AlarmAudioSetActivity extends BaseActivity{

    @ViewById
    TextView tv_title, tv_confirm;
    @ViewById
    ListView lv_content;
    AlarmAudioAdapter mAdapter = null;

    ArrayList<AlarmAudio> alarmAudios = new ArrayList<>();

    @AfterViews
    protected void initAfterViews(){
        initList();
    }

    /**
     * The saved index is used both as the adapter's selected row and as the list scroll position,
     * so it is treated as a position in the list from Settings.
     */
    private void initList(){
        alarmAudios = Settings.getAlarmAudios();
        int selectedIndex = Settings.getAlarmAudio();
        mAdapter = new AlarmAudioAdapter(context, alarmAudios, selectedIndex);
        lv_content.setAdapter(mAdapter);
        lv_content.setSelection(selectedIndex);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row and redraws the list so only the new row shows as selected.
                if (position >= 0){
                    AlarmAudio item = (AlarmAudio) mAdapter.getItem(position);
                    Log.e("onItemClick", "name:" + item.name + " index:" + item.index);
                    mAdapter.setSelectedIndex(position);
                    mAdapter.notifyDataSetChanged();
                    // Any sound still playing is stopped first, so taps in quick succession never
                    // overlap.
                    app.stopAlertAudio();
                    app.playAlertAudio(Settings.getAlarmAudioId(item.index), 1);
                }
            }
        });
    }

    /**
     * Saves the adapter's selected position; setResult(-1) is RESULT_OK, which makes the settings
     * screen refresh its labels.
     */
    @Click
    void tv_confirm(){
        int result = mAdapter.getSelectedIndex();
        Settings.setAlarmAudio(result);
        setResult(-1);
        finish();
    }

    /**
     * Stops the preview sound when the screen leaves the foreground, including after confirm.
     */
    @Override
    protected void onPause() {
        super.onPause();
        app.stopAlertAudio();
    }
}
