package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.response.AddChildResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** The account jobs' common steps: opening the app from its launcher, an account with a child. */
abstract class AccountJob extends AppJob {

	/** Opens the launcher as a user opens the app and returns the screen it leads to. */
	protected static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity loading = Robolectric.buildActivity(LoadingActivity_.class, intent).setup().get();
		// the loading screen waits two seconds before it moves on
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(loading).peekNextStartedActivity() != null;
		});
		return next(loading);
	}

	/** Adds a child to the logged-in account through the app's own call. */
	protected static void addChild(String name) {
		AtomicBoolean done = new AtomicBoolean();
		Child child = new Child();
		child.name = name;
		child.birthday = System.currentTimeMillis() - 400L * 24 * 3600 * 1000;
		BLL.getInstance().addChild(App.getInstance().getAccountId(), child, new HttpModelHandler<AddChildResponse>() {
			@Override
			protected void onSuccess(AddChildResponse data, Response res) {
				done.set(data.isSuccess());
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				throw new AssertionError(res);
			}
		});
		await(done::get);
	}

	/** A registered account with one child, logged in on the login screen: the main screen. */
	protected MainActivity_ home(String phone, String password) {
		signUp(phone, password);
		assertEquals(AddChildrenActivity_.class, logIn(phone, password).getClass());
		addChild("Tom");
		return (MainActivity_) logIn(phone, password);
	}

	/** The settings screen, opened from the main screen's drawer (after the intro the main screen starts). */
	protected static Activity settings(MainActivity_ main) {
		shadowOf(main).getNextStartedActivity();
		click(main, R.id.iv_left);
		click(main, R.id.ll_settings);
		return next(main);
	}

	/** Taps id on the screen and waits for the toast it answers with; no screen follows. */
	protected static String refused(Activity screen, int id) {
		ShadowToast.reset();
		click(screen, id);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(screen).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
