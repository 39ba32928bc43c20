/*
 * Shows a doctor's weekly schedule as a grid of colored cells. The 21 cell views are first
 * gathered into cellIds, seven weekday rows of three cells each, and cellValues maps each schedule
 * code from 0 to 7 to a background drawable. The doctor's schedule is then requested, and each
 * code in the returned matrix colors the cell at the same row and column. initFields must run
 * before the request so the grid is ready when the callback indexes it.
 */
package com.renmenia.pediatrics.activity;

import android.widget.LinearLayout;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.GetDoctorScheduleResponse;
import com.renmenia.pediatrics.utilities.Kit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_schedule)
public class DoctorScheduleActivity extends BaseActivity {
    @ViewById //星期一
    LinearLayout cell_1_1,cell_1_2,cell_1_3;
    @ViewById //星期二
    LinearLayout cell_2_1,cell_2_2,cell_2_3;
    @ViewById //星期三
    LinearLayout cell_3_1,cell_3_2,cell_3_3;
    @ViewById //星期四
    LinearLayout cell_4_1,cell_4_2,cell_4_3;
    @ViewById //星期五
    LinearLayout cell_5_1,cell_5_2,cell_5_3;
    @ViewById //星期六
    LinearLayout cell_6_1,cell_6_2,cell_6_3;
    @ViewById //星期日
    LinearLayout cell_7_1,cell_7_2,cell_7_3;
    /**
     * Row index 0 to 6 is the weekday, Monday first, matching the cell_N names; column index 0 to
     * 2 is the cell within that day.
     */
    LinearLayout cellIds[][] = new LinearLayout[7][3];
    /**
     * Index is the schedule code from the server; eight entries cover codes 0 to 7.
     */
    int cellValues[] = new int[8];
    @Extra
    int doctorId = 0;

    @AfterViews
    protected void initAfterViews() {
        initFields();
        getViewData();
    }
    private void initFields() {
        cellIds[0][0] = cell_1_1;
        cellIds[0][1] = cell_1_2;
        cellIds[0][2] = cell_1_3;
        cellIds[1][0] = cell_2_1;
        cellIds[1][1] = cell_2_2;
        cellIds[1][2] = cell_2_3;
        cellIds[2][0] = cell_3_1;
        cellIds[2][1] = cell_3_2;
        cellIds[2][2] = cell_3_3;
        cellIds[3][0] = cell_4_1;
        cellIds[3][1] = cell_4_2;
        cellIds[3][2] = cell_4_3;
        cellIds[4][0] = cell_5_1;
        cellIds[4][1] = cell_5_2;
        cellIds[4][2] = cell_5_3;
        cellIds[5][0] = cell_6_1;
        cellIds[5][1] = cell_6_2;
        cellIds[5][2] = cell_6_3;
        cellIds[6][0] = cell_7_1;
        cellIds[6][1] = cell_7_2;
        cellIds[6][2] = cell_7_3;

        cellValues[0] = R.drawable.bg_schedule_cell_value_0;
        cellValues[1] = R.drawable.bg_schedule_cell_value_1;
        cellValues[2] = R.drawable.bg_schedule_cell_value_2;
        cellValues[3] = R.drawable.bg_schedule_cell_value_3;
        cellValues[4] = R.drawable.bg_schedule_cell_value_4;
        cellValues[5] = R.drawable.bg_schedule_cell_value_5;
        cellValues[6] = R.drawable.bg_schedule_cell_value_6;
        cellValues[7] = R.drawable.bg_schedule_cell_value_7;
    }
    private void getViewData() {
        BLL.getInstance().getDoctorSchedule(doctorId ,new HttpModelHandler<GetDoctorScheduleResponse>(){

            @Override
            protected void onSuccess(GetDoctorScheduleResponse data, Response res) {
                Kit.logSuccess(res);
                if (data.isSuccess()) {
                    // An empty or null result leaves every cell at its layout background; there is
                    // no onFinish fallback here.
                    if (data.result != null && data.result.length >= 1) {
                        refreshViewByData(data.result);
                    }
                }else {
                    showToastForError(data.errorMsg);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("getDoctorSchedule", res);
                showToastForNetEx(res);
            }

        });
    }

    /**
     * result must have at most 7 rows of at most 3 values each, each value from 0 to 7; otherwise
     * ArrayIndexOutOfBoundsException is thrown. For example, result[0][2] = 5 gives cell_1_3 the
     * background bg_schedule_cell_value_5.
     */
    private void refreshViewByData(int[][] result) {
        for (int x = 0; x < result.length; x++) {
            for (int y = 0; y < result[x].length; y++) {
                int cellValue = result[x][y];
                cellIds[x][y].setBackgroundResource(cellValues[cellValue]);
            }
        }
    }
}
