package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registering an account. */
public class RegisterTest extends AccountJob {

	/** Phone, the code the server sent, password twice -> account created and logged in. */
	@Test
	public void registerCreatesAccountAndLogsIn() {
		Activity register = codeAsked("13800000201");
		type(register, R.id.et_VerifyCode, server.lastVerifyCode("13800000201"));
		type(register, R.id.et_Password, "123456");
		type(register, R.id.et_ConfirmPassword, "123456");
		click(register, R.id.tv_Register);
		assertEquals(AddChildrenActivity_.class, next(register).getClass());
		assertEquals(1, server.account("13800000201").getAsJsonArray("tokens").size());
		assertEquals("13800000201", App.getInstance().getAccount());
	}

	/** A code other than the one sent is refused with its message; no account is made. */
	@Test
	public void wrongCodeRefused() {
		Activity register = codeAsked("13800000202");
		String code = server.lastVerifyCode("13800000202");
		type(register, R.id.et_VerifyCode, code.equals("111111") ? "222222" : "111111");
		type(register, R.id.et_Password, "123456");
		type(register, R.id.et_ConfirmPassword, "123456");
		assertEquals(string(R.string.notice_verify_code_error), refused(register, R.id.tv_Register));
		assertNull(server.account("13800000202"));
	}

	/** The register screen, opened from the login screen, after asking a code for phone. */
	private Activity codeAsked(String phone) {
		LoginActivity_ login = open(LoginActivity_.class);
		click(login, R.id.tv_Register);
		Activity register = next(login);
		type(register, R.id.et_Account, phone);
		click(register, R.id.tv_GetVerifyCode);
		await(() -> string(R.string.notice_get_verify_code_success).equals(ShadowToast.getTextOfLatestToast()));
		return register;
	}
}
