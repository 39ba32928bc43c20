/*
 * Watches live humidity samples from a connected device and raises a wet-pants alert. A Handler
 * posts STARTLOOP to itself every five seconds until an alert fires. On each tick beforeStabilize
 * refreshes and trims a copy of App.lastRealtimeDatas and decides whether the readings have become
 * steady. It then stores the steady flag and a baseline sample on the shared App object.
 * afterStabilize then uses the same trimmed list to look for three recent samples above the
 * baseline plus a rise threshold. When it finds them it plays the alert sound if enabled, uploads
 * the alert and returns "showDialog" to the caller.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.model.UrineTrousersParams;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wet_pants_monitor)
public class WetPantsMonitorActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Detection thresholds. Only defaultOffTime is fixed. The other four are static and replaced
	 * by initData from the cache, so a cached value stays for later instances in the same process.
	 */
	private final static int defaultOffTime = 1 ;				//单次时间（min）
	private static int defaultMinuteSpan	= 5 ;				//总时间 	（min）
	private static int defaultListSize 		= 10;				//列表长度
	private static double defaultOffHum 	= 1;				//湿度之差
	private static double defaultLowerHum 	= 10d;				//湿度上升10%
	
	@ViewById ImageView iv_bell;
	@ViewById TextView iv_describe;
	@ViewById TextView tv_bell_state ;
	@ViewById RelativeLayout rl_circle;
	@ViewById ImageView iv_left; 
	@ViewById TextView tv_title;
	@ViewById TextView iv_state;
	@ViewById ImageView iv_water_drop;
	@ViewById ImageView iv_device_cut_off;
	@ViewById TextView iv_temp;
	@ViewById TextView tv_temp_unit;
	@Extra Date startTime;
	
	Dialog dialog;
	TextView iv_spannable;
	View view;
	Button confirm;
	
	private String previousText = "";
	private String behindText = "";
	/**
	 * Working sample list. beforeStabilize refills and trims it on every tick, and afterStabilize
	 * then trims it further from the front.
	 */
	private ArrayList<ISamplingData> dataCopy;
	private double humidity;
	/**
	 * Counters of consecutive passing neighbour pairs. A finished pass over a full window leaves
	 * defaultListSize - 1 in them, and they return to 0 on a break or on success.
	 */
	private int tempCount_Hum = 0;				//湿度累加
	private int tempCount_time = 0;				//时间累加
	/**
	 * Set once an alert fires. The handler then stops re-posting STARTLOOP.
	 */
	private boolean isWetPants = false;
	public static final int RESULTCODE_WETPANTS = 6;
	private static final int STARTLOOP = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = null;
	private int minuteSpan = 0;		//总时间差
	
	/**
	 * initDialogView must run first, because initText and initListener use the views it inflates.
	 */
	@AfterViews
	protected void initAfterViews() {
		
		initDialogView();
		initText();
		initView();
		initListener();
		//获取控制智能监测时间和湿度参数
		initData();
	}
	

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The handler is built only once, so the initHandler call in every onResume reuses the
		// same instance.
		if(handler == null){
			handler = new Handler() {

				@Override
	            public void handleMessage(Message msg) {
					switch (msg.what) {
					case STARTLOOP:
						DeviceInfo deviceInfo = App.getInstance().findDevice();
						// Only connect status 4 shows readings and runs the checks. No device, or
						// any other status, shows the cut-off image and the reconnection text.
						if(deviceInfo != null && deviceInfo.getConnectStatus() == 4){
							rl_circle.setVisibility(View.VISIBLE);
							iv_device_cut_off.setVisibility(View.GONE);
							if(app.isSteady_WetPants){
								iv_describe.setText(R.string.open_wet_pants);
								iv_water_drop.setImageResource(R.drawable.water_drop_blue);
								iv_state.setText(R.string.stable);
							}else{
								iv_describe.setText(R.string.humidity_no_stable);
								iv_water_drop.setImageResource(R.drawable.water_drop_red);
								iv_state.setText(R.string.no_stable);
							}
							// The order matters: beforeStabilize reloads dataCopy and may set the
							// steady flag, and afterStabilize works on the list it leaves.
							beforeStabilize();
							afterStabilize();
						}else{
							rl_circle.setVisibility(View.GONE);
							iv_device_cut_off.setVisibility(View.VISIBLE);
							iv_describe.setText(R.string.reconnection);
						}
						// Clearing before re-posting keeps a single pending STARTLOOP, even if
						// onResume or the dialog's confirm button posted another tick in the
						// meantime.
						if(!isWetPants){
							handler.removeCallbacksAndMessages(null);
							handler.sendEmptyMessageDelayed(STARTLOOP, 5 * 1000);
						}else{
							handler.removeCallbacksAndMessages(null);
						}
						break;
	
					default:
						break;
					}
						
	            }
	        };
        
		}
	}
	
	private void initDialogView() {
		previousText = getResources().getString(R.string.begin_intelligent_delog_1);
    	behindText = getResources().getString(R.string.begin_intelligent_delog_2);
    	view = View.inflate(context, R.layout.delog_begin_intelligent_alert_layout, null);
    	iv_spannable = (TextView) view.findViewById(R.id.iv_spannable);
    	confirm = (Button) view.findViewById(R.id.confirm);
		
	}
	
	/**
	 * Both parts of the intro text get their own colour and are appended in order to the dialog's
	 * text view.
	 */
	private void initText() {
		SpannableString previousString = new SpannableString(previousText);
		SpannableString behindString = new SpannableString(behindText);
		
		previousString.setSpan(new ForegroundColorSpan(0xff5e6b7b), 0, previousText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		behindString.setSpan(new ForegroundColorSpan(0xfff27b6e), 0, behindText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		iv_spannable.append(previousString);
		iv_spannable.append(behindString);
	}
	
	private void showDelog(){
		dialog = new Dialog(this,R.style.register_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void initView() {
	
		
		tv_title.setText(R.string.wet_pants);
		
		iv_left.setVisibility(View.GONE);

		dataCopy = (ArrayList<ISamplingData>) (App.getInstance().lastRealtimeDatas).clone();
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/AkzidenzGrotesk-MediumCondAlt_1.otf");
        iv_temp.setTypeface(face);
        tv_temp_unit.setTypeface(face);
        // Shows the newest stored humidity at once, before the first tick.
        if(dataCopy.size() > 0 && dataCopy != null){
			refreshHumidity(dataCopy.get(dataCopy.size()-1).getHumidity());
		}
		
		if(Settings.isOpenWetPants()){
			iv_bell.setImageResource(R.drawable.bell);
			tv_bell_state.setText(R.string.alert_open);
		}else{
			iv_bell.setImageResource(R.drawable.bell_off);
			tv_bell_state.setText(R.string.alert_close);
		}
	}
	
	/**
	 * A reading above 100 counts as invalid: a data error is shown and the number is replaced with
	 * placeholder text.
	 */
	private void refreshHumidity(double humidity){
		if(humidity > 100){
			showDataError();
			iv_temp.setText(R.string.humidity_empty);
		}else
			iv_temp.setText(humidity + "");
		tv_temp_unit.setText(R.string.humidity_unit);
	}
	private void initListener() {
		confirm.setOnClickListener(this);
	}
	
	/**
	 * Cached server values replace the defaults in order: minutes to wait, window size, maximum
	 * step between samples, and required rise above the baseline.
	 */
	private void initData(){
		UrineTrousersParams urineTrousersParams = (UrineTrousersParams) app.acache.getAsObject("WetPantsInfo");
		
		if (urineTrousersParams != null) {
			defaultMinuteSpan = urineTrousersParams.param1;
			defaultListSize = urineTrousersParams.param2;
			defaultOffHum = urineTrousersParams.param3;
			defaultLowerHum = urineTrousersParams.param4;
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		initHandler();
		
		// Flag 0, set by WetPantsActivity, shows the intro dialog once, and the loop waits for its
		// confirm button. Flag 1 starts the loop directly, including after returning from the
		// notice screen.
		if(App.delogFlag == 0){
			showDelog();
			App.delogFlag = 1;
		}else if(App.delogFlag == 1){
			handler.sendEmptyMessage(STARTLOOP);
		}
		
	}

	/**
	 * Only the intro dialog's confirm button uses this listener. It closes the dialog and starts
	 * the loop.
	 */
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		handler.sendEmptyMessage(STARTLOOP);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ticks are dropped and the handler is cleared, so no STARTLOOP is handled after
		// destroy.
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	@Click()
	void question_mark(){
		// Started for a result so that the notice screen's back result 4386 reaches
		// onActivityResult.
		WetPantsNoticeActivity_.intent(context).action("SelectAlertMethod").startForResult(1);
	}
	
	@Click
	void iv_bell(){
		if(Settings.isOpenWetPants()){
			iv_bell.setImageResource(R.drawable.bell_off);
			tv_bell_state.setText(R.string.alert_close);
			Settings.setIsOpenbWetPants(false);
		}else{
			iv_bell.setImageResource(R.drawable.bell);
			tv_bell_state.setText(R.string.alert_open);
			Settings.setIsOpenbWetPants(true);
		}
	}
	
	@Click
	void btn_stop_to_monitor(){
		showCancelDialog();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving with back clears the shared App state, so the next session starts unsteady with
		// no baseline.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			resetFlag();
			app.isSteady_WetPants = false;
			app.minSamplingData = null;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clears the counters here and the steady flag and baseline kept on App, which outlive this
	 * activity.
	 */
	private void resetFlag(){
		tempCount_Hum = 0;
		tempCount_time = 0;
		app.isSteady_WetPants = false;
		app.minSamplingData = null;
	}
	
	/**
	 * 稳定
	 */
	private void afterStabilize() {
		
		// Runs only after beforeStabilize has marked the readings steady and stored a baseline in
		// app.minSamplingData.
		if(app.isSteady_WetPants){
			iv_describe.setText(R.string.open_wet_pants);
			
			// Drops samples taken before the current baseline, so the list starts at the baseline
			// time.
			while(dataCopy.get(0).getSamplingTime() < app.minSamplingData.getSamplingTime()){
				dataCopy.remove(0);
			}
			
			// At least four samples are needed: the baseline plus the three recent samples checked
			// below.
			if (dataCopy.size() < 4) {
				return;
			}
			
			//取最小湿度点
			for(int i = 0;i < dataCopy.size();i ++){
				// Moves the baseline to the lowest humidity seen. The strict comparison keeps the
				// earlier sample when two are equal.
				if(app.minSamplingData == null)
					app.minSamplingData = dataCopy.get(i);
				else if(app.minSamplingData.getHumidity() > dataCopy.get(i).getHumidity())
					app.minSamplingData = dataCopy.get(i);
			}
			
			// Trims again so that dataCopy's first sample is the new baseline.
			while(dataCopy.get(0).getSamplingTime() < app.minSamplingData.getSamplingTime()){
				dataCopy.remove(0);
			}
			if(dataCopy.size() >= 4){
				double minHum = app.minSamplingData.getHumidity();
				// Example: baseline 40 and defaultLowerHum 10 give a threshold of 50. Samples of
				// 52, 55 and 53 pass if each comes within one minute of the one before.
				double dvalue = minHum + defaultLowerHum;
				ISamplingData data = dataCopy.get(dataCopy.size() - 3);
				double humidity = data.getHumidity();
				if(humidity > dvalue){
					ISamplingData data1 = dataCopy.get(dataCopy.size() - 2);
					ISamplingData data2 = dataCopy.get(dataCopy.size() - 1);
					
					Date date = new Date(data.getSamplingTime());
					Date date2 = new Date(data1.getSamplingTime());
					Date date3 = new Date(data2.getSamplingTime());
					// The three newest samples must be consecutive, each within one minute of the
					// previous one as TimeUtil.getMinuteSpan reports it.
					if(TimeUtil.getMinuteSpan(date, date2) <= 1 && TimeUtil.getMinuteSpan(date2, date3) <= 1){
						double humidity1 = data1.getHumidity();
						double humidity2 = data2.getHumidity();
						if((humidity1 > dvalue) && (humidity2 > dvalue)){
							// Alert path: stop the loop, play the sound if the saved flag is on,
							// upload the alert, clear the state, then finish.
							isWetPants = true;
							if(Settings.isOpenWetPants()){
								App.getInstance().playAlertAudio(R.raw.wet_pants, 1);
							}
							app.uplodWetPantsAlert(app.getCurrentChildId());
							resetFlag();
							Log.e("uplodWetPantsAlert ", "发送了一次");
							Intent intent = new Intent();
							intent.setAction("showDialog");
							// WetPantsActivity.onActivityResult picks up this action and asks the
							// user to confirm.
							setResult(RESULTCODE_WETPANTS, intent);
							finish();
						}
					}
				
				}
			}
		}
	}



	/**
	 *不稳定
	 */
	private void beforeStabilize() {
		
		// Minutes since the session started. Stability is not checked until this reaches
		// defaultMinuteSpan.
		minuteSpan = TimeUtil.getMinuteSpan(startTime, new Date());
		
		dataCopy = (ArrayList<ISamplingData>) (App.getInstance().lastRealtimeDatas).clone();
		
		if(dataCopy.size() > 0 && dataCopy != null){
			
			humidity = dataCopy.get(dataCopy.size() - 1).getHumidity();
	
			//控制列表的长度为defaultListSize
			while (dataCopy.size() > defaultListSize) {
				// Keeps only the newest defaultListSize samples.
				dataCopy.remove(0);
			}
	
			refreshHumidity(humidity);
			tv_temp_unit.setText(R.string.humidity_unit);
			// This text is set on every tick; afterStabilize sets it back when the readings are
			// steady.
			iv_describe.setText(R.string.humidity_no_stable);
			//控制忽略时间、忽略湿度
			if(dataCopy.size() == defaultListSize && minuteSpan >= defaultMinuteSpan && !app.isSteady_WetPants){
				// Counts neighbour pairs less than defaultOffTime apart and resets on the first
				// wider gap.
				for (int i = 0; i < dataCopy.size(); i++) {															
					if (i > 0) {
						Date begin = new Date(dataCopy.get(i).getSamplingTime());
						Date end = new Date(dataCopy.get(i - 1).getSamplingTime());
						if (TimeUtil.getMinuteSpan(begin, end) < defaultOffTime) {
							tempCount_time ++;
						} else {
							tempCount_time = 0;
							break;
						}
					}
				}
				// With a window of 10 there are 9 pairs, so a count of 9 means every gap passed
				// and the humidity steps are checked next.
				if (tempCount_time == defaultListSize - 1) {
					tempCount_time = 0;
					for (int i = 0; i < dataCopy.size(); i++) {
						if (i > 0) {
							double dvalue = Math.abs(dataCopy.get(i)
									.getHumidity()
									- dataCopy.get(i - 1).getHumidity());
							// Each step between neighbours must be below defaultOffHum, for
							// example under 1 with the defaults.
							if (dvalue < defaultOffHum) {
								tempCount_Hum ++;
							} else {
								tempCount_Hum = 0;
								break;
							}
						}
					}
				}
				
				// All steps were small, so the readings are steady and the newest sample becomes
				// the baseline for afterStabilize.
				if (tempCount_Hum == defaultListSize - 1) {
					tempCount_Hum = 0;
					app.isSteady_WetPants = true;
					app.minSamplingData = dataCopy.get(dataCopy.size() - 1);
					iv_describe.setText(R.string.open_wet_pants);
					iv_water_drop.setImageResource(R.drawable.water_drop_blue);
					iv_state.setText(R.string.stable);
				}
    		}
			
		}
	}
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//WetPantsNoticeActivity 返回
		if(resultCode == 4386){
			App.delogFlag = 1;
		}
	 }
	 
	 /**
	  * Confirming clears the shared state and finishes without a result, so WetPantsActivity asks
	  * nothing. Cancel only closes the dialog and monitoring goes on.
	  */
	 private void showCancelDialog() {
		final Dialog dialog = new Dialog(context, R.style.register_dialog);
		View view = View.inflate(context, R.layout.delog_cancel_monitor_layout, null);
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFlag();
				app.isSteady_WetPants = false;
				app.minSamplingData = null;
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
