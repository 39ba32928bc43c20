/*
 * Drives the children list through one account's full cycle: two refused deletes, a second child
 * added, one child renamed with a new birthday and saved, then deleted after a confirmation. Each
 * edit or add screen is reached from a list tap through pick. Its result is handed back to the
 * list with back before the list is checked again. The server's stored account confirms what the
 * screens saved.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.TimeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChildrenListTest extends ChildJob {

	/**
	 * A child picked from the list is edited and saved, then deleted; the list follows.
	 * Deleting the only child, or the monitored one, is refused.
	 */
	@Test
	public void editAndDelete() {
		signUp("13800001401", "123456");
		addChild(logIn("13800001401", "123456"), "Lily");
		Activity children = open(ChildrenActivity_.class);
		// The list fills after the screen opens, so its count is awaited before any tap; Lily is
		// then the only row.
		await(() -> list(children).getCount() == 1);

		Activity edit = pick(children, "Lily");
		click(edit, R.id.btn_delete);
		assertEquals("The only child cannot be deleted", ShadowToast.getTextOfLatestToast());

		click(children, R.id.iv_addbaby);
		Activity add = next(children);
		addChild(add, "Tom");
		// The add screen's result is returned to the list, and only then is the count of 2
		// awaited.
		back(children, add);
		await(() -> list(children).getCount() == 2);
		edit = pick(children, "Lily");
		click(edit, R.id.btn_delete);
		// Even with two children, Lily's delete is refused with the monitored-child message.
		assertEquals("The child being monitored cannot be deleted", ShadowToast.getTextOfLatestToast());

		edit = pick(children, "Tom");
		type(edit, R.id.et_name, "Tommy");
		birthday(edit, 2023, 1, 31);
		click(edit, R.id.et_save);
		await(edit::isFinishing);
		// The server keys children by number; "2" is Tom, the second child added to this account.
		JsonObject tom = server.account("13800001401").getAsJsonObject("children").getAsJsonObject("2").getAsJsonObject("child");
		assertEquals("Tommy", tom.get("name").getAsString());
		// The birthday is stored as milliseconds and compared with TimeUtil's own parse of the
		// same date, so both sides go through the same conversion.
		assertEquals(TimeUtil.getDateByYMD("2023-1-31").getTime(), tom.get("birthday").getAsLong());
		back(children, edit);
		// After a rename the count stays 2, so the new text in a row is what is awaited.
		await(() -> shadowOf(list(children)).findIndexOfItemContainingText("Tommy") >= 0);

		edit = pick(children, "Tommy");
		click(edit, R.id.btn_delete);
		// Unlike the two refusals, this delete asks for confirmation; the positive button confirms
		// it.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		await(edit::isFinishing);
		back(children, edit);
		await(() -> list(children).getCount() == 1);
		assertEquals(1, server.account("13800001401").getAsJsonObject("children").size());
	}

	private static ListView list(Activity children) {
		return children.findViewById(R.id.lv_children);
	}

	/** Taps the child in the list and opens the edit screen it starts. */
	private static Activity pick(Activity children, String name) {
		// The first row whose text contains name is tapped, so "Tom" would also match "Tommy"; Tom
		// is picked only before the rename.
		shadowOf(list(children)).clickFirstItemContainingText(name);
		return next(children);
	}

	/** Hands the result the closed screen set back to the list. */
	private static void back(Activity children, Activity closed) {
		// Replays the list's onActivityResult with the request intent and the code and data the
		// closed screen set; idle then runs what that posts.
		shadowOf(children).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		idle();
	}
}
