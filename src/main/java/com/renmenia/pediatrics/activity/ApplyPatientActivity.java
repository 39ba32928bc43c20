/*
 * Asks a doctor to take on the current child as a patient. It loads the doctor's group list, shows
 * the group names, and on a tap sends an apply request with the tapped group's own_id. The screen
 * closes once that request ends, whatever the outcome.
 */
package com.renmenia.pediatrics.activity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.ApplyPatientAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.DoctorGroup;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.net.response.DoctorGroupResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 请求绑定病人
 */
@EActivity(R.layout.activity_apply_patient)
public class ApplyPatientActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    @ViewById
    ListView lv_disease;
    /**
     * doctorId must be supplied in the launching intent; it is used for both the group query and
     * the apply request.
     */
    @Extra
    int doctorId,department_id;

    //整个科室的类别实体
    private ArrayList<DoctorGroup> originalData;
    //整个科室的类别
    public ArrayList<String> listData = new ArrayList<>();
    //科室类别名称与own_id的对应
    private HashMap<String, String> map =new HashMap<>();

    @AfterViews
    void initAfterViews(){
        initData();
        lv_disease.setOnItemClickListener(this);
    }

    private void initData() {
        getDoctorGroup();
    }

    /**
     * 获取 医师分组 列表数据
     */
    private void getDoctorGroup() {
        // Rows are filled only when the server reports success with a non-null result; on failure
        // the list stays empty.
        BLL.getInstance().getDoctorGroup(doctorId, new HttpModelHandler<DoctorGroupResponse>() {

            @Override
            protected void onSuccess(DoctorGroupResponse data, Response res) {
                Kit.logSuccess(res);
                if (data.isSuccess() && data.result != null) {

                    originalData = data.result;
                    // listData keeps the display order while map links each name to its own_id.
                    // With duplicate group names the map keeps the last own_id, so every row with
                    // that name applies with it.
                    for (int i = 0; i < originalData.size(); i++) {
                        DoctorGroup doctorGroup = originalData.get(i);
                        String groupName = doctorGroup.group_name;
                        String own_id=doctorGroup.own_id;
                        listData.add(groupName);
                        map.put(groupName,own_id);
                    }
                    // The adapter is created only after listData is filled.
                    ApplyPatientAdapter roomTypeAdapter = new ApplyPatientAdapter(ApplyPatientActivity.this);
                    lv_disease.setAdapter(roomTypeAdapter);

                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("getDiseaseType", res);
                showToastForNetEx(res);
            }
        });
    }
    @Click
    void iv_cancel(){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * position indexes listData directly, since rows are shown in that order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String departmentName=listData.get(position);
        String ownId=map.get(departmentName);
        Log.e("applyPatient","departmentName="+departmentName+" ownId="+ownId);
        applyPatient(ownId);
    }

    private void applyPatient(String ownId) {
        // Sends the request for the current child with the chosen doctor and group.
        BLL.getInstance().applyPatient(app.getCurrentChildId(), doctorId, ownId, new HttpModelHandler<BooleanResponse>() {

            @Override
            protected void onSuccess(BooleanResponse data, Response res) {
                Kit.logSuccess(res);
                if (data.isSuccess()) {
                    ToastUtils.show(context, R.string.apply_patient_success);
                } else {
                    // errorCode 2 shows the applied message and errorCode 4 shows the appliedOK
                    // message; any other rejection shows no message.
                    if (data.errorCode == 2) {
                        ToastUtils.show(context, R.string.applied);
                    } else if (data.errorCode == 4) {
                        ToastUtils.show(context, R.string.appliedOK);
                    }
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("applyPatient", res);
                showToastForNetEx(res);
            }

            // The screen finishes after every request, whether it succeeded, was rejected or
            // failed.
            @Override
            protected void onFinish() {
                super.onFinish();
                ApplyPatientActivity.this.finish();
            }
        });
    }
}
