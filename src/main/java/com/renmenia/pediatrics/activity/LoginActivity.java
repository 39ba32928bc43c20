/*
 * Login screen with account and password fields, a clear button for the account, a show/hide
 * toggle for the password and links to the forgot-password and register screens. Submitting
 * validates both fields, then sends a login request with the app version. On success the response
 * goes to onLoginSuccess and the screen closes; on an error a message for that code is shown and
 * the user stays here. The fields are prefilled from the credentials the app has stored.
 */
package com.renmenia.pediatrics.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.LoginResponse;
import com.renmenia.pediatrics.utilities.Kit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewById
	EditText et_Account, et_Password;
	@ViewById
	ImageView iv_left, iv_AccountClear, iv_PasswordShow;
	@ViewById
	TextView tv_title, tv_Login;
	/**
	 * Tracks whether the password is shown in plain text; iv_PasswordShow flips it after swapping
	 * the icon and input type.
	 */
	boolean isPasswordShow = false;// 密码是否可见

	@AfterViews
	protected void initAfterViews() {
		// Hidden at first because the account field starts empty; the watcher is registered before
		// the prefill below, so setting a stored account makes the icon visible.
		iv_AccountClear.setVisibility(View.INVISIBLE);
		iv_left.setVisibility(View.INVISIBLE);
		tv_title.setText(R.string.login);
		setAccountWatcher();
		String account = app.getAccount();
		if (!TextUtils.isEmpty(account)) {
			et_Account.setText(account);
			String password = app.getPassword();
			// The password is prefilled only when an account was stored as well.
			if (!TextUtils.isEmpty(password)) {
				et_Password.setText(password);
			}
		}
	}

	/**
	 * 设置帐号键盘监听
	 */
	private void setAccountWatcher() {
		et_Account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			// The clear icon is visible exactly when the account field has at least one character,
			// so deleting the last character hides it.
			@Override
			public void afterTextChanged(Editable text) {
				// 隐藏或显示清空帐号按钮
				if (text.length() > 0 && !text.equals("")) {
					iv_AccountClear.setVisibility(View.VISIBLE);
				} else {
					iv_AccountClear.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Click
	void tv_title() {
	}

	@Click
	void iv_AccountClear() {
		et_Account.setText("");
		et_Account.requestFocus();// 获取焦点
	}

	@Click
	void iv_PasswordShow() {
		// Branches on the state before toggling: true means the password was visible and is now
		// hidden again. For example, the first tap with the default false shows it and sets the
		// flag to true.
		if (isPasswordShow) {
			// 更换明文显示按钮图为隐藏密码样式
			iv_PasswordShow.setImageResource(R.drawable.danyan_large);
			// 密码默认隐藏
			et_Password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		} else {
			// 更换明文显示按钮图为显示密码样式
			iv_PasswordShow.setImageResource(R.drawable.yan);
			// 密码明文显示
			et_Password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		isPasswordShow = !isPasswordShow;
		// 设置光标位置
		et_Password.requestFocus();
		// Changing the input type can move the caret, so it is placed after the last character
		// again.
		CharSequence text = et_Password.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Click
	void tv_ForgotPassword() {
		hideKeyboard();
		ForgotPasswordActivity_.intent(context).start();
	}

	@Click
	void tv_Register() {
		hideKeyboard();
		RegisterActivity_.intent(context).start();
	}

	@Click
	void tv_Login() {
		// Both values are trimmed, so input of only spaces counts as empty; the password is
		// checked only once the account passes.
		String account = et_Account.getText().toString().trim();// 登录帐号
		if (TextUtils.isEmpty(account)) {// 登录帐号为空
			showToast(R.string.notice_account_empty);
		} else {
			final String password = et_Password.getText().toString().trim();// 登录密码
			if (TextUtils.isEmpty(password)) {// 登录密码为空
				showToast(R.string.notice_password_empty);
			} else {

				hideKeyboard();
				login(account, password);

			}
		}
	}

	/**
	 * The button is disabled and a loading dialog shown while the request runs; onFinish
	 * re-enables and dismisses them after both success and failure, which blocks repeated
	 * submissions. Unlike silentLogin in the loading screen, errors leave the user here to try
	 * again.
	 */
	private void login(final String account, final String password) {
		tv_Login.setClickable(false);
		showLoadingDialog();
		String appVersion = Kit.getAppVersionName(context);// app版本号
		BLL.getInstance().login(account, password, appVersion, new HttpModelHandler<LoginResponse>() {
			@Override
			protected void onSuccess(LoginResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess()) {
					onLoginSuccess(data, password);
					finish();
				} else {
					if (data.errorCode == 1) { // 帐号未注册
						showToast(R.string.notice_unregistered);
					} else if (data.errorCode == 2) {// 请求参数异常
						showToast(R.string.notice_param_incorrect);
					} else if (data.errorCode == 3) {// 密码错误
						showToast(R.string.notice_password_incorrect);
					} else if (data.errorCode == 4) {// 自定义异常
						showToast(R.string.notice_server_lazy);
						App.getInstance().saveException(res); // 保存异常日志
					} else {
						showToastForError(data.errorMsg);
					}
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("login", res);
				showToastForNetEx(res);
			}

			@Override
			protected void onFinish() {
				tv_Login.setClickable(true);
				cancelDialog();
			}
		});
	}

}
