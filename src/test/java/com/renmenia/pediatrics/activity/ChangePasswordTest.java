package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the settings. */
public class ChangePasswordTest extends AccountJob {

	/** Old, new, repeat -> the server holds the new password; the app opens with it. */
	@Test
	public void changePassword() {
		Activity change = changeScreen("13800000501");
		type(change, R.id.et_oldpwd, "123456");
		type(change, R.id.et_newpwd, "654321");
		type(change, R.id.et_renewpwd, "654321");
		click(change, R.id.btn_confirm);
		await(change::isFinishing);
		assertEquals(string(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
		assertEquals(BLL.getHttpToken("654321"), server.account("13800000501").getAsJsonObject("info").get("password").getAsString());
		assertEquals(MainActivity_.class, launch().getClass());
	}

	/** A repeat that differs from the new password is refused before the server is asked. */
	@Test
	public void repeatMismatchRefused() {
		Activity change = changeScreen("13800000502");
		type(change, R.id.et_oldpwd, "123456");
		type(change, R.id.et_newpwd, "654321");
		type(change, R.id.et_renewpwd, "654322");
		assertEquals(string(R.string.notice_password_confirm_error), refused(change, R.id.btn_confirm));
		assertEquals(BLL.getHttpToken("123456"), server.account("13800000502").getAsJsonObject("info").get("password").getAsString());
	}

	private Activity changeScreen(String phone) {
		Activity settings = settings(homeWithChild(phone, "123456", "Tom"));
		click(settings, R.id.iv_ChangePassword);
		return next(settings);
	}
}
