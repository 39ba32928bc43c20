/*
 * Loads the notifications one doctor has sent to the current account and lists them. The request
 * fills rawDatas, and onFinish always rebuilds the adapter from that list, so the screen shows an
 * empty list after an error. A successful response with a non-null result also clears the app's
 * unread message count.
 */
package com.renmenia.pediatrics.activity;

import android.util.Log;
import android.widget.ListView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.DoctorNotificationAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.DoctorNotification;
import com.renmenia.pediatrics.net.response.GetDoctorNotificationResponse;
import com.renmenia.pediatrics.utilities.Kit;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_notification)
public class DoctorNotificationActivity  extends BaseActivity {
    @Extra
    int doctorId = 0;
    ArrayList<DoctorNotification> rawDatas = new ArrayList<DoctorNotification>();
    DoctorNotificationAdapter adpater;
    @ViewById
    ListView lv_Result;

    @AfterViews
    protected void initAfterViews() {
        getViewData();
    }

    private void getViewData() {
        // Cleared before the request so a reload cannot append to earlier results.
        rawDatas.clear();
        BLL.getInstance().getDoctorNotification(app.getAccountId(),doctorId,new HttpModelHandler<GetDoctorNotificationResponse>(){
            @Override
            protected void onSuccess(GetDoctorNotificationResponse data, Response res) {
                if (data.isSuccess()) {
                    if (data.result != null ) {
                        Log.e("getDoctorNotification", "size:"+data.result.size());
                        if (data.result.size() > 0) {
                            rawDatas.addAll(data.result);
                        }
                        // The count is cleared even when the result list is empty, as long as the
                        // result is non-null.
                        app.clearMessageCount();
                    }
                }else{
                    showToastForError(data.errorMsg);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("getDoctorNotification", res);
                showToastForNetEx(res);
            }

            @Override
            protected void onFinish() {
                // Runs after success and failure alike, so the list always gets an adapter,
                // possibly over an empty rawDatas.
                refreshViewByData();
            }

        });
    }

    private void refreshViewByData() {
        // A new adapter is built on each load around the same rawDatas list object.
        adpater = new DoctorNotificationAdapter(context,rawDatas);
        lv_Result.setAdapter(adpater);
        adpater.notifyDataSetChanged();
    }
}
