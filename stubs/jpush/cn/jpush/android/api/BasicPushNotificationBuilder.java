// Stand-in for cn.jpush.android.api.BasicPushNotificationBuilder of the JPush Android SDK,
// written for this project: the notification defaults (sound, vibration, lights) App sets.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
