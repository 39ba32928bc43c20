/*
 * Tests how the push receiver handles broadcasts in the JPush action format. A registration id
 * must reach the server. A fever notification must raise the message count, swap the message icon,
 * play the alarm, start DialogActivity and offer the cloud monitor. An opened notification leads
 * to the system messages while the app has a task, or to the loading screen when it has none.
 * running() fakes the task list that decides between these two cases.
 */
package com.renmenia.pediatrics.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.CloudMonitorAcitivity_;
import com.renmenia.pediatrics.activity.DialogActivity_;
import com.renmenia.pediatrics.activity.LoadingActivity_;
import com.renmenia.pediatrics.activity.MainActivity_;
import com.renmenia.pediatrics.activity.RecordsJob;
import com.renmenia.pediatrics.activity.SystemMessageActivity_;
import com.renmenia.pediatrics.utilities.Settings;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class JPushReceiverTest extends RecordsJob {

	/**
	 * The registration id reaches the server; a fever notification raises the count,
	 * lights the message icon, sounds the alarm, shows the fever dialog and offers the cloud
	 * monitor; opening a notification opens the system messages, or the app when it is not running.
	 */
	@Test
	public void registrationNotificationAndOpening() {
		Activity home = home();
		App app = App.getInstance();
		// Each push idles first, so the server's pushId can be awaited right after the broadcast.
		push(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-33"));
		await(() -> server.account(PHONE).get("pushId").getAsString().equals("reg-33"));

		Settings.setIsOpenFeverAlert(true); // as the settings screen's switch leaves it
		// ShadowMediaPlayer needs media info for the data source it plays. The source is
		// registered under the same resource URI the app builds from
		// Settings.getAlarmAudioValue(), with a 1000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + Settings.getAlarmAudioValue()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Home is listed as the running task before the notification arrives, so this first
		// opening takes the running-app branch.
		running(home);
		// The extra carries the current child's id with isAlert 1 and msgType 0, the combination
		// this test expects to raise the fever alarm.
		String extra = "{\"childId\":" + app.getCurrentChildId() + ",\"isAlert\":1,\"accessToken\":\"server\",\"msgType\":0}";
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_ALERT, "Mia has a fever"));
		assertEquals(1, app.getMessageCount());
		assertEquals(R.drawable.ic_message_news, shadowOf(((ImageView) home.findViewById(R.id.ivMessage)).getDrawable()).getCreatedFromResId());
		// The app's player is read through reflection from its field named mediaPlayer.
		MediaPlayer alarm = ReflectionHelpers.getField(app, "mediaPlayer");
		assertTrue(alarm.isPlaying());
		assertEquals(DialogActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The offer is the latest AlertDialog; pressing its positive button must start the cloud
		// monitor from home.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent cloud = shadowOf(home).getNextStartedActivity();
		assertEquals(CloudMonitorAcitivity_.class.getName(), cloud.getComponent().getClassName());

		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		assertEquals(SystemMessageActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With an empty task list the same opened notification must start LoadingActivity_ instead
		// of SystemMessageActivity_.
		running(null);
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		assertEquals(LoadingActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Adds the app's package name as the intent's category, so a receiver filtering on that
	 * category matches. It then idles the main looper so the receiver and anything it posts have
	 * run before the caller asserts.
	 */
	private static void push(Intent intent) {
		App.getInstance().sendBroadcast(intent.addCategory(App.getInstance().getPackageName()));
		idle();
	}

	/** The app's task as the system lists it while home runs, or none when home is null. */
	private static void running(Activity home) {
		// The task lists MainActivity_ as both base and top activity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(App.getInstance(), MainActivity_.class);
		task.topActivity = task.baseActivity;
		ActivityManager manager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		// Only whether home is null matters: null gives an empty task list, anything else gives
		// the one task.
		shadowOf(manager).setTasks(home == null ? Collections.emptyList() : Collections.singletonList(task));
	}
}
