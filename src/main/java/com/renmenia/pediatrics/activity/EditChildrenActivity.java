/*
 * Lets the user edit one child's profile (name, sex, birthday, height, weight, two
 * convulsion-history flags and avatar), starting from the Child passed in as an extra and sending
 * it back through BLL. initAfterViews fills the views from the Child and builds the birthday wheel
 * lists. Each row click opens a bottom popup with LoopView wheels. The shared itemsOnClick
 * listener writes the confirmed value into the matching TextView, using checkedView to know which
 * row opened the popup and popShowing to keep only one picker open. et_save reads the values back
 * out of the TextViews into the Child. The avatar path runs camera or gallery, then the system
 * crop activity, then a PNG saved under /Ask that is uploaded on save.
 */
package com.renmenia.pediatrics.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.utilities.ToastUtils;
import com.renmenia.pediatrics.utilities.image.FileUtils;
import com.renmenia.pediatrics.view.SelectBirthdayPopupWindow;
import com.renmenia.pediatrics.view.SelectPicPopupWindow;
import com.renmenia.pediatrics.view.SelectPopupWindow;
import com.renmenia.pediatrics.view.select.LoopView;
import com.renmenia.pediatrics.view.select.OnItemSelectedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_editchildren)
public class EditChildrenActivity extends BaseActivity implements DatePicker.OnDateChangedListener {

    /**
     * Result codes passed to setResult: CODE_CHILDREN after a successful edit or avatar upload,
     * DELETECHILD with the deleted child in the deleteChild extra.
     */
    public static final int CODE_CHILDREN = 11;
    public static final int DELETECHILD = 12;
    public static final int SAVEINSTENCE = 10;
    /**
     * Crop output size in pixels, set from 100 dp in initAfterViews and sent to the crop activity
     * as outputX and outputY.
     */
    private static int output_X = 0;
    //公用的输出X和Y像素值
    private static int output_Y = 0;
    /**
     * Request codes that onActivityResult switches on: gallery pick, camera capture and crop
     * result.
     */
    private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_CAMERA_REQUEST = 161;
    private static final int CODE_RESULT_REQUEST = 162;
    /*----------------选择头像 start-----------------*/
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
    @ViewById
    ImageView iv_icon;
    @ViewById
    TextView tv_seticon;
    @ViewById
    TextView tv_sex;
    @ViewById
    TextView tv_height;
    @ViewById
    TextView tv_weight;
    @ViewById
    TextView tv_birth;
    @ViewById
    EditText et_name;
    @ViewById
    Button et_save;
    @ViewById
    TextView tv_convulsion_history;
    @ViewById
    TextView tv_convulsion_genetic_history;
    //左上角图标
    @ViewById
    ImageView iv_left;
    //文本内容
    @ViewById
    TextView tv_title;
    @ViewById
    Button btn_delete;
    @ViewById
    LinearLayout ll_birth;
    @ViewById
    LinearLayout ll_name;
    private RelativeLayout.LayoutParams layoutParams;
    private LoopView loopView;
    /**
     * Number of children on the account, read from the size extra; btn_delete refuses to delete
     * when it is 1.
     */
    private int childCount;
    private LoopView loopView2;
    private LoopView loopView3;
    PopupWindow menuWindow;
    /**
     * Timestamp used as the saved avatar's file name; setImageToHeadView writes it and
     * upLoadingPhoto uses it to find the same file.
     */
    private long currentTimeMillis;

    @ViewById
    LinearLayout ll_height;
    @ViewById
    LinearLayout ll_weight;
    @ViewById
    LinearLayout ll_sex;

    /**
     * Today's year, plus zero-based month and day indexes into the month and day lists, all set in
     * setBirthDate.
     */
    private Integer thisYear;
    private Integer thisMonth;
    private Integer thisDay;
    private SelectBirthdayPopupWindow sbp;

    @Extra
    Child child = null;
    //年月日数组集合
    final ArrayList<String> year = new ArrayList<String>();
    /**
     * month holds "1" to "12" and day holds "1" to "31", so an index is the number minus one;
     * year, filled in setBirthDate, starts at 1920.
     */
    final ArrayList<String> month = new ArrayList<String>();
    final ArrayList<String> day = new ArrayList<String>();

