/*
 * Records a physical-cooling entry of three methods and a memo from the home screen's remark menu.
 * It then checks both in the child's marks on the server and in today's event tab. The cooling
 * content is rebuilt from the method views' tags to compare both places.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.renmenia.pediatrics.R;

import org.junit.Test;

public class PhysicsCoolActivityTest extends RecordsJob {

	/**
	 * A physical-cooling record of three methods (one line each) and a memo are stored as
	 * marks 2 and 3 and show in the day's events.
	 */
	@Test
	public void coolingAndMemoRecordedAndShownInHistory() {
		Activity home = home();
		Activity cool = remark(home, R.id.layout3);
		ViewGroup methods = cool.findViewById(R.id.layout);
		for (int i = 0; i < 3; i++) {
			// Tapping each of the first three method views selects it.
			click(methods.getChildAt(i));
		}
		// The content joins the three selected tags with line breaks, in layout order.
		String expected = methods.getChildAt(0).getTag() + "\n" + methods.getChildAt(1).getTag() + "\n" + methods.getChildAt(2).getTag();
		click(cool, R.id.saveNotesTv);
		await(cool::isFinishing);

		Activity memo = remark(home, R.id.layout2);
		type(memo, R.id.contentEt, "Slept well");
		// "Slept well" uses 10 of the 50 characters allowed.
		assertEquals("10/50", text(memo, R.id.textCountTv));
		click(memo, R.id.saveNotesTv);
		await(memo::isFinishing);

		// Marks appear in save order: cooling (type 2), then memo (type 3).
		JsonArray marks = child().getAsJsonArray("marks");
		assertEquals(2, marks.get(0).getAsJsonObject().get("type").getAsInt());
		assertEquals(expected, marks.get(0).getAsJsonObject().get("content").getAsString());
		assertEquals(3, marks.get(1).getAsJsonObject().get("type").getAsInt());
		assertEquals("Slept well", marks.get(1).getAsJsonObject().get("content").getAsString());

		// Row 0 is the newest day, which holds both records.
		HistoryDailyActivity_ day = day(home, 0);
		click(day, R.id.btn_event);
		ListView events = rows(day, R.id.lv_event);
		assertEquals(expected, text(events.getChildAt(0).findViewById(R.id.tv_Content)));
		assertEquals("Slept well", text(events.getChildAt(1).findViewById(R.id.tv_Content)));
	}
}
