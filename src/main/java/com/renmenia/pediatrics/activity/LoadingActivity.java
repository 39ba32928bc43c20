/*
 * Runs the start-up sequence while the app launches: it logs an app-open event, loads language
 * settings and sends requests for server info, hospitals and cities. Only the server-info request
 * drives navigation. On success it stores the returned base URLs in ConstHttp and checks for an
 * app update. After a delay it then either logs in silently with the saved credentials or opens
 * the login screen, and in both cases finishes this activity. Hospital and city lists are only
 * cached in app.acache, and a failed server-info request offers a retry dialog instead of moving
 * on.
 */
package com.renmenia.pediatrics.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.GetCity;
import com.renmenia.pediatrics.net.model.Hospital;
import com.renmenia.pediatrics.net.response.CheckAppUpdateResponse;
import com.renmenia.pediatrics.net.response.GetCityResponse;
import com.renmenia.pediatrics.net.response.GetHospitalResponse;
import com.renmenia.pediatrics.net.response.GetServerInfoResponse;
import com.renmenia.pediatrics.net.response.LoginResponse;
import com.renmenia.pediatrics.utilities.DialogUtil;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_loading)
public class LoadingActivity extends BaseActivity {

	@ViewById
	ViewPager vp_loading;

	/**
	 * A launch intent delivered to a task that is already running carries
	 * FLAG_ACTIVITY_BROUGHT_TO_FRONT; finishing here keeps the start-up sequence from running a
	 * second time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			Log.e("【LoadingActivity】", intent.getFlags() + "");

			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				Log.e("【LoadingActivity】", "finish");
				this.finish();
			}
		} else {
			Log.e("【LoadingActivity】", "intent = null");
		}
	}

	@AfterViews
	protected void initAfterViews() {
		// onCreate may already have called finish(); without this check the requests and the
		// delayed navigation would still run and start another login flow.
		if (isFinishing()) return; // brought to front: the running app goes on
		app.saveBLog(101); // 开启应用
		app.loadLanguage(); // 加载多语言配置
		getServerInfo(); // 获取服务器信息
		getHospital(); // 获取医院信息
		getCity(); // 获取城市信息
	}
	
	
	// 获取医院信息
	private void getHospital() {
		// The result goes only into the cache under "getHospital"; a failure is just logged, so
		// the navigation flow neither waits on this request nor is stopped by it.
		BLL.getInstance().getHospital(new HttpModelHandler<GetHospitalResponse>() {
			@Override
			protected void onSuccess(GetHospitalResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess() && data.result != null) {
					ArrayList<Hospital> hospitals = data.result;
					app.acache.put("getHospital", hospitals);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getHospital", res);
			}
		});
	}
	
	
	// 获取城市信息
	private void getCity() {
		// Same pattern as getHospital, cached under "getCity"; nothing in this class reads the
		// value back.
		BLL.getInstance().getCity(new HttpModelHandler<GetCityResponse>() {
			@Override
			protected void onSuccess(GetCityResponse data, Response res) {
				Kit.logSuccess(res);
				Log.e("getCity onSuccess", String.valueOf(data.result));
				if (data.isSuccess() && data.result != null) {
					ArrayList<GetCity> city = data.result;
					app.acache.put("getCity", city);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getCity", res);
			}
		});
	}

	
	// 获取服务器信息
	private void getServerInfo() {
		BLL.getInstance().getServerInfo(new HttpModelHandler<GetServerInfoResponse>() {
			@Override
			protected void onSuccess(GetServerInfoResponse data, Response res) {
				Kit.logSuccess(res);
				// The four URLs are applied unconditionally, while the log URL is passed on only
				// when non-empty; checkAppUpdate is chained here so the update check runs only
				// after the server info has been applied.
				if (data.isSuccess()) {
					ConstHttp.setDomain(data.result.account_base_url);
					ConstHttp.setAboutUs(data.result.about_us_url);
					ConstHttp.setKnowledge(data.result.knowledge_url);
					ConstHttp.setFirmwareDomain(data.result.firmware_update_base_url);
					if (!TextUtils.isEmpty(data.result.app_log_base_url)) {
						app.setAppLog(data.result.app_log_base_url);
					}
					checkAppUpdate(); // 检查更新
				} else {
					// Here errorCode 1 means bad parameters and 3 a server-side exception whose
					// response is saved; any other code shows the server's own message, and every
					// failure path ends in the retry dialog.
					if (data.errorCode == 1) {// 请求参数异常
						showToast(R.string.notice_param_incorrect);
					} else if (data.errorCode == 3) {// 自定义异常
						showToast(R.string.notice_server_lazy);
						App.getInstance().saveException(res);// 保存异常日志
					} else {
						showToastForError(data.errorMsg);
					}
					showGetServerInfoAgain();
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getServerInfo", res);
				showToastForNetEx(res);
				showGetServerInfoAgain();
			}
		});
	}

	
	// 检测更新
	private void checkAppUpdate() {
		String appVersion = Kit.getAppVersionName(context);// app版本号
		BLL.getInstance().checkAppUpdate(appVersion, "children", new HttpModelHandler<CheckAppUpdateResponse>() {
			@Override
			protected void onSuccess(CheckAppUpdateResponse data, Response res) {
				Kit.logSuccess(res);
				// An unsuccessful reply or an empty downloadUrl goes straight to checkGuide.
				// updateCode 2 is a forced update whose dialog offers only a download button and
				// never calls checkGuide. updateCode 1 is optional, and Cancel continues to
				// checkGuide. Any other code continues as well; for example, a set downloadUrl
				// with updateCode 0 skips both dialogs.
				if (data.isSuccess()) {
					final String appUrl = data.result.downloadUrl;
					if (TextUtils.isEmpty(appUrl)) {
						checkGuide();
					} else {
						boolean isMustUpdate = (data.result.updateCode == 2) ? true : false;
						if (isMustUpdate) {
							DialogUtil
									.getAlertDialog(context,
											R.string.tips,
											R.string.app_update_content,
											R.string.app_update_download,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int which) {
													showDownloadApp(appUrl);
												}
											}).show();
						} else if (data.result.updateCode == 1) {
							DialogUtil
									.getAlertDialog(context,
											R.string.tips,
											R.string.app_update_content,
											R.string.app_update_download,
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int which) {
													showDownloadApp(appUrl);
												}
											}, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int which) {
													checkGuide();
												}
											})
									.show();
						} else {
							checkGuide();
						}
					}
				} else {
					checkGuide();
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				// A failed update check does not block start-up: after the toast the flow
				// continues as if no update existed.
				Kit.logFailure("checkAppUpdate", res);
				showToastForNetEx(res);
				checkGuide();
			}
		});
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW, then finishes this activity after one
	 * second; nothing here continues the start-up flow after a download is chosen.
	 */
	private void showDownloadApp(String appUrl) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(appUrl);
		intent.setData(content_url);
		startActivity(intent);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadingActivity.this.finish();
			}
		}, 1000L);
	}

	/**
	 * Confirm repeats getServerInfo, which shows this dialog again if that request also fails;
	 * Cancel closes the loading screen and ends start-up.
	 */
	private void showGetServerInfoAgain() {
		DialogUtil
				.getAlertDialog(context, R.string.tips,
						R.string.notice_get_server_info_incorrect,
						R.string.confirm,
						R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getServerInfo();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
				.show();
	}

	/**
	 * Saves the screen width, height and density through Settings, then waits two seconds before
	 * choosing the next screen. With a saved session (app.isLogined()) the stored account and
	 * password go to silentLogin; otherwise the login screen opens.
	 */
	private void checkGuide() {
		// 分辨率适配设置
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Settings.saveDisplayMetrics(dm.widthPixels, dm.heightPixels, dm.density);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置登录自动跳转
				if (app.isLogined()) {
					silentLogin(app.getAccount(), app.getPassword());
				} else {
					toLogin();
				}
			}
		}, 2000L);
	}

	/**
	 * Finishing right after starting the login screen keeps the loading screen out of the back
	 * stack.
	 */
	private void toLogin() {
		LoginActivity_.intent(context).start();
		finish();
	}

	/**
	 * Replays the saved credentials without user input. The error codes differ from getServerInfo:
	 * here 1 is an unregistered account, 2 bad parameters, 3 a wrong password and 4 a server
	 * exception whose response is saved. Every failure, including network errors, falls back to
	 * the login screen.
	 */
	private void silentLogin(final String account, final String password) {
		String appVersion = Kit.getAppVersionName(context);// app版本号
		BLL.getInstance().login(account, password, appVersion, new HttpModelHandler<LoginResponse>() {
			@Override
			protected void onSuccess(LoginResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess()) {
					onLoginSuccess(data, password);
					finish();
				} else {
					if (data.errorCode == 1) {// 帐号未注册
						showToast(R.string.notice_unregistered);
					} else if (data.errorCode == 2) {// 请求参数异常
						showToast(R.string.notice_param_incorrect);
					} else if (data.errorCode == 3) {// 密码错误
						showToast(R.string.notice_password_incorrect);
					} else if (data.errorCode == 4) {// 自定义异常
						showToast(R.string.notice_server_lazy);
						App.getInstance().saveException(res);// 保存异常日志
					} else {
						showToastForError(data.errorMsg);
					}
					toLogin();
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("silentLogin", res);
				showToastForNetEx(res);
				toLogin();
			}
		});
	}

}
