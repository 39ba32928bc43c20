/*
 * A modal dialog that shows a title and an editable field prefilled with a default value, and
 * reports either the trimmed entry or a cancellation to an OnDialogClick callback. The constructor
 * stores the callback, default and title. onCreate, which runs when the dialog is first shown,
 * binds the views and applies them, so setWidth has an effect only if called before that. Both
 * buttons route through onClick, which notifies the callback and then closes the dialog.
 */
package com.renmenia.pediatrics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.OnDialogClick;

public class InputStringDialog extends Dialog implements
		View.OnClickListener {
	private LinearLayout ll_dialog;
	private TextView tv_title;
	private EditText et_new_value;
	private Button btn_confirm, btn_cancel;

	private OnDialogClick mOnDialogClick;

	private int width = 0;
	private String mDefaultValue = "";
	private String title = "请输入内容";

	private Context mContext;

	public InputStringDialog(Context context, OnDialogClick onDialogClick,
			String defValue, String title) {
		super(context, R.style.dialog_common);
		mContext = context;
		mOnDialogClick = onDialogClick;
		mDefaultValue = defValue;
		// A null or empty title keeps the built-in prompt.
		if (!TextUtils.isEmpty(title)) {
			this.title = title;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_string);

		ll_dialog = (LinearLayout) findViewById(R.id.ll_dialog);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_new_value = (EditText) findViewById(R.id.et_new_value);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		tv_title.setText(title);
		et_new_value.setText(mDefaultValue);
		// Selecting a non-empty default lets the first keystroke replace it.
		if (!TextUtils.isEmpty(mDefaultValue)) {
			et_new_value.selectAll();
		}
		// Zero, the default, keeps the window width given by the dialog style.
		if (width > 0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = width;
			getWindow().setAttributes(lp);
		}

		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Only surrounding spaces are removed, so input of spaces alone confirms an empty
			// string.
			String newValue = et_new_value.getText().toString().trim();
			if (mOnDialogClick != null) {
				mOnDialogClick.confirm(newValue);
			}
			break;
		case R.id.btn_cancel:
			if (mOnDialogClick != null) {
				mOnDialogClick.cancel();
			}
			break;
		}
		// Runs after either button, so the dialog closes even when no callback was given.
		cancel();
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
