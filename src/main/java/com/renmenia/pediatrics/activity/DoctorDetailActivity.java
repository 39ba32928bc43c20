/*
 * Shows one doctor's profile and lets the user follow or unfollow the doctor, open the schedule
 * and notification screens, or apply to become the doctor's patient. When the isSearch extra is
 * true, the doctor is fetched by doctorId for the current child and the screen is filled in
 * onFinish. Otherwise the Doctor extra is shown directly. The click handlers that use the doctor
 * return early while the shared doctor field is null. The follow state lives in is_focus as "0" or
 * "1": it is flipped before the follow request is sent and flipped back if the request does not
 * succeed.
 */
package com.renmenia.pediatrics.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.DoctorBookAdapter;
import com.renmenia.pediatrics.adapter.DoctorPublicAQAdapter;
import com.renmenia.pediatrics.adapter.DoctorThesisAdapter;
import com.renmenia.pediatrics.adapter.DoctorVideoAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Doctor;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.net.response.GetDoctorInfoResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.ToastUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_doctor_detail)
public class DoctorDetailActivity extends BaseActivity {
    @ViewById
    ImageView iv_Avatar,iv_verify;// 显示医生头像,是否认证
    @ViewById
    TextView tv_Name,// 显示医生姓名。
            tv_JobTitle,//显示职称。
            tv_Hospital, // 所在医院。
            tv_Section, // 所在科室。
            tv_Goodat1, // 擅长领域1。
            tv_Goodat2; // 擅长领域2。
    @ViewById
    TextView tv_IsFollowed; //是否已经关注。
    @ViewById
    TextView tv_ProfileValue, //个人简介值。
    tv_AssetEmpty; //资产为空。
    @ViewById
    ScrollView sv_Profile; //个人简介区域。
    @ViewById
    ListView lv_Thesis, lv_Book, lv_Video,
            lv_PublicAQ; // 我的论文, 我的书籍, 我的影音, 公开问答。
    DoctorThesisAdapter thesisAdapter = null;
    DoctorBookAdapter bookAdapter = null;
    DoctorVideoAdapter videoAdapter = null;
    DoctorPublicAQAdapter publicAQAdapter = null;

    @Extra
    Doctor doctor;
    /**
     * Read only on the isSearch path, where 0 counts as no id and stops the fetch with an error
     * toast.
     */
    @Extra
    int doctorId = 0;
    @Extra
    boolean isSearch = false;

    /**
     * Follow state copied from doctor.is_focus: "1" shows the cancel-follow button and "0" the
     * follow button. Any other value, including null, leaves the button as laid out, and flipFocus
     * does not change it.
     */
    private String is_focus;

    @AfterViews
    protected void initAfterViews() {
        Log.e("isSearch", "isSearch=" + isSearch + " " + "doctorId="+doctorId);
        // The search path has only an id, so it must load the doctor first; other callers pass a
        // ready Doctor extra.
        if (isSearch) {
            getDoctorDetail();
        } else {
            refreshDoctorDetail();
        }
    }

