/*
 * Keeps the process-wide singleton that links the Bluetooth thermometer layer to local storage,
 * alerts and the server. A broadcast receiver registered in onCreate takes sampling, scan,
 * history, status and firmware intents from the BLE library. Sampling and scan data go through
 * parseIntentData into parseSamplingData, which works out a displayed temperature and stores the
 * reading. It then runs, in this order, the sampling-anomaly, history-download,
 * professional-sampling, fever-alert and high-frequency upload counters. Per-connection buffers,
 * counters and timers live in instance fields that disconnectAndClean resets; initForLogin must
 * run after the login info is cached, and logout undoes it.
 */
package com.renmenia.pediatrics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.renmenia.common.CommonHelper;
import com.renmenia.common.blecore.BLEManager;
import com.renmenia.common.blecore.DeviceBroadcast;
import com.renmenia.common.blecore.interfaces.IBLEHandler;
import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.common.blecore.model.OnSearchReturn;
import com.renmenia.common.blecore.utils.BKit;
import com.renmenia.common.blecore.utils.BLEScanFilter;
import com.renmenia.common.blecore.utils.RiseTempHelper;
import com.renmenia.common.blecore.utils.RiseTempParams;
import com.renmenia.common.utilities.ThreadPool;
import com.renmenia.pediatrics.activity.DialogActivity;
import com.renmenia.pediatrics.activity.DialogActivity_;
import com.renmenia.pediatrics.activity.LoadingActivity;
import com.renmenia.pediatrics.activity.MainActivity;
import com.renmenia.pediatrics.activity.SettingsActivity_;
import com.renmenia.pediatrics.interfaces.OnDialogClick;
import com.renmenia.pediatrics.model.MaxTempstamp;
import com.renmenia.pediatrics.model.RealtimeData;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.model.LoginInfo;
import com.renmenia.pediatrics.net.model.OfflineData;
import com.renmenia.pediatrics.net.model.RealtimeStatistics;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.net.response.CheckFirmwareResponse;
import com.renmenia.pediatrics.net.response.GetServerTimeResponse;
import com.renmenia.pediatrics.net.response.MarkResponse;
import com.renmenia.pediatrics.utilities.ACache;
import com.renmenia.pediatrics.utilities.CrashHandler;
import com.renmenia.pediatrics.utilities.FeverAnalyzer;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.SystemUtils;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.utilities.ToastUtils;
import com.renmenia.pediatrics.utilities.db.SQLDataManager;
import com.renmenia.pediatrics.voice.AudioOperation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;

public class App extends Application {
	
	/**
	 * Ten minutes in milliseconds (600000). For this long after connectedDeviceBeginTime is
	 * stamped, every reading triggers a statistics upload.
	 */
	public final static long Default_HighFrequencyTime = 1000 * 60 * 10;
	
	/** 10分钟检查一次断连*/
	private final static long Timeout_DisconnectAlarm = 1000 * 60 * 10;

	/**
	 * Background task created by initForLogin with the login time; each login replaces it with a
	 * new instance.
	 */
	private Watcher watcher;

	public AudioOperation audioOperation;
	/**
	 * Most recently started activity, set by the lifecycle callback in onCreate.
	 * showDialogActivity launches from it, so it is null until the first activity starts.
	 */
	private static Activity topActivity;
	/**
	 * Assigned at the start of onCreate, so getInstance returns a usable object for any code
	 * running after Application creation.
	 */
	private static App mApp = null;
	public static int delogFlag = 0;

	public static App getInstance() {
		return mApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// context and mApp must be set before CommonHelper is built, because clearCommonHelper
		// reads the device id through context.
		context = this;
		mApp = this;
		commonHelper = new CommonHelper(context, ProductName);
		clearCommonHelper();
		setIsRunningForeground(true);
		// Sets ConstHttp.isTestMode from manifest meta-data before any network request below is
		// issued.
		initApplication();

		Settings.init(this);

		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		acache = ACache.get(this);

		loginInfo = new LoginInfo();
		// Restores the cached login, passing a fresh LoginInfo as the fallback value to getObject.
		loginInfo = acache.getObject("LoginInfo", loginInfo);
		bleManager = BLEManager.getInstance(this);
		bleManager.setCommonHelper(commonHelper);

		dataManager = SQLDataManager.getInstance();

		initImageLoader(getApplicationContext());
		initJPush();

		// bleManager and dataManager are already assigned at this point, which the receiver's
		// branches depend on once broadcasts arrive.
		registerBLEReceiver();

		audioOperation = new AudioOperation();
		audioOperation.init(this);

		// Only onActivityStarted does anything: it records the top activity used to host dialogs.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			public void onActivityStopped(Activity activity) {
				
			}

			public void onActivityStarted(Activity activity) {
				topActivity = activity;
			}

			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {

			}

			public void onActivityResumed(Activity activity) {

			}

			public void onActivityPaused(Activity activity) {

			}

			public void onActivityDestroyed(Activity activity) {

			}

