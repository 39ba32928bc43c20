/*
 * Smart kick-quilt alert screen: polls the app's latest realtime samples every 5 seconds through a
 * Handler, shows the temperature and connection state, and runs two-step detection.
 * beforeStabilize copies App.lastRealtimeDatas and keeps the newest defaultListSize samples. When
 * their gaps and temperature steps are small enough, it sets app.isSteady_Intelligent and records
 * the newest sample as app.maxSamplingData. afterStabilize then tracks the highest reading since
 * that point and raises the alert when the last three samples fall more than defaultLowerTemp
 * below it. Polling starts from the intro dialog's button, or on resume once App.delogFlag is 1,
 * and stops when the alert fires.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.model.KickingQuiltParam;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.TimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_beginintelligentalert)
public class BeginIntelligentAlertActivity extends BaseActivity implements
		View.OnClickListener{
	/**
	 * Loaded in initAfterViews before initText runs, which colours and joins them.
	 */
	private String previousText="";
	private String behindText="";
	/**
	 * Intro dialog built by showDelog; onClick dismisses it and starts polling.
	 */
	private Dialog dialog;
	private View view;
	private Button confirm;
	@ViewById
	TextView tv_title,iv_describe,tv_bell_state,iv_state;
	TextView iv_spannable;
	@ViewById
	ImageView  iv_left,iv_circle,iv_bell,iv_device_cut_off;
	@ViewById
	TextView iv_temp,tv_temp_unit;
	private RotateAnimation rotateAnimation;
	@ViewById
	RelativeLayout rl_circle;
	private static final int STARTLOOP = 1;// 外循环
	/**
	 * Recloned on every tick by beforeStabilize and trimmed there; afterStabilize keeps working on
	 * that trimmed copy.
	 */
	private ArrayList<ISamplingData> dataCopy;// 数据列表
	/**
	 * These thresholds are static, so values loaded from the cache by initData carry over to later
	 * instances of this activity until overwritten.
	 */
	private static int defaultMinuteSpan = 5; // 默认5分钟
	private static int defaultListSize = 10; // 取10组温度值
	private static int defaultCorrentTemp = 30; // 默认修正温度值 30℃
	private static double defaultOffTemp = 0.1f; // 默认【继续修正】
	private static final int defaultOffTime = 1; // 默认允许1分钟误差
	private static double defaultLowerTemp = 2.0d; // 默认高于最低蹬被值2°
	/**
	 * Count consecutive sample pairs that pass the time and temperature checks; resetFlag zeroes
	 * them.
	 */
	private int tempCount_temp = 0;
	private int tempCount_time = 0;
	/**
	 * Set when the alert fires; the handler then stops rescheduling itself.
	 */
	private boolean isKickQuilt = false;
	@Extra
	Date startTime;
	private int minuteSpan = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = null;
	private double temperature;
	@AfterViews
	protected void initAfterViews() {
		previousText=getResources().getString(R.string.begin_intelligent_delog_1);
		behindText=getResources().getString(R.string.begin_intelligent_delog_2);
		tv_title.setText(R.string.alert_smart);
		iv_left.setVisibility(View.GONE);
		initDialogView();
		initText();
		initView();
		initAnamation();
		initListener();
		initData();
	}
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// onResume can run many times, so the handler is built only once.
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case STARTLOOP: // 外部循环
						Log.e("handler", "再跑");
						DeviceInfo df = App.getInstance().findDevice();
						// Detection runs only for connect status 4; a missing device or any other
						// status shows the disconnected image instead.
						if (df!=null&&df.getConnectStatus()==4) {
							rl_circle.setVisibility(View.VISIBLE);
							iv_device_cut_off.setVisibility(View.GONE);
							if (app.isSteady_Intelligent) {
								iv_circle.setImageResource(R.drawable.circle_blue);
								iv_state.setText(R.string.stable);
								iv_describe.setText(R.string.open_smart);
							}else{
								iv_circle.setImageResource(R.drawable.circle_red);
								iv_state.setText(R.string.no_stable);
								iv_describe.setText(R.string.climate_no_stable);
							}
							// beforeStabilize refreshes dataCopy and may set isSteady_Intelligent,
							// so afterStabilize can run its first check in the same tick.
							beforeStabilize();  
							afterStabilize();
						}else{
							rl_circle.setVisibility(View.GONE);
							iv_device_cut_off.setVisibility(View.VISIBLE);
							iv_describe.setText(R.string.reconnection);
						}
						if (!isKickQuilt) {
							// Pending messages are cleared before reposting, so only one STARTLOOP
							// is queued even when onResume or onClick also sent one.
							handler.removeCallbacksAndMessages(null);
							handler.sendEmptyMessageDelayed(STARTLOOP, 5000);
						}
						break;
					default:
						break;
					}
				};
			};
		}
	}
	private void initDialogView() {
		// Inflated once; showDelog uses this same view as the dialog content.
		view = View.inflate(context, R.layout.delog_begin_intelligent_alert_layout,null);
		iv_spannable = (TextView)view.findViewById(R.id.iv_spannable);
		confirm = (Button)view.findViewById(R.id.confirm);
	}
	private void initText() {
		SpannableString previousString = new SpannableString(previousText);
		SpannableString behindString = new SpannableString(behindText);
		// 前段 深灰色
		previousString.setSpan(new ForegroundColorSpan(0xff5e6b7b), 0, previousText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 后段警报 粉色
		behindString.setSpan(new ForegroundColorSpan(0xfff27b6e), 0, behindText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		iv_spannable.append(previousString);
		iv_spannable.append(behindString);
	}
	private void showDelog() {
		dialog = new Dialog(this, R.style.register_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
	}
	private void initView() {
		// Shallow copy of the list, so removals here do not change the app's list.
		dataCopy = (ArrayList<ISamplingData>) App.getInstance().lastRealtimeDatas.clone();
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/AkzidenzGrotesk-MediumCondAlt_1.otf");					
		iv_temp.setTypeface(fontFace);
		if(dataCopy.size()>0&&dataCopy!=null){
		refreshTemp(dataCopy.get(dataCopy.size() - 1).getEnvTemp());}
		if (Settings.isOpenbCickLankets()) {
			iv_bell.setImageResource(R.drawable.bell);
			tv_bell_state.setText(R.string.alert_open);
		}else{
			iv_bell.setImageResource(R.drawable.bell_off);
			tv_bell_state.setText(R.string.alert_close);	
		}

	}
	/**
	 * Readings above 100 count as invalid: the data-error dialog is raised (once per resume) and a
	 * placeholder is shown. Otherwise Celsius is shown as is, or the reading is converted by c2f
	 * for Fahrenheit.
	 */
	private void refreshTemp(double envTemp) {
		if (envTemp > 100) {
			showDataError();
			iv_temp.setText(R.string.temp_empty);
			if(app.isTempUnitC()){
				tv_temp_unit.setText(R.string.temp_unit_c);
			}else{
				tv_temp_unit.setText(R.string.temp_unit_f);
			}
		} else if (app.isTempUnitC()) {
			iv_temp.setText(""+envTemp);
			tv_temp_unit.setText(R.string.temp_unit_c);
		} else {
			float f=c2f(envTemp);
			iv_temp.setText(""+f);
			tv_temp_unit.setText(R.string.temp_unit_f);
		}
	}
	private void initAnamation() {
		// Full turn about the view's centre, 3 s per turn, linear and endless.
		rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(3000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		iv_circle.startAnimation(rotateAnimation);
	}

	private void initListener() {
		confirm.setOnClickListener(this);
	}

	private void initData() {
		// 读取之前的快速探测的参数，如果为空则使用默认参数
		KickingQuiltParam d = (KickingQuiltParam) app.acache.getAsObject("KickQuiltInfo");
		if (d != null) {
			defaultMinuteSpan = d.param1; // 默认5分钟
			defaultCorrentTemp = d.param2; // 默认修正温度值 30℃
			defaultListSize = d.param3;
			defaultOffTemp = d.param4; // 默认【继续修正】
			defaultLowerTemp = d.param5; // 默认高于最低蹬被值2°
			Log.e("getKickQuiltInfo", d.toString());
		}
	}
	protected void onResume() {
		super.onResume();
		initHandler();
		// App.delogFlag is static and app-wide. At 0 the intro dialog is shown once and polling
		// waits for its button; at 1 polling starts at once.
		if (App.delogFlag == 0) {//1.第一次创建应用
			showDelog();
			App.delogFlag=1;
		}else if (App.delogFlag ==1) {//2.当从其他页面进入该页面时
			handler.sendEmptyMessage(STARTLOOP); // 开始执行内部循环 发送通知
		}
	};

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		handler.sendEmptyMessage(STARTLOOP); // 开始执行内部循环 发送通知
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Removing queued messages stops the loop once the screen is gone.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	@Click
	void question_mark() {
		// Request code 1; onActivityResult inspects the returned result code.
		KickLanketsNotice_.intent(context).action("SelectAlertMethod").startForResult(1);
	}
	@Click
	void iv_bell() {
		if (Settings.isOpenbCickLankets()) {
			iv_bell.setImageResource(R.drawable.bell_off);
			tv_bell_state.setText(R.string.alert_close);
			Settings.setIsOpenbCickLankets(false);	
		}else{
			iv_bell.setImageResource(R.drawable.bell);
			tv_bell_state.setText(R.string.alert_open);
			Settings.setIsOpenbCickLankets(true);	
		}
	}
	@Click
	void btn_stop_to_monitor() {
		showCancelDialog();
	}
	/**
	 * Back clears the shared detection state on App, so the next session starts unsteady. super
	 * then finishes the screen on a first press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // 按下BACK
        if (keyCode == KeyEvent.KEYCODE_BACK ){  
        	resetFlag();
        	app.isSteady_Intelligent=false;
    		app.maxSamplingData = null;
        }
		return super.onKeyDown(keyCode, event);  
	}
	private void resetFlag() {
		tempCount_temp = 0;
		tempCount_time = 0;
	}
	// AKICK走势3-4
	private void afterStabilize() {
		if (app.isSteady_Intelligent) {
			iv_describe.setText(R.string.open_smart);
			// Drops samples older than the recorded maximum, so only readings from that point on
			// count.
			while (dataCopy.get(0).getSamplingTime() < app.maxSamplingData.getSamplingTime()) {
				dataCopy.remove(0);
			}
			if (dataCopy.size() < 4) { // 最少四组数据
				return;
			}

			// 更新最大值，判断最后三个温度值是否都低于(最大值-defaultLowerTemp)
			for (int i = 0; i < dataCopy.size(); i++) {
				if (app.maxSamplingData == null) {
					app.maxSamplingData = dataCopy.get(i);
				} else if (app.maxSamplingData.getEnvTemp() < dataCopy.get(i).getEnvTemp()) {
					app.maxSamplingData = dataCopy.get(i);
				}
			}
			// Trimmed again because the maximum may have moved later.
			while (dataCopy.get(0).getSamplingTime() < app.maxSamplingData.getSamplingTime()) {
				dataCopy.remove(0);
			}
			if (dataCopy.size() < 4) { // 最少四组数据
				return;
			}
			// Example: max 33.0 and defaultLowerTemp 2.0 give difTemp 31.0. Last three samples of
			// 30.8, 30.6 and 30.5, each at most one minute apart, fire the alert.
			double maxTemp = app.maxSamplingData.getEnvTemp(); // 最大值
			double difTemp = maxTemp - defaultLowerTemp;
			ISamplingData bean1 = dataCopy.get(dataCopy.size() - 3);
			double temp1 = bean1.getEnvTemp();
			if (temp1 < difTemp) {
				ISamplingData bean2 = dataCopy.get(dataCopy.size() - 2);
				ISamplingData bean3 = dataCopy.get(dataCopy.size() - 1);
				Date date1 = new Date(bean1.getSamplingTime());
				Date date2 = new Date(bean2.getSamplingTime());
				Date date3 = new Date(bean3.getSamplingTime());
				if (TimeUtil.getMinuteSpan(date1, date2) <= defaultOffTime // 1和2
						&& TimeUtil.getMinuteSpan(date2, date3) <= defaultOffTime // 2和3
				) {
					double temp2 = bean2.getEnvTemp();
					double temp3 = bean3.getEnvTemp();
					if (temp2 < difTemp && temp3 < difTemp) {
						// On alert: the flag stops the loop and the sound plays only if the bell
						// is on. The upload always happens, the shared state is reset, and the
						// screen hands over to SelectAlertMethodActivity and finishes.
						isKickQuilt = true;
						if (Settings.isOpenbCickLankets()) {
							App.getInstance().playAlertAudio(R.raw.cick_lankets, 1);
						}
						app.uploadKickQuiltAlert(app.getCurrentChildId());
						resetFlag();
						app.isSteady_Intelligent=false;
						app.maxSamplingData = null;
						SelectAlertMethodActivity_.intent(context).action("BeginIntelligentAlertActivity").start();
						finish();
					}
				}
			}
		}
	}
	// AKICK走势1.2
	private void beforeStabilize() {
		// Minutes since startTime, checked against defaultMinuteSpan below.
		minuteSpan = TimeUtil.getMinuteSpan(startTime, new Date());
		dataCopy = (ArrayList<ISamplingData>) App
				.getInstance().lastRealtimeDatas
				.clone();
		if (dataCopy.size()>0&&dataCopy!=null) {
			temperature = dataCopy.get(dataCopy.size() - 1).getEnvTemp();
			// Keeps the newest defaultListSize samples, e.g. 15 samples with size 10 drop the
			// first 5.
			while (dataCopy.size() > defaultListSize) {
				dataCopy.remove(0);
			}
			refreshTemp(temperature);
			iv_describe.setText(R.string.climate_no_stable);
			// Needs a full window, enough elapsed minutes, a latest temperature of at least
			// defaultCorrentTemp, and no earlier stabilization.
			if (dataCopy.size() == defaultListSize && minuteSpan >= defaultMinuteSpan
					&& temperature >= defaultCorrentTemp && !app.isSteady_Intelligent) {// 需要判断一下是否已经在稳定中了)
				iv_describe.setText(R.string.climate_no_stable);
				// Counts adjacent pairs whose gap is under defaultOffTime; the first failing pair
				// zeroes the count and stops. With 10 samples, all 9 pairs must pass.
				for (int i = 0; i < dataCopy.size(); i++) {
					if (i > 0) {
						Date date1 = new Date(dataCopy.get(i).getSamplingTime());
						Date date2 = new Date(dataCopy.get(i-1).getSamplingTime());
						if (TimeUtil.getMinuteSpan(date1, date2) < defaultOffTime) {
							tempCount_time++;
						} else {
							tempCount_time = 0;
							break;
						}
					}
				}
				if (tempCount_time == defaultListSize - 1) {//是否连续10分钟
					tempCount_time = 0;
					for (int i = 0; i < dataCopy.size(); i++) {//是否温度稳定
						if (i > 0) {
							// Each step between neighbours must be under defaultOffTemp: with 0.1,
							// 30.20 to 30.25 passes and 30.20 to 30.35 fails.
							if (Math.abs(dataCopy.get(i).getEnvTemp() - 		dataCopy.get(i - 1).getEnvTemp())<defaultOffTemp) {
								tempCount_temp++;
							} else {
								tempCount_temp = 0;
								break;
							}
						}
					}
				}
				if (tempCount_temp == defaultListSize - 1) {
					tempCount_temp = 0;
					app.isSteady_Intelligent = true;
					// The newest sample becomes the starting maximum for afterStabilize.
					app.maxSamplingData = dataCopy.get(dataCopy.size() - 1);		
					iv_circle.setImageResource(R.drawable.circle_blue);
					iv_state.setText(R.string.stable);
					iv_describe.setText(R.string.open_smart);
				}
			}
		}
		Log.e("handler","dataCopy.size()="+dataCopy.size()+"  minuteSpan="+minuteSpan+"  isSteady="+app.isSteady_Intelligent);		
	}
	private float c2f(double maxTemp2) {
		// F = 1.8 × C + 32, rounded to at most two decimals. US symbols keep '.' as the separator
		// so parseFloat succeeds, e.g. 36.55 gives 97.79.
		float hsTem=(float) (1.8d * maxTemp2 + 32.0d);
		DecimalFormat df=new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		String temp=df.format(hsTem);
		float Fnum=Float.parseFloat(temp);
		return Fnum;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4386 sets delogFlag to 1, so the next onResume starts polling directly.
		if (resultCode==4386) {
			App.delogFlag=1;
		}
	}
	private void showCancelDialog() {
		// A local dialog, separate from the intro dialog field. Confirm clears the shared
		// detection state, as the back key does, and finishes; cancel only closes it.
		final Dialog dialog = new Dialog(context, R.style.register_dialog);
		View view = View.inflate(context, R.layout.delog_cancel_monitor_layout, null);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  resetFlag();
		        	app.isSteady_Intelligent=false;
		    		app.maxSamplingData = null;
		        	dialog.dismiss();
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
	}
}