    private void getDoctorDetail() {
        if (doctorId == 0) {
            showToastForError("医生ID为空");
            return;
        }
        // onFinish below runs after both success and failure, so a Doctor passed as an extra is
        // still shown if this fetch fails, and nothing is shown if doctor stays null.
        BLL.getInstance().getDoctorDetail(app.getCurrentChildId(), doctorId,
                new HttpModelHandler<GetDoctorInfoResponse>() {
                    @Override
                    protected void onSuccess(GetDoctorInfoResponse data, Response res) {
                        Kit.logSuccess(res);
                        if (data.isSuccess()) {
                            // Only the first element of the result list is used; an empty or null
                            // list keeps whatever doctor was already set.
                            if (data.result != null && !data.result.isEmpty()) {
                                Log.e("getDoctorDetail", data.result.get(0).toString());
                                doctor = data.result.get(0);
                            }
                        } else {
                            showToastForError(data.errorMsg);
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getDoctorDetail", res);
                        showToastForNetEx(res);
                    }

                    @Override
                    protected void onFinish() {
                        refreshDoctorDetail();
                    }
                });
    }

    private void refreshDoctorDetail() {
        if( doctor != null ) {
            // 显示医生头像。
            ImageLoader.getInstance().displayImage(doctor.tx, iv_Avatar);
            // 显示医生姓名。
            tv_Name.setText(doctor.name);
            // 显示职称。
            tv_JobTitle.setText(doctor.level_name);
            // 显示所在医院。
            tv_Hospital.setText(doctor.hospital_name);
            // 显示所在科室。
            tv_Section.setText(doctor.department_name);
            // 显示擅长领域。
            ArrayList<String> list = new ArrayList<String>();
            // goodat is a comma-separated list, e.g. "asthma,allergy,fever" becomes three entries,
            // of which refreshGoodat shows only the first two.
            String goodat = doctor.goodat;
            if(TextUtils.isEmpty(goodat)){
                tv_Goodat1.setVisibility(View.INVISIBLE);
                tv_Goodat2.setVisibility(View.INVISIBLE);
            }else if(goodat.contains(",")){
                String[] split = goodat.split(",");
                for(int i=0; i<split.length; i++){
                    list.add(split[i]);
                }
            }else{
                list.add(goodat);
            }

            refreshGoodat(list);
            // 显示是否关注。
            is_focus = doctor.is_focus;
            Log.e("is_focus", String.valueOf(is_focus));
            // The initial button style is chosen from the server's is_focus here; later changes go
            // through follow's onSuccess, which applies the same two styles.
            if(TextUtils.equals("1", is_focus)){
                tv_IsFollowed.setTextColor(getResources().getColor(R.color.text_gray_1));
                tv_IsFollowed.setText(R.string.my_doctor_cancel_follow);
                tv_IsFollowed.setBackgroundResource(R.drawable.btn_is_follow_true);
            }else if (TextUtils.equals("0", is_focus)){
                tv_IsFollowed.setTextColor(getResources().getColor(R.color.text_default));
                tv_IsFollowed.setText(R.string.my_doctor_follow);
                tv_IsFollowed.setBackgroundResource(R.drawable.btn_is_follow_false);
            }
            // 显示个人简介暨资产。
            tv_ProfileValue.setText(doctor.remark);
            // 显示认证。
            if(TextUtils.equals(doctor.true_name,"0")){
                // true_name "0" shows the unverified badge and "1" the verified one; any other
                // value keeps the layout's image.
                iv_verify.setImageResource(R.drawable.verified_no);
            }else if(TextUtils.equals(doctor.true_name,"1")){
                iv_verify.setImageResource(R.drawable.verified);
            }

            tv_AssetEmpty.setVisibility(View.GONE);
            // showProfile sets tv_AssetEmpty again from doctor.remark, so the empty label appears
            // only when the profile text is empty.
            showProfile();
        }
    }

    @Click
    void iv_Schedule() {
        if (doctor == null) return;
        // Integer.parseInt throws NumberFormatException if doctor_id is null or not numeric; the
        // same holds in the handlers below.
        DoctorScheduleActivity_.intent(context).doctorId(Integer.parseInt(doctor.doctor_id)).start();
    }
    @Click
    void iv_Notification(){
        if (doctor == null) return;
        DoctorNotificationActivity_.intent(context).doctorId(Integer.parseInt(doctor.doctor_id)).start();
    }

    /**
     * Makes the profile scroll view the only visible content area and hides the four lists. It
     * requires doctor to be non-null; its only caller checks this first.
     */
    private void showProfile() {
        sv_Profile.setVisibility(View.VISIBLE);
        lv_Thesis.setVisibility(View.GONE);
        lv_Book.setVisibility(View.GONE);
        lv_Video.setVisibility(View.GONE);
        lv_PublicAQ.setVisibility(View.GONE);
        if (TextUtils.isEmpty(doctor.remark)) {
            tv_AssetEmpty.setVisibility(View.VISIBLE);
        } else {
            tv_AssetEmpty.setVisibility(View.GONE);
        }
    }

    @Click
    void tv_RequestingHelp() {
        if (doctor == null) return;
        String is_patient = doctor.is_patient;
        Log.e("is_patient", String.valueOf(is_patient));
        // is_patient "0" opens the apply screen with the doctor's department and doctor ids, "1"
        // toasts that the child is already a patient, and any other value does nothing.
        if(TextUtils.equals(is_patient,"0")){
            ApplyPatientActivity_.intent(context).department_id(Integer.parseInt(doctor.department_id)).doctorId(Integer.parseInt(doctor.doctor_id)).start();
        }else if(TextUtils.equals(is_patient,"1")){
                ToastUtils.show(context, R.string.is_patient);
        }
    }

    @Click
    void tv_Advisory() {
    }

    @Click
    void tv_AdvisoryHistory() {
    }

    @Click
    void tv_IsFollowed() {
        if (doctor == null) return;
        // Disabled so repeated taps cannot send overlapping follow requests; follow's onFinish
        // turns it back on.
        tv_IsFollowed.setClickable(false);
        // The state is flipped first, so refreshIsFollow sends the request for the new state, e.g.
        // "0" becomes "1", and type 1 is sent.
        flipFocus();
        refreshIsFollow(is_focus, tv_IsFollowed);
    }

    /** Flips is_focus between "0" and "1"; a tap flips it to the target, a failed follow back. */
    private void flipFocus() {
        // null or any value other than "0" and "1" is left as is, so a tap then sends type 0.
        if (TextUtils.equals(is_focus, "0"))
            is_focus = "1";
        else if (TextUtils.equals(is_focus, "1"))
            is_focus = "0";
    }

    private void refreshGoodat(ArrayList<String> goodat) {
        if (goodat == null || goodat.isEmpty()) {
            tv_Goodat1.setVisibility(View.INVISIBLE);
            tv_Goodat2.setVisibility(View.INVISIBLE);
        } else {
            tv_Goodat1.setVisibility(View.VISIBLE);
            tv_Goodat1.setText(goodat.get(0));
            if (goodat.size() > 1) {
                tv_Goodat2.setVisibility(View.VISIBLE);
                tv_Goodat2.setText(goodat.get(1));
            } else {
                tv_Goodat2.setVisibility(View.GONE);
            }
        }
    }

    private void refreshIsFollow(String is_focus,View v) {
        // Maps the new state to a request type: "1" gives 1, "0" gives 2, and anything else keeps
        // 0.
        int type = 0;
        if (TextUtils.equals("1", is_focus)) {
            type = 1;
        }else if(TextUtils.equals("0",is_focus)){
            type = 2;
        }
        Log.e("type",type+"");
        follow(type,v);
    }
    private void  follow(int type, final View v){
        // Uses the doctor's parsed id and the current child id, as the detail fetch does.
        BLL.getInstance().follow(app.getCurrentChildId(),Integer.parseInt( doctor.doctor_id ),type,new HttpModelHandler<BaseResponse>(){

            @Override
            protected void onSuccess(BaseResponse data, Response res) {
                Kit.logSuccess(res);
                // Only errorCode 0 restyles the button to match the already-flipped is_focus. Any
                // other code flips is_focus back, so it again matches the unchanged button.
                if(data.errorCode==0){
                    if (TextUtils.equals("1", is_focus)) {
                        tv_IsFollowed.setTextColor(getResources().getColor(R.color.text_gray_1));
                        tv_IsFollowed.setText(R.string.my_doctor_cancel_follow);
                        tv_IsFollowed.setBackgroundResource(R.drawable.btn_is_follow_true);
                    } else if(TextUtils.equals("0", is_focus)){
                        tv_IsFollowed.setTextColor(getResources().getColor(R.color.text_default));
                        tv_IsFollowed.setText(R.string.my_doctor_follow);
                        tv_IsFollowed.setBackgroundResource(R.drawable.btn_is_follow_false);
                    }
                } else {
                    flipFocus();
                }
            }
            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("follow", res);
                // A network failure also reverts the optimistic flip, and the button keeps its old
                // look.
                flipFocus();
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Re-enables the button disabled in tv_IsFollowed after success or failure alike.
                if (v != null) {
                    v.setClickable(true);
                }
            }
        });
    }
}
