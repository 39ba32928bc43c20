/*
 * Modal two-button dialog whose title, message and button labels come from string resource ids.
 * Any id of zero or less leaves the matching text empty, and an empty button label hides that
 * button together with the divider line. The window type is set as a system alert, or as a toast
 * window on MIUI. Button clicks are routed to the OnDialogClick listener. The dialog closes only
 * when such a listener exists.
 */
package com.renmenia.pediatrics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.OnDialogClick;
import com.renmenia.pediatrics.utilities.MIUIUtils;

public class CommonDialog extends Dialog implements android.view.View.OnClickListener {
    private Context context;
    TextView tv_title, tv_content, tv_cancel, tv_confirm;
    View v_center;
    private OnDialogClick onDialogClick;
    private int width = 0;
    private String title = "";
    private String content = "";
    private String leftButton = "";
    private String rightButton = "";

    /**
     * Ids of zero or less are skipped, so the matching field stays an empty string and is treated
     * as absent in onCreate.
     */
    public CommonDialog(Context context, int title, int content,
                        int leftButton, int RightButton,OnDialogClick InputClick) {
        super(context, R.style.dialog_common);
        this.context = context;
        this.onDialogClick = InputClick;

        if(title>0)this.title = context.getString(title);
        if(content>0)this.content = context.getString(content);

        if(leftButton>0)this.leftButton = context.getString(leftButton);
        if(RightButton>0)this.rightButton = context.getString(RightButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_common);
        // The back key does not dismiss the dialog, so it closes only through a button with a
        // listener set.
        setCancelable(false);

        if(!MIUIUtils.isMIUI()){
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }else{
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }

        tv_title = (TextView) findViewById(R.id.tv_title);//对话框标题
        tv_content = (TextView) findViewById(R.id.tv_content);//对话框内容
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);//取消按钮
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);//确认按钮
        v_center = findViewById(R.id.v_center);//中间的线

        tv_title.setText(title);
        tv_content.setText(content);

        // Hiding either button also hides the centre divider, leaving a single full-width button
        // or none.
        if (TextUtils.isEmpty(leftButton)) {
            tv_cancel.setVisibility(View.GONE);
            v_center.setVisibility(View.GONE);
        } else {
            tv_cancel.setText(leftButton);
        }
        if (TextUtils.isEmpty(rightButton)) {
            tv_confirm.setVisibility(View.GONE);
            v_center.setVisibility(View.GONE);
        } else {
            tv_confirm.setText(rightButton);
        }

        // Applied only here, so setWidth must be called before the dialog is first shown; zero
        // keeps the width from the layout and style.
        if (width > 0) {
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = width;
            getWindow().setAttributes(lp);
        }

        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    public void setOnButtonClick(OnDialogClick InputClick) {
        this.onDialogClick = InputClick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Confirm passes an empty string to the listener. Without a listener, neither button
            // does anything and the dialog stays open.
            case R.id.tv_confirm:
                if(onDialogClick != null){
                    onDialogClick.confirm("");
                    cancel();
                }
                break;

            case R.id.tv_cancel:
                if(onDialogClick != null){
                    onDialogClick.cancel();
                    cancel();
                }
                break;
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
