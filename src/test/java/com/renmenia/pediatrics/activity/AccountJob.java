package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs' common steps: the settings screen, a refused tap. */
abstract class AccountJob extends AppJob {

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
