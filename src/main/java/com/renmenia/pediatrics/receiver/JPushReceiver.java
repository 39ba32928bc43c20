/*
 * Receives JPush broadcasts and routes them by action. A new registration id is saved and, for a
 * logged-in user, submitted. A received notification raises the app's message count, sends a local
 * broadcast and may sound an alert chosen by its extra payload. An opened notification starts a
 * screen. Any other action is only logged, and both private handlers print and swallow any
 * exception instead of letting it leave onReceive.
 */
package com.renmenia.pediatrics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.LoadingActivity_;
import com.renmenia.pediatrics.activity.SystemMessageActivity_;
import com.renmenia.pediatrics.net.model.PushMessageExtra;
import com.renmenia.pediatrics.utilities.IntentUtil;
import com.renmenia.pediatrics.utilities.PackageHelper;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.SystemUtils;

public class JPushReceiver extends BroadcastReceiver {	
	private static final String TAG = "【JPushReceiver】";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle reads every extra, so this line runs for each action before any branch is
		// taken.
		Log.e(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String pushId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			
			Log.e(TAG, "pushId: " + pushId);
			// The id is saved whether or not anyone is logged in; commitPushId is only called once
			// isLogin is true.
			App.getInstance().savePushId(pushId);			
			
			try {
				if(App.getInstance().isLogin){
					App.getInstance().commitPushId();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.e(TAG, "ACTION_MESSAGE_RECEIVED:"+bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.e(TAG, "ACTION_NOTIFICATION_RECEIVED ID: " + notifactionId);			
			// The count is raised before the payload is parsed, so it also counts notifications
			// that later raise no alert.
			int messageCount = App.getInstance().addMessageCount();
			Log.e(TAG, "messageCount:" + messageCount);
			onMessageReceived(context,bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.e(TAG, "ACTION_NOTIFICATION_OPENED");
			onMessageClicked(context,bundle);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.e(TAG, "ACTION_RICHPUSH_CALLBACK:"+ bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, intent.getAction() + " connected state change to "+ connected);
		} else {
			Log.e(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	
	/**
	 * Writes one "\nkey:..., value:..." line per extra. The notification id and connection flag
	 * are read with getInt and getBoolean, because getString returns null for values that are not
	 * strings.
	 */
	private static String printBundle(Bundle bundle) {
		
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {			
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * The local broadcast is sent first, whatever the payload holds. EXTRA_EXTRA is then unpacked
	 * into PushMessageExtra. An alert needs a differing accessToken and isAlert equal to 1.
	 * msgType 0 takes the fever path, 1 plays cick_lankets once and 2 plays wet_pants once, each
	 * only when its Settings switch is on.
	 */
	private void onMessageReceived(Context context,Bundle bundle){
		try {
			Intent intent = new Intent(IntentUtil.Action_onMessageReceived);
			context.sendBroadcast(intent);
			
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if(!TextUtils.isEmpty(extra)){
				PushMessageExtra extraData = new PushMessageExtra();
				extraData = PackageHelper.Unpack(extraData, extra);				
				Log.e("extra",extraData.toString());
				Log.e("extra",""+Settings.isOpenbCickLankets());
				Log.e("extra",""+(Settings.getAccessToken().equals(extraData.accessToken)));
				
				// A message that carries this device's current access token is skipped entirely.
				if(!Settings.getAccessToken().equals(extraData.accessToken)){
					if(extraData.isAlert==1){
						if(extraData.msgType==0){							
							if(Settings.isOpenFeverAlert()){
								App.getInstance().playAlertAudio(Settings.getAlarmAudioValue(),Settings.getAlarmAudioTime());
								App.getInstance().showFeverAlertDialog();
							}
							// The confirm dialog is shown through App's mainActivity, and only
							// while the app's process is running.
							if(SystemUtils.isRunningApp(context, context.getPackageName())){						
								String title = context.getResources().getString(R.string.message_alert_title);
								String content = bundle.getString(JPushInterface.EXTRA_ALERT);								
								App.getInstance().mainActivity.showCloudMonitorConfirm(title, content, extraData.childId);
								
							}
						}else if(extraData.msgType==1){
							if(Settings.isOpenbCickLankets()){
								App.getInstance().playAlertAudio(R.raw.cick_lankets, 1);
							}
						}else if(extraData.msgType==2){
							if(Settings.isOpenWetPants()){
								App.getInstance().playAlertAudio(R.raw.wet_pants, 1);
							}
						}
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the app is running, the notification opens SystemMessageActivity_; otherwise it opens
	 * LoadingActivity_. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
	 * Activity.
	 */
	private void onMessageClicked(Context context,Bundle bundle){
		try {			
			
			if(SystemUtils.isRunningApp(context, context.getPackageName())){
				SystemMessageActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}else{
				LoadingActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