    private String currentSelected = ""; //当前选中的 值（性别，身高，体重，惊厥史）
    /**
     * Values used: 1 sex, 2 height, 3 weight, 4 birthday, 5 convulsion history, 6 convulsion
     * genetic history.
     */
    private int checkedView = 0; //当前选中 的 view,init表示没有选择
    /**
     * Hold the last confirmed picker value; et_save reads the TextViews instead, and reassigns
     * only the two convulsion fields from them.
     */
    private String sex = "";
    private String height = "";
    private String weight = "";
    private String jingJueLishi = "";
    private String jingJueYiChuanShi = "";
    /**
     * Becomes true once a crop result is saved, and gates the avatar upload in et_save.
     */
    private boolean changePhoto = false;
    private String birthday = "";
    /**
     * Items of the list picker most recently opened; each row click replaces it.
     */
    private ArrayList<String> list;
    /**
     * Birthday wheel values as strings, updated by the wheel listeners and compared against today
     * in restory.
     */
    String selectedYear = "";
    String selectedMonth = "";
    String selectedDay = "";
    // 大月包含的月份
    private String bigMonth = "1, 3, 5, 7, 8, 10, 12";
    // 小月包含
    private String smallMonth = "4, 6, 9, 11";
    /**
     * True while a picker from ll_birth or loopSelect is showing; confirm and cancel reset it so a
     * second click cannot stack another popup.
     */
    private boolean popShowing = false;
    //初始化 界面
    @AfterViews
    void initAfterViews() {
        // 100 dp converted to pixels for this screen, used as the crop width and height.
        output_X = Kit.dp2px(100, getResources());
        output_Y = Kit.dp2px(100, getResources());
        initData();
        initLisenner();
    }
    /**
     * Fills the views from the child extra, so the caller must supply a Child.
     */
    private void initData() {
        tv_title.setText(R.string.edit_Information);
        // Defaults to 0 when the extra is missing.
        childCount = getIntent().getIntExtra("size", 0);
        // avatarUrl is relative, so the server domain from ConstHttp is put in front of it.
        String url = new StringBuilder(String.valueOf(ConstHttp.getDomain())).append(child.avatarUrl).toString();
        ImageLoader.getInstance().displayImage(url, iv_icon);
        et_name.setText(child.name);
        //设置性别
        if (child.sex == 1) {
            // Sex codes are 1 for man and 2 for female; any other value leaves the layout's own
            // text (et_save maps confidential to 0).
            tv_sex.setText(R.string.man);
        } else if (child.sex == 2) {
            tv_sex.setText(R.string.female);
        }
        // child.birthday holds epoch milliseconds.
        tv_birth.setText(TimeUtil.getDateStringByENYMD(new Date(child.birthday)));
        //设置身高体重
        if (child.height != 0) {
            // Height and weight are cast to whole numbers for display, e.g. 95.6 shows as 95cm; 0
            // means unset and leaves the field as laid out.
            tv_height.setText(new StringBuilder(String.valueOf((int) child.height)).append("cm").toString());
        }
        if (child.weight != 0) {
            // 100 is the top entry of the weight wheel and gets the above suffix, the same label
            // ll_weight gives it.
            if (child.weight == 100) {
                tv_weight.setText(new StringBuilder(String.valueOf((int) child.weight)).append(getResources().getString(R.string.above)).toString());
            } else {
                tv_weight.setText(new StringBuilder(String.valueOf((int) child.weight)).append("kg").toString());
            }
        }
        //设置惊厥历史
        tv_convulsion_history.setText(child.jingJueLishi ? R.string.convulsion_history_yes : R.string.convulsion_history_no);
        tv_convulsion_genetic_history.setText(child.jingJueYiChuanShi ? R.string.convulsion_history_yes : R.string.convulsion_history_no);
        // Builds the wheel lists once; ll_birth reuses them each time it opens.
        setBirthDate();
    }
    private void initLisenner() {
        // Puts the cursor after the prefilled name.
        et_name.setSelection(et_name.getText().toString().length());
        et_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns; the space stays in the text and et_save rejects it.
                if(s.toString().contains(" ")){
                    ToastUtils.show(context, R.string.no_spaces);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    // 生日的滚动条
    private void setBirthDate() {
        // 获取当前时间年月日
        Date date = new Date();
        // Month and day are made zero-based so they index the month and day lists directly, e.g.
        // month 7 becomes index 6.
        thisYear = TimeUtil.getYear(date.getTime());
        thisMonth = TimeUtil.getMonth(date.getTime()) - 1;
        thisDay = TimeUtil.getDay(date.getTime()) - 1;
        // Years run from 1920 through the current year inclusive.
        int tempNian = 1920;
        while (tempNian <= thisYear.intValue()) {
            year.add(String.valueOf(tempNian));
            tempNian++;
        }

        int tempYue = 1;
        while (tempYue <= 12) {
            month.add(String.valueOf(tempYue));
            tempYue++;
        }
        int tempRi = 1;
        while (tempRi <= 31) {
            day.add(String.valueOf(tempRi));
            tempRi++;
        }
        // Index thisYear - 1920 is the last entry, the current year.
        selectedYear = year.get(thisYear.intValue() - 1920);
        selectedMonth = month.get(thisMonth);
        selectedDay = day.get(thisMonth);
    }
    @Click
    void iv_icon() {
        // Closes the soft keyboard before the popup covers the screen.
        hideKeyboard();
        //实例化SelectPicPopupWindow
        menuWindow = new SelectPicPopupWindow(EditChildrenActivity.this,
                itemsOnClick);
        // 显示窗口
        menuWindow.showAtLocation(
                (View) EditChildrenActivity.this.findViewById(R.id.main), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }
    @Click
    void ll_sex() {
        hideKeyboard();
        // Entries are confidential, man, female; the default, confidential, matches the start
        // position 0 that loopSelect gives the sex wheel.
        checkedView = 1;
        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.confidential));
        list.add(getResources().getString(R.string.man));
        list.add(getResources().getString(R.string.female));
        currentSelected = list.get(0);
        loopSelect(list);
    }
    @Click
    void ll_birth() {
        // Same guard as loopSelect: clicks are ignored while any picker is open.
        if(!popShowing){
            popShowing = true;
            // Each opening resets the selection to today, so restory always compares a complete
            // date.
            selectedYear = year.get(thisYear.intValue() - 1920);
            selectedMonth = month.get(thisMonth);
            selectedDay = day.get(thisDay);
            hideKeyboard();
            checkedView = 4;
            sbp = new SelectBirthdayPopupWindow(EditChildrenActivity.this, itemsOnClick);
            // 显示窗口
            sbp.showAtLocation((View) EditChildrenActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            loopView = new LoopView(EditChildrenActivity.this);
            // Start position thisYear - 1920 is the current year; the month and day wheels
            // likewise start on today's month and day.
            loopView.setInitPosition(thisYear.intValue() - 1920);
            setLoopView(loopView, year);
            loopView.setListener(new OnItemSelectedListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onItemSelected(int index) {
                    // Negative indexes are ignored; every change re-checks the whole date in
                    // restory.
                    if(index >= 0) {
                        selectedYear = year.get(index);
                        restory();
                    }
                }
            });
            loopView2 = new LoopView(EditChildrenActivity.this);
            loopView2.setInitPosition(thisMonth);
            setLoopView(loopView2, month);
            loopView2.setListener(new OnItemSelectedListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onItemSelected(int index) {
                    if(index >= 0) {
                        selectedMonth = month.get(index);
                        restory();
                    }
                }
            });
            loopView3 = new LoopView(EditChildrenActivity.this);
            loopView3.setInitPosition(thisDay);
            setLoopView(loopView3, day);
            loopView3.setListener(new OnItemSelectedListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onItemSelected(int index) {
                    if(index >= 0){
                        selectedDay = day.get(index);
                        restory();
                    }
                }
            });
            sbp.fl_year.addView(loopView);
            sbp.fl_month.addView(loopView2);
            sbp.fl_day.addView(loopView3);
        }

    }
    //生日，年月日的监听滑动事件
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, hence the +1; parts are not zero-padded, e.g.
        // monthOfYear 2 and day 4 give month 3 and day 4.
        birthday = new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();
    }
    /**
     * Shared setup for the three birthday wheels; unlike the wheel in loopSelect, these are not
     * set to non-looping.
     */
    private void setLoopView(LoopView loopView, ArrayList<String> list) {
        // 设置原始数据
        loopView.setItems(list);
        // 设置字体大小
        loopView.setTextSize(20);
    }
    @Click
    void ll_height() {
        hideKeyboard();
        checkedView = 2;
        list = new ArrayList<String>();
        // 161 entries, 40cm through 200cm.
        for (int i = 40; i <= 200; i++) {
            list.add(new StringBuilder(String.valueOf(i)).append("cm").toString());
        }
        // 161 / 2 - 50 = 80 - 50 = 30, so the default is 70cm, the same entry loopSelect's start
        // position shows.
        currentSelected = list.get(list.size() / 2 - 50);
        loopSelect(list);
    }
    @Click
    void ll_weight() {
        hideKeyboard();
        checkedView = 3;
        list = new ArrayList<String>();
        // 99 entries, 2kg through 100; the last one takes the above suffix instead of kg.
        for (int i = 2; i <= 100; i++) {
            if(i == 100){
                list.add(new StringBuilder(String.valueOf(i)).append(getResources().getString(R.string.above)).toString());
            }else{
                list.add(new StringBuilder(String.valueOf(i)).append("kg").toString());
            }
        }
        // 99 / 2 - 11 = 49 - 11 = 38, so the default is 40kg, matching loopSelect's start
        // position.
        currentSelected = list.get(list.size() / 2 - 11);
        loopSelect(list);
    }
    @Click
    void ll_convulsion_history() {
        hideKeyboard();
        // Entries are no then yes, with no as the default; loopSelect sets no start position for
        // views 5 and 6.
        checkedView = 5;
        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.convulsion_history_no));
        list.add(getResources().getString(R.string.convulsion_history_yes));
        currentSelected = list.get(0);
        loopSelect(list);
    }
    @Click
    void ll_convulsion_genetic_history() {
        hideKeyboard();
        // Same list as the convulsion history row, but checkedView 6 sends the confirmed value to
        // the genetic history field.
        checkedView = 6;
        list = new ArrayList<String>();
        list.add(getResources().getString(R.string.convulsion_history_no));
        list.add(getResources().getString(R.string.convulsion_history_yes));
        currentSelected = list.get(0);
        loopSelect(list);
    }
    /**
     * popupWindow点击事件
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both popups are dismissed first so whichever one holds the clicked button closes,
            // then the button id picks the action.
            if (menuWindow != null) {
                menuWindow.dismiss();
            }
            if (sbp != null) {
                sbp.dismiss();
            }
            switch (v.getId()) {
                // Take and pick photo start the avatar flow, which continues in onActivityResult.
                case R.id.btn_take_photo:
                    choseHeadImageFromCameraCapture();
                    break;
                case R.id.btn_pick_photo:
                    choseHeadImageFromGallery();
                    break;
                case R.id.btn_confirm: // 完成性别、身高、体重选择
                    // Each list popup presets currentSelected to its default entry, so confirming
                    // without scrolling still applies a value. It is cleared after use. A
                    // birthday confirm (checkedView 4) goes to the else branch.
                    if(checkedView != 4 && !TextUtils.isEmpty(currentSelected)){
                        if (checkedView == 1) {
                            sex = currentSelected;
                            tv_sex.setText(sex);
                            currentSelected = "";
                        } else if (checkedView == 2) {
                            height = currentSelected;
                            tv_height.setText(height);
                            currentSelected = "";
                        } else if (checkedView == 3) {
                            weight = currentSelected;
                            tv_weight.setText(weight);
                            currentSelected = "";
                        } else if (checkedView == 5) {
                            jingJueLishi = currentSelected;
                            tv_convulsion_history.setText(currentSelected);
                            currentSelected = "";
                        } else if (checkedView == 6) {
                            jingJueYiChuanShi = currentSelected;
                            tv_convulsion_genetic_history.setText(currentSelected);
                            currentSelected = "";
                        }
                    } else{
                        if(checkedView == 4){
                            // Joined as year-month-day with unpadded parts, then parsed back to a
                            // Date.
                            birthday = new StringBuilder(String.valueOf(selectedYear))
                                    .append("-").append(selectedMonth).append("-").append(selectedDay)
                                    .toString();
                            Date selectDate = TimeUtil.getDateByYMD(birthday);
                            // A future birthday is rejected; the break leaves the switch before
                            // the shared popShowing reset, so it is reset here.
                            if(new Date().getTime() < selectDate.getTime()){
                                showToast(R.string.invalid_time);
                                popShowing = false;
                                break;
                            }
                            // Only the TextView changes here; et_save parses this text into
                            // child.birthday.
                            tv_birth.setText(birthday);
                        }
                    }
                    popShowing = false;
                    break;
                case R.id.btn_cancel: // 取消
                    popShowing = false;
                    break;
                default:
                    break;
            }
        }
    };
    @Click
    void btn_delete() {
        // The last child cannot be deleted, nor the child whose id matches App's current child id.
        if(childCount == 1){
            showToast(R.string.child_one);
        } else {
            int currentChildId = App.getInstance().getCurrentChildId();
            if(child.childId == currentChildId){
                showToast(R.string.monitered_child);
            } else{
                //弹出框
                AlertDialog.Builder builder = new AlertDialog.Builder(EditChildrenActivity.this);
                builder.setTitle(R.string.tips);
                builder.setMessage(R.string.delete_this_message);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; the call is asynchronous and its
                        // handler finishes the activity on success.
                        BLL.getInstance().deleteChild(app.getAccountId(), child.childId, new HttpModelHandler<BooleanResponse>() {
                            @Override
                            protected void onSuccess(BooleanResponse data, Response res) {
                                Kit.logSuccess(res);
                                if (data.isSuccess()) {
                                    showToast(R.string.successfully_deleted);
                                    Intent intent = new Intent();
                                    // The caller gets the deleted Child under deleteChild with
                                    // result code DELETECHILD.
                                    intent.putExtra("deleteChild", child);
                                    setResult(DELETECHILD, intent);
                                    finish();
                                } else if (data.errorCode == -1) {
                                    onAccessTokenError();
                                } else if(data.errorCode == 1){
                                    showToast(R.string.notice_no_account);
                                } else if (data.errorCode == 3) {
                                    showToast(R.string.notice_param_incorrect);
                                } else if (data.errorCode == 4) {
                                    showToast(R.string.notice_server_lazy);
                                    App.getInstance().saveException(res);
                                } else {
                                    showToastForError(data.errorMsg);
                                }
                            }
                            @Override
                            protected void onFailure(HttpException e, Response res) {
                                Kit.logFailure("deleteChild", res);
                                showToastForNetEx(res);
                            }
                        });
                    }
                });
                builder.show();
            }
        }
    }
    @Click
    void et_save() {
        // Trimmed, so spaces at either end are allowed; spaces inside the name are rejected below.
        String name = et_name.getText().toString().trim();
        if(!TextUtils.isEmpty(name)){
            // The limit counts encoded bytes, not characters: with Android's default UTF-8, 18
            // bytes fit 18 ASCII letters or 6 three-byte characters such as CJK.
            if(name.getBytes().length <= 18){
                if(name.contains(" ")){
                    ToastUtils.show(context, R.string.no_spaces);
                } else{
                    child.name = name;
                    // The sex text is mapped back to its code: man 1, female 2, confidential 0;
                    // any other text leaves child.sex as it was.
                    if (getResources().getString(R.string.man).equals(tv_sex.getText().toString().trim())) {
                        child.sex = 1;
                    } else if(getResources().getString(R.string.female).equals(tv_sex.getText().toString().trim())) {
                        child.sex = 2;
                    } else if (getResources().getString(R.string.confidential).equals(tv_sex.getText().toString().trim())) {
                        child.sex = 0;
                    }

                    String trim = tv_birth.getText().toString().trim();
                    // An empty birthday only shows a toast; saving goes on with the old
                    // child.birthday.
                    if(!TextUtils.isEmpty(trim)){
                        Date date = TimeUtil.getDateByYMD(trim);
                        child.birthday = date.getTime();
                    } else{
                        showToast(R.string.empty_birth);
                    }
                    // Strips the cm suffix that the wheel and initData add, e.g. 70cm becomes 70;
                    // an empty field gives 0.
                    String height = tv_height.getText().toString().trim().replace("cm", "");
                    if(!TextUtils.isEmpty(height)){
                        child.height = Double.parseDouble(height);
                    }else{
                        child.height = 0;
                    }
                    String weight = tv_weight.getText().toString().trim().replace("kg", "");
                    // Removes the kg suffix and the R.string.ab text so that only the number is
                    // passed to parseDouble.
                    if (weight.contains(getResources().getString(R.string.ab))) {
                        weight = weight.replace(getResources().getString(R.string.ab), "");
                    }
                    if(!TextUtils.isEmpty(weight)){
                        child.weight = Double.parseDouble(weight);
                    }else{
                        child.weight = 0;
                    }
                    jingJueLishi = tv_convulsion_history.getText().toString().trim();
                    jingJueYiChuanShi = tv_convulsion_genetic_history.getText().toString().trim();

                    // Any text other than the no string is stored as true; an empty field counts
                    // as no.
                    if (jingJueLishi.equals(getResources().getString(R.string.convulsion_history_no)) || TextUtils.isEmpty(jingJueLishi)) {
                        child.jingJueLishi = false;
                    } else {
                        child.jingJueLishi = true;
                    }
                    if (jingJueYiChuanShi.equals(getResources().getString(R.string.convulsion_history_no)) || TextUtils.isEmpty(jingJueYiChuanShi)) {
                        child.jingJueYiChuanShi = false;
                    } else {
                        child.jingJueYiChuanShi = true;
                    }
                    // Save stays disabled until a request's onFinish enables it again, which
                    // blocks double submits.
                    et_save.setClickable(false);
                    // The profile and, if a new photo was cropped, the avatar are sent one after
                    // the other without waiting; each success handler finishes the activity with
                    // CODE_CHILDREN.
                    modifyChild();
                    // 上传图片到服务器端
                    if(changePhoto){ // 判断是否修改照片
                        upLoadingPhoto();
                    }
                }
            } else {
                ToastUtils.show(context, R.string.overlong_nickname);
            }
        } else{
            showToast(R.string.empty_nickname);
        }
    }
    /**
     * 修改孩子数据
     */
    private void modifyChild() {
        // Success needs both isSuccess and a true result.
        BLL.getInstance().modifyChild(app.getAccountId(), child, new HttpModelHandler<BooleanResponse>() {
            @Override
            protected void onSuccess(BooleanResponse data, Response res) {
                Kit.logSuccess(res);
                if (data.isSuccess() && data.result) {
                    showToast(R.string.updated_successful);
                    setResult(CODE_CHILDREN);
                    finish();
                } else if (data.errorCode == -1) {
                    onAccessTokenError();
                } else if(data.errorCode == 1){
                    showToast(R.string.notice_no_account);
                } else if (data.errorCode == 4) {
                    showToast(R.string.notice_param_incorrect);
                } else if (data.errorCode == 5) {
                    showToast(R.string.notice_server_lazy);
                    App.getInstance().saveException(res);
                } else if(data.errorCode == 3){
                    showToast(R.string.missing_parameters);
                }  else {
                    showToastForError(data.errorMsg);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("EditChildrenActivity", res);
                showToastForNetEx(res);
            }

            @Override
            protected void onFinish() {
                et_save.setClickable(true); // 点击按钮做逻辑处理的时候 设置 为不可点击，当全部处理完毕的时候，设置为可点击。防止重复点击。
            }
        });
    }

    /**
     * 弹出列表
     */
    private void loopSelect(ArrayList<String> mDatas) {
        // Ignored while another picker is open; callers set checkedView and currentSelected before
        // calling.
        if(!popShowing){
            popShowing = true;
            //实例化SelectPopupWindow
            menuWindow = new SelectPopupWindow(EditChildrenActivity.this, itemsOnClick);
            // 显示窗口
            menuWindow.showAtLocation((View) EditChildrenActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

            // Centres the wheel in the popup's root view.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            LoopView loopView = new LoopView(EditChildrenActivity.this);
            // The list wheel stops at its ends instead of wrapping around.
            loopView.setNotLoop();
            loopView.setListener(new OnItemSelectedListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onItemSelected(int index) {
                    // Scrolling only updates currentSelected; itemsOnClick applies it when confirm
                    // is pressed.
                    if(index >= 0) {
                        String str = mDatas.get(index);
                        currentSelected = str;
                    }
                }
            });
            // 设置原始数据
            loopView.setItems(mDatas);

            // 设置初始位置
            if(checkedView == 2){
                // Start positions use the callers' formulas so the visible entry equals the preset
                // currentSelected: 30 for height, 38 for weight, 0 for sex.
                loopView.setInitPosition(mDatas.size() / 2 - 50);
            } else if(checkedView == 3){
                loopView.setInitPosition(mDatas.size() / 2 - 11);
            } else if(checkedView == 1){
                loopView.setInitPosition(0);
            }
            // 设置字体大小
            loopView.setTextSize(20);
            // menuWindow was just assigned a SelectPopupWindow above, so the cast holds.
            SelectPopupWindow sex = (SelectPopupWindow) menuWindow;
            sex.mRootview.addView(loopView, layoutParams);
        }

    }
    /**
     * 将选择的图片传给服务器端
     */
    private void upLoadingPhoto() {
        // Finds the PNG that setImageToHeadView wrote, by the same timestamp, and returns quietly
        // if it is gone.
        File file = new File(Environment.getExternalStorageDirectory() + "/Ask",
                new StringBuilder(String.valueOf(currentTimeMillis)).append(".png").toString());
        if (file == null || !file.exists()) {
            return;
        }
        // Cap is 5 * 1024 * 1024 = 5242880 bytes; a larger file is not sent.
        byte[] bytes1 = Kit.getBytes(file);
        if(bytes1.length > 5*1024*1024){
            showToast(R.string.file_large);
            return;
        } else {
            BLL.getInstance().updateChildAvatar(app.getAccountId(), child.childId, file, new HttpModelHandler<BooleanResponse>() {
                @Override
                protected void onSuccess(BooleanResponse data, Response res) {
                    Kit.logSuccess(res);
                    // changePhoto is checked again; on success the whole /Ask folder is deleted
                    // after finish().
                    if (data.isSuccess() && data.result && changePhoto) {
                        showToast(R.string.updated_successful);
                        setResult(CODE_CHILDREN);
                        finish();
                        String path = Environment.getExternalStorageDirectory() + "/Ask";
                        FileUtils.deleteDir(path);
                    } else if (data.errorCode == -1) {
                        onAccessTokenError();
                    } else if(data.errorCode == 1){
                        showToast(R.string.notice_no_account);
                    } else if (data.errorCode == 3) {
                        showToast(R.string.notice_param_incorrect);
                    } else if (data.errorCode == 4) {
                        showToast(R.string.notice_server_lazy);
                        App.getInstance().saveException(res);
                    } else {
                        showToastForError(data.errorMsg);
                    }
                }
                @Override
                protected void onFailure(HttpException e, Response res) {
                    Kit.logFailure("EditChildrenActivity", res);
                    showToastForNetEx(res);
                }

                @Override
                protected void onFinish() {
                    et_save.setClickable(true); // 点击按钮做逻辑处理的时候 设置 为不可点击，当全部处理完毕的时候，设置为可点击。防止重复点击。
                }
            });
        }
    }

    // 时间调整
    private void restory() {
        // Wheel positions map back to values: year index + 1920, month and day index + 1.
        int yearItem = loopView.getSelectedItem() + 1920;
        int yueItem = loopView2.getSelectedItem() + 1;
        int riItem = loopView3.getSelectedItem() + 1;
        // Today's year, month and day as strings, used to size the overshoots below.
        String currentNian = year.get(thisYear.intValue() - 1920);
        String currentYue = month.get(thisMonth);
        String currentDay = day.get(thisDay);
        // How far each selected value lies past today's, e.g. a month wheel on 9 with current
        // month 5 gives iYue 4.
        int iNian = Integer.parseInt(selectedYear) - Integer.parseInt(currentNian);
        int iYue = Integer.parseInt(selectedMonth) - Integer.parseInt(currentYue);
        int iDay = Integer.parseInt(selectedDay) - Integer.parseInt(currentDay);
        String selectTaday = new StringBuilder(String.valueOf(yearItem)).append("-").append(yueItem)
                .append("-").append(riItem).toString();
        Date dateBySelectTaday = TimeUtil.getDateByYMD(selectTaday);
        // If the picked date is after now, each wheel past today's value gets its overshoot passed
        // to restore; the month and day wheels only when the selected year is the current year or
        // later.
        if (dateBySelectTaday.getTime() > new Date().getTime()) {
            if (Integer.parseInt(selectedYear) > Integer.parseInt(currentNian)) {
                loopView.restore(iNian);
            }
            if (Integer.parseInt(selectedYear) >= thisYear.intValue()
                    && Integer.parseInt(selectedMonth) > Integer.parseInt(currentYue)) {
                loopView2.restore(iYue);
            }
            if (Integer.parseInt(selectedYear) >= thisYear.intValue()
                    && Integer.parseInt(selectedDay) > Integer.parseInt(currentDay)) {
                loopView3.restore(iDay);
            }
        } else {
            // The day wheel never goes above 31, so the first test can only match a day that is
            // out of range. The second matches whole entries, so month 1 is not taken for 11.
            if (bigMonth.contains(selectedMonth) && Integer.parseInt(selectedDay) > 31) {
                loopView3.restore(1);
            } else if ((", " + smallMonth + ",").contains(", " + selectedMonth + ",") && Integer.parseInt(selectedDay) > 30) {
                loopView3.restore(1);
            }
        }
        // 判断闰年
        if (Integer.parseInt(selectedMonth) == 2) {
            // Every year divisible by 4 counts as leap; a day past the limit passes its excess,
            // e.g. day 31 in a non-leap February passes 3.
            if (Integer.parseInt(selectedYear) % 4 == 0 && Integer.parseInt(selectedDay) > 29) {
                loopView3.restore(Integer.parseInt(selectedDay) - 29);
            } else if (Integer.parseInt(selectedYear) % 4 != 0 && Integer.parseInt(selectedDay) > 28) {
                loopView3.restore(Integer.parseInt(selectedDay) - 28);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is Activity.RESULT_CANCELED; cancelling any step only shows a toast.
        if (resultCode == 0) {
            showToast(R.string.cancel);
            return;
        }
        switch (requestCode) {
            case CODE_GALLERY_REQUEST:
                // The gallery result carries the picked image's Uri.
                cropRawPhoto(data.getData());
                break;
            case CODE_CAMERA_REQUEST:
                // The camera wrote to the fixed temp file given as EXTRA_OUTPUT, so the Uri is
                // rebuilt from that name.
                if (hasSdcard()) {
                    File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                    cropRawPhoto(Uri.fromFile(tempFile));
                } else {
                    showToast(R.string.no_sdcard);
                }
                break;
            case CODE_RESULT_REQUEST:
                // The crop result carries a bitmap because cropRawPhoto asked for return-data.
                if (data != null) {
                    setImageToHeadView(data);
                    changePhoto = true;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提取保存裁剪之后的图片数据，并设置头像部分的View
     */
    private void setImageToHeadView(Intent intent) {
        // Reads the bitmap from the data extra, writes it as a PNG named by the current time into
        // /Ask, shows it in iv_icon and removes the camera temp file.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            File nf = new File(Environment.getExternalStorageDirectory() + "/Ask");
            // 判断文件夹是否存在,如果不存在则创建文件夹
            if (!nf.exists()) {
                nf.mkdir();
            }
            currentTimeMillis = System.currentTimeMillis();
            String fileName = new StringBuilder(String.valueOf(currentTimeMillis)).append(".png").toString();
            File f = new File(Environment.getExternalStorageDirectory() + "/Ask", fileName);
            try {
                FileOutputStream out = new FileOutputStream(f);
                // PNG is lossless, so the quality value 90 is ignored.
                photo.compress(Bitmap.CompressFormat.PNG, 90, out);
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the file cannot be opened, the preview and the temp cleanup are skipped.
                showToast(R.string.check_sd);
                return;
            }
            String imagePath = f.getPath();
            String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
            ImageLoader.getInstance().displayImage(imageUrl, iv_icon);
            // 删除原始裁切的图片
            File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * 从图库选择图片
     */
    private void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent();
        // Any image type may be picked; the result comes back under CODE_GALLERY_REQUEST.
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    /**
     * 从相机获取
     */
    private void choseHeadImageFromCameraCapture() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            // The camera saves the full image to this temp file instead of returning a thumbnail.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                    new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        } else{
            // Without storage the capture still starts; onActivityResult checks storage again and
            // stops there.
            ToastUtils.show(context, getResources().getString(R.string.check_sd));
        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    /**
     * 裁剪原始的图片
     */
    public void cropRawPhoto(Uri uri) {
        // The system crop action, with a square frame and an output of output_X by output_Y pixels
        // returned in the result's data extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 开启裁剪
        // aspectX aspectY :裁剪框的比例，1：1为正方形
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        // outputX outputY :裁剪后生成图像的大小
        intent.putExtra("outputX", output_X);// 输出图片大小
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    public static boolean hasSdcard() {
        // External storage counts as present only when it is mounted read-write.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
