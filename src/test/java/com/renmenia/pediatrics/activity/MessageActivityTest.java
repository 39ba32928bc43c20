package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BooleanResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class MessageActivityTest extends RecordsJob {

	/**
	 * An unread system message on the server (from applying to a doctor) shows as the
	 * system row's count in the message hub, whose row opens the system messages, and lights the
	 * home screen's message icon when it comes back to the front.
	 */
	@Test
	public void unreadCountsOnHubAndHome() {
		Activity home = home();
		ImageView icon = home.findViewById(R.id.ivMessage);
		assertEquals(R.drawable.ic_message_no_news, shadowOf(icon.getDrawable()).getCreatedFromResId());
		call((HttpModelHandler<BooleanResponse> h) -> BLL.getInstance().applyPatient(App.getInstance().getCurrentChildId(), 1, "11", h));

		Activity hub = open(MessageActivity_.class);
		ListView rows = rows(hub, R.id.lv_message);
		await(() -> text(rows.getChildAt(2).findViewById(R.id.tv_num)).equals("1"));
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tv_num).getVisibility());
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertEquals(SystemMessageActivity_.class, next(hub).getClass());

		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home); // the user back on home
		await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_message_news);
	}
}
