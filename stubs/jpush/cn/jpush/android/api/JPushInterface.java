// Stand-in for cn.jpush.android.api.JPushInterface of the JPush Android SDK, written for this
// project: no push service can be reached here, so it connects to none; a push is delivered by
// broadcasting the intent JPushReceiver reads (the ACTION_* and EXTRA_* names below, as the SDK
// documents them).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/** Would connect to the push service; there is none here. */
	public static void init(Context context) {
	}

	/** Would style the notifications the service shows; it shows none here. */
	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
	}

	/** Would report the screen as shown, for the service's statistics. */
	public static void onResume(Context context) {
	}

	/** Would report the screen as left, for the service's statistics. */
	public static void onPause(Context context) {
	}
}
