/*
 * Runs the forgot-password screen, where the user enters an account, picks an area code from a
 * dialog list, requests a verification code, then submits it. tv_GetVerifyCode sends the account,
 * selectedAreaCode and imageCheckCode through BLL. A success starts a background countdown that
 * updates the button once a second through refreshVerifyCodeCounter. tv_Next checks the entered
 * code with the server and, if it is accepted, opens ResetPasswordActivity_ with the account and
 * code. counterGeneration is shared by the main thread and the countdown worker, so a newer
 * countdown ends an older one.
 */
package com.renmenia.pediatrics.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.utilities.ThreadPool;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.ForgotPasswordActivityAdapter;
import com.renmenia.pediatrics.interfaces.OnDialogClick;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.SystemUtils;
import com.renmenia.pediatrics.view.ImageCodeDialog;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 忘记密码
 */
@EActivity(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends BaseActivity implements OnItemClickListener, OnDismissListener {
	@ViewById TextView tv_title;
	@ViewById EditText et_Account;
	@ViewById ImageView iv_AccountClear;
	@ViewById EditText et_VerifyCode;
	@ViewById TextView tv_GetVerifyCode;
	@ViewById TextView tv_CourtryCode;
	@ViewById ImageView iv_arrow;
	private Dialog dialog ;
	String selectedAreaCode = "";
	String imageCheckCode = "";
	/**
	 * Length of one countdown in seconds. getVerifyCodeCounter is reset to it on each start and
	 * then decremented by the worker thread.
	 */
	final int Max_VerifyCodeCounter = 60;
	int getVerifyCodeCounter = 60;
	/**
	 * Each startCounter increments this. A worker loop keeps running only while its captured value
	 * still matches, and volatile makes the main thread's increment visible to the worker.
	 */
	volatile int counterGeneration = 0;
	/**
	 * Display strings for the area-code list, filled in initAfterViews. onItemClick looks them up
	 * by list position.
	 */
	public ArrayList<String> areaCodes = new ArrayList<String>();



	@AfterViews
	protected void initAfterViews() {
		iv_AccountClear.setVisibility(View.INVISIBLE);
		tv_title.setText(R.string.title_forgot_password);
		setAccountWatcher();
		try
		{
			// Default area code, used in requests until the user picks an entry in the dialog.
			selectedAreaCode = "86";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// The order of these adds sets the list positions that onItemClick maps back to entries.
		areaCodes.add(getResources().getString(R.string.area_code_china));
		areaCodes.add(getResources().getString(R.string.area_code_hongkong));
		areaCodes.add(getResources().getString(R.string.area_code_macao));
		areaCodes.add(getResources().getString(R.string.area_code_australia));
	}

	private void setAccountWatcher() {
		et_Account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field holds text.
				if (s.length() > 0 && !s.equals("")) {
					iv_AccountClear.setVisibility(View.VISIBLE);
				} else {
					iv_AccountClear.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Click void iv_AccountClear() {
		et_Account.setText("");
		// Puts focus back on the emptied field so the user can type straight away.
		et_Account.requestFocus();
	}

	@Click void tv_GetVerifyCode() {
		if (!SystemUtils.isNetworkAvailable(context)) {
			showToast(R.string.notice_net_error);
		} else {
			String account = et_Account.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				showToast(R.string.notice_account_empty);
			} else {
				// Blocks repeat taps while the request is in flight, and onFinish restores
				// clickability. The countdown uses setEnabled instead, so the button stays
				// disabled while counting even after onFinish runs.
				tv_GetVerifyCode.setClickable(false);
				getVerifyCodeForForgotPassword(account);
			}
		}
	}

	private void showImageCodeDialog(String account, OnDialogClick onDialogClick) {
		int[] screenSize = SystemUtils.getDisplayScreenResolution(context);
		ImageCodeDialog imageCodeDialog = new ImageCodeDialog(context, account, onDialogClick);
		imageCodeDialog.setWidth((int) (screenSize[0] * 0.92f));
		imageCodeDialog.show();
	}

	protected void getVerifyCodeForForgotPassword(String account) {
		BLL.getInstance().getVerifyCodeForForgotPassword(account, selectedAreaCode, imageCheckCode, new HttpModelHandler<BooleanResponse>() {
			@Override
			protected void onSuccess(BooleanResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess()) {
					showToast(R.string.notice_get_verify_code_success);
					startCounter();
				} else {
					// This endpoint's error codes: 1 means bad parameters, 2 unregistered, 3 wrong
					// code, 4 a server problem (the response is also saved through App), and 5 too
					// many calls. Any other code shows the server's errorMsg.
					if (data.errorCode == 1) {
						showToast(R.string.notice_param_incorrect);
					} else if (data.errorCode == 2) {
						showToast(R.string.notice_unregistered);
					} else if (data.errorCode == 3) {
						showToast(R.string.notice_verify_code_error);
					} else if (data.errorCode == 4) {
						showToast(R.string.notice_server_lazy);
						App.getInstance().saveException(res);
					} else if (data.errorCode == 5) {
						showToast(R.string.notice_invoke_overrun);
					} else {
						showToastForError(data.errorMsg);
					}
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getVerifyCodeForForgotPassword", res);
				showToastForNetEx(res);
			}

			@Override
			protected void onFinish() {
				tv_GetVerifyCode.setClickable(true);
			}
		});
	}

	private void startCounter() {
		tv_GetVerifyCode.setEnabled(false);
		showKeyboard(et_VerifyCode);
		getVerifyCodeCounter = Max_VerifyCodeCounter;
		// Capturing the new generation makes any earlier loop stop at its next check, after at
		// most one more tick.
		final int generation = ++counterGeneration;
		ThreadPool.getInstace().exeRun(new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs down to 0 inclusive. With Max_VerifyCodeCounter 60 it posts 60, 59, … 0,
				// which is 61 updates about a second apart. The final 0 re-enables the button.
				while (generation == counterGeneration && getVerifyCodeCounter >= 0) {
					// The current value is passed as an argument because the field keeps changing
					// on this thread after the update is posted.
					refreshVerifyCodeCounter(getVerifyCodeCounter);
					getVerifyCodeCounter--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}));
	}

	/**
	 * Called from the counter's worker thread with the counter's value at that moment. The
	 * annotation posts it to the main thread.
	 */
	@UiThread public void refreshVerifyCodeCounter(int shownCounter) {
		// A value of zero or below ends the countdown: the button is enabled again and its text is
		// reset.
		if (shownCounter <= 0) {
			tv_GetVerifyCode.setEnabled(true);
			tv_GetVerifyCode.setText(R.string.reget_verify_code);
		} else {
			String format = getResources().getString(R.string.reget_verify_code_format);
			// The remaining seconds are passed to the format string as text.
			tv_GetVerifyCode.setText(String.format(format, "" + shownCounter));
		}
	}

	@Click void tv_Next() {
		checkVerifyCode();
	}

	@Click void rl_country() {
		// The arrow points up while the list dialog is open. onItemClick and onDismiss turn it
		// back down.
		iv_arrow.setImageResource( R.drawable.arrow_up );
		//用dialog让地区下拉列表显示出来
		dialog = new Dialog(this, R.style.register_dialog);
		//加载listview布局文件
		View view = View.inflate(context, R.layout.listview_activity_register, null);
		//获取listview控件
		ListView lv_register = (ListView) view.findViewById(R.id.lv_register);
		//adapter
		lv_register.setAdapter(new ForgotPasswordActivityAdapter(this, areaCodes));
		//添加item的点击事件
		lv_register.setOnItemClickListener(this);
		//设置dialog的样式
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置dialog的menu窗口
		dialog.setContentView(view);
		// dialog dismiss
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	private void checkVerifyCode() {
		if (!SystemUtils.isNetworkAvailable(context)) {
			showToast(R.string.notice_net_error);
		} else {
			final String account = et_Account.getText().toString().trim();
			final String verifyCode = et_VerifyCode.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				showToast(R.string.notice_account_empty);
			} else {
				if (TextUtils.isEmpty(verifyCode)) {
					showToast(R.string.notice_verify_code_empty);
				} else {
					BLL.getInstance().verifyCodeForForgotPassword(account, verifyCode, new HttpModelHandler<BooleanResponse>() {
						@Override
						protected void onSuccess(BooleanResponse data, Response res) {
							Kit.logSuccess(res);
							if (data.isSuccess()) {
								resetPassword(account, verifyCode);
							} else {
								// This endpoint uses a different code mapping from the request
								// call: 1 means unregistered, 2 a wrong code and 3 a server
								// problem.
								if (data.errorCode == 1) {
									showToast(R.string.notice_unregistered);
								} else if (data.errorCode == 2) {
									showToast(R.string.notice_verify_code_error);
								} else if (data.errorCode == 3) {
									showToast(R.string.notice_server_lazy);
									App.getInstance().saveException(res);
								} else {
									showToastForError(data.errorMsg);
								}
							}
						}

						@Override
						protected void onFailure(HttpException e, Response res) {
							Kit.logFailure("checkVerifyCodeForForgotPassword", res);
							showToastForNetEx(res);
						}
					});
				}
			}
		}
	}

	protected void resetPassword(String account, String verifyCode) {
		// Hands the account and the verified code to the reset screen. Finishing this activity
		// removes it from the back stack.
		ResetPasswordActivity_.intent(context).account(account).verifyCode(verifyCode).start();
		finish();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes areaCodes. Kit.getAreaCodeValue turns the display string into the
		// code sent with later verification-code requests.
		String country = areaCodes.get(position);
		selectedAreaCode = Kit.getAreaCodeValue(country);
		tv_CourtryCode.setText(country);
		// The dialog is the one created by the latest rl_country call. Dismissing it also fires
		// onDismiss.
		dialog.dismiss();
		iv_arrow.setImageResource( R.drawable.arrow_down );
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Covers dismissal by back press or an outside tap, when onItemClick never runs.
		iv_arrow.setImageResource( R.drawable.arrow_down );
	}
}
