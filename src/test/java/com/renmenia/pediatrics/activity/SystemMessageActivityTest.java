/*
 * Tests the system messages screen against the test server. Two alarms are raised through BLL for
 * the logged-in account and its current child, and the message icon opens the list. The first row
 * is compared with the server's second stored push. The clean button and its confirmation must
 * then empty both the list and the server's pushes.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BooleanResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SystemMessageActivityTest extends RecordsJob {

	/** The server's messages (from two alarms) are listed newest first; clearing empties list and server. */
	@Test
	public void listsServerMessagesThenClearsAll() {
		Activity home = home();
		int account = App.getInstance().getAccountId();
		int child = App.getInstance().getCurrentChildId();
		call((HttpModelHandler<BooleanResponse> h) -> BLL.getInstance().feverAlert(account, child, h));
		// The disconnect alarm goes second, so it is the push at index 1 that the list's first row
		// must show.
		call((HttpModelHandler<BooleanResponse> h) -> BLL.getInstance().deviceDisconnect(account, child, h));

		click(home, R.id.ivMessage);
		Activity messages = next(home);
		ListView list = rows(messages, R.id.lv_Message);
		assertEquals(2, list.getCount());
		String newest = server.account(PHONE).getAsJsonArray("pushes").get(1).getAsJsonObject().get("title").getAsString();
		assertEquals(newest, text(list.getChildAt(0).findViewById(R.id.tv_AlertTitle)));

		click(messages, R.id.tv_Clean);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// The test waits for the adapter to empty before it checks that the server's pushes array
		// is empty as well.
		await(() -> list.getAdapter().isEmpty());
		assertEquals(0, server.account(PHONE).getAsJsonArray("pushes").size());
	}
}
