package com.renmenia.pediatrics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.activity.LoginActivity_;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.net.response.RegisterResponse;
import com.renmenia.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's job tests: the server stand-in runs in-process and every request of the app
 * goes to it (server.url); the helpers drive screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJob {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer().start();
		System.setProperty("server.url", server.url());
	}

	@After
	public void stopServer() {
		System.clearProperty("server.url");
		server.stop();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (the app's requests answer on it). */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** A tap: only a clickable view takes it. */
	public static void click(View view) {
		assertTrue(view.isClickable());
		view.performClick();
		idle();
	}

	public static void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
		idle();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Waits for the screen that from starts, and opens it. */
	public static Activity next(Activity from) {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Creates the account on the server through the app's own calls, with the code the server logged. */
	protected void signUp(String phone, String password) {
		AtomicBoolean done = new AtomicBoolean();
		BLL.getInstance().getVerifyCodeForRegister(phone, "86", "", new HttpModelHandler<BaseResponse>() {
			@Override
			protected void onSuccess(BaseResponse data, Response res) {
				done.set(true);
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				throw new AssertionError(res);
			}
		});
		await(done::get);
		done.set(false);
		BLL.getInstance().register(phone, password, server.lastVerifyCode(phone), "86", new HttpModelHandler<RegisterResponse>() {
			@Override
			protected void onSuccess(RegisterResponse data, Response res) {
				assertTrue(data.isSuccess());
				done.set(true);
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				throw new AssertionError(res);
			}
		});
		await(done::get);
	}

	/** Logs in on the login screen and returns the screen the app opens next. */
	protected Activity logIn(String phone, String password) {
		LoginActivity_ login = open(LoginActivity_.class);
		type(login, R.id.et_Account, phone);
		type(login, R.id.et_Password, password);
		click(login, R.id.tv_Login);
		return next(login);
	}
}