			public void onActivityCreated(Activity activity,
					Bundle savedInstanceState) {

			}
		});
		
		/**设置采样异常检测*/
		try {
			// Reads the two rise-temperature switches from external storage. A failure, such as
			// storage that cannot be written, is only printed, and the declared defaults stay in
			// place: algorithm 1 off, lock on.
			setSamplingException_Flag();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes sure the flag directory and flag.txt exist, then loads the file as Java Properties.
	 * Only the keys isLockShowTemp and isShowTempArithmetic_1 are copied into fields; other keys
	 * are ignored. A key absent from the file leaves its field at the declared default.
	 * Properties.load trims the blanks around '=', so the line "isLockShowTemp = true" yields the
	 * value "true".
	 */
	private void setSamplingException_Flag() throws IOException
    {
        //创建Properties类，用于读取properties文件
    	String loadFilePath = Environment.getExternalStorageDirectory().getPath();
        String fileDir = loadFilePath + "/log_pediatrics/" + "/flag" ;
        File file = new File(fileDir);
        //判断文件夹是否存在,如果不存在则创建文件夹  
        if (!file.exists() || !file.isDirectory()) {   
            file.mkdirs();
        }
        
        File flagFile = new File(fileDir, "flag.txt");
        // A missing flag file is created with both switches on. An existing file is read as it
        // stands, so values edited on the device persist across launches.
        if (!flagFile.exists() || flagFile.isDirectory()) {   
        	flagFile.createNewFile();
            FileWriter fileWriter = new FileWriter(flagFile);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write("isShowTempArithmetic_1 = true");bufferedWriter.newLine();
            bufferedWriter.write("isLockShowTemp = true");
            bufferedWriter.close();
            fileWriter.close();
        }
        
        // Properties keeps only the last value when a key appears twice in the file.
        FileInputStream in = new FileInputStream(flagFile);

        Properties properties = new Properties();
        
        //读取Properties文件
        properties.load(in);

        Iterator<String> it = properties.stringPropertyNames().iterator(); 
        while(it.hasNext()){
            String key = it.next();
            if (TextUtils.equals(key, "isLockShowTemp")) {
				isLockShowTemp = setFlag(properties.getProperty(key));
			} else if (TextUtils.equals(key, "isShowTempArithmetic_1")) {
				isShowTempArithmetic_1 = setFlag(properties.getProperty(key));
			}
        } 
        in.close();
        Log.e("【setSamplingException_Flag】", "isShowTempArithmetic_1=" + isShowTempArithmetic_1 + " isLockShowTemp=" + isLockShowTemp);
    }
	
	/**
	 * Matches exactly and is case-sensitive: only "true" enables a flag, while null, "TRUE" or "
	 * true" give false.
	 */
	private boolean setFlag(String value){
		return TextUtils.equals(value, "true");
	}


	/**
	 * Single player shared by playAlertAudio and stopAlertAudio; it is null whenever nothing is
	 * playing.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Plays still owed to the current alert; the completion listener decrements it.
	 */
	public int audioLoopCount = 0;

	/**
	 * Plays the resource loopCount times in total by restarting it from the completion listener.
	 * With loopCount 3: start plays once, the first completion leaves 2 and restarts, the second
	 * leaves 1 and restarts, and the third leaves 0 and stops, giving three plays. With 0 or less
	 * no listener is set and the clip plays once. Any previous player is released first, so two
	 * alerts never sound together.
	 */
	public void playAlertAudio(int audioResId, int loopCount) {
		try {
			if (mediaPlayer != null) {
				stopAlertAudio();
			}

			mediaPlayer = MediaPlayer.create(this, audioResId);
			audioLoopCount = loopCount;
			if (audioLoopCount > 0) {
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						try {
							audioLoopCount--;
							if (audioLoopCount > 0) {
								mediaPlayer.start();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopAlertAudio() {
		try {
			// Zeroing the counter before stopping means a completion callback arriving now will
			// not restart playback.
			audioLoopCount = 0;
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				// A released player cannot be reused, so the field is nulled and the next
				// playAlertAudio creates a new one.
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialises push and registers builder id 1, whose notifications use the default sound,
	 * vibration and lights.
	 */
	private void initJPush() {
		JPushInterface.init(this);

		// 实例化通知处理对象
		BasicPushNotificationBuilder b = new BasicPushNotificationBuilder(this);
		b.notificationDefaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; // 设置为铃声、震动、呼吸灯闪烁都要
		// 设置系统默认的通知栏通知样式
		JPushInterface.setPushNotificationBuilder(
				1, b);
	}

	/**
	 * Subscribes mReceiver to every action that onReceive handles; the action strings must match
	 * the BLE layer's broadcasts exactly. It is registered on the application context, so it stays
	 * active for the whole process.
	 */
	private void registerBLEReceiver() {
		IntentFilter ifter = new IntentFilter(
				"com.renmenia.common.blecore.Action_onNotify_SamplingData");
		ifter.addAction("com.renmenia.common.blecore.Action_HistoryDataDownload");
		ifter.addAction("com.renmenia.common.blecore.Action_HistoryDataDownloadFinish");
		ifter.addAction("com.renmenia.common.blecore.Action_onScan");
		ifter.addAction("com.renmenia.common.blecore.Action_BLECommunication");
		ifter.addAction("com.renmenia.common.blecore.Action_StatusChanged");
		ifter.addAction("com.renmenia.common.blecore.Action_onCheckReconnect");
		
		ifter.addAction("com.renmenia.common.blecore.Action_CheckFirmware");
		ifter.addAction("com.renmenia.common.blecore.Action_UpgradeFirmwareFinish");
		context.registerReceiver(mReceiver, ifter);
	}

	private void initApplication() {
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// The meta-data flag defaults to false when the manifest does not declare isTestMode.
			boolean isTestMode = appInfo.metaData.getBoolean("isTestMode", false);
			Log.e("【initApplication】", "isTestMode:" + isTestMode);
			ConstHttp.isTestMode = isTestMode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches BLE library broadcasts by action string; each branch reads only the extras it
	 * needs.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals("com.renmenia.common.blecore.Action_onNotify_SamplingData")) {	//更新数据
				parseIntentData(intent, true);

				// isFirstSamplingData is true at startup and after each disconnectAndClean, so
				// this block runs once per connection. It shows the device-type and fever-setting
				// notices, saves the sender's MAC as the bonded device, and closes the waiting
				// dialog.
				if (isFirstSamplingData) {
					isFirstSamplingData = false;
					
					if (isDevice70()){
						showDeviceType70Alert();
					}
					
					if (Settings.isOpenFeverAlert()){
						showSettingFeverAlert();
					}
					
					String address = intent
							.getStringExtra("com.renmenia.common.blecore.Extra_Address");
					Settings.setBondDeviceMac(address);

					//绑定设备后执行
					hideWaitingConnectDialog();
				}
			}
			else if (action.equals("com.renmenia.common.blecore.Action_onScan")) {
				/**每次扫描间隔4.5秒，避免数据更新太快*/
				if (lastOnScanTime + 4500 <= System.currentTimeMillis()){
					// Example: a scan at t=10000 ms is parsed; one at 13000 is dropped because
					// 10000+4500 > 13000; one at 14500 passes.
					lastOnScanTime = System.currentTimeMillis();
					parseIntentData(intent, false);
				}
			}
			else if (action.equals("com.renmenia.common.blecore.Action_HistoryDataDownload")) {
				String address = intent
						.getStringExtra("com.renmenia.common.blecore.Extra_Name");
				byte[] data = intent
						.getByteArrayExtra("com.renmenia.common.blecore.Extra_Data");
				int length = intent.getIntExtra("com.renmenia.common.blecore.Extra_Size", 0);

				// Only non-empty chunks reach storage. The value passed on as the device address
				// is read from the Extra_Name extra.
				if (length > 0 && data.length > 0) {
					saveHistoryData(address, Settings.getScenario(), data,
							mDeviceType, length);
				}
			}
			// 历史数据上传完成
			else if (action.equals("com.renmenia.common.blecore.Action_HistoryDataDownloadFinish")) {
				// Stamps today's date as the last completed history download.
				String today = TimeUtil.getDateStringByENAll(new Date(System
						.currentTimeMillis()));
				Settings.setLastDownloadDataTime(today);
			}
			
			else if (action.equals("com.renmenia.common.blecore.Action_CheckFirmware")) {
				// checkFirmware keeps its own guard, so repeated broadcasts do not start parallel
				// checks.
				checkFirmware();
			}
			else if (action.equals("com.renmenia.common.blecore.Action_UpgradeFirmwareFinish")) {
				boolean result = intent.getBooleanExtra("com.renmenia.common.blecore.Extra_Data", false);
				Log.e("UpgradeFirmwareFinish", "result:" + result);
				
				// Only a successful upgrade is reported, using the token that downloadFirmware
				// saved in upgradeFirmwareToken.
				if (result){
					//升级成功
					upgradeFirmwareSuccess(getAccount(), upgradeFirmwareToken);
				}
			}
			
			else if (action.equals("com.renmenia.common.blecore.Action_BLECommunication")){
				String log1 = intent.getStringExtra("com.renmenia.common.blecore.Extra_Tag");
				String log2 = intent.getStringExtra("com.renmenia.common.blecore.Extra_Address");
				byte[] data = intent .getByteArrayExtra("com.renmenia.common.blecore.Extra_Data");
				String msg = intent.getStringExtra("com.renmenia.common.blecore.Extra_Message");
				if (data != null){
					// Raw bytes are appended to the message in list form before the line goes to
					// the log file, tagged with address and tag.
					msg += BKit.byte2List(data);
				}
				CrashHandler.getInstance().write2File(log2 + "\t" + log1, msg);
			}
			
			else if (action.equals("com.renmenia.common.blecore.Action_StatusChanged")){
				int status = intent.getIntExtra("com.renmenia.common.blecore.Extra_Status", 0);
				Log.e("StatusChanged", "status:" + status);
				// Status 4 clears any running disconnect timer and marks the start of an
				// uninterrupted period; status 0 feeds the disconnect timer.
				if (status == 4){
					disconnectedBeginTime = 0;
					unobstructedBeginTime = System.currentTimeMillis();
				}
				else if (status == 0){
					checkDisconnectAlarm();
				}
			}
			else if (action.equals("com.renmenia.common.blecore.Action_onCheckReconnect")){
				String address = intent.getStringExtra("com.renmenia.common.blecore.Extra_Address");
				int status = intent.getIntExtra("com.renmenia.common.blecore.Extra_Status", 0);
				Log.e("onCheckReconnect", "address:" + address + " status:"+status);
				// Reconnect checks reporting status 1 or 0 feed the same timer as status 0 above.
				if (status == 1 || status == 0){	
					checkDisconnectAlarm();
				}
			}
		}

		// Raises deviceDisconnect once a link that has reached status 4 keeps reporting disconnect
		// or recheck events for ten minutes. The first event stamps disconnectedBeginTime and
		// later events measure from it: an event at 0, one at 9 minutes does nothing, and one at
		// 10 minutes sets the flag. Clearing unobstructedBeginTime stops further checks until
		// status 4 arrives again, so the flag is raised once per outage.
		private void checkDisconnectAlarm() {
			if (unobstructedBeginTime >0){
				if (disconnectedBeginTime == 0){
					disconnectedBeginTime = System.currentTimeMillis();
				}
				long disconnectMSecond = System.currentTimeMillis() - disconnectedBeginTime;
				Log.e("onCheckReconnect", "disconnectMSecond:" + disconnectMSecond);
				if (disconnectMSecond >= Timeout_DisconnectAlarm){
					deviceDisconnect = true;
					unobstructedBeginTime = 0;
				}
			}
		}
	};

	/**
	 * Token from the firmware check, kept from the verified download until the upgrade-finished
	 * broadcast.
	 */
	private String upgradeFirmwareToken = "";
	
	public void onLowMemory() {
		super.onLowMemory();
		Runtime.getRuntime().gc();
	}

	/**
	 * Configures Universal Image Loader globally: memory and disk caching by default, five loader
	 * threads, a disk cache in the app cache directory with hash-code file names, and LIFO order
	 * so the newest request loads first. It must run before any ImageLoader use, which is why
	 * onCreate calls it.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();

		File cacheDir = StorageUtils.getCacheDirectory(context, true);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(defaultOptions)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);

		L.writeLogs(false); // 去开发者模式LogUtils.DEBUG
		L.writeDebugLogs(false); // 去开发者模式LogUtils.FLAG_DEBUG
	}

	/**
	 * 避免App获取内的信息
	 */
	public void cleanLoginInfo() {
		// Wipes per-account local state so the next account starts from defaults. initForLogin's
		// isEmptyFeverAlertTemp check depends on the threshold reset in the last line.
		dataManager.clear();
		saveLoginInfo(null);
		// Child id 0 makes checkCurrentChildId pick the first child at the next login; the setter
		// also zeroes connectedDeviceBeginTime.
		setCurrentChildId(0);
		clearMessageCount();
		setIsTempUnitC(true);
		Settings.setIsOpenFeverAlert(true);
		Settings.setFeverAlertTemp(0); // empty (reads as 38): the next login takes the account's settings
	}

	/**
	 * 退出登陆
	 */
	public void logout() {
		// Switches the log identity back to the device id before the server logout, so later logs
		// are not tied to the account.
		clearCommonHelper();
		isLogin = false;
		loginTime = 0;

		// The logout request runs asynchronously; the local cleanup below does not wait for its
		// result.
		BLL.getInstance().logout(getAccountId(), getPushId(),
				new HttpModelHandler<BooleanResponse>() {

					@Override
					protected void onSuccess(BooleanResponse data, Response res) {
						Kit.logSuccess(res);
						// A response carrying errorCode 2 is kept through saveException.
						if (data.errorCode == 2) {
							getInstance().saveException(res);
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("logout", res);
						showToastForNetEx(res);
					}
				});

		disconnectAndClean();
		realtimeStatisticsList.clear();

		// Shuts down the shared pool that initForLogin handed the Watcher to; shutdownNow also
		// interrupts running tasks.
		ThreadPool.getInstace().shutdownNow();
	}

	private void clearCommonHelper() {
		// 把CommonLog账号切换成手机的唯一标识
		commonHelper.setAccount(SystemUtils.getDevcieId(context));
	}

	/**
	 * Schedules LoadingActivity to open one second later through AlarmManager, then kills the
	 * process. The alarm service holds the PendingIntent, so it fires after the process is gone.
	 */
	public void restart() {
		Intent intent = new Intent(this, LoadingActivity.class);
		PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
				restartIntent); // 1秒钟后重启应用
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public boolean isBondDevice() {
		return bleManager == null ? false : bleManager.isBondDevice();
	}

	public boolean checkDeviceConnected(String address) {
		if (bleManager!=null) {
			IBLEHandler handler = bleManager.getHandler(address);
			// A device counts as connected only if the manager holds a handler for that address
			// and the handler's DeviceInfo reports connected.
			return handler== null ? false : handler.getDeviceInfo().isConnected();
		}else{
			return false;
		}		
	}

	public boolean checkDeviceConnected() {
		// mDeviceName is set by connectDevice and cleared to "" by disconnectAndClean; while it is
		// empty the lookup finds no handler and the result is false.
		return checkDeviceConnected(mDeviceName);
	}
	
	/**
	 * Scans with the common filter plus the two advertised names, and passes the bonded MAC from
	 * Settings and the serverTimeOffset from getServerTime to the manager.
	 */
	public void searchDevices(OnSearchReturn onSearchReturn) {
		BLEScanFilter filter = BLEScanFilter.buildCommon();
		filter.names.add("TemperatureSensor");
		filter.names.add("well_baby");
		filter.setBondDeviceMac(Settings.getBondDeviceMac());
		bleManager.searchDevices(filter, onSearchReturn, serverTimeOffset);
	}

	public DeviceInfo findDevice() {
		return bleManager == null ? null : bleManager
				.getDeviceInfo(mDeviceName);
	}

	/**
	 * Builds a fresh rise-temperature helper for each new connection when parameters exist. It
	 * records the type and name that parseIntentData and the handler lookups rely on, writes
	 * business log 203, then connects.
	 */
	public void connectDevice(DeviceBroadcast device) {
		if (riseTempParams != null) {
			riseTempHelper = new RiseTempHelper(riseTempParams);
		}

		mDeviceType = device.getDeviceType();
		mDeviceName = device.getName();
		saveBLog(203);
		bleManager.connectDevice(context, device, serverTimeOffset, false);
	}

	/**
	 * Drops only the current device; unlike disconnectAndClean it keeps scanning state, other
	 * links and all counters.
	 */
	public void disconnectDevice() {
		if (bleManager != null) {
			saveBLog(219);
			bleManager.cleanDevice(mDeviceName);
		}
	}

	/**
	 * Full teardown: drops the device, closes every link, stops scanning and ends rise mode. It
	 * then resets each per-connection buffer, counter and timer so the next connection starts as a
	 * fresh one. Setting isFirstSamplingData back to true re-arms the first-sample block in
	 * onReceive. A new per-connection field needs its reset here as well.
	 */
	public void disconnectAndClean() {
		if (bleManager != null) {
			bleManager.cleanDevice(mDeviceName);
			bleManager.closeAll();
			bleManager.stopSearch();
		}

		endRiseTemp();

		feverTimeMap.clear();
		
		realtimeDatas.clear();
		lastRealtimeDatas.clear();
		
		dataDownloadSamplingCount = 0;
		professionalDatas.clear();
		professionalSamplingCount = 0;
		
		connectedDeviceBeginTime = 0;
		lastOnScanTime = 0;
		lastFeverAlertTime = 0;
		lastCommitPushIdTime = 0;
		feverAlertDatas.clear();
		feverAlertList.clear();
		
		disconnectedBeginTime = 0;
		unobstructedBeginTime = 0;
		isFirstSamplingData = true;
		
		stopAlertAudio();
		
		mDeviceType = DeviceType.Unknown;
		mDeviceName = "";
	}

	public String getAccount() {
		// The getters below return fixed defaults when no login is cached: an empty string, a
		// refresh rate of 300, id 0, alerts on and a threshold of 38.
		return loginInfo != null ? loginInfo.account.cellphone : "";
	}

	public int getCloudRefreshRate() {
		return loginInfo != null ? loginInfo.realTimeMonitRefreshRate : 300;
	}

	public int getAccountId() {
		return loginInfo != null ? loginInfo.account.accountId : 0;
	}

	public String getPassword() {
		return loginInfo != null ? loginInfo.account.password : "";
	}

	public boolean getAccountIsOpenFeverAlert() {
		// Any nonzero highTemperatureAlarm counts as enabled.
		return loginInfo == null ? true
				: loginInfo.account.highTemperatureAlarm == 0 ? false : true;
	}

	public float getAccountFeverAlertTemp() {
		return loginInfo == null ? 38 : loginInfo.account.highTemperatureThreshold;
	}

	/**
	 * The current child is persisted in ACache, so it survives restarts.
	 */
	public int getCurrentChildId() {
		return acache.getAsInterger("CurrentChildId");
	}

	public void setCurrentChildId(int value) {
		acache.put("CurrentChildId", value);

		// Zeroing this restarts the ten-minute high-frequency window, which parseIntentData stamps
		// again on the next reading after the child changes.
		connectedDeviceBeginTime = 0;
	}

	/**
	 * 登陆后的初始化工作
	 */
	public void initForLogin() {
		// Rise-temperature parameters come first so that connectDevice and parseSamplingData can
		// build a helper. loginInfo must be non-null here, since loginInfo.account is read below.
		initTempHelper();
		commonHelper.setAccount(getAccount());
		// Asynchronous; serverTimeOffset stays at its old value until the reply arrives.
		getServerTime();
		checkCurrentChildId();
		isLogin = true;
		loginTime = System.currentTimeMillis();
		
		String account = getAccount();
		if (!TextUtils.isEmpty(account)) {
			// Opens the local database per account; an empty account skips it.
			dataManager.init(this, account);
		}
		
		// Account settings are copied only while the local fever threshold is empty;
		// temperatureUnit 0 selects Celsius.
		if (Settings.isEmptyFeverAlertTemp()){
			setIsTempUnitC(loginInfo.account.temperatureUnit == 0);
			Settings.setIsOpenFeverAlert(getAccountIsOpenFeverAlert());
			Settings.setFeverAlertTemp(getAccountFeverAlertTemp());
		}

		if (bleManager == null){
			Log.e("【initForLogin error】", "bleManager = null");
		}
		Log.e("【initForLogin】", "new Watcher");
		// A new Watcher is created on each login and given the login time just stamped.
		watcher = new Watcher(this, getLoginTime());
		ThreadPool.getInstace().exeRun(watcher);
	}

	/**
	 * Keeps the current child valid. A stored 0, or an id not among the account's children, falls
	 * back to the first child: stored 7 with children 3 and 5 becomes 3. With no children the
	 * stored value is left unchanged.
	 */
	private void checkCurrentChildId() {
		if (!loginInfo.children.isEmpty()) {
			int to = getCurrentChildId();
			if (to != 0) {
				boolean isValid = false;
				for (Child child : loginInfo.children) {
					if (child.childId == to) {
						isValid = true;
						break;
					}
				}
				if (!isValid) {
					setCurrentChildId(loginInfo.children.get(0).childId);
				}
			} else {
				setCurrentChildId(loginInfo.children.get(0).childId);
			}
		}
	}

	private void getServerTime() {
		BLL.getInstance().getServerTime(getAccountId(),
				new HttpModelHandler<GetServerTimeResponse>() {

					@Override
					protected void onSuccess(GetServerTimeResponse data,
							Response res) {
						Kit.logSuccess(res);
						// Offset is server time minus local time: server 1000500 and local 1000000
						// give +500 ms. The request's travel time is not subtracted.
						serverTimeOffset = data.result - System.currentTimeMillis();
						Log.e("【getServerTime】", "serverTimeOffset:" + serverTimeOffset);
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("getServerTime", res);
						showToastForNetEx(res);
					}
				});
	}

	/**
	 * Persists and sets the in-memory copy together. null clears the login, so the getters fall
	 * back to their defaults.
	 */
	public void saveLoginInfo(LoginInfo loginInfo) {
		acache.setObject("LoginInfo", loginInfo);

		this.loginInfo = loginInfo;
	}
	
	// 保存推送ID
	public void savePushId(String temp) {
		// OldPushId is rewritten only when the id actually changes; commitPushId sends both
		// values. temp must not be null.
		String old = acache.getAsString("PushId");
		if (!temp.equals(old)) {
			acache.put("PushId", temp);
			acache.put("OldPushId", old);
		}
	}

	private String getPushId() {
		return acache.getAsString("PushId");
	}

	/**
	 * synchronized covers only starting the thread; the request itself runs on the new thread.
	 * lastCommitPushIdTime is stamped on success, and disconnectAndClean resets it.
	 */
	public synchronized void commitPushId() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pushID = acache.getAsString("PushId");
				if (TextUtils.isEmpty(pushID)) {
					Log.e("commitPushId", "pushId is empty");
				} else {
					String old = acache.getAsString("OldPushId");
					BLL.getInstance().commitPushId(
							getAccountId(),
							pushID,
							old,
							Kit.getAppVersionName(context),
							new HttpModelHandler<BooleanResponse>() {

								@Override
								protected void onSuccess(BooleanResponse data,
										Response res) {
									Kit.logSuccess(res);
									lastCommitPushIdTime = System
											.currentTimeMillis();
								}

								@Override
								protected void onFailure(HttpException e,
										Response res) {
									Kit.logFailure("commitPushId", res);
									showToastForNetEx(res);
								}
							});
				}
			}
		}).start();
	}

	public boolean isLogined() {
		// Logged in means the cached login has both a non-empty phone number and a non-empty
		// password.
		return !TextUtils.isEmpty(getAccount())
				&& !TextUtils.isEmpty(getPassword());
	}

	/**
	 * Hosts toasts and the waiting-connection dialog; methods that use it need it assigned.
	 */
	public MainActivity mainActivity = null;

	private CrashHandler crashHandler = null;
	private Context context = null;
	public ACache acache = null;
	public static final boolean EnableTestRiseTempData = false;
	public BLEManager bleManager = null;
	/**
	 * Server time minus local time in milliseconds, set by getServerTime.
	 */
	public long serverTimeOffset = 0;
	public boolean isLogin = false;
	public long loginTime = 0;
	
	public SQLDataManager dataManager = null;
	public static final String ProductName = "children";
	private CommonHelper commonHelper = null;
	
	public boolean isKickingQuiltMode = false;	
	/**判断是否为智能踢被模式-1*/
	public boolean isSteady_Intelligent = false;	
	
	/**智能踢被模式-1*/
	public ISamplingData maxSamplingData = null;
	/**判断是否为手动踢被模式-2*/
	public boolean isSteady_Hand = false;
		
	/**手动踢被模式-2*/
	public ISamplingData steadyData = null;
	
	/**判断是否为湿床模式-3*/
	public boolean isSteady_WetPants = false;
	/**湿床模式-3*/
	public ISamplingData minSamplingData = null;
	/**连接设备断开--连接意外掉线*/
	public boolean deviceDisconnect = false;

	/**
	 * Null until connectDevice or parseSamplingData builds one from riseTempParams.
	 */
	RiseTempHelper riseTempHelper = null;
	public RiseTempParams riseTempParams = null;
	//算法1开启
	private boolean isShowTempArithmetic_1 = false;
	//锁定温度开启
	private boolean isLockShowTemp = true;
	/**
	 * Lock state for countShowTemp: the wall-clock time and real temperature when the lock was
	 * taken, and the value shown while the lock holds.
	 */
	private long startTime = 0;
	private double startTemp = 0.0;
	private double lockTemp = 0;
	/**
	 * Last diagnostic line built by countShowTemp.
	 */
	public String riseTempContent = "";

	private LoginInfo loginInfo = null;

	public String mDeviceName = "";
	/**
	 * Selects the parsing path in parseIntentData; it is reset to Unknown, never null.
	 */
	public DeviceType mDeviceType = DeviceType.Unknown;
	public long lastCommitPushIdTime = 0;
	/**
	 * Sliding window of the last three readings for the fever check.
	 */
	public ArrayList<ISamplingData> feverAlertDatas = new ArrayList<ISamplingData>();
	/**
	 * At most four readings, one kept per 144 received.
	 */
	public ArrayList<ISamplingData> professionalDatas = new ArrayList<ISamplingData>();
	
	/**
	 * All readings of the current connection, keyed by sampling time, and the input to
	 * FeverAnalyzer. A repeated sampling time replaces the older entry.
	 */
	public TreeMap<Long, ISamplingData> realtimeDatas = new TreeMap<Long, ISamplingData>();
	/**
	 * The last 61 readings, used by the sampling-anomaly check.
	 */
	public ArrayList<ISamplingData> lastRealtimeDatas = new ArrayList<ISamplingData>();
	
	/**
	 * Zero means no reading has arrived since the last reset.
	 */
	long connectedDeviceBeginTime = 0;
	long lastOnScanTime = 0;
	
	int dataDownloadSamplingCount = 0;
	int professionalSamplingCount = 0;
	
	ArrayList<RealtimeStatistics> realtimeStatisticsList = new ArrayList<RealtimeStatistics>();
	/**
	 * Maps child id to heat interval, read into the uploaded statistics.
	 */
	TreeMap<Integer, Integer> feverTimeMap = new TreeMap<Integer, Integer>();

	/**
	 * Disconnect timer state: a positive unobstructedBeginTime means status 4 was seen since the
	 * last alarm, and disconnectedBeginTime is the first disconnect event, or 0 when there is
	 * none.
	 */
	long unobstructedBeginTime = 0;
	long disconnectedBeginTime = 0;
	
	boolean isFirstSamplingData = true;
	
	/**
	 * Reports the finished upgrade with its token; the result is only logged.
	 */
	private void upgradeFirmwareSuccess(String account, String updateToken) {
		BLL.getInstance().upgradeFirmware(
				account,
				updateToken, new HttpModelHandler<BooleanResponse>() {

					@Override
					protected void onSuccess(BooleanResponse data, Response res) {
						Kit.logSuccess(res);
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("upgradeFirmware", res);
					}
				});
	}

	/**
	 * Guards against overlapping checks. It is cleared in onFinish, or directly when no check is
	 * started.
	 */
	boolean isCheckFirmware = false;
	
	/**
	 * Firmware pipeline: server check, then download, then flash. Every failure and every "no
	 * update needed" answer ends in setLowFrequency. It runs only for the current device's
	 * handler, and only while that handler is not already upgrading.
	 */
	synchronized void checkFirmware(){
		if (isCheckFirmware){
			return;
		}
		else{
			isCheckFirmware = true;
		}
		
		final IBLEHandler bleHandler = bleManager.getHandler(mDeviceName);
		if (bleHandler != null && !bleHandler.getDeviceInfo().isUpgradingFirmware()){
			BLL.getInstance().checkFirmware(
					getAccount(),
					bleHandler.getDeviceInfo().getFirmwareVersion(),
					bleHandler.getDeviceInfo().getHardwareVersion(),
					bleHandler.getDeviceInfo().getAddress(),
					new HttpModelHandler<CheckFirmwareResponse>() {

						@Override
						protected void onSuccess(CheckFirmwareResponse data,
								Response res) {
							Kit.logSuccess(res);
							// The device is marked as upgrading as soon as the server answers, so
							// later checks skip it; setLowFrequency clears the mark when no
							// upgrade follows.
							bleHandler.getDeviceInfo().setUpgradingFirmware(true);
							if (data.isSuccess()) {
								if (data.result.mustUpdate) {
									downloadFirmware(bleHandler, data);
								}
								else{
									setLowFrequency(bleHandler);
								}
							}
							else{
								setLowFrequency(bleHandler);
							}
						}
						

						@Override
						protected void onFailure(HttpException ex, Response res) {
							Kit.logFailure("checkFirmware", res);
							setLowFrequency(bleHandler);
						}

						@Override
						protected void onFinish() {
							isCheckFirmware = false;
						}
					});
		}
		else{
			isCheckFirmware = false;
		}
	}
	
	/**
	 * Downloads the image for the device's current image slot; an unstable device is skipped.
	 */
	private void downloadFirmware(final IBLEHandler bleHandler, final CheckFirmwareResponse data){
		if (bleHandler == null || bleHandler.getDeviceInfo().isInstable()){
			return;
		}
		
		Log.e("【downloadFirmware】", "begin");
		final String imageId = bleHandler.getDeviceInfo().getUpdateImageId();
		BLL.getInstance().downloadFirmware(
				getAccount(),
				data.result.latestFirmwareVersion,
				bleHandler.getDeviceInfo().getHardwareVersion(),
				bleHandler.getDeviceInfo().getUpdateImageId(),
				data.result.updateToken,
				new HttpResponseHandler() {
					
		            @Override  
		            protected void onSuccess(Response res, HttpStatus s, NameValuePair[] h) {
		                byte[] firmwareData = res.getBytes();
		                Log.e("【downloadFirmware】", "length:" + firmwareData.length);
		                String md5 = "";
		                if (imageId.equals("A")){
		                	md5 = data.result.aSectorMD5;
		                }
		                else{
		                	md5 = data.result.bSectorMD5;
		                }
		                // The image is accepted only when it is exactly 124 KiB (126976 bytes) and
		                // its MD5 matches the sector digest. Slot "A" uses aSectorMD5 and any
		                // other slot uses bSectorMD5.
		                if (firmwareData.length == 1024 * 124 && Kit.checkSectorByMD5(firmwareData, md5)){
		                	upgradeFirmwareToken = data.result.updateToken;
		                	upgradeFirmware(bleHandler, firmwareData);
		                }
		                else{
		                	setLowFrequency(bleHandler);
		                }
		            }
		 
		            @Override  
		            protected void onFailure(Response res, HttpException ex) {
		            	Kit.logFailure("downloadFirmware", res);
		            	setLowFrequency(bleHandler);
		            }
		        });
	}
	
	/**
	 * Flashes on a separate thread after a 100 ms pause; the device's stability is checked again
	 * after the pause.
	 */
	private void upgradeFirmware(final IBLEHandler bleHandler, final byte[] firmwareData){
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Thread.sleep(100);
					if (bleHandler == null || bleHandler.getDeviceInfo().isInstable()) {
						return;
					}
					
					bleHandler.upgradeFirmware(firmwareData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Ends an upgrade attempt: clears the upgrading mark and switches the handler to low
	 * frequency. An unstable device is left untouched.
	 */
	private void setLowFrequency(IBLEHandler bleHandler){
		if (bleHandler == null || bleHandler.getDeviceInfo().isInstable()) {
			return;
		}
		bleHandler.getDeviceInfo().setUpgradingFirmware(false);
		bleHandler.setLowFrequency();
	}

	/**
	 * Extracts one reading from a BLE intent according to the device type. MH70N sends a list
	 * whose extra key depends on sampling versus scan; the first element is used, and an empty
	 * list ends the call. MH80N sends one object, and other types are ignored. The first call
	 * after a reset stamps connectedDeviceBeginTime, which opens the ten-minute high-frequency
	 * window.
	 */
	public synchronized void parseIntentData(Intent intent, boolean isSamplingData) {

		if (connectedDeviceBeginTime == 0){
			connectedDeviceBeginTime = System.currentTimeMillis();
		}
		
		ISamplingData samplingData = null;
		if (mDeviceType == DeviceType.MH70N) {
			String key = isSamplingData ? "com.renmenia.common.blecore.Extra_Datas" : "com.renmenia.common.blecore.Extra_Data";
			@SuppressWarnings({ "unchecked" })
			ArrayList<ISamplingData> samplingDatas = (ArrayList<ISamplingData>) intent.getSerializableExtra(key);
			
			if (samplingDatas.size() > 1){
				Log.e("【parseRealtimeData】", "samplingDatas.size():" + samplingDatas.size() 
						+ " t1:"+samplingDatas.get(0).getTemperature()+" t2:" + samplingDatas.get(1).getTemperature());
				samplingData = samplingDatas.get(0);
			}
			else if (samplingDatas.size() == 1){
				samplingData = samplingDatas.get(0);
			}else{
				Log.e("【parseRealtimeData】", "samplingDatas.size() == 0");
				return;
			}
		}
		else if (mDeviceType == DeviceType.MH80N) {
			samplingData = (ISamplingData) intent.getSerializableExtra("com.renmenia.common.blecore.Extra_Data");
		}
		else{
			Log.e("【parseRealtimeData】", "mDeviceType = "+mDeviceType);
			return;
		}
		
		
		
		final String address = intent.getStringExtra("com.renmenia.common.blecore.Extra_Address");
		parseSamplingData(samplingData, address, isSamplingData);
	}


	
	
	/**
	 * Prediction 2 is computed for every reading and is the displayed value whenever rise mode
	 * does not override it.
	 */
	private double riseTempArithmetic_2(double realTemp, long time){
		double showTemp = riseTempHelper.predict_2(realTemp, time);
		
		return showTemp;
	}
	
	/**
	 * Advances the helper's point counter before predicting. Once more than 120 points have been
	 * counted, isQuit may end rise mode, and from then on the real temperature is returned.
	 */
	private double riseTempArithmetic_1(double realTemp, long time){
		riseTempHelper.addPointIndex();
		double showTemp = riseTempHelper.predict_1(realTemp, time);
		
		if (showTemp < realTemp) {
			Log.e("【Error RiseTemp】", "showTemp:" + showTemp + " realTemp:" + realTemp);
		}
		if (riseTempHelper.getPointIndex() > 120
				&& riseTempHelper.isQuit(showTemp, realTemp, time)) {
			Log.e("【endRiseTemp】", "showTemp:" + showTemp + " realTemp:" + realTemp);
			endRiseTemp();
			showTemp = realTemp;
		}
		
		return showTemp;
	}
	
	/**
	 * Chooses the displayed temperature. The default is prediction 2. Rise mode is checked only
	 * for non-70N devices, and a reading that is too low ends it. Otherwise prediction 1 is
	 * computed; with algorithm 1 switched on, the 3-minute point shows the higher of the two
	 * predictions and locks it. After that, while the lock switch stays on, the locked value is
	 * shown.
	 */
	private double countShowTemp(double realTemp,long time,boolean isSamplingData,String address,ISamplingData samplingData){
			boolean isRiseTemp = false;
			if (!isDevice70()) {
				// 70N不使用升温算法
				isRiseTemp = checkRiseTemp(time, realTemp);
			}
			double riseTemp_1 = 0;
			double riseTemp_2 = riseTempArithmetic_2(realTemp, time);
			double showTemp = riseTemp_2;
			long dxTime = 0;
			double dxTemp = 0;
			if (isRiseTemp) {

				if (isTempTooLow(realTemp)) {
					Log.e("【endRiseTemp】",
							"isTempTooLow temp:" + realTemp);
					endRiseTemp();
				} else {
					riseTemp_1 = riseTempArithmetic_1(realTemp, time);
					if (isShowTempArithmetic_1) {
						if (riseTempHelper.getIs3MinPoint()) {
							showTemp = Math.max(riseTemp_1, riseTemp_2);
							lockTemp = showTemp;
							startTime = System
									.currentTimeMillis();
							startTemp = realTemp;
						}

						if (isLockShowTemp
								&& riseTempHelper
										.getIs3MinLaterPoint()) {
							long endTime = System
									.currentTimeMillis();
							// Example: locked at 37.4 with a real reading of 37.2. Three minutes
							// later the real reading is 36.8, so dxTemp is 0.4 and exceeds 0.3.
							// The lock switch then stays off until the flag file is read again at
							// the next app start.
							dxTime = endTime - startTime;
							dxTemp = startTemp - realTemp;
							if (dxTime > 5 * 60 * 1000
									|| dxTemp > 0.3) {
								isLockShowTemp = false;
							} else {
								showTemp = lockTemp;
							}
						}
					}
				}
			}
			
			// A diagnostic line goes to logcat and to the rise-temperature log, tagged by scan or
			// sampling plus the address.
			riseTempContent = "isShowTempArithmetic_1="
					+ isShowTempArithmetic_1 + " isLockShowTemp="
					+ isLockShowTemp + " Is3MinPoint="
					+ riseTempHelper.getIs3MinPoint()
					+ " getIs3MinLaterPoint="
					+ riseTempHelper.getIs3MinLaterPoint()
					+ " lockTemp=" + lockTemp + " rise:"
					+ isRiseTemp + " riseTemp_1:" + riseTemp_1
					+ " riseTemp_2:" + riseTemp_2 + " show:"
					+ showTemp + " real:" + realTemp
					+ " dxTime=" + dxTime + " dxTemp="
					+ dxTemp + " env:"
					+ samplingData.getEnvTemp() + " hum:"
					+ samplingData.getHumidity() + " offset:"
					+ (riseTempHelper == null ? -1
							: riseTempHelper
									.getTimeOffset(time))
					+ " index:"
					+ (riseTempHelper == null ? -1
							: riseTempHelper.getPointIndex())
					+ " time:" + time;
			String tag = isSamplingData ? "Sampling_Data"
					: "Scan_Data";
			Log.e(tag, riseTempContent);
			CrashHandler.getInstance().writeRiseTempLog(tag + "_" + address, riseTempContent);
		
			return showTemp;
		
	}
	/**
	 * Handles one reading; null or disabled readings are ignored. In order it builds the helper
	 * lazily, computes the shown temperature and persists the reading with scenario 1. It then
	 * updates the daily maximum and the buffers and runs the counters.
	 */
	public synchronized void parseSamplingData(ISamplingData samplingData, final String address, boolean isSamplingData) {

		if (samplingData != null && samplingData.isEnable()) {

			if (riseTempHelper == null && riseTempParams != null) {
				riseTempHelper = new RiseTempHelper(riseTempParams);
			}

			long time = samplingData.getSamplingTime();
			double realTemp =samplingData.getTemperature();
			double showTemp = countShowTemp(realTemp,time,isSamplingData,address,samplingData);
		
			// The shown value is rounded with the pattern #.00 before it is stored on the reading.
			samplingData.setShowTemperature(BKit.formatDouble(showTemp, "#.00"));
			
			saveRealtimeData(address, 1,
					samplingData);
			
			int childId = getCurrentChildId();
			double maxTemperature = getMaxTemperature(childId);
			// The daily maximum is compared against the real temperature, not the shown one.
			if (maxTemperature < realTemp) {
				setMaxTemperature(childId, realTemp);
			}
			realtimeDatas.put(samplingData.getSamplingTime(), samplingData);
			lastRealtimeDatas.add(samplingData);
			// Trims from the front so only the newest 61 readings remain.
			while (lastRealtimeDatas.size() > 61){
				lastRealtimeDatas.remove(0);
			}
			
			//采样异常检测
			countSamplingException();
			
			countDataDownload();
			
			countProfessionalSampling(samplingData);
			
			countFeverAlert(samplingData, getCurrentChildId());
			
			// During the first ten minutes of a connection every reading triggers a statistics
			// upload.
			if (isHighFrequencyTime()) {
				RealtimeStatistics rs = getHighFrequencyRealtimeStatistics();
				uploadHighFrequencyRealtimeStatistics(rs);
			}
		}
	}

	protected boolean checkRiseTemp(long time, double temp) {
		// Without a helper, rise mode is never entered.
		return riseTempHelper == null ? false : riseTempHelper.checkStatus(
				time, temp);
	}

	protected boolean isTempTooLow(double temp) {
		// Without a helper the reading counts as too low, which sends countShowTemp down its
		// end-rise path.
		return riseTempHelper == null ? true
				: riseTempHelper.isTempTooLow(temp);
	}

	private void endRiseTemp() {
		if (riseTempHelper != null && riseTempHelper.isStarted()) {
			riseTempHelper.end();
		}
	}

	/**
	 * 升温算法
	 */
	private void initTempHelper() {
		// Builds the test parameters once; later logins reuse them.
		if (riseTempParams == null) {
			riseTempParams = RiseTempParams.buildTest();
		}
	}
	
	/**
	 * A fever alert needs three readings spanning at most 60 s, of which at least one is at or
	 * above the threshold.
	 */
	private static final int Max_FeverAlertPoint = 3;
	private static final int Min_FeverAlertPoint = 1;
	private static final long Max_FeverAlertSamplingInterval = 1000 * 60;
	/**
	 * Zero means no alert yet; it is the reference point for the cooldown below.
	 */
	private long lastFeverAlertTime = 0;
	

	/**
	 * 更新最后一次高热提醒的触发时间
	 */
	public void updateLastFeverAlertTime() {
		lastFeverAlertTime = System.currentTimeMillis();
	}
	
	/**
	 * Decides whether to raise a fever alert for the newest reading. The window is trimmed before
	 * the cooldown check, so it keeps sliding during a cooldown. A raised alert stamps the time,
	 * plays the configured sound, shows the dialog and uploads the alert, in that order.
	 */
	private void countFeverAlert(ISamplingData samplingData, int childId) {
		feverAlertDatas.add(samplingData);
		boolean isOpenFeverAlert = Settings.isOpenFeverAlert();
		double feverAlertTemperature = Settings.getFeverAlertTemp();
		// The threshold is kept in the unit shown, the readings are in Celsius.
		if (!isTempUnitC()) {
			// Example: 101.3 °F gives (101.3-32)/1.8 = 38.5, then ×10 = 385, which is rounded and
			// divided by 10 to give 38.5 °C.
			feverAlertTemperature = Math.round((feverAlertTemperature - 32) / 1.8 * 10) / 10.0;
		}
		
		Log.d("【countFeverAlert】", "isOpenFeverAlert:" + isOpenFeverAlert + " feverAlertTemp:" + feverAlertTemperature);
		
		while (feverAlertDatas.size() > Max_FeverAlertPoint) {
			feverAlertDatas.remove(0);
		}
		long now = System.currentTimeMillis();
		int alarmPeriodMinuter = Settings.getAlarmPeriodValue();
		
		Log.d("【countFeverAlert】", "alarmPeriodMinuter:" + alarmPeriodMinuter + " lastFeverAlertTime:" + lastFeverAlertTime);
		// Minutes to milliseconds; the l suffix makes the product long. A 5-minute period gives
		// 300000.
		long alarmPeriodSecond = alarmPeriodMinuter * 60 * 1000l;
		// Any alert within the last period blocks new ones: an alert at t suppresses everything
		// until t+300000.
		if (lastFeverAlertTime + alarmPeriodSecond > now) {
			Log.e("【countFeverAlert】", "return:" + (lastFeverAlertTime + alarmPeriodSecond));
			return;
		}
		
		if (feverAlertDatas.size() >= Max_FeverAlertPoint) {
			// Span between the oldest and newest readings: 37.6, 37.9 and 38.1 taken over 40 s
			// pass this check, while the same readings over 70 s return.
			long samplingTime = feverAlertDatas.get(feverAlertDatas.size() - 1).getSamplingTime() - feverAlertDatas.get(0).getSamplingTime();
			if (samplingTime > Max_FeverAlertSamplingInterval) {
				Log.e("【countFeverAlert】", "samplingTime:" + samplingTime);
				return;
			}
			
			if (isOpenFeverAlert) {
				int alertCount = 0;
				for (int i = 0; i < Max_FeverAlertPoint; i++) {
					if (feverAlertDatas.get(i).getTemperature() >= feverAlertTemperature) {
							alertCount++;
					}
				}
				Log.d("【countFeverAlert】", "alertCount:" + alertCount);
				// With Min_FeverAlertPoint at 1, a single reading at or above the threshold is
				// enough, for example 38.1 against 38.0.
				if (alertCount >= Min_FeverAlertPoint) {
					Log.d("【countFeverAlert】", "alert");
					updateLastFeverAlertTime();
					playAlertAudio(Settings.getAlarmAudioValue(), Settings.getAlarmAudioTime());
					showFeverAlertDialog();
					uploadFeverAlert(childId);
				} else {
					Log.d("【countFeverAlert】", "idle");
				}
			}
		}
		Log.d("【countFeverAlert】", "return " + Max_FeverAlertPoint);
	}
	
	/**
	 * Prevents stacked fever dialogs; either button clears it.
	 */
	private boolean isShowFeverAlertDialog = false;
	
	/**
	 * Child ids whose fever-alert upload failed; an id is added on failure and removed on a later
	 * success.
	 */
	ArrayList<Integer> feverAlertList = new ArrayList<Integer>();
	public ArrayList<Integer> kickQuiltAlertList = new ArrayList<Integer>();
	public ArrayList<Integer> wetPantsAlertList = new ArrayList<Integer>();



	/**
	 * The cancel button, labelled settings, opens SettingsActivity from mainActivity; the confirm
	 * button does nothing.
	 */
	private synchronized void showSettingFeverAlert() {
		showDialogActivity(R.string.tips_setting_fever_alert,
				R.string.notice_setting_fever_alert, R.string.title_settings, R.string.got_it,
				new OnDialogClick() {

					@Override
					public void confirm(String result) {
						
					}

					@Override
					public void cancel() {
						SettingsActivity_.intent(mainActivity).start();
					}
				});
	}
	
	public void showFeverAlertDialog() {
		if (!isShowFeverAlertDialog) {
			isShowFeverAlertDialog = true;
			showDialogActivity(R.string.tips_fever_alert,
					R.string.notice_fever_alert, R.string.got_it, 0,
					new OnDialogClick() {

						@Override
						public void confirm(String result) {
							isShowFeverAlertDialog = false;
						}

						@Override
						public void cancel() {
							// Dismissing the dialog also silences the looping alert sound.
							stopAlertAudio();
							isShowFeverAlertDialog = false;
						}
					});
		}
	}

	private void hideWaitingConnectDialog() {
		// mainActivity must be assigned when the first reading arrives.
		mainActivity.hideWaitingConnectDialog();
	}

	private synchronized void showDeviceType70Alert() {
		showDialogActivity(R.string.title_connected_device_mh70n,
				R.string.content_connected_device_mh70n, R.string.got_it, 0,
				new OnDialogClick() {

					@Override
					public void confirm(String result) {

					}

					@Override
					public void cancel() {

					}
				});
	}
	
	
	
	

	
	
	private static final int SamplingException_Flag0 = 0;// 标记0：正常
	private static final int SamplingException_Flag10 = 10;// 标记1：张开
	private static final int SamplingException_Flag20 = 20;// 标记2：脱落
	
	/**
	 * Both limits are in °C per second, matching the slopes computed in countSamplingException.
	 */
	private static final double SamplingException_V1 = -0.004;// 高于此值为正常
	private static final double SamplingException_V2 = -0.056;// 低于此值为脱落
	private static final double SamplingException_ValidTemp = 33;// 只有温度不低于此值才检测
	private static final int SamplingException_DataSize = 5;// 检测所需的有效数据点数
	
	/**
	 * Detects a sensor opening or detaching from how fast the temperature drops. It takes the last
	 * five readings, all of which must be at least 33 °C, and computes four slopes. The largest,
	 * least negative slope decides the result: zero or above, or above -0.004, is normal. Below
	 * -0.056 gives flag 20 and ends rise mode; values in between give flag 10. Example: 36.0,
	 * 35.9, 35.8, 35.7 and 35.6 at 10 s spacing give -0.01 and flag 10.
	 */
	private void countSamplingException() {
		if (lastRealtimeDatas.size() >= SamplingException_DataSize ) {// 考虑到异常点的容错需要，连续5次结果才判断异常
			ArrayList<ISamplingData> SamplingExDatas = new ArrayList<ISamplingData>();
			
			for (int i = lastRealtimeDatas.size() - SamplingException_DataSize; i < lastRealtimeDatas.size(); i++) {
					if (lastRealtimeDatas.get(i).getTemperature() >= SamplingException_ValidTemp) {// 过滤掉无意义的温度值
						SamplingExDatas.add(lastRealtimeDatas.get(i));
					}
			}
			
			if (SamplingExDatas.size() < SamplingException_DataSize) {// 过滤无意义温度值后，有效数据点还应有5个
				Log.d("【countSamplingException】", "DataSize:" + SamplingExDatas.size());
				return;
			}

			ArrayList<Double> dValues = new ArrayList<Double>();
			for (int i = 0; i < SamplingExDatas.size() - 1; i++) {
				Double tempDt = SamplingExDatas.get(i + 1).getTemperature() - SamplingExDatas.get(i).getTemperature();
				// Long division truncates to whole seconds, so a gap of 9999 ms counts as 9 s.
				Long timeDt = (SamplingExDatas.get(i +1 ).getSamplingTime() - SamplingExDatas.get(i).getSamplingTime()) / 1000;
				Double dValue = tempDt / timeDt;
				dValues.add(dValue);
				Log.d("dt" + i, "dValue:" + dValue);
			}
			
			// Five points always yield four slopes here, so index 0 exists.
			Double Maxi = dValues.get(0);
				
			for(Double i : dValues){
				if(Maxi < i){
					Maxi = i;
				}
			}
			Log.e("dt","Maxi:" + Maxi);

			int nFlag = 0;
			if(Maxi < 0){
				if (Maxi > SamplingException_V1) {
					nFlag = SamplingException_Flag0;
				}else{
					if (Maxi < SamplingException_V2) {
						nFlag = SamplingException_Flag20;
						endRiseTemp();
					}else{
						nFlag = SamplingException_Flag10;
					}
				}
			}
			if (nFlag > 0) {
				addSamplingExMark(Maxi,nFlag);
			}
		}
	}
	
	
	/**
	 * Uploads a mark of type 3 whose remark is chosen by the flag and writes the same text to the
	 * rise-temperature log. Other flags are only logged. Nothing here suppresses repeats, so each
	 * reading that still meets the condition adds another mark.
	 */
	private void addSamplingExMark(double Maxi, int nFlag) {
		Log.e("【addSamplingExMark】", "nFlag:" + nFlag);
		
		String Remark = "";
		
		if (nFlag == SamplingException_Flag10){
			Remark = "设备张开";
		}
		else if(nFlag == SamplingException_Flag20){
			Remark = "设备脱落";
		}
		else{
			Log.e("【addSamplingExMark】", "nFlag:" + nFlag);
			return;
		}
		Log.e("【addSamplingExMark】", "Maxi:" + Maxi + " nFlag:" + nFlag + " " + Remark);
		String content = "Maxi:" + Maxi + " nFlag:" + nFlag + " " + Remark;
		CrashHandler.getInstance().writeRiseTempLog( "addSamplingExMark", content);
		long time = new Date().getTime();
		BLL.getInstance().addMark(3, Remark, time, new HttpModelHandler<MarkResponse>() {

			@Override
			protected void onFailure(HttpException ex, Response res) {
				Kit.logFailure("addSamplingExMark", res);
			}

			@Override
			protected void onSuccess(MarkResponse data, Response res) {
				Kit.logSuccess(res);
				// A response carrying errorCode 3 is kept through saveException.
				if (data.errorCode == 3) {
					getInstance().saveException(res);
				}
			}
		});
	}

	/**
	 * Keeps every 144th reading and holds at most four. Readings 144, 288, 432 and 576 fill the
	 * list, and reading 720 pushes out the first.
	 */
	private void countProfessionalSampling(ISamplingData samplingData){
		professionalSamplingCount++;
		if(professionalSamplingCount >= 144){
			final int max_professionalData_size = 4;
			if (professionalDatas.size() >= max_professionalData_size){
				professionalDatas.remove(0);
			}

			professionalDatas.add(samplingData);
			
			professionalSamplingCount = 0;
		}
		
	}
	
	/**
	 * Every 12th reading asks the BLE manager to download stored history from the current device.
	 */
	private void countDataDownload(){
		dataDownloadSamplingCount++;
		if(dataDownloadSamplingCount >= 12){
			Log.e("【startDataDownload】", "tempCount:"+dataDownloadSamplingCount + " deviceName:" + mDeviceName);
			bleManager.startDataDownload(mDeviceName);
			dataDownloadSamplingCount = 0;
		}
	}
	

	
	/**
	 * Returns null when there are no readings or the analyzer returns none. Otherwise it fills in
	 * the child id, today's maximum, warning 0 and the child's fever time.
	 */
	private RealtimeStatistics getHighFrequencyRealtimeStatistics() {
		RealtimeStatistics rs = null;
		if (realtimeDatas.size() == 0) {
			return null;
		}
		rs = FeverAnalyzer.parse(realtimeDatas);
		
		if (rs == null){
			return rs;
		}
		
		rs.child.childId = getCurrentChildId();
		rs.maxTemperature = getMaxTemperature(rs.child.childId);
		rs.warning = 0;
		rs.heatInterval = getChildFeverTime(rs.child.childId);

		return rs;
	}
	
	private boolean isHighFrequencyTime() {
		// While connectedDeviceBeginTime is 0 this compares 600000 with the current time and
		// returns false.
		return connectedDeviceBeginTime + Default_HighFrequencyTime >= System.currentTimeMillis();
	}

	/**
	 * With a child selected, uploads and clears the accumulated readings. It also resets the fever
	 * cooldown so the next qualifying reading can alert at once.
	 */
	public void clearingRealtimeStatistics() {
		int lastChildId = getInstance().getCurrentChildId();
		
		if (lastChildId > 0){
			RealtimeStatistics rs = getHighFrequencyRealtimeStatistics();
				uploadHighFrequencyRealtimeStatistics(rs);
				realtimeDatas.clear();
		}
		
		lastFeverAlertTime = 0;
	}
	
	
	/**
	 * Taking an Integer makes remove below remove by value; an int would be treated as a list
	 * index.
	 */
	public synchronized void uploadFeverAlert(final Integer childId) {
		 BLL.getInstance().feverAlert(getAccountId(), childId, new HttpModelHandler<BooleanResponse>(){

			@Override
			protected void onSuccess(BooleanResponse data, Response res) {
				Kit.logSuccess(res);
				if (feverAlertList.contains(childId)){
					feverAlertList.remove(childId);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("feverAlert", res);
				if(!feverAlertList.contains(childId)){
					feverAlertList.add(childId);
				}
				showToastForNetEx(res);
			}
			 
		 });
	
	}
	
	/**
	 * Same retry bookkeeping as uploadFeverAlert, using kickQuiltAlertList.
	 */
	public synchronized void uploadKickQuiltAlert(final Integer childId) {
		 BLL.getInstance().getKickQuilt(getAccountId(), childId, new HttpModelHandler<BooleanResponse>(){

			@Override
			protected void onSuccess(BooleanResponse data, Response res) {
				Kit.logSuccess(res);
				Log.e("kickQuiltAlertList",kickQuiltAlertList.size()+"");
				if(kickQuiltAlertList.contains(childId)){
					kickQuiltAlertList.remove(childId);
				}
				
			}
	
			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getKickQuilt", res);
				if(!kickQuiltAlertList.contains(childId)){
					kickQuiltAlertList.add(childId);
				}
				showToastForNetEx(res);
			}
			 
		 });
	
	}
	
	/**
	 * Same retry bookkeeping as uploadFeverAlert, using wetPantsAlertList.
	 */
	public void uplodWetPantsAlert(final Integer childid){
		 BLL.getInstance().getWetPants(getAccountId(), childid, new HttpModelHandler<BooleanResponse>() {

			@Override
			protected void onSuccess(BooleanResponse data, Response res) {
				Kit.logSuccess(res);
				if(wetPantsAlertList.contains(childid)){
					wetPantsAlertList.remove(childid);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("uplodWetPantsAlert", res);
				if(!wetPantsAlertList.contains(childid)){
					wetPantsAlertList.add(childid);
				}
				showToastForNetEx(res);
			}
			 
		 });
	}
	
	private void saveHistoryData(String deviceName, int sinario,
			byte[] data, DeviceType type, int length) {
		OfflineData offlineData = new OfflineData();
		offlineData.childId = getCurrentChildId();
		offlineData.mac = deviceName;
		// Base64.DEFAULT inserts line breaks, and the regex strips whitespace so the stored string
		// is a single line.
		offlineData.base64RawData = Base64.encodeToString(data, Base64.DEFAULT)
				.replaceAll("[\\s*\t\n\r]", "");
		offlineData.setProduct(type);
		offlineData.dataLength = length;
		// The raw bytes are also written to the file log before the record is saved.
		CrashHandler.getInstance().write2File("saveHistoryData " + deviceName, "rawData:" + BKit.byte2List(data));
		dataManager.saveOfflineData(offlineData);
	}

	private void saveRealtimeData(String deviceName, int sinario,
			ISamplingData data) {
		RealtimeData realtimeData = new RealtimeData();
		realtimeData.childId = getCurrentChildId();
		realtimeData.mac = deviceName;
		// parseSamplingData always passes scenario 1.
		realtimeData.sinario = sinario;
		realtimeData.temperature = data.getTemperature();
		realtimeData.humidity = data.getHumidity();
		realtimeData.roomTemperature = data.getEnvTemp();
		realtimeData.measureTime = data.getSamplingTime();
		realtimeData.showTemperature = data.getShowTemperature();
		dataManager.saveRealtimeData(realtimeData);
	}

	public boolean isDevice70() {
		return mDeviceType.equals(DeviceType.MH70N);
	}
	
	/**
	 * Uploads only when the network is available and statistics exist; the request is made from a
	 * new thread.
	 */
	public void uploadHighFrequencyRealtimeStatistics(final RealtimeStatistics rs) {
		if (SystemUtils.isNetworkAvailable(context) && rs != null) {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						BLL.getInstance().uploadRealtimeStatistics(getAccountId(),rs,
								new HttpModelHandler<BooleanResponse>() {

									@Override
									protected void onSuccess(
											BooleanResponse data, Response res) {
										Kit.logSuccess(res, 3);
									}

									@Override
									protected void onFailure(HttpException ex,
											Response res) {
										Kit.logFailure("uploadHighFrequencyRealtimeStatistics", res);
										showToastForNetEx(res);
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	public void setChildFeverTime(Integer childId, Integer heatInterval) {
		feverTimeMap.put(childId, heatInterval);
	}
	
	public int getChildFeverTime(Integer childId) {
		// Returns 0 for a child with no recorded fever time.
		return feverTimeMap.containsKey(childId) ? feverTimeMap.get(childId) : 0;
	}
	
	/**
	 * Per-child daily maximum. A stored value counts only if its date string equals today's, so
	 * yesterday's maximum reads as 0 and the next reading replaces it.
	 */
	public double getMaxTemperature(Integer childId) {
		double result = 0;
		MaxTempstamp max = new MaxTempstamp();
		max = acache.getObject("MaxTempstamp"+childId, max);
		if (max != null) {
			String dateString = TimeUtil.getDateStringByENYMD(new Date());
			if (max.time.equals(dateString)) {
				result = max.temp;
			}
		}
		return result;
	}
	
	public void setMaxTemperature(Integer childId, double temp) {
		String dateString = TimeUtil.getDateStringByENYMD(new Date());
		// Overwrites the entry and stamps it with today's date.
		MaxTempstamp max = new MaxTempstamp(childId, dateString, temp);
		acache.setObject("MaxTempstamp"+childId, max);
	}
	
	/**
	 * 读取摄氏度 SP<IsTempUnitC>
	 */
	public boolean isTempUnitC() {
		// Celsius is assumed until a unit has been saved.
		return acache.getAsBoolean("IsTempUnitC", true);
	}

	/**
	 * 保存摄氏度 SP<IsTempUnitC>
	 */
	public void setIsTempUnitC(boolean isTempUnitC) {
		acache.put("IsTempUnitC", isTempUnitC);
	}
	
	public String getTempUnit() {
		return isTempUnitC() ? getResources().getString(
				com.renmenia.pediatrics.R.string.temp_unit_c)
				: getResources().getString(
						com.renmenia.pediatrics.R.string.temp_unit_f);
	}
	
	/**
	 * 新消息数加一
	 */
	public int addMessageCount() {
		// Increments the persisted unread count and returns the new value.
		int messageCount = getMessageCount() + 1;
		setMessageCount(messageCount);
		return messageCount;
	}

	/**
	 * 保存新消息数 SP<MessageCount>
	 */
	private void setMessageCount(int messageCount) {
		acache.put("MessageCount", messageCount);
	}

	/**
	 * 获取<MessageCount>SP中存储新消息数
	 */
	public int getMessageCount() {
		return acache.getAsInterger("MessageCount", 0);
	}

	public void clearMessageCount() {
		acache.put("MessageCount", 0);
	}
	
	public long getLoginTime() {
		return loginTime;
	}

	public void saveOnNetFailure(String tag, Response res) {
		if (res.getHttpStatus() != null) {
			int code = res.getHttpStatus().getCode();
			// Only a non-null status above 200 is recorded, with the tag and the code.
			if (code > 200) {
				commonHelper.saveException(res.getString(), tag + " httpCode:" + code);
			}
		}
	}

	public void saveException(Response res) {
		commonHelper.saveException(res.getString(), "ExampleVendor_App");
	}

	public void saveException(String ex, String tag) {
		commonHelper.saveException(ex, tag);
	}

	public void saveBLog(int code, String beforeValue, String afterValue) {
		commonHelper.saveBusinessLog(code, beforeValue, afterValue);
	}

	public void saveBLog(int code) {
		commonHelper.saveBusinessLog(code, "", "");
	}

	public void checkExceptionInfo() {
		commonHelper.checkExceptionInfo();
	}

	public void checkBusinessLog() {
		commonHelper.checkBusinessLog();
	}

	boolean isRunningForeground = true;

	public void checkIsRunningForeground() {
		boolean newValue = SystemUtils.isRunningForeground(context);
		// Writes a business log only when the state changes: 103 on entering the foreground and
		// 102 on leaving it.
		if (newValue != isRunningForeground) {
			setIsRunningForeground(newValue);
		}
	}

	private void setIsRunningForeground(boolean value) {
		isRunningForeground = value;
		if (isRunningForeground) {
			saveBLog(103);
		} else {
			saveBLog(102);
		}
	}

	/**
	 * Shows the network-error toast and writes business log 105 with the response body flattened
	 * to one line, or "null" when there is no response.
	 */
	public void showToastForNetEx(Response res) {
		showToast(R.string.notice_net_error);
		String result = "null";
		if (res != null) {
			if (!TextUtils.isEmpty(res.getString())) {
				result = res.getString().replace("\n", " ");
			} else {
				result = res.toString().replace("\n", " ");
			}
		}
		App.getInstance().saveBLog(105, result, "");
	}

	public void showToast(String msg) {
		ToastUtils.show(getInstance().mainActivity, msg);
	}

	public void showToast(int resId) {
		ToastUtils.show(getInstance().mainActivity, resId);
	}

	/**
	 * 设置上传日志的地址
	 */
	public void setAppLog(String app_log_base_url) {
		commonHelper.setAppLogURL(app_log_base_url);
	}

	public void notifyDeviceDisconnect() {
		// The flag is cleared in onFinish whatever the result, so a failed notice is not sent
		// again.
		if (deviceDisconnect) {
			BLL.getInstance().deviceDisconnect(getAccountId(),getCurrentChildId(),
					new HttpModelHandler<BooleanResponse>() {

						@Override
						protected void onSuccess(BooleanResponse data,
								Response res) {
							Kit.logSuccess(res);
						}

						@Override
						protected void onFailure(HttpException ex,
								Response res) {
							Kit.logFailure("notifyDeviceDisconnect", res);
							showToastForNetEx(res);
						}

						protected void onFinish() {
							super.onFinish();
							deviceDisconnect = false;
						}
					});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("APP ", "Language change");
		int language = getLanguage();
		// Only the follow-system setting (0) is reapplied, so a fixed language choice survives
		// configuration changes.
		if (language == 0) {
			updateLanguage(language);
		}
	}

	/**
	 * 设置语言
	 */
	public void loadLanguage() {
		// 0, the default, means follow the system language.
		int language = acache.getAsInterger("Language", 0);
		updateLanguage(language);
	}

	public int getLanguage() {
		return acache.getAsInterger("Language", 0);
	}

	public void setLanguage(int language) {
		acache.put("Language", language);
		updateLanguage(language);
	}

	public float getTempWaringLine() {
		return acache.getAsFloat("TempWaringLine");
	}

	public void saveTempWaringLine(float value) {
		acache.put("TempWaringLine", value);
	}

	@SuppressLint("DefaultLocale")
	private void updateLanguage(int language) {
		Configuration config = getResources().getConfiguration();
		switch (language) {
		case 1:
			config.locale = Locale.SIMPLIFIED_CHINESE;
			ConstHttp.Lang = "zh-cn";
			break;
		case 2:
			config.locale = Locale.TRADITIONAL_CHINESE;
			ConstHttp.Lang = "zh-hk";
			break;
		case 3:
			config.locale = Locale.ENGLISH;
			ConstHttp.Lang = "en";
			break;

		case 0:
			config.locale = Locale.getDefault();
			String country = config.locale.getCountry().toLowerCase();
			if (country.equals("cn")) {
				config.locale = Locale.SIMPLIFIED_CHINESE;
				ConstHttp.Lang = "zh-cn";
			} else if (country.equals("tw")) {
				config.locale = Locale.TRADITIONAL_CHINESE;
				ConstHttp.Lang = "zh-hk";
			} else {
				config.locale = Locale.ENGLISH;
				ConstHttp.Lang = "en";
			}

			break;

		default:
			break;
		}
		getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getResources().getDisplayMetrics());
	}

	/**
	 * Launches DialogActivity from topActivity with request code 11 and a zoom animation, and
	 * appends the callback to the static onInputClicks list. An activity must have started before
	 * this is called.
	 */
	public void showDialogActivity(int titleId, int contentId,
			int cancelId, int confirmId, OnDialogClick onInputClick) {
		DialogActivity_.intent(topActivity).mTitleId(titleId)
				.mContentId(contentId).mCancelId(cancelId).mConfirmId(confirmId)
				.startForResult(11);
		topActivity.overridePendingTransition(R.anim.slide_zoom_in,
				R.anim.slide_zoom_out);
		DialogActivity.onInputClicks.add(onInputClick);
	}

	public void cleanBondDevice() {
		if (bleManager == null) {
			Log.e("【cleanBondDevice】", "bleManager == null");
		} else {
			bleManager.cleanBondDevice();
		}
		// The saved MAC is cleared even when there is no manager.
		Settings.setBondDeviceMac("");
	}
}
