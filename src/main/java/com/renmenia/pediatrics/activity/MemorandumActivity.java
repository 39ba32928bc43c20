package com.renmenia.pediatrics.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.TimeSelectBack;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.response.MarkResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.view.TimeSelectView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Note screen. It shows today's date, a picked HH:mm time and up to a 50-character counter for the
 * content.
 */
@EActivity(R.layout.activity_memorandum_layout)
public class MemorandumActivity extends BaseActivity {
    @ViewById
    TextView dateTv;
    @ViewById
    TextView timeTv;
    @ViewById
    TextView textCountTv;
    @ViewById
    EditText contentEt;

    @AfterViews
    public void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.memo_title);
        if (ConstHttp.Lang != "en") {
            dateTv.setText(TimeUtil.getDateStringByCNYMD(new Date()));
        } else {
            dateTv.setText(TimeUtil.getDateStringByENYMD(new Date()));
        }
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The counter shows the current length over 50, for example "12/50". It does not
                // limit the input itself.
                textCountTv.setText(contentEt.getText().toString().length() + "/50");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        timeTv.setText(TimeUtil.getDateStringByHM(new Date()));
    }

    /**
     * 选则时间
     */
    @Click
    public void timeTb() {
        // timeTv must hold "HH:mm". Its two parts seed the picker's initial hour and minute.
        String hh = timeTv.getText().toString().split(":")[0];
        String mm = timeTv.getText().toString().split(":")[1];
        TimeSelectView.show(this, new TimeSelectBack() {
            @Override
            public void timeCallBack(String hh, String mm) {
                timeTv.setText(hh + ":" + mm);
            }
        }, this.getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0,
                hh, mm);

        // The keyboard is hidden after the picker opens so it does not cover it.
        hideKeyboard();
    }

    /**
     * 保存
     */
    @Click
    public void saveNotesTv() {
        // Empty content is rejected before any request is sent.
        if (TextUtils.isEmpty(contentEt.getText().toString())) {
            // 请输入笔记内容
            showToast(R.string.memo_content_hint);
            return;
        }
        String timeStr = timeTv.getText().toString();
        // The note time is today's date plus the picked time, for example "yyyyMMdd" + " 14:05".
        // It is parsed in the default time zone to epoch milliseconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String currDateStr = df.format(new Date());
        SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMdd HH:mm");
        // If parsing fails, time stays 0 and the request is still sent with it.
        long time = 0;
        try {
            Date noteDate = df2.parse(currDateStr + " " + timeStr);
            time = noteDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        BLL.getInstance().addMark(3, contentEt.getText().toString(), time,
                new HttpModelHandler<MarkResponse>() {
                    @Override
                    protected void onSuccess(MarkResponse data, Response res) {
                        Kit.logSuccess(res);
                        if (data.isSuccess()) {
                            // 保存笔记成功！
                            showToast(R.string.save_notes_success);
                            // The screen closes only on success, and failures leave it open to
                            // retry.
                            finish();
                        } else {
                            showToastForError(data.errorMsg);
                            if (data.errorCode == 3) {
                                App.getInstance().saveException(res);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("saveMemorandum", res);
                        showToastForNetEx(res);
                    }
                });
    }
}
