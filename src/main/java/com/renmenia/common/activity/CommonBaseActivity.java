/*
 * Base activity for the app's screens. onCreate sets the status bar and creates a CommonHelper for
 * business logs and the ACache store. It loads the saved LoginInfo from that store and prepares
 * the BLL network helper. Subclasses use its toast, keyboard and network-error helpers.
 * onLoginSuccess stores a new login and broadcasts it inside the app, and the account getters read
 * the cached login afterwards.
 */
package com.renmenia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.litesuits.http.response.Response;
import com.renmenia.common.CommonHelper;
import com.renmenia.common.R;
import com.renmenia.common.net.BLL;
import com.renmenia.common.net.model.LoginInfo;
import com.renmenia.common.net.response.LoginResponse;
import com.renmenia.common.utilities.ACache;
import com.renmenia.common.utilities.Settings;
import com.renmenia.common.utilities.SystemUtils;
import com.renmenia.common.utilities.ToastUtils;

/**
 * 处理一些通用的功能
 */

public class CommonBaseActivity extends Activity  {
    private CommonHelper commonHelper;
	
	public Context context;
	public long serverTimeOffset = 0;
	private ACache acache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		SystemUtils.setStatusBar(this);
        if(commonHelper == null){
            commonHelper = new CommonHelper(context,Settings.productName);
        }
        if (acache == null)
        {
            // The cache and the stored login are loaded together, and a fresh LoginInfo is passed
            // as the fallback for when nothing was saved under "LoginInfo".
            acache = ACache.get(this);
            loginInfo = acache.getObject("LoginInfo", new LoginInfo());
        }
        // Called only for its side effect: the returned BLL instance is not kept, and subclasses
        // fetch it again with the same arguments.
        BLL.getInstance(context, Settings.productName);
	}

	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus() .
					getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void showToast(int resId)
	{
		ToastUtils.show(context, resId);
	}

    //服务器异常问题
	public void showToastForNetEx(Response res)
	{
		showToast(R.string.login_notice_net_error);
        // The log text is the response body with newlines turned into spaces, so "a\nb" becomes "a
        // b". With no body it falls back to the response's toString, and with no response at all
        // it is the literal "null".
        String content = "null";
        if (res != null)
        {
            if (!TextUtils.isEmpty(res.getString()))
            {
                content = res.getString().replace("\n", " ");
            }
            else
            {
                content = res.toString().replace("\n", " ");
            }
        }
        commonHelper.saveBusinessLog(105, content, "");
	}

    public void showToastForError(String content)
    {
        ToastUtils.show(context, content);
    }

	public void onLoginSuccess(LoginResponse loginResponse, String password)
	{
		// Login info is stored before the broadcast, so the getters below already return the new
		// account, with the password as typed for the login screen to restore.
		loginResponse.result.account.password = password;
		saveLoginInfo(loginResponse.result);
		
		Intent intent = new Intent();
		intent.setAction("com.renmenia.doctor.receiver.Login");
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra("data", loginResponse);
		intent.putExtra("password", password);
		sendBroadcast(intent);
	}
	
	public void onAccessTokenError()
	{
		
	}
	
	public void saveLoginInfo(LoginInfo loginInfo)
	{
		// The login is written to the cache before it is kept in memory, so a later onCreate reads
		// the same login back.
		acache.setObject("LoginInfo", loginInfo);
		this.loginInfo = loginInfo;
	}
	
	/**
	 * Read from the cache in onCreate and replaced by saveLoginInfo. With no saved login the
	 * getters return "" or 0.
	 */
	private LoginInfo loginInfo;
	
	public String getAccount() {
		return loginInfo != null ? loginInfo.account.cellphone : "";
	}

	public int getAccountId() {
		return loginInfo != null ? loginInfo.account.accountId : 0;
	}
	
	public int getCurrentFamilyId(){
        // Reads an integer stored under "CurrentFamilyId" by code elsewhere, since nothing in this
        // class writes that key.
        return acache.getAsInterger("CurrentFamilyId");
	}
	
	public String getPassword() {
		return loginInfo != null ? loginInfo.account.password : "";
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		//字体大小不随系统变换
		Configuration config=new Configuration();
		// Every resource lookup reapplies a default Configuration, so text sizes ignore the user's
		// system font scale.
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}
}
