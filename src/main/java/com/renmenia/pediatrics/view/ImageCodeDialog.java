/*
 * Shows a dialog with an image verification code loaded from a URL built for the given account,
 * and an input box for the code. On confirm, empty input is refused with a toast. Otherwise the
 * code is checked with the server, and on success it is passed to the OnDialogClick callback and
 * the dialog is cancelled.
 */
package com.renmenia.pediatrics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.OnDialogClick;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.response.IntegerResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.ToastUtils;

/**
 * A width set through setWidth is read only in onCreate, so it must be set before the dialog is
 * first shown.
 */
public class ImageCodeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnDialogClick onDialogClick;
    private int width = 0;
    TextView tv_Confirm;
    EditText et_ImageCode;
    ImageView iv_ImageCode;
    private String account = "";

    public ImageCodeDialog(Context context, String account, OnDialogClick onInputClick) {
        super(context, R.style.dialog_common);
        this.context = context;
        this.account = account;
        this.onDialogClick = onInputClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_image_code);
        tv_Confirm = (TextView) findViewById(R.id.tv_Confirm);
        et_ImageCode = (EditText) findViewById(R.id.et_ImageCode);
        iv_ImageCode = (ImageView) findViewById(R.id.iv_ImageCode);
        // A width of 0 or less keeps the window width from the dialog style.
        if (width > 0) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.width = width;
            this.getWindow().setAttributes(lp);
        }

        tv_Confirm.setOnClickListener(this);
        // The image is requested when the dialog is created, so each created dialog loads the code
        // image for its account once.
        String url = ConstHttp.getImageCode(account);
        ImageLoader.getInstance().displayImage(url, iv_ImageCode);
    }

    public void setOnButtonClick(OnDialogClick onInputClick) {
        this.onDialogClick = onInputClick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_Confirm:
                // Surrounding whitespace is trimmed, so input made only of spaces counts as empty.
                final String imageCode = et_ImageCode.getText().toString().trim();
                if (TextUtils.isEmpty(imageCode)) {
                    ToastUtils.show(context, R.string.notice_verify_code_empty);
                } else {
                    BLL.getInstance().checkImageCode(account, imageCode,
                            new HttpModelHandler<IntegerResponse>() {
                                @Override
                                protected void onSuccess(IntegerResponse data, Response res) {
                                    Kit.logSuccess(res);
                                    // The response must report both overall success and a passed
                                    // image-code check. Any other result shows the wrong-code
                                    // toast and keeps the dialog open so the user can retry.
                                    if (data.isSuccess() && data.checkImageCodeSuccess()) {
                                        // With no callback set, a correct code neither calls back
                                        // nor cancels the dialog.
                                        if (onDialogClick != null) {
                                            onDialogClick.confirm(imageCode);
                                            ImageCodeDialog.this.cancel();
                                        }
                                    } else {
                                        ToastUtils.show(ImageCodeDialog.this.context, R.string.notice_verify_code_error);
                                    }
                                }

                                @Override
                                protected void onFailure(HttpException e, Response res) {
                                    // Network or HTTP failures are logged and shown through the
                                    // app's network-error toast, and the dialog stays open.
                                    Kit.logFailure("checkImageCode", res);
                                    App.getInstance().showToastForNetEx(res);
                                }
                            });
                }
                break;
        }

    }

    public void setWidth(int width) {
        this.width = width;
    }

}
