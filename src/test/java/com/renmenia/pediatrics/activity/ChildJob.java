package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.view.select.LoopView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Drives the child form's popups (wheels and their confirm button) as a user does. */
abstract class ChildJob extends AppJob {

	/** The popup shown last. */
	static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup.getContentView();
	}

	/** Turns the wheel inside the popup's frame to the item at index and lets it come to rest. */
	static void turn(int frame, int index) {
		LoopView wheel = wheelIn(popup().findViewById(frame));
		wheel.measure(0, 0);
		float row = wheel.getMeasuredHeight() / 5f;
		float y = 5 * row;
		float to = y - (index - wheel.getSelectedItem()) * row;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 20; i++) {
			// the finger rests at the end, so the wheel is not flung
			float at = y + (to - y) * Math.min(i, 10) / 10;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 50, at, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, 50, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Confirms the wheel popup shown last. */
	static void confirm() {
		click(popup().findViewById(R.id.btn_confirm));
	}

	/** Taps the form's row and picks the item at index on the wheel that pops up. */
	static void choose(Activity form, int row, int index) {
		click(form, row);
		turn(R.id.rootview, index);
		confirm();
	}

	/** Taps the form's birthday row and picks the date on its three wheels. */
	static void birthday(Activity form, int year, int month, int day) {
		click(form, R.id.ll_birth);
		turn(R.id.fl_year, year - 1920);
		turn(R.id.fl_month, month - 1);
		turn(R.id.fl_day, day - 1);
		confirm();
	}

	/** Fills the add-child form with a name and a birthday and taps add. */
	static void addChild(Activity add, String name) {
		type(add, R.id.et_name, name);
		birthday(add, 2022, 6, 1);
		click(add, R.id.btn_add);
		await(add::isFinishing);
	}

	private static LoopView wheelIn(View view) {
		if (view instanceof LoopView) {
			return (LoopView) view;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			LoopView found = wheelIn(group.getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
