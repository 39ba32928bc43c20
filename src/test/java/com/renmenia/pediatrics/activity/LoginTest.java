package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;

import com.renmenia.pediatrics.R;

import org.junit.Test;

/** Logging in. */
public class LoginTest extends AccountJob {

	/** Account and password on the login screen -> main screen with the account's child. */
	@Test
	public void loginOpensMain() {
		MainActivity_ main = homeWithChild("13800000301", "123456", "Tom");
		await(() -> "Tom".equals(text(main, R.id.tv_child)));
	}

	/** A wrong password and an unknown account each get their message. */
	@Test
	public void wrongPasswordAndUnknownAccountRefused() {
		signUp("13800000302", "123456");
		LoginActivity_ login = open(LoginActivity_.class);
		type(login, R.id.et_Account, "13800000302");
		type(login, R.id.et_Password, "654321");
		assertEquals(string(R.string.notice_password_incorrect), refused(login, R.id.tv_Login));
		type(login, R.id.et_Account, "13800000303");
		assertEquals(string(R.string.notice_unregistered), refused(login, R.id.tv_Login));
	}
}
