/*
 * Checks the feedback screen on a freshly signed-up account. Send refuses empty text with a toast
 * and the screen stays open. Typed text reaches the server prefixed by the account's phone, and
 * the screen closes with a thanks toast.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FeedBackTest extends AppJob {

	/** The text typed is sent and the screen closes; empty text is refused and not sent. */
	@Test
	public void sendFeedback() {
		signUp("13800001101", "123456");
		logIn("13800001101", "123456");
		Activity feedback = open(FeedBackActivity_.class);
		assertEquals("Send", text(feedback, R.id.tv_right));

		click(feedback, R.id.tv_right);
		assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		type(feedback, R.id.contentEt, "The night curve is hard to read");
		click(feedback, R.id.tv_right);
		await(feedback::isFinishing);
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		// The server lists each feedback as "phone: text"; a single entry shows the empty attempt
		// sent nothing.
		assertEquals(Arrays.asList("13800001101: The night curve is hard to read"), server.feedbacks());
	}
}
