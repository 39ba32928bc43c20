/*
 * Sets up the expert consultation menu: it sets the title and shows the closed area, opens the
 * specialist diagnosis and quick question screens, and only shows an in-development toast for the
 * doctor studio and question library entries.
 */
package com.renmenia.pediatrics.activity;

import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 专家会诊界面
 */
@EActivity(R.layout.activity_advisory)
public class AdvisoryActivity extends BaseActivity{

    @ViewById
    TextView tv_title;

    @AfterViews
    void initAfterViews(){
        tv_title.setText(R.string.title_advisory);
        showClosedArea();
    }

    @Click
    void tv_diagnosis_specialist(){
        DiagnosisSpecialistActivity_.intent(context).start();
    }

    @Click
    void tv_quick_question(){
        QuickQuestionActivity_.intent(context).start();
    }

    @Click
    void tv_doctor_studio(){
        ToastUtils.show(context, "功能正在开发中!");
    }

    @Click
    void tv_question_library(){
        ToastUtils.show(context, "功能正在开发中!");
    }
}
