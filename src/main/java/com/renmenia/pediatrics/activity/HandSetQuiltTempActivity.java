/*
 * Monitors quilt-kicking against a user-set warning temperature. After the intro dialog is
 * confirmed, a Handler runs STARTLOOP every 5 seconds, doing detection only while the device
 * reports connection status 4. Each tick, beforeStabilize refreshes a window of recent samples and
 * marks the environment steady once time gaps and temperature steps are small enough.
 * afterStabilize then looks only at samples since that steady point and treats three closely
 * spaced readings below limitTemp as a kick. The steady flag and sample live on the shared app
 * object, so the back key, the stop dialog and a detected kick all clear them; a kick also stops
 * the loop, alerts, uploads and finishes.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.renmenia.pediatrics.utilities.Kit;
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

/**
 * 手动设置警戒温度的踢被子监测界面
 */

@EActivity(R.layout.activity_beginintelligentalert_copy)
public class HandSetQuiltTempActivity extends BaseActivity implements
        View.OnClickListener{

	TextView iv_spannable;
	private Button confirm;// 确定按钮
	private View view;// 显示dialog
	private Dialog dialog;// 弹出dialog
	/**
	 * Both halves of the intro text are loaded in initAfterViews before initText colours and joins
	 * them, so initText must run after that load.
	 */
	private String previousText = "";
	private String behindText = "";
	private RotateAnimation rotateAnimation;// 旋转动画
	
	/**
	 * Injected from the launching intent; beforeStabilize measures whole minutes from it to now
	 * and judges stability only once that reaches defaultMinuteSpan.
	 */
	@Extra Date startTime;
	
	
	@ViewById
	ImageView iv_circle,// 动画圆环的背景
			iv_left,// 头部左侧按钮,隐藏
			iv_bell,// 闹铃状态
			iv_device_cut_off;// 设备断开连接的图片
	
	@ViewById
	TextView tv_title,// 标题
			iv_temp, // 显示的体温
			tv_temp_unit, // 温度单位
			iv_describe, // 描述
			iv_state,  // 监测状态
			tv_bell_state; // 监测状态
	
	@ViewById
	RelativeLayout rl_circle;// 旋转动画
	
	@ViewById
	TextView warningLineTv; // 警戒线
	
	/**
	 * Request code for the template-setting screen; onActivityResult checks resultCode, not this
	 * value.
	 */
	private int TEMPLATESETTING = 2;
	
	private static final int STARTLOOP = 1;
	
	/**
	 * Counts of consecutive sample pairs that passed the time-gap and temperature-step checks in
	 * beforeStabilize; each is zeroed after a full pass or at the first failing pair, and
	 * resetFlag clears both when monitoring is abandoned.
	 */
	private int tempCount_temp = 0;
	private int tempCount_time = 0;
	/**
	 * Working copy of App.lastRealtimeDatas taken with ArrayList.clone, so removals here leave the
	 * app's list as is; it is re-cloned and trimmed each tick in beforeStabilize and trimmed
	 * further in afterStabilize.
	 */
	private ArrayList<ISamplingData> dataCopy;
	/**
	 * Set once a kick is detected; while false the loop reschedules itself.
	 */
	private boolean isKickQuilt = false;// 是否踢被子
	/**
	 * Warning line in Celsius; Kit.c2f converts it only for display when the unit is Fahrenheit.
	 */
	private double limitTemp = 0.0;
	
	private double temperature;
	private int minuteSpan= 0;
	
	/**
	 * Thresholds that initDate overwrites from the cached KickQuiltInfo; being static, an override
	 * stays in effect for later instances in the same process.
	 */
	private static int defaultMinuteSpan = 1; // 默认分钟差
	private static int defaultListSize = 10; // 默认数据条数
	private static int defaultCorrentTemp = 30;// 默认温度
	private static double defaultOffTemp = 0.1f;// 默认温度差
	/**
	 * Largest allowed gap in minutes between neighbouring samples; it is final and initDate does
	 * not change it.
	 */
	private static final int defaultOffTime = 1;// 默认时间差(分钟)
	
	/**
	 * Created in onResume and cleared in onDestroy; onClick relies on onResume having created it
	 * before the dialog appears.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = null;
	
	@AfterViews
	protected void initAfterViews() {
		
		previousText = getResources().getString(R.string.begin_intelligent_delog_1);
		behindText = getResources().getString(R.string.begin_intelligent_delog_2);
		
		tv_title.setText(getString(R.string.hand_set_noti_title));
		iv_left.setVisibility(View.GONE);
		
		initDialogView();
		initText();
		
		// A stored warning line of zero or below means none was set, so 28 is used and saved.
		float temp = app.getTempWaringLine();
		if (temp <= 0) {
			temp = 28f;
			app.saveTempWaringLine(28f);
		}
		
		limitTemp = temp;
		
		if (app.isTempUnitC()) {
			warningLineTv.setText(getString(R.string.warning_line) + String.format("%.2f", temp) + app.getTempUnit());
		} else {
			warningLineTv.setText(getString(R.string.warning_line) + String.format("%.2f", Kit.c2f(temp)) + app.getTempUnit());
		}
		

		initView();
		initAnamation();
		// initListener depends on confirm, which initDialogView inflated above.
		initListener();
		// Cached thresholds load last; only the loop reads them, and it starts after onResume and
		// the dialog.
		initDate();
		
		
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Guarded so repeated onResume calls keep a single handler.
		if (handler == null) {
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case STARTLOOP:
						// Detection runs only for a found device with connection status 4;
						// otherwise the circle is hidden and a reconnect hint shown, but the loop
						// keeps polling.
						DeviceInfo deviceInfo = App.getInstance().findDevice();
						if(deviceInfo != null && deviceInfo.getConnectStatus() == 4){
							
							rl_circle.setVisibility(View.VISIBLE);
							iv_device_cut_off.setVisibility(View.GONE);
							iv_describe.setText(R.string.climate_no_stable);
							if (app.isSteady_Hand) {
								iv_circle.setImageResource(R.drawable.circle_blue);
								iv_state.setText(R.string.stable);
								iv_describe.setText(R.string.open_handle);
							} else {
								iv_circle.setImageResource(R.drawable.circle_red);
								iv_state.setText(R.string.no_stable);
								iv_describe.setText(R.string.climate_no_stable);
							}
							
							// beforeStabilize must run first: it refreshes and trims dataCopy,
							// which afterStabilize then filters by the steady sample.
							beforeStabilize();
							afterStabilize();
							
						}else{
							rl_circle.setVisibility(View.GONE);
							iv_device_cut_off.setVisibility(View.VISIBLE);
							iv_describe.setText(R.string.reconnection);
						}
						
						if (!isKickQuilt) {
							
							// Clearing pending messages before posting keeps at most one STARTLOOP
							// queued, so an extra send from onResume or onClick does not start a
							// second 5-second cycle.
							handler.removeCallbacksAndMessages(null);
							handler.sendEmptyMessageDelayed(STARTLOOP, 5 * 1000);
						}
						break;

					default:
						break;
					}
				}
			};
		}
		
	}


	// 初始化dialogView
	private void initDialogView() {
		// Inflated once here so initText and initListener can reach its views before showDelog
		// puts it in a dialog.
		view = View
				.inflate(context, R.layout.delog_begin_intelligent_alert_layout,
						null);
		iv_spannable = (TextView) view.findViewById(R.id.iv_spannable);
		confirm = (Button) view.findViewById(R.id.confirm);
	}

	private void initText() {

		// 处理第一句text
		SpannableString previousString = new SpannableString(previousText);
		SpannableString behindString = new SpannableString(behindText);
		// Each half gets its own colour over its full length; SPAN_EXCLUSIVE_EXCLUSIVE keeps a
		// span from growing when text is inserted at its edges.
		previousString.setSpan(new ForegroundColorSpan(0xff5e6b7b), 0,
				previousText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		behindString.setSpan(new ForegroundColorSpan(0xfff27b6e), 0,
				behindText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		iv_spannable.append(previousString);
		iv_spannable.append(behindString);
	}

	// 弹出Dialog
	private void showDelog() {
		// Not cancelable, so the user has to press confirm, whose click starts the monitoring
		// loop.
		dialog = new Dialog(this, R.style.register_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();

	}

	private void initView() {
		
		// The last element is the latest sample; showing it now gives the screen a reading before
		// the first loop tick.
		dataCopy = (ArrayList<ISamplingData>) App.getInstance().lastRealtimeDatas.clone();
		
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/AkzidenzGrotesk-MediumCondAlt_1.otf");
		iv_temp.setTypeface(tf);

		if (dataCopy.size()>0 && dataCopy != null) {
			double maxTemp = dataCopy.get(dataCopy.size() - 1).getEnvTemp();// 取出温度
			refreshTemp(maxTemp);
		}

		if (Settings.isOpenbCickLankets()) {
			iv_bell.setImageResource(R.drawable.bell);
			tv_bell_state.setText(R.string.alert_open);
		} else {
			iv_bell.setImageResource(R.drawable.bell_off);
			tv_bell_state.setText(R.string.alert_close);
		}
	}

	private void refreshTemp(double maxTemp) {
		
		// Readings above 100 count as invalid: an error is shown and the temperature field gets
		// the empty placeholder, keeping only the unit label.
		if (maxTemp > 100) {
			showDataError();
			iv_temp.setText(R.string.temp_empty);
			if (app.isTempUnitC()) {
				tv_temp_unit.setText(R.string.temp_unit_c);
			} else {
				tv_temp_unit.setText(R.string.temp_unit_f);
			}
			return;
		}

		if (app.isTempUnitC()) {
			iv_temp.setText(maxTemp + "");
			tv_temp_unit.setText(R.string.temp_unit_c);
		} else {
			float hsTem = c2f(maxTemp);
			iv_temp.setText(hsTem + "");
			tv_temp_unit.setText(R.string.temp_unit_f);
		}
	}
	
    private void initAnamation() {
        //以自己为中心旋转
        rotateAnimation = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(3 * 1000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        LinearInterpolator ll = new LinearInterpolator();
        rotateAnimation.setInterpolator(ll);

        iv_circle.startAnimation(rotateAnimation);
    }


	private void initListener() {
		confirm.setOnClickListener(this);

	}
	
	private void initDate() {
		// param1 to param4 replace minute span, minimum temperature, window size and temperature
		// step in that order; with nothing cached the defaults stay.
		KickingQuiltParam data = (KickingQuiltParam) app.acache.getAsObject("KickQuiltInfo");
		if (data != null) {
			defaultMinuteSpan = data.param1;
			defaultCorrentTemp = data.param2;
			defaultListSize = data.param3;
			defaultOffTemp = data.param4;
		}
		
	}

	@Override
	public void onClick(View v) {

		// Only the intro dialog's confirm button uses this listener, so a click dismisses that
		// dialog and starts the loop.
		dialog.dismiss();
		
		handler.sendEmptyMessage(STARTLOOP);
		
	}
	
  
    /**
     * 调节模板温度
     */
    @Click
    public void iv_setTemp() {
        // 调节模板温度
        Intent intent = new Intent(getApplicationContext(),
                TemplateSettingActivity.class);
        // The current warning line goes out as a string; the new one comes back through
        // onActivityResult with resultCode 12.
        intent.putExtra("template", limitTemp + "");
        intent.putExtra("progressMax", 100);
        intent.putExtra("basevalue", 20);
        intent.putExtra("flag", 1);
        startActivityForResult(intent, TEMPLATESETTING);

    }

    // 跳转到是否踢被子介绍界面
    @Click
    void question_mark() {
        KickLanketsNotice_.intent(context).action("SelectAlertMethod").startForResult(1);
    }

    /**
     * Toggles the stored alert setting that afterStabilize reads before playing the kick sound.
     */
    @Click
    void iv_bell() {
    	
        // 闹铃状态显示
        if (Settings.isOpenbCickLankets()) {
            iv_bell.setImageResource(R.drawable.bell_off);
            tv_bell_state.setText(R.string.alert_close);
            Settings.setIsOpenbCickLankets(false);
        } else {
            iv_bell.setImageResource(R.drawable.bell);
            tv_bell_state.setText(R.string.alert_open);
            Settings.setIsOpenbCickLankets(true);
        }

    }


    /**
     * 关闭测量
     */
    @Click
    void btn_stop_to_monitor() {
    	showCancelDialog();
    }

    /**
     * 手动终止测量
     */
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the counters and the shared steady state so a later session starts unsteady;
		// the event then goes on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			resetFlag();
			app.isSteady_Hand = false;
			app.steadyData = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		initHandler();
		
        // delogFlag 0 shows the intro dialog once; after that, or after onActivityResult sets it
        // to 1 (Android delivers results before onResume), resuming starts the loop directly.
        if (App.delogFlag == 0) {
            showDelog();
            App.delogFlag = 1;
        } else if (App.delogFlag == 1) {
        	handler.sendEmptyMessage(STARTLOOP);
        }

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all callbacks stops the 5-second loop from touching views after the activity is
		// destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	
	
	private void resetFlag() {
		tempCount_temp = 0;
		tempCount_time = 0;
	}

	/**
	 * Kick check, run only after stability: keeps samples from the steady sample onward, needs at
	 * least four of them, and reports a kick when the last three are all below limitTemp with each
	 * gap at most defaultOffTime minutes.
	 */
	private void afterStabilize() {
		
		if (app.isSteady_Hand) {
			
			iv_describe.setText(R.string.open_handle);
		} else {
			return;
		}

		// Drops samples older than the steady sample; with steadyData at time T, a list [T-2, T-1,
		// T, T+1] becomes [T, T+1], so on the tick that first sets steadiness only one sample
		// remains and the check waits.
		while (dataCopy.get(0).getSamplingTime() < app.steadyData.getSamplingTime()) {
			dataCopy.remove(0);
		}
		
		// Four samples since stability are required, though only the last three are compared.
		if (dataCopy.size() < 4) {
			return;
		}
		
		ISamplingData data1 = dataCopy.get(dataCopy.size() - 3);
		double maxTemp1 = data1.getEnvTemp();
        
		// The oldest of the three is checked first; the newer two are read only if both gaps are
		// within defaultOffTime.
		if (maxTemp1 < limitTemp) {
			ISamplingData data2 = dataCopy.get(dataCopy.size() - 2);
			ISamplingData data3 = dataCopy.get(dataCopy.size() - 1);
			
			Date ed1 = new Date(data1.getSamplingTime());
			Date ed2 = new Date(data2.getSamplingTime());
			Date ed3 = new Date(data3.getSamplingTime());
			
			int minute_span1 = TimeUtil.getMinuteSpan(ed1, ed2);
			int minute_span2 = TimeUtil.getMinuteSpan(ed2, ed3);
			
			if(minute_span1 > defaultOffTime || minute_span2 > defaultOffTime){
				return;
			}
			
			
			double maxTemp2 = data2.getEnvTemp();
			double maxTemp3 = data3.getEnvTemp();
			
			// Example with limitTemp 28: readings 27.9, 27.5, 27.2 one minute apart count as a
			// kick; 27.9, 28.1, 27.2 do not.
			if (maxTemp2 < limitTemp && maxTemp3 < limitTemp) {
				
				// Setting this stops the handler from rescheduling STARTLOOP.
				isKickQuilt = true;
				
				if(Settings.isOpenbCickLankets()){
					
					App.getInstance().playAlertAudio(R.raw.cick_lankets, 1);
		
				}
				
				// 上传踢被子状态
				app.uploadKickQuiltAlert(app.getCurrentChildId());
				// Steady state is cleared before leaving so the next session must stabilise again.
				resetFlag();
				app.isSteady_Hand = false;
				app.steadyData = null;
				SelectAlertMethodActivity_.intent(context).action("BeginIntelligentAlertActivity").start();
				finish();
				
			}
		}
	}
	
	/**
	 * Stability check: recopies the realtime samples, shows the newest reading, keeps the newest
	 * defaultListSize entries, and once the window is full, enough minutes have passed and the
	 * temperature is high enough, marks the app steady when every neighbouring pair is under a
	 * minute apart and differs by less than defaultOffTemp.
	 */
	private void beforeStabilize() {
		
		minuteSpan = TimeUtil.getMinuteSpan(startTime, new Date());// 做分钟数跟参数维度进行比较
		
		dataCopy = (ArrayList<ISamplingData>) App.getInstance().lastRealtimeDatas.clone();
		
		if (dataCopy.size()>0 && dataCopy != null) {
			temperature = dataCopy.get(dataCopy.size() - 1).getEnvTemp();
			
			// Removes from the front to keep the newest entries; 13 samples with size 10 lose the
			// first 3.
			while (dataCopy.size() > defaultListSize) {
				dataCopy.remove(0);
			}

			if (app.isSteady_Hand) {
				iv_describe.setText(R.string.open_handle);
			} else {
				iv_describe.setText(R.string.climate_no_stable);
			}

			
			refreshTemp(temperature);
		} else {

			return;
		}

		// Stability is judged only on a full window, at least defaultMinuteSpan minutes after
		// startTime, at or above defaultCorrentTemp, and while not yet steady.
		if ((dataCopy.size() == defaultListSize) && (minuteSpan >= defaultMinuteSpan) && (temperature >= defaultCorrentTemp) && (!app.isSteady_Hand)) {

			iv_describe.setText(R.string.climate_no_stable);

			// Walks neighbouring pairs from index 1; each pair less than defaultOffTime minutes
			// apart adds one, and the first wider gap zeroes the count and stops, so 10 samples
			// need 9 passes.
			for (int i = 0; i < dataCopy.size(); i++) {
				if (i > 0) {
					Date beginDate = new Date(dataCopy.get(i).getSamplingTime());
					Date endDate = new Date(dataCopy.get(i - 1).getSamplingTime());
					if (TimeUtil.getMinuteSpan(beginDate, endDate) >= defaultOffTime) {
						tempCount_time = 0;
						break;
					} else
						tempCount_time++;
				}
			}
			if (tempCount_time == (defaultListSize - 1)) {
				tempCount_time = 0;
				// Same walk for temperature: each step smaller than defaultOffTemp counts; with
				// 0.1, 30.00 then 30.05 passes, while a jump to 30.20 zeroes the count.
				for (int i = 0; i < dataCopy.size(); i++) {
					if (i > 0) {
						if (Math.abs((dataCopy.get(i).getEnvTemp() - dataCopy.get(i - 1).getEnvTemp())) < defaultOffTemp) {
							tempCount_temp++;
						} else {
							tempCount_temp = 0;
							break;
						}
					}
				}
			}

			if (tempCount_temp == (defaultListSize - 1)) {
				tempCount_temp = 0;
				
				// 温度已稳定，记录稳定时的数据
				app.isSteady_Hand = true;
				iv_circle.setImageResource(R.drawable.circle_blue);
				iv_state.setText(R.string.stable);
				iv_describe.setText(R.string.open_handle);
				// The window's last sample becomes the reference that afterStabilize filters from.
				app.steadyData = dataCopy.get(dataCopy.size() - 1);
				return;
			} else {
				
				return;
			}

		} else
			return;
	}
	
    /**
     * 摄氏度转华氏度
     * 
     * @param maxTemp2
     * @return
     */
    private  float c2f(double maxTemp2) {
        // Computes 32 + C × 1.8 and rounds to at most two decimals; US symbols give a '.'
        // separator that Float.parseFloat reads in any locale, so 36.37 gives 97.466 and returns
        // 97.47.
        float hsTem = (float) (32 + maxTemp2 * 1.8);
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        String str = df.format(hsTem);
        float ff = Float.parseFloat(str);
        return ff;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // 12 carries the new warning line in Celsius (28 if absent), which is saved and shown as
	    // in initAfterViews.
	    if (resultCode == 12) {
	        float temp = data.getFloatExtra("temp", 28f);
	        
	        app.saveTempWaringLine(temp);
	        limitTemp = temp;
	        if (app.isTempUnitC()) {
	            warningLineTv.setText(getString(R.string.warning_line) + String.format("%.2f", temp) + app.getTempUnit());
	        } else {
	            warningLineTv.setText(getString(R.string.warning_line) + String.format("%.2f", Kit.c2f(temp)) + app.getTempUnit());
	        }
	    }
	    // This code marks the intro dialog as seen, so the following onResume starts the loop
	    // instead.
	    if (resultCode == 0x1122) {
	        App.delogFlag = 1;
	    }
	}
	
/**
 * Asks before stopping: confirm clears the counters and the shared steady state and closes the
 * screen, while cancel only closes the dialog.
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
			app.isSteady_Hand = false;
			app.steadyData = null;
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
