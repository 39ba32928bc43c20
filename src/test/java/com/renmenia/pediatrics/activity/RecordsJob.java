package com.renmenia.pediatrics.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;

import org.robolectric.shadows.ShadowDialog;

/**
 * Records, history, cloud monitor and messages: an account with one child, logged in on
 * the home screen as a user is, and the app's own requests run to their answer.
 */
public abstract class RecordsJob extends AppJob {
	protected static final String PHONE = "13900000027";
	protected static final String PASSWORD = "123456";

	/** The app's start as a user opens it (it loads the language), then the child "Mia" on the home screen. */
	protected Activity home() {
		launch();
		return homeWithChild(PHONE, PASSWORD, "Mia");
	}

	/** The current child's state on the server. */
	protected JsonObject child() {
		return server.account(PHONE).getAsJsonObject("children").getAsJsonObject(String.valueOf(App.getInstance().getCurrentChildId()));
	}

	/** Taps an entry of the home screen's remark menu (layout1 ... layout4) and returns the screen it opens. */
	protected static Activity remark(Activity home, int entry) {
		click(home, R.id.remarkImg);
		Dialog menu = ShadowDialog.getLatestDialog();
		click(menu.findViewById(entry));
		return next(home);
	}

	/** Home -> drawer's history -> the row at position -> that day's screen. */
	protected static HistoryDailyActivity_ day(Activity home, int position) {
		click(home, R.id.ll_history);
		Activity history = next(home);
		ListView rows = rows(history, R.id.lv_history);
		rows.performItemClick(rows.getChildAt(position), position, position);
		return (HistoryDailyActivity_) next(history);
	}

	public static void type(View field, String value) {
		((TextView) field).setText(value);
		idle();
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The rows a list shows, laid out. */
	protected static ListView rows(Activity screen, int id) {
		ListView list = screen.findViewById(id);
		await(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		shadowOf(list).populateItems();
		return list;
	}
}
