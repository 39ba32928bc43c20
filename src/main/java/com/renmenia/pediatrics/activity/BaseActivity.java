/*
 * Base screen for the app's activities, holding the setup and helpers that subclasses share.
 * onCreate keeps the screen bright, caches the activity as context and the App instance, and sets
 * the status bar; onResume and onPause forward to JPush. Subclasses call the helpers for toasts,
 * the soft keyboard, dialogs, login routing and mapping server error codes. One loading dialog is
 * created lazily, reused, and dismissed by cancelDialog or onDestroy. getResources is overridden
 * so each resource lookup uses a default configuration carrying the app's locale.
 */
package com.renmenia.pediatrics.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.litesuits.http.response.Response;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.OnDialogClick;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.net.response.LoginResponse;
import com.renmenia.pediatrics.utilities.DialogUtil;
import com.renmenia.pediatrics.utilities.ScreenUtils;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.SystemUtils;
import com.renmenia.pediatrics.utilities.ToastUtils;
import com.renmenia.pediatrics.view.InputStringDialog;

import java.lang.reflect.Field;

public class BaseActivity extends FragmentActivity  {
	/**
	 * Set to this activity in onCreate, so it and app are null until onCreate has run.
	 */
	public Context context;
	public App app;
	/**
	 * Reset to false on every onResume, so showDataError raises its dialog at most once between
	 * two resumes.
	 */
	public boolean isShowDataError = false;
	/**
	 * Loading dialog for this activity: built on the first showLoadingDialog call and reused
	 * afterwards.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.keepBright(this);
		context = this;
		app = (App) getApplication();
		SystemUtils.setStatusBar(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		isShowDataError = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// A loading dialog that is still showing is dismissed here, so it is not left on a window
		// that is going away.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * bt of header left
	 * 
	 * @param v
	 */
	public void onBackClick(View v) {
		// Only the two header back-button ids finish the activity; any other view is ignored, so
		// any view can route its click here.
		switch (v.getId()) {
		case R.id.iv_left:
		case R.id.iv_Back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Resolves a view from the name of a public R.id field by reflection, e.g. "iv_left" gives
	 * R.id.iv_left. It returns null when no field has that name, when any exception is caught, or
	 * when findViewById finds nothing.
	 */
	public View getViewByName(final String name) {
		View view = null;
		try {
			// R.id fields are static, so field.get ignores this instance.
			R.id rid = new R.id();
			// look up the view id by its field name in R.id
			Field field = R.id.class.getField(name);
			int fieldId = ((Integer) field.get(rid)).intValue();
			view = findViewById(fieldId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * bt of android default back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) is handled; held-key repeats go to super. The key
		// is consumed (true) after finishing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			// Called after finish so the slide-out animation applies to this exit.
			overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts the target with no extras; this activity stays on the back stack.
	 */
	public void skipTo(Class<?> classinfo) {
		Intent intent = new Intent(this, classinfo);
		startActivity(intent);
	}

	public void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to close the keyboard from, so nothing
		// is done.
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showKeyboard(EditText et) {
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * With Toast prompt error information
	 * @param content
	 */
	public void showToastForError(String content) {
		ToastUtils.show(context, content);
	}

	/**
	 * With Toast prompt error exception
	 * @param res
	 */
	public void showToastForNetEx(Response res) {
		// Always shows the generic network-error toast, then logs the response under code 105. It
		// logs the body, or toString when the body is empty, with newlines replaced by spaces to
		// keep one log line, and "null" when res is null.
		showToast(R.string.notice_net_error);
		String content = "null";
		if (res != null) {
			if (TextUtils.isEmpty(res.getString())) {
				content = res.toString().replace("\n", " ");
			} else {
				content = res.getString().replace("\n", " ");
			}
		} else {
			content = "null";
		}
		app.saveBLog(105, content, "");
	}

	public void showToast(int resId) {
		ToastUtils.show(context, resId);
	}

	/**
	 * Does nothing here; subclasses override it to react to errorCode -1.
	 */
	public void onAccessTokenError() {
	}

	/***
	 *  request error
	 * @param data
	 */
	public void onBusinessResponseError(BaseResponse data,Response res) {
		// Maps errorCode to a reaction: 1 means no account, -1 calls onAccessTokenError, 2 means
		// bad parameters, and 3 shows a server toast and saves the response. Any other code shows
		// the server's errorMsg; data must not be null.
		if (data.errorCode == 1) {
			showToast(R.string.notice_no_account);
		} else if (data.errorCode == -1) {
			onAccessTokenError();
		} else if (data.errorCode == 2) {
			showToast(R.string.notice_param_incorrect);
		} else if (data.errorCode == 3) {
			showToast(R.string.notice_server_lazy);
			App.getInstance().saveException(res); 
		} else {
			showToastForError(data.errorMsg);
		}
	}

	/***
	 * login action hander according to success return result
	 * @param data
	 * @param password   for Keep Password
	 */
	public void onLoginSuccess(LoginResponse data, String password) {
		// The password is copied into the account before saveLoginInfo so it is stored with the
		// login info; initForLogin runs after the save. A child list with entries opens the main
		// screen, otherwise the add-child screen with isNoChild set. This activity is not
		// finished.
		Settings.setAccessToken(data.result.accessToken);
		data.result.account.password = password;
		app.saveLoginInfo(data.result);
		app.initForLogin();
		if (data.result.children.size() > 0) {
			MainActivity_.intent(context).start();
		} else {
			AddChildrenActivity_.intent(context).isNoChild(true).start();

		}
	}

	/**
	 * out of service area nofity
	 */
	public void showClosedArea() {
		// The dialog's only button finishes this activity.
		DialogUtil.getAlertDialog(context, R.string.tips,
				R.string.notice_closed_area, R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
	
	/**
	 * The flag check and set are synchronized, so concurrent callers raise at most one dialog.
	 */
	public synchronized void showDataError() {
		if (!isShowDataError) {
			isShowDataError=true;
			// 0 is passed as the left-button id.
			app.showDialogActivity(R.string.tips,
					R.string.notice_data_error, 0, R.string.confirm, new OnDialogClick() {
						@Override
						public void confirm(String data) {
						}
						@Override
						public void cancel() {}
					});			
		}
	}
	public void showDialogActivity(int titleId,int contentId,int leftBtnId,int rightBtnId){
		// Started for result with request code 11, so the reply reaches this activity's
		// onActivityResult.
		DialogActivity_.intent(context).mTitleId(titleId).mContentId(contentId)
		.mCancelId(leftBtnId).mConfirmId(rightBtnId)
		.startForResult(11);
		overridePendingTransition(R.anim.slide_zoom_in, R.anim.slide_zoom_out);
	}
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// The configuration is reset to defaults on every call, for example fontScale back to 1,
		// so system settings such as font size do not alter layouts. The locale is the app's: the
		// language chosen in the app (App.updateLanguage).
		Configuration config = new Configuration();
		config.setToDefaults();
		config.locale = getApplicationContext().getResources().getConfiguration().locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	public void showInputStringDialog(String oldLabel, int tipLabel,
			OnDialogClick listener) {
		String tip = getString(tipLabel);
		showInputStringDialog(oldLabel, tip, listener);
	}
	public void showInputStringDialog(String oldLabel, String tip,
			OnDialogClick listener) {
		InputStringDialog dialog = new InputStringDialog(context, listener, oldLabel, tip);
		// Index 0 of the resolution array is taken as width. The dialog is 80% of it, e.g. 1080
		// gives 864.
		int tempArray[] = SystemUtils.getDisplayScreenResolution(context);
		int width = tempArray[0];
		dialog.setWidth((int) (width * 0.8f));
		dialog.show();
	}
	public void showFunctionInvalidByDevice70Dialog() {
		DialogUtil.getAlertDialog(context, R.string.tips,
				R.string.notice_function_invalid_by_device_mh70n, R.string.got_it,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	/***************************** 加载动画 *****************************/
	
	protected void showLoadingDialog() {
		// The dialog cannot be cancelled by the user. If it is already showing it is dismissed and
		// shown again, and any exception is printed and swallowed.
		try {
		if(dialog == null){
			dialog = new Dialog(context,R.style.dialog_loading);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_loading_layout);
		}
		if (dialog != null) {
			boolean isShowing = dialog.isShowing();
			if(isShowing){
				dialog.dismiss();
				dialog.show();
			}else{
				dialog.show();
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
		
	protected void cancelDialog() {
    // Skipped once the activity is finishing or destroyed; onDestroy dismisses the dialog in that
    // case.
    if (!isFinishing()&& !isDestroyed()) {
    	try {
    	if (dialog != null) {	
    		dialog.dismiss();
			}
    	} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
 
	
}
