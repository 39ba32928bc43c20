/*
 * Asks the user to type an image verification code for an account. onCreate loads that account's
 * code image from the URL ConstHttp builds and shows it with ImageLoader. The confirm view sends
 * the typed text to BLL.checkImageCode. Only when the server reports both success and a result of
 * 1 is the code passed to the OnDialogClick callback and the dialog cancelled. A wrong code shows
 * a toast and keeps the dialog open. setWidth must be called before the dialog is first shown,
 * because the width is applied only in onCreate.
 */
package com.renmenia.common.utilities;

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
import com.renmenia.common.R;
import com.renmenia.common.activity.CommonBaseActivity;
import com.renmenia.common.inteface.OnDialogClick;
import com.renmenia.common.net.BLL;
import com.renmenia.common.net.ConstHttp;
import com.renmenia.common.net.response.IntegerResponse;

/**
 * 图片验证码对话框
 */
public class ImageCodeDialog extends Dialog implements View.OnClickListener {
	private Context context;
	TextView tv_Confirm;
	EditText et_ImageCode;
	private String account = "";
	ImageView iv_ImageCode;
	private OnDialogClick onDialogClick;

	/**
	 * 0 keeps the theme's width. Only positive values are applied in onCreate.
	 */
	private int width = 0;

	public ImageCodeDialog(Context context, String account,
			OnDialogClick onInputClick) {
		super(context, R.style.login_dialog_common);
		this.context = context;
		this.account = account;
		this.onDialogClick = onInputClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_image_code);

		tv_Confirm = (TextView) findViewById(R.id.tv_Confirm);
		et_ImageCode = (EditText) findViewById(R.id.et_ImageCode);
		iv_ImageCode = (ImageView) findViewById(R.id.iv_ImageCode);
		if (width > 0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = width;// 设置宽度
			getWindow().setAttributes(lp);
		}

		tv_Confirm.setOnClickListener(this);
		String url = ConstHttp.getImageCode(account);
		ImageLoader.getInstance().displayImage(url, iv_ImageCode);
	}

	/**
	 * Replaces the callback given to the constructor. With a null callback, a correct code reaches
	 * no one and does not close the dialog.
	 */
	public void setOnButtonClick(OnDialogClick onInputClick) {
		this.onDialogClick = onInputClick;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_Confirm) {
			// The text is trimmed, so input of only spaces counts as empty and shows the
			// empty-code toast without any network call.
			final String imageCode = et_ImageCode.getText().toString().trim();
			if (TextUtils.isEmpty(imageCode)) {
				ToastUtils.show(context,R.string.login_notice_verify_code_empty);
			} else {
				BLL.getInstance(context, Settings.productName).checkImageCode(
						account, imageCode,
						new HttpModelHandler<IntegerResponse>() {

							@Override
							protected void onSuccess(IntegerResponse data,
									Response res) {
								Kit.logSuccess(res);
								// Both checks must pass: errorCode must be SUCCESS and result must
								// be 1. For example, errorCode 0 with result 0 is treated as a
								// wrong code.
								if (data.isSuccess()
										&& data.checkImageCodeSuccess()) {
									if (onDialogClick != null) {
										onDialogClick.confirm(imageCode);
										cancel();
									}
								} else {
									ToastUtils.show(context,R.string.login_notice_verify_code_error);
								}
							}

							@Override
							protected void onFailure(HttpException e,
									Response res) {
								Kit.logFailure("checkImageCode", res);
						        	// Both hosts, the register and forgot-password screens, are
						        	// CommonBaseActivity and show its network error toast.
						        	((CommonBaseActivity) context).showToastForNetEx(res);
							}
						});
			}
		}

	}

	public void setWidth(int width) {
		this.width = width;
	}

}
