/*
 * Drives the login screens as Robolectric activities against a local StubServer whose address goes
 * in server.url. Each step types into fields, taps only clickable views, and waits by polling with
 * the main looper idled, so work posted to the main thread runs. Screens are linked by taking the
 * intent each one starts for a result and building the next activity from it, and results are
 * handed back by hand. Every finished login is counted through the receiver, so the three logins
 * must arrive in order.
 */
package com.renmenia.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenia.common.CommonRunner;
import com.renmenia.common.R;
import com.renmenia.common.net.response.LoginResponse;
import com.renmenia.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The library's login screens on their own resources against the server stand-in:
 * register in two steps, log in, forgot and reset the password, and log in with the new one.
 * Each login ends in the broadcast CommonBaseActivity sends.
 */
@RunWith(CommonRunner.class)
public class LoginScreensTest {

    private static final String PHONE = "13800138000";

    private StubServer server;
    /**
     * Each test starts with an empty list, and awaitLogin reads entry n-1 for the nth login.
     */
    private final List<Intent> logins = new ArrayList<Intent>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logins.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty("server.url", server.url());
        // Registered on the application, so the broadcast is caught whichever screen sends it.
        RuntimeEnvironment.getApplication().registerReceiver(receiver,
                new IntentFilter("com.renmenia.doctor.receiver.Login"));
    }

    @After
    public void tearDown() {
        System.clearProperty("server.url");
        server.stop();
    }

    @Test
    public void registerLogInAndResetPassword() throws Exception {
        // register, step 1: phone number and SMS code
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        TextView getCode = register.findViewById(R.id.login_tv_GetVerifyCode);
        // Seven digits are not a legal number, so the warning shows and the code button stays
        // unclickable.
        type(register, R.id.login_et_Account, "1380013");
        assertEquals(View.VISIBLE, register.findViewById(R.id.login_exclamation_verify).getVisibility());
        assertFalse(getCode.isClickable());
        type(register, R.id.login_et_Account, PHONE);
        click(getCode);
        // The SMS code is read from the server once it has issued one for this phone.
        await(() -> server.lastVerifyCode(PHONE) != null);
        type(register, R.id.login_et_VerifyCode, server.lastVerifyCode(PHONE));
        click(register.findViewById(R.id.login_tv_Register_verify));
        // step 2: the password, 6 to 16 characters, twice
        await(() -> register.findViewById(R.id.login_ll_password).getVisibility() == View.VISIBLE);
        // Five characters is below the six-character minimum, so the register button stays
        // disabled even though both fields match.
        type(register, R.id.login_et_Password, "12345");
        type(register, R.id.login_et_ConfirmPassword, "12345");
        assertFalse(register.findViewById(R.id.login_tv_Register_password).isClickable());
        type(register, R.id.login_et_Password, "123456");
        type(register, R.id.login_et_ConfirmPassword, "123456");
        click(register.findViewById(R.id.login_tv_Register_password));
        // Registration logs the user in by itself: it must send the first broadcast and close the
        // screen.
        awaitLogin(register, 1, "123456");

        LoginActivity_ login = logIn("123456");
        awaitLogin(login, 2, "123456");

        // forgot password: the Hong Kong area code rejects a mainland number; the screen shows
        // the account and password of the last login
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // A fresh login screen is prefilled with the account and password of the latest login.
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.login_et_Account)).getText().toString());
        assertEquals("123456", ((TextView) login.findViewById(R.id.login_et_Password)).getText().toString());
        click(login.findViewById(R.id.login_tv_ForgotPassword));
        // get consumes the started intent, so it can be taken only once.
        IntentForResult toForgot = shadowOf(login).getNextStartedActivityForResult();
        ForgotPasswordActivity_ forgot = Robolectric.buildActivity(ForgotPasswordActivity_.class, toForgot.intent)
                .setup().get();
        type(forgot, R.id.login_et_Account, PHONE);
        // Row 1 of the area-code list is Hong Kong; the mainland number fails that check, so the
        // code button stays disabled until row 0 is chosen again.
        chooseCountry(forgot, 1);
        assertEquals("Hong Kong (+852)", ((TextView) forgot.findViewById(R.id.login_tv_CourtryCode)).getText().toString());
        assertFalse(forgot.findViewById(R.id.login_tv_GetVerifyCode).isClickable());
        chooseCountry(forgot, 0);
        click(forgot.findViewById(R.id.login_tv_GetVerifyCode));
        // Waits on the server log rather than on lastVerifyCode, which still holds the code from
        // registration, so the code typed next is the new one.
        await(() -> server.logLines().toString().contains("verify code for " + PHONE + " (forgetPassword)"));
        type(forgot, R.id.login_et_VerifyCode, server.lastVerifyCode(PHONE));
        click(forgot.findViewById(R.id.login_tv_Next));
        // peek leaves the intent in place so the following get can take it.
        await(() -> shadowOf(forgot).peekNextStartedActivityForResult() != null);
        IntentForResult toReset = shadowOf(forgot).getNextStartedActivityForResult();

        ResetPasswordActivity_ reset = Robolectric.buildActivity(ResetPasswordActivity_.class, toReset.intent)
                .setup().get();
        type(reset, R.id.reset_et_NewPassword, "654321");
        // A confirmation one character short of the new password shows the mismatch warning.
        type(reset, R.id.reset_et_ConfirmPassword, "65432");
        assertEquals(View.VISIBLE, reset.findViewById(R.id.reset_exclamation).getVisibility());
        type(reset, R.id.reset_et_ConfirmPassword, "654321");
        click(reset.findViewById(R.id.reset_tv_Commit));
        await(reset::isFinishing);
        assertEquals(ResetPasswordActivity.RESULT_RESETPASSWORDACTIVITY_SUCCESS, shadowOf(reset).getResultCode());

        // the account travels back through the forgot screen to the login screen
        shadowOf(forgot).receiveResult(toReset.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        // The forgot screen closes as soon as it receives the reset result.
        assertTrue(forgot.isFinishing());
        shadowOf(login).receiveResult(toForgot.intent, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.login_et_Account)).getText().toString());
        type(login, R.id.login_et_Password, "654321");
        click(login.findViewById(R.id.login_tv_Login));
        // The third broadcast must carry the new password.
        awaitLogin(login, 3, "654321");
    }

    /**
     * Types the account and a five-character password, checks that the login button is disabled,
     * then enters the real password and taps it; the caller waits for the login.
     */
    private LoginActivity_ logIn(String password) {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.login_et_Account, PHONE);
        type(login, R.id.login_et_Password, "12345");
        assertFalse(login.findViewById(R.id.login_tv_Login).isClickable());
        type(login, R.id.login_et_Password, password);
        click(login.findViewById(R.id.login_tv_Login));
        return login;
    }

    /** The screen closes after the login broadcast number n, which carries the account and password. */
    private void awaitLogin(Activity screen, int n, String password) throws InterruptedException {
        // Waits until exactly n broadcasts have arrived and the screen is finishing; an extra
        // broadcast would keep the condition false until the timeout.
        await(() -> logins.size() == n && screen.isFinishing());
        Intent broadcast = logins.get(n - 1);
        assertEquals(password, broadcast.getStringExtra("password"));
        // The data extra is a serialized LoginResponse whose account must be this phone.
        assertEquals(PHONE, ((LoginResponse) broadcast.getSerializableExtra("data")).result.account.cellphone);
    }

    /** Picks a row of the area-code dialog and confirms it. */
    private void chooseCountry(Activity screen, int row) {
        click(screen.findViewById(R.id.login_rl_country));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The looper is idled before the list is read, so the dialog's pending work runs first.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.lv_register);
        // The row view comes from the adapter, and the row number serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Sets the text without idling the looper, unlike click.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A tap: only a clickable view takes it. */
    private static void click(View view) {
        // A disabled view fails the test instead of silently ignoring the tap.
        assertTrue(view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks first, then polls every 20 ms and fails after 10 s; idling each round runs work
        // posted to the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
