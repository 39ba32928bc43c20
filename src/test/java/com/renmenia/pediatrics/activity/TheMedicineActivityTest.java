package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renmenia.pediatrics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TheMedicineActivityTest extends RecordsJob {

	/**
	 * The medicine list comes from the server; an own medicine is added and deleted, a
	 * built-in one is not deleted; the help text shows; the medicine ticked is recorded as taken
	 * and shows in the day's events.
	 */
	@Test
	public void medicinesAddedDeletedAndTakenRecorded() {
		Activity home = home();
		Activity screen = remark(home, R.id.layout4);
		ListView list = rows(screen, R.id.listView);
		assertEquals(5, list.getCount()); // time, three built-in medicines, "add"

		list.performItemClick(list.getChildAt(4), 4, 0);
		Dialog add = ShadowDialog.getLatestDialog();
		type(add.findViewById(R.id.contentEt), "Vitamin D");
		click(add.findViewById(R.id.confirmTv));
		await(() -> list.getCount() == 6);
		assertEquals("Vitamin D", server.account(PHONE).getAsJsonArray("medicines").get(0).getAsJsonObject().get("name").getAsString());

		click(screen, R.id.ll_right);
		Dialog help = ShadowDialog.getLatestDialog();
		await(() -> !text(help.findViewById(R.id.contentTv)).isEmpty());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		assertSame(help, ShadowDialog.getLatestDialog()); // a built-in medicine offers no delete
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(4), 4, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.delTv));
		await(() -> list.getCount() == 5);
		assertEquals(0, server.account(PHONE).getAsJsonArray("medicines").size());

		String taken = text(list.getChildAt(2).findViewById(R.id.nameTv));
		click(list.getChildAt(2).findViewById(R.id.cb));
		click(screen, R.id.saveNotesTv);
		await(screen::isFinishing);
		JsonObject mark = child().getAsJsonArray("marks").get(0).getAsJsonObject();
		assertEquals(1, mark.get("type").getAsInt());
		assertEquals(taken, mark.get("content").getAsString());

		HistoryDailyActivity_ day = day(home, 0);
		click(day, R.id.btn_event);
		ListView events = rows(day, R.id.lv_event);
		assertEquals(taken, text(events.getChildAt(0).findViewById(R.id.tv_Content)));
	}
}
