package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.renmenia.pediatrics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Forgot password. */
public class ForgotPasswordTest extends AccountJob {

	/**
	 * Code -> new password; the stored old password is then refused (opening the app lands
	 * on the login screen with its message) and the new one logs in.
	 */
	@Test
	public void resetPasswordThenLogIn() {
		signUp("13800000401", "123456");
		logIn("13800000401", "123456");
		Activity forgot = codeAsked("13800000401");
		type(forgot, R.id.et_VerifyCode, server.lastVerifyCode("13800000401"));
		click(forgot, R.id.tv_Next);
		Activity reset = next(forgot);
		assertEquals(ResetPasswordActivity_.class, reset.getClass());
		type(reset, R.id.et_NewPassword, "654321");
		type(reset, R.id.et_ConfirmPassword, "654321");
		click(reset, R.id.tv_Commit);
		await(reset::isFinishing);
		Activity login = launch();
		assertEquals(LoginActivity_.class, login.getClass());
		assertEquals(string(R.string.notice_password_incorrect), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_Password, "654321");
		click(login, R.id.tv_Login);
		assertEquals(AddChildrenActivity_.class, next(login).getClass());
	}

	/** A code other than the one sent is refused with its message. */
	@Test
	public void wrongCodeRefused() {
		signUp("13800000402", "123456");
		Activity forgot = codeAsked("13800000402");
		String code = server.lastVerifyCode("13800000402");
		type(forgot, R.id.et_VerifyCode, code.equals("111111") ? "222222" : "111111");
		assertEquals(string(R.string.notice_verify_code_error), refused(forgot, R.id.tv_Next));
	}

	/** The forgot-password screen, opened from the login screen, after asking a code for phone. */
	private Activity codeAsked(String phone) {
		LoginActivity_ login = open(LoginActivity_.class);
		click(login, R.id.tv_ForgotPassword);
		Activity forgot = next(login);
		type(forgot, R.id.et_Account, phone);
		ShadowToast.reset();
		click(forgot, R.id.tv_GetVerifyCode);
		await(() -> string(R.string.notice_get_verify_code_success).equals(ShadowToast.getTextOfLatestToast()));
		return forgot;
	}
}
