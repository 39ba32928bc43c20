/*
 * Records one convulsion episode for the current child: the user picks a start time and a
 * minutes-and-seconds duration from popup pickers, and saving sends start and end timestamps
 * through BLL. The start is truncated to its whole minute, the end is derived from it plus the
 * duration, and an episode ending in the future is refused on the device. A successful save
 * returns RESULT_OK to the calling screen and closes this one.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.OnDialogClick;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.DialogUtil;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.view.SelectMSPopupWindow;
import com.renmenia.pediatrics.view.SelectYMDHMPopupWindow;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_remark_convulsion)
public class RemarkConvulsionActivity extends BaseActivity{

    @ViewById
    TextView tv_duration_value,tv_begin_time_ymd,tv_begin_time_hms;
    
    @ViewById
    TextView tv_title;
    
    /**
     * Duration chosen in rl_duration_time; both being zero means nothing was picked, and tv_save
     * then refuses to save.
     */
    int durationMinute = 0;
    int durationSecond = 0;
    
    /**
     * Start time shown on screen and used by remarkConvulsion; it defaults to the moment the
     * screen opened.
     */
    Date beginTime;
    
    SelectYMDHMPopupWindow selectBeginTime = null;
    SelectMSPopupWindow selectDurationTime = null;
    
    @AfterViews
    public void initViews(){
        tv_title.setText(R.string.title_convulsion);
        beginTime = new Date();
        refreshBeginTime(beginTime);
        refreshDurationTime(durationMinute,durationSecond);
    }
    
    /**
     * Builds the text from non-zero parts only: 2 min 0 s gives "2" plus the minute unit, 0 min 45
     * s gives "45" plus the second unit, and 0 and 0 give an empty string.
     */
    private void refreshDurationTime(int durationMinute, int durationSecond) {
        String duration = "";
        if (durationMinute > 0) {
            duration = duration + durationMinute + getString(R.string.convulsion_duration_unit_m);
        }
        if (durationSecond > 0) {
            duration = duration + durationSecond + getString(R.string.convulsion_duration_unit_s);
        }
        tv_duration_value.setText(duration);
    }
    
    private void refreshBeginTime(Date beginTime) {
        tv_begin_time_ymd.setText(TimeUtil.getDateStringByCNYMD(beginTime));
        tv_begin_time_hms.setText(TimeUtil.getDateStringByHM(beginTime));
    }

    @Click
    public void rl_begin_time(){
        selectBeginTime = new SelectYMDHMPopupWindow(context, new OnDialogClick() {
            @Override
            public void confirm(String value) {
                // The picker's string is parsed back into a Date by TimeUtil.getDateByYMDHM, and
                // the labels are redrawn from it.
                beginTime = TimeUtil.getDateByYMDHM(value);
                refreshBeginTime(beginTime);
            }
            @Override
            public void cancel() {
            }
            
        });
        selectBeginTime.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    @Click
    public void rl_duration_time(){
        selectDurationTime = new SelectMSPopupWindow(context,new OnDialogClick() {
            @Override
            public void confirm(String value) {
                // The value is split on ':' as minutes then seconds; "2:30" sets 2 minutes and 30
                // seconds.
                String[] times = value.split(":");
                    durationMinute = Integer.parseInt(times[0]);
                    durationSecond = Integer.parseInt(times[1]);
                    refreshDurationTime(durationMinute, durationSecond);
            }
            
            @Override
            public void cancel() {
            }
        });
        selectDurationTime.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    @Click
    public void tv_save(){
        // Only a zero duration is checked here; the time range is checked later in
        // remarkConvulsion.
        if (durationMinute == 0 && durationSecond == 0) 
            DialogUtil.getAlertDialog(context, R.string.tips, R.string.notice_convulsion_empty, R.string.got_it).show();
        else
            remarkConvulsion();
    }

    @SuppressLint("SimpleDateFormat") 
    private void remarkConvulsion() {
        long begin = beginTime.getTime();
        // Integer division drops seconds and milliseconds, rounding the start down to its minute:
        // 125,500 ms becomes 120,000 ms.
        begin = begin / (1000 * 60)*(1000 * 60);
        // The 60L and 1000L literals keep the arithmetic in long; 2 min 30 s adds (120 + 30) *
        // 1000 = 150,000 ms to the start.
        long end = begin+(durationMinute*60L+durationSecond)*1000L;
        // An episode ending after the current time is rejected with a toast, and no request is
        // sent.
        if (end>System.currentTimeMillis()) {
            showToast(R.string.notice_convulsion_time_invalid);
        }else{
            // Sends the account id, the current child id and both millisecond timestamps.
            BLL.getInstance().remarkConvulsion(app.getAccountId(), app.getCurrentChildId(), begin, end,new HttpModelHandler<BooleanResponse>(){
                @Override
                protected void onSuccess(BooleanResponse data, Response res) {
                    Kit.logSuccess(res);
                    if (data.isSuccess()) {
                        showToast(R.string.save_notes_success);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToastForError(data.errorMsg);
                        // The error message is shown for every failure; errorCode 3 also saves the
                        // response through App.saveException.
                        if (data.errorCode == 3) {
                          //服务端发生异常
                            App.getInstance().saveException(res);
                        }
                    }
                }
                @Override
                protected void onFailure(HttpException e, Response res) {
                    Kit.logFailure("remarkConvulsion", res);
                    showToastForNetEx(res);
                }
            });
        }
    }
}
