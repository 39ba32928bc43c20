package com.renmenia.pediatrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.activity.AddChildrenActivity_;
import com.renmenia.pediatrics.activity.LoadingActivity_;
import com.renmenia.pediatrics.activity.LoginActivity_;
import com.renmenia.pediatrics.activity.MainActivity_;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.response.AddChildResponse;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.net.response.RegisterResponse;
import com.renmenia.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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
		await(done, 15000);
	}

	/** Runs the main looper until done holds, for waits longer than await's (a search takes 15 s). */
	public static void await(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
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

	/** Opens the launcher as a user opens the app and returns the screen it leads to. */
	public static Activity launch() {
		return after(startApp());
	}

	/** Opens the launcher as a user opens the app: the loading screen. */
	public static Activity startApp() {
		return Robolectric.buildActivity(LoadingActivity_.class, launchIntent()).setup().get();
	}

	/** The intent the launcher opens the app with. */
	public static Intent launchIntent() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** The screen that the loading screen opens, after the two seconds it waits before it moves on. */
	public static Activity after(Activity loading) {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(loading).peekNextStartedActivity() != null;
		});
		return next(loading);
	}

	/**
	 * Runs one of the app's requests (a BLL call given the handler) and waits for its answer. The
	 * stand-in parses the answer into the handler's type argument, which this handler cannot name:
	 * callers check the request's effect, not the answer.
	 */
	public static <T> void call(Consumer<HttpModelHandler<T>> request) {
		AtomicBoolean done = new AtomicBoolean();
		request.accept(new HttpModelHandler<T>() {
			@Override
			protected void onSuccess(T data, Response res) {
				done.set(true);
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				throw new AssertionError(res);
			}
		});
		await(done::get);
	}

	/** Creates the account on the server through the app's own calls, with the code the server logged. */
	protected void signUp(String phone, String password) {
		call((HttpModelHandler<BaseResponse> h) -> BLL.getInstance().getVerifyCodeForRegister(phone, "86", "", h));
		call((HttpModelHandler<RegisterResponse> h) -> BLL.getInstance().register(phone, password, server.lastVerifyCode(phone), "86", h));
		assertNotNull(server.account(phone));
	}

	/** Adds a child to the logged-in account through the app's own call. */
	protected static void addChild(String name) {
		Child child = new Child();
		child.name = name;
		child.birthday = System.currentTimeMillis() - 400L * 24 * 3600 * 1000;
		call((HttpModelHandler<AddChildResponse> h) -> BLL.getInstance().addChild(App.getInstance().getAccountId(), child, h));
	}

	/** A new account with one child, logged in on the login screen: the home screen, the child current. */
	protected MainActivity_ homeWithChild(String phone, String password, String childName) {
		signUp(phone, password);
		assertEquals(AddChildrenActivity_.class, logIn(phone, password).getClass());
		addChild(childName);
		Activity home = logIn(phone, password);
		assertEquals(MainActivity_.class, home.getClass());
		await(() -> App.getInstance().getCurrentChildId() != 0);
		return (MainActivity_) home;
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
