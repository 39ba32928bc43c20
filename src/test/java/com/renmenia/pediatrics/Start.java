/*
 * Runs StubServer on loopback, points the app at it through the server.url property, and follows
 * the screens the app opens by itself from the launch intent. Each loop pass advances the main
 * looper 200 ms, then checks whether the current screen has started another. A screen is printed
 * and drawn just before the next one replaces it, or once it has started nothing for 8 seconds;
 * that second case also ends the run.
 */
package com.renmenia.pediatrics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmenia.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the server stand-in on loopback and opens the app's launcher as a user opens
 * the app, then follows the screens the app itself opens, printing each one's texts and writing
 * a picture of it to target/start-<screen>.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer().start();
		System.setProperty("server.url", server.url());
		System.out.println("server stand-in at " + server.url());
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = null;
		long end = System.currentTimeMillis() + 30000;
		while (intent != null || System.currentTimeMillis() < end) {
			if (intent != null) {
				screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				// Every opened screen gets 8 s of wall time to start the next one. For example,
				// the loading screen's two-second wait passes in about ten 200 ms passes.
				end = System.currentTimeMillis() + 8000;
			}
			// Advancing the looper clock fires timed posts without waiting for them in real time,
			// and the sleep gives other threads time to post their work to the looper.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
			intent = shadowOf(screen).getNextStartedActivity();
			// The screen is recorded when it hands over to a new one, or when the deadline runs
			// out on the last pass.
			if (intent != null || System.currentTimeMillis() >= end) {
				show(screen);
			}
		}
		server.stop();
	}

	private static void show(Activity screen) throws Exception {
		String name = screen.getClass().getSimpleName();
		System.out.println("== " + name);
		View root = screen.getWindow().getDecorView();
		print(root);
		// createBitmap refuses a zero width or height, which a view that has not been laid out
		// reports.
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/start-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + file);
	}

	private static void print(View view) {
		// Invisible and gone views are skipped together with their whole subtrees.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Prints the text, or else the hint in brackets. An empty TextView with no hint prints
		// nothing, but its children are still visited.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			System.out.println("   [" + ((TextView) view).getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
