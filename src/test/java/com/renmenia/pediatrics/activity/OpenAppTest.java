package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renmenia.pediatrics.AppJob;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class OpenAppTest extends AppJob {

	/** Job 1: a new install reaches the login screen. */
	@Test
	public void newInstallOpensLogin() {
		Activity next = launch();
		assertEquals(LoginActivity_.class, next.getClass());
	}

	/** Job 1: the stored account logs in silently. */
	@Test
	public void storedAccountLogsInSilently() {
		signUp("13800000001", "123456");
		Activity first = logIn("13800000001", "123456");
		System.out.println("after login: " + first.getClass());
		addChild("Tom");
		Activity next = launch();
		System.out.println("after launch: " + next.getClass());
	}

	private void addChild(String name) {
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		com.renmenia.pediatrics.net.model.Child child = new com.renmenia.pediatrics.net.model.Child();
		child.name = name;
		child.birthday = System.currentTimeMillis() - 400L * 86400000;
		com.renmenia.pediatrics.net.BLL.getInstance().addChild(com.renmenia.pediatrics.App.getInstance().getAccountId(), child,
				new com.litesuits.http.response.handler.HttpModelHandler<com.renmenia.pediatrics.net.response.AddChildResponse>() {
					protected void onSuccess(com.renmenia.pediatrics.net.response.AddChildResponse data, com.litesuits.http.response.Response res) {
						System.out.println("added " + data.isSuccess());
						done.set(true);
					}
					protected void onFailure(com.litesuits.http.exception.HttpException e, com.litesuits.http.response.Response res) {
						throw new AssertionError(res);
					}
				});
		await(done::get);
	}

	private Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity loading = Robolectric.buildActivity(LoadingActivity_.class, intent).setup().get();
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(loading).peekNextStartedActivity() != null;
		});
		return next(loading);
	}
}
