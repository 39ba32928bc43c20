/*
 * Shows an error message in a themed dialog that is 100 pixels narrower than the screen. It has a
 * close button and a second button whose action depends on the mode: login mode opens
 * registration, and register mode opens login. The constructor only stores the activity, message
 * and mode. Views are found, labelled and wired in onCreate, so they exist only once the dialog
 * has been shown.
 */
package com.renmenia.common.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renmenia.common.R;
import com.renmenia.common.activity.LoginActivity_;
import com.renmenia.common.activity.RegisterActivity_;

/**
 * 错误显示对话框
 */
public class ErrorDialog extends Dialog {

	private String message;
	private Button btn;
	private Button todo;
	public static final int DIALOG_LOGIN = 0;
	public static final int DIALOG_REGIST = 1;
	public static final int DIALOG_OTHER = 2;
	/**
	 * Set by the constructor to DIALOG_LOGIN, DIALOG_REGIST or DIALOG_OTHER. Any other value
	 * leaves the second button as the layout defines it, and clicking it does nothing.
	 */
	private int wtichDialog = 0;

	/**
	 * Used both for the screen metrics and as the context that starts LoginActivity_ or
	 * RegisterActivity_.
	 */
	private Activity context;

	public ErrorDialog(Activity context, String message, int witchDialog) {
		super(context, R.style.login_dialog_common);
		this.context = context;
		this.message = message;
		this.wtichDialog = witchDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_error);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Example: a screen 1080 pixels wide gives a dialog width of 980 pixels.
		lp.width = displayMetrics.widthPixels - 100;// 设置宽度
		getWindow().setAttributes(lp);

		TextView message = (TextView) findViewById(R.id.login_message);
		message.setText(this.message);
		btn = (Button) findViewById(R.id.login_btn);
		todo = (Button) findViewById(R.id.login_todo);
		// The second button's label follows the mode: a register label in login mode and a login
		// label in register mode.
		if (wtichDialog == DIALOG_LOGIN) {
			todo.setVisibility(View.VISIBLE);
			todo.setText(R.string.login_title_register);
		} else if (wtichDialog == DIALOG_REGIST) {
			todo.setVisibility(View.VISIBLE);
			todo.setText(R.string.login_login);
		} else if (wtichDialog == DIALOG_OTHER) {
			todo.setVisibility(View.GONE);
			this.dismiss();
		}

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Each navigating branch dismisses the dialog first and then starts the target screen from
		// the stored activity.
		todo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wtichDialog == DIALOG_LOGIN) {
					todo.setVisibility(View.VISIBLE);
					todo.setText(R.string.login_title_register);
					dismiss();
					RegisterActivity_.intent(context).start();
				} else if (wtichDialog == DIALOG_REGIST) {
					todo.setVisibility(View.VISIBLE);
					todo.setText(R.string.login_login);
					dismiss();
					LoginActivity_.intent(context).start();
				} else if (wtichDialog == DIALOG_OTHER) {
					todo.setVisibility(View.GONE);
					dismiss();
				}

			}
		});
	}
}
