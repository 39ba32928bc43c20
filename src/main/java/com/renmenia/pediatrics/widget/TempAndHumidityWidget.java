/*
 * Shows a child's live temperature and humidity, today's highest temperature and how long the
 * fever has lasted, above a curve view that reports readings back through the UICall callbacks. A
 * one-second Timer does three jobs. It queues a real-time curve request every five seconds, asks
 * the server for the max temperature and fever interval after five minutes without a sample, and
 * clears the readings once the last sample is twenty seconds old. The counters time, refreshTime
 * and samplingTime are shared between that timer thread and realTimeData. A remark icon opens a
 * full-screen dialog whose four entries slide in and out with staged animations. The time tabs
 * switch the curve between real-time and history drawing. The timer starts in the constructor and
 * keeps running until stopTimer is called.
 */
package com.renmenia.pediatrics.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.CloudMonitorAcitivity_;
import com.renmenia.pediatrics.activity.HistoryActivity_;
import com.renmenia.pediatrics.activity.MemorandumActivity_;
import com.renmenia.pediatrics.activity.PhysicsCoolActivity_;
import com.renmenia.pediatrics.activity.RemarkConvulsionActivity_;
import com.renmenia.pediatrics.activity.TheMedicineActivity_;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.response.MaxTempAndHeatIntervalResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.view.curve.CurveConfig;
import com.renmenia.pediatrics.view.curve.CurveData;
import com.renmenia.pediatrics.view.curve.CurveHandlerData;
import com.renmenia.pediatrics.view.curve.CurveView;
import com.renmenia.pediatrics.view.curve.DataStorage;
import com.renmenia.pediatrics.view.curve.PathData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the curve view's UICall, but only realTimeData does any work; the two drawing
 * callbacks are empty.
 */
@SuppressLint("SimpleDateFormat")
public class TempAndHumidityWidget extends LinearLayout implements CurveHandlerData.UICall {

	/**
	 * Used to start activities and to build the dialog; showRemarkDialg casts it to Activity, so
	 * the widget must be created with an Activity context.
	 */
	private Context context;
	TextView tempTv, humidityTv, tempStatuTv, continueHotTv, todayMaxTempTv,
			tempStatuEnTv;
	LinearLayout timeLayout;
	ImageView remarkImg;
	private CurveView curveView;
	Dialog dialogRemark = null;
	LinearLayout layout;
	/**
	 * animViews and tvAnimaViews are parallel arrays in bottom-up order (layout4..layout1,
	 * tv4..tv1), so index i of one pairs with index i of the other; both stay null until the
	 * dialog is first built.
	 */
	View[] animViews;
	TextView[] tvAnimaViews;
	/**
	 * Pixel offset the entries slide up from, set by remarkImg from the icon's window position.
	 */
	float startY;
	Handler handler = new Handler();
	/**
	 * Counts textViewAnima calls since the last reset; the collapse sequence dismisses the dialog
	 * once it reaches tvAnimaViews.length - 1.
	 */
	int tvIndex = 0;
	/**
	 * True while the dialog is closed or collapsing, so cancelDialogRemark starts the collapse
	 * animation at most once per opening.
	 */
	boolean isCancel = false;
	/**
	 * Reset to 0 by every realTimeData call, so the five-minute server query fires only after five
	 * minutes with no incoming sample.
	 */
	long time = 0;
	/**
	 * Advances 1000 per tick and fires at 4700, which is reached on the fifth tick, so a real-time
	 * curve request goes out every five seconds.
	 */
	long refreshTime = 0;
	Timer timer;
	/**
	 * Stored maximum in Celsius for the current child; 0 or below is shown as the empty
	 * placeholder.
	 */
	double localMaxtemp = 0;
	/**
	 * -1 means no pending sample; otherwise it holds the sampling time of the last reading, which
	 * the staleness check compares against.
	 */
	long samplingTime = -1;

	public boolean isConnect = false;
	/**
	 * Lets the server's max temperature be applied only once per reset; it is cleared after the
	 * first successful response and set again by getMaxTempAndHeatInterval(true).
	 */
	boolean isGetMaxTemp = true;

	/**
	 * Inflates with attach set to true, so the layout's views become children of this widget and
	 * findViewById works at once. The order is: wire tab listeners recursively, show the locally
	 * stored max, show the humidity placeholder, then start the timer.
	 */
	public TempAndHumidityWidget(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.temp_and_humidity_layout, this, true);
		curveView = (CurveView) findViewById(R.id.curveView);
		curveView.setuICall(this);
		tempTv = (TextView) findViewById(R.id.currentTempTv);
		humidityTv = (TextView) findViewById(R.id.humidityTv);
		tempStatuTv = (TextView) findViewById(R.id.TempStatuTv);
		continueHotTv = (TextView) findViewById(R.id.continueHotTv);
		todayMaxTempTv = (TextView) findViewById(R.id.todayMaxTempTv);
		tempStatuEnTv = (TextView) findViewById(R.id.TempStatuEnTv);
		remarkImg = (ImageView) findViewById(R.id.remarkImg);
		remarkImg.setOnClickListener(remarkClick);
		timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
		findViewById(R.id.cloudTv).setOnClickListener(cloudClick);
		addTimeListener(timeLayout);
		refreshMaxTemp();
		humidityTv.setText(getResources().getString(R.string.humidity_unit_key)
				+ getResources().getString(R.string.humidity_empty)
				+ getResources().getString(R.string.humidity_unit));
		startTimer();

	}

	/**
	 * Reads the stored Celsius maximum for the current child and converts it only when the unit is
	 * not Celsius. It formats to two decimals, so 38.456 shows as "38.46" plus the unit.
	 */
	private void refreshMaxTemp() {
		localMaxtemp = App.getInstance().getMaxTemperature(
				App.getInstance().getCurrentChildId());
		String tempUnit = App.getInstance().getTempUnit();
		if (localMaxtemp > 0) {
			double showTemp = localMaxtemp;
			if (!App.getInstance().isTempUnitC()) {
				showTemp = Kit.c2f(localMaxtemp);
			}
			todayMaxTempTv.setText(String.format("%.2f", showTemp)
					+ tempUnit);
		} else {
			todayMaxTempTv.setText(getResources().getString(
					R.string.temp_empty)
					+ App.getInstance().getTempUnit());
		}
	}

	OnClickListener remarkClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			remarkImg(v);
		}
	};

	OnClickListener cloudClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CloudMonitorAcitivity_.intent(context)
					.childId(App.getInstance().getCurrentChildId()).start();
		}
	};

	/**
	 * Restores the dialog content that cancelDialogRemark(false) set to GONE, then takes the slide
	 * start as the icon's window y minus half its height. For example, y 800 with height 60 gives
	 * startY 770.
	 */
	public void remarkImg(View v) {
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}
		int[] location = new int[2];
		v.getLocationInWindow(location);
		startY = location[1] - v.getMeasuredHeight() / 2;
		showRemarkDialg();
	}

	/**
	 * Builds the dialog once and caches it in dialogRemark for reuse. It sizes it to the full
	 * display and parks every entry invisible, with its text shifted right by its own width
	 * through zero-duration fill-after animations.
	 */
	public void showRemarkDialg() {
		if (dialogRemark == null) {
			dialogRemark = new Dialog(context, R.style.custom_dialog);
			dialogRemark.setContentView(R.layout.remark_layout);
			dialogRemark.setCancelable(true);
			dialogRemark.getWindow().setWindowAnimations(-1);
			WindowManager windowManager = ((Activity) context)
					.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialogRemark.getWindow()
					.getAttributes();
			lp.width = display.getWidth(); // 设置宽度
			lp.height = display.getHeight();
			dialogRemark.getWindow().setAttributes(lp);

			layout = (LinearLayout) dialogRemark.findViewById(R.id.layut);
			LinearLayout layout1 = (LinearLayout) dialogRemark
					.findViewById(R.id.layout1);
			LinearLayout layout2 = (LinearLayout) dialogRemark
					.findViewById(R.id.layout2);
			LinearLayout layout3 = (LinearLayout) dialogRemark
					.findViewById(R.id.layout3);
			LinearLayout layout4 = (LinearLayout) dialogRemark
					.findViewById(R.id.layout4);
			TextView tv1 = (TextView) dialogRemark.findViewById(R.id.tv1);
			TextView tv2 = (TextView) dialogRemark.findViewById(R.id.tv2);
			TextView tv3 = (TextView) dialogRemark.findViewById(R.id.tv3);
			TextView tv4 = (TextView) dialogRemark.findViewById(R.id.tv4);
			// Tapping the backdrop or the in-dialog icon passes true, so the dialog stays open
			// while it collapses and textViewAnima dismisses it at the end.
			dialogRemark.findViewById(R.id.root).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelDialogRemark(true);

						}
					});
			// Entry rows pass false, which dismisses the dialog at once before the activity
			// starts. Only this first row starts its screen for a result, with request code 10;
			// the other three use FLAG_ACTIVITY_NEW_TASK.
			layout1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelDialogRemark(false);
					RemarkConvulsionActivity_.intent(context)
							.startForResult(10);
				}
			});
			layout2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelDialogRemark(false);
					MemorandumActivity_.intent(context)
							.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();

				}
			});
			layout3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelDialogRemark(false);
					PhysicsCoolActivity_.intent(context)
							.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();

				}
			});
			layout4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelDialogRemark(false);
					TheMedicineActivity_.intent(context)
							.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();

				}
			});

			animViews = new View[] { layout4, layout3, layout2, layout1 };
			tvAnimaViews = new TextView[] { tv4, tv3, tv2, tv1 };
			dialogRemark.findViewById(R.id.remarkImg).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelDialogRemark(true);
						}
					});
			// A back-key cancel sets isCancel so no collapse animation follows, hides the entries
			// directly and shows the icon again.
			dialogRemark
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							isCancel = true;
							for (int i = 0; i < animViews.length; i++) {
								animViews[i].setVisibility(View.INVISIBLE);
								tvAnimaViews[i].setVisibility(View.INVISIBLE);
							}
							remarkImg.setVisibility(View.VISIBLE);
						}
					});

			for (int i = 0; i < animViews.length; i++) {
				animViews[i].setVisibility(View.INVISIBLE);
				tvAnimaViews[i].setVisibility(View.INVISIBLE);
				TranslateAnimation tvAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				tvAnimation.setFillAfter(true);
				tvAnimation.setDuration(0);
				tvAnimaViews[i].startAnimation(tvAnimation);
			}
		}
		// On each show this resets isCancel, hides the icon and puts the text views back to
		// shifted and transparent. It then schedules entry i to slide up at 10*i ms over 500 ms,
		// and text i to slide in at 190*i ms, which gives text starts of 0, 190, 380 and 570 ms.
		if (!dialogRemark.isShowing()) {
			isCancel = false;
			dialogRemark.show();
			remarkImg.setVisibility(View.INVISIBLE);
			for (int i = 0; i < animViews.length; i++) {
				animViews[i].setVisibility(View.INVISIBLE);
				tvAnimaViews[i].setVisibility(View.INVISIBLE);
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setInterpolator(new LinearInterpolator());
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(0);
				alphaAnimation.setFillAfter(true);
				TranslateAnimation tvAnimation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0);
				tvAnimation.setFillAfter(true);
				tvAnimation.setDuration(0);
				animationSet.addAnimation(tvAnimation);
				animationSet.addAnimation(alphaAnimation);
				tvAnimaViews[i].startAnimation(animationSet);
			}
			// 展开动画开始
			tvIndex = 0;
			// tvIndex is reset here because textViewAnima increments it on every call, and the
			// collapse relies on that count.
			textViewAnima(tvAnimaViews[0], true);
			for (int i = 0; i < animViews.length; i++) {
				final int j = i;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						exctuceAnimaUp(animViews[j], startY, 0f, 500);
					}
				}, 10 * i);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						textViewAnima(tvAnimaViews[j], true);
					}
				}, 190 * i);
			}
		}

	}

	/**
	 * Translates by absolute pixels on the vertical axis and keeps the end position through
	 * fill-after. The view is made visible only when the animation starts, so it never appears
	 * before it moves.
	 */
	private void exctuceAnimaUp(final View v, float startY, float stopY,
			int duration) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, startY,
				stopY);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		v.startAnimation(animation);
	}

	/**
	 * Runs a 220 ms fade combined with a horizontal slide of the view's own width. Showing slides
	 * in from the right while fading 0 to 1, and hiding does the reverse and ends INVISIBLE. Every
	 * call increments tvIndex.
	 */
	private void textViewAnima(final TextView tv, final boolean show) {
		tvIndex++;
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new LinearInterpolator());
		AlphaAnimation alphaAnimation = new AlphaAnimation(show ? 0 : 1,
				show ? 1 : 0);
		alphaAnimation.setDuration(220);
		alphaAnimation.setFillAfter(true);
		TranslateAnimation tvAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, show ? 1.0f : 0,
				Animation.RELATIVE_TO_SELF, show ? 0 : 1.0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		tvAnimation.setFillAfter(true);
		tvAnimation.setDuration(220);
		tvAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				tv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!show) {
					tv.setVisibility(View.INVISIBLE);
				}
				// A collapse makes five calls, one direct and four posted, so tvIndex passes 3
				// before the later hide animations end. Each one ending after that point posts a
				// dismissal 220 ms later if the dialog is still showing.
				if (tvIndex >= tvAnimaViews.length - 1) {
					if (!show && dialogRemark != null && dialogRemark.isShowing()) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								isCancel = true;
								dialogRemark.dismiss();
								remarkImg.setVisibility(View.VISIBLE);
							}
						}, 220);
					}
				}
			}
		});
		animationSet.addAnimation(tvAnimation);
		animationSet.addAnimation(alphaAnimation);
		tv.startAnimation(animationSet);
	}

	/**
	 * With b false the content is hidden and the dialog dismissed at once. In both cases, if no
	 * collapse is running, text i hides at 50*i ms and entry i slides from 0 back to startY over
	 * 300 ms at 100*i ms, so the last entry starts at 300 ms and finishes at 600 ms.
	 */
	private void cancelDialogRemark(boolean b) {
		if (!b) {
			// layout is non-null here because every caller is a listener created while the dialog
			// was built.
			layout.setVisibility(View.GONE);
			dialogRemark.dismiss();
			remarkImg.setVisibility(View.VISIBLE);
		}
		if (!isCancel) {
			isCancel = true;
			// 收缩动画开始
			tvIndex = 0;
			textViewAnima(tvAnimaViews[0], false);
			for (int i = 0; i < animViews.length; i++) {
				final int j = i;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						textViewAnima(tvAnimaViews[j], false);
					}
				}, 50 * i);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						exctuceAnimaUp(animViews[j], 0, startY, 300);
					}
				}, 100 * i);
			}
		}
	}

	// 改变文字样式状态
	private void changeTextColorState(ViewGroup viewGroup, View v) {
		// Walks the group recursively and skips the text view tagged "more". It gives v the
		// selected colors and every other text view the default ones; getTag() is compared
		// directly, so each text view in the group must carry a tag.
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				changeTextColorState((ViewGroup) view, v);
			} else if (view instanceof TextView) {
				final TextView tv = (TextView) view;
				if (!tv.getTag().equals("more")) {
					if (tv == v) {
						tv.setTextColor(0xff36BBAD);
						tv.setBackgroundColor(0xffECECEC);
					} else {
						tv.setTextColor(0xff5E6B7B);
						tv.setBackgroundColor(getResources().getColor(
								R.color.bg_default));
					}
				}
			}
		}
	}

	/**
	 * Wires every text view under the group. "real" switches to real-time drawing with -1, "15"
	 * and "30" pass their own values, "1", "2", "6" and "12" pass their values multiplied by 60,
	 * and "more" opens the history screen without changing the highlight.
	 */
	private void addTimeListener(ViewGroup viewGroup) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				addTimeListener((ViewGroup) view);
			} else if (view instanceof TextView) {
				final TextView tv = (TextView) view;
				tv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (!tv.getTag().equals("more")) {
							changeTextColorState(timeLayout, v);
						}
						if (tv.getTag().equals("real")) {
							curveView.drawHistoryToNet(
									CurveConfig.DrawMode.REALTIME, -1);
							curveView.refreshRealTimeData();
						} else if (tv.getTag().equals("15")) {
							curveView.drawHistoryToNet(
									CurveConfig.DrawMode.HISTORY, 15);
						} else if (tv.getTag().equals("30")) {
							curveView.drawHistoryToNet(
									CurveConfig.DrawMode.HISTORY, 30);
						} else if (tv.getTag().equals("1")) {
							curveView.drawHistoryToNet(
									CurveConfig.DrawMode.HISTORY, 60);
						} else if (tv.getTag().equals("2")) {
							curveView.drawHistoryToNet(
									CurveConfig.DrawMode.HISTORY, 120);
						} else if (tv.getTag().equals("6")) {
							curveView.drawHistoryToNet(
									CurveConfig.DrawMode.HISTORY, 360);
						} else if (tv.getTag().equals("12")) {
							curveView.drawHistoryToNet(
									CurveConfig.DrawMode.HISTORY, 720);
						} else if (tv.getTag().equals("more")) {
							HistoryActivity_.intent(context).start();
						}
					}
				});
			}
		}
	}

	/**
	 * The reading arrives in Celsius and is converted only when the unit is not Celsius, then
	 * formatted to two decimals.
	 */
	private void refreshRealTimeTemp(double temp) {
		String tempUnit = App.getInstance().getTempUnit();
		if (!App.getInstance().isTempUnitC()) {
			tempTv.setText(String.format("%.2f", Kit.c2f(temp)) + tempUnit);
		} else {
			tempTv.setText(String.format("%.2f", temp) + tempUnit);
		}
	}

	/**
	 * Curve drawing stays inside CurveView; this callback and drawTempInfo do nothing here.
	 */
	@Override
	public void drawCurve(List<PathData> floats) {

	}

	@Override
	public void drawTempInfo(float x, float y, float temp) {
	}

	/**
	 * Records the sample time for the staleness check and resets the five-minute counter, then
	 * posts the label updates to the handler's thread. Humidity above 100 is treated as invalid
	 * and shows the placeholder plus the main activity's data error.
	 */
	@Override
	public void realTimeData(final float temp, final float humidity,
			long samplingTime, float envTemp) {
		// 最近一次收到数据的时间
		this.samplingTime = samplingTime;
		time = 0;
		handler.post(new Runnable() {

			@Override
			public void run() {
				refreshMaxTemp();
				refreshRealTimeTemp(temp);
				if (humidity > 100) {
					humidityTv.setText(getResources().getString(
							R.string.humidity_unit_key)
							+ getResources().getString(R.string.humidity_empty)
							+ getResources()
									.getString(R.string.humidity_unit));
					App.getInstance().mainActivity.showDataError();
				} else {
					humidityTv.setText(getResources().getString(
							R.string.humidity_unit_key)
							+ humidity
							+ getResources().getString(R.string.humidity_unit));
				}
				// At 37.6 and above the fever label shows. The English variant goes INVISIBLE when
				// hidden and keeps its space, while the other goes GONE.
				if (temp >= 37.6f) {
					if (ConstHttp.Lang == "en") {
						tempStatuEnTv.setVisibility(View.VISIBLE);
					} else {
						tempStatuTv.setVisibility(View.VISIBLE);
					}
				} else {
					if (ConstHttp.Lang == "en") {
						tempStatuEnTv.setVisibility(View.INVISIBLE);
					} else {
						tempStatuTv.setVisibility(View.GONE);
					}
				}
				// The bands are [37.6,38) low, [38,39) medium, [39,40) high and 40 or more super;
				// 38.7 gives medium_heat. Below 37.6 the text is left unchanged but hidden.
				if (temp >= 37.6f && temp < 38) {
					tempStatuTv.setText(R.string.low_heat);
					tempStatuEnTv.setText(R.string.low_heat);
				} else if (temp >= 38 && temp < 39) {
					tempStatuTv.setText(R.string.medium_heat);
					tempStatuEnTv.setText(R.string.medium_heat);
				} else if (temp >= 39 && temp < 40) {
					tempStatuTv.setText(R.string.height_heat);
					tempStatuEnTv.setText(R.string.height_heat);
				} else if (temp >= 40) {
					tempStatuTv.setText(R.string.super_heat);
					tempStatuEnTv.setText(R.string.super_heat);
				}

			}
		});

	}

	/**
	 * 设备未连接时清空实时温度、湿度和持续发热显示
	 */
	public void deviceDisconnect() {
		// A missing device leaves status at 0, which equals BluetoothProfile.STATE_DISCONNECTED,
		// so it counts as disconnected; connecting or connected states leave the display
		// untouched.
		DeviceInfo mDeviceInfo = App.getInstance().findDevice();
		int status = 0;
		if (mDeviceInfo == null) {
			status = 0;
		} else {
			status = mDeviceInfo.getConnectStatus();
		}
		if (status == BluetoothProfile.STATE_DISCONNECTED) {
			String unit = App.getInstance().getTempUnit();
			tempTv.setText(getResources().getString(R.string.temp_empty) + unit);
			continueHotTv.setText(R.string.day_empty);
			humidityTv.setText(getResources().getString(
					R.string.humidity_unit_key)
					+ getResources().getString(R.string.humidity_empty)
					+ getResources().getString(R.string.humidity_unit));
			tempStatuTv.setVisibility(View.GONE);
			tempStatuEnTv.setVisibility(View.INVISIBLE);
			isConnect = false;
		}
	}

	/**
	 * 标记为未连接并清空当前温度显示
	 */
	public void disconnect() {
		// Only the current temperature is cleared; humidity, the fever label and the max stay as
		// they are.
		isConnect = false;
		String unit = App.getInstance().getTempUnit();
		if (!isConnect) {
			tempTv.setText(getResources().getString(R.string.temp_empty) + unit);
		}
	}

	/**
	 * Redraws the placeholders and max in the new unit and restarts the timer and curve. While
	 * connected, the current temperature keeps its old text until the next sample redraws it.
	 */
	public void setTempUnit() {
		String unit = App.getInstance().getTempUnit();
		if (!isConnect) {
			tempTv.setText(getResources().getString(R.string.temp_empty) + unit);
		}
		startTimer();
		curveView.onResume();
		refreshMaxTemp();

	}

	/**
	 * Cancels any earlier timer first, so each call leaves only one running. The first tick is
	 * immediate and the period is 1000 ms. The counters, the curve request and the five-minute
	 * query run on the Timer thread, while the staleness check is posted to the handler.
	 */
	private void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time += 1000;
				refreshTime += 1000;
				if (refreshTime >= 4700) {
					refreshTime = 0;
					CurveData data = new CurveData();
					data.drawMode = CurveConfig.DrawMode.REALTIME;
					// Queues a real-time request into the shared DataStorage.
					DataStorage.getInstance().product(data);
				}
				if (time >= 5 * 60 * 1000) {
					getMaxTempAndHeatInterval(false);
					time = 0;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Fires when now minus samplingTime plus serverTimeOffset reaches 20000
						// ms; with offset 0 and a sample at T, that is the first tick at or after
						// T plus 20 s. Setting -1 afterwards makes it fire once per gap.
						if (samplingTime != -1
								&& System.currentTimeMillis() - samplingTime
										+ App.getInstance().serverTimeOffset >= 20 * 1000) {
							deviceDisconnect();
							samplingTime = -1;
						}
					}
				});
			}
		}, 0, 1000);
	}

	public void stopTimer() {
		// Only time is reset; refreshTime keeps its count across a stop and restart.
		time = 0;
		Kit.stopTimer(timer);
	}

	/**
	 * With isRefresh true it clears every reading, rereads the local max and re-enables the max
	 * update. It then asks the server for values since local midnight, found by parsing today's
	 * date followed by " 00:00". If that parse fails, startTime stays 0.
	 */
	public void getMaxTempAndHeatInterval(boolean isRefresh) {
		if (isRefresh) {
			String unit = App.getInstance().getTempUnit();
			localMaxtemp = App.getInstance().getMaxTemperature(
					App.getInstance().getCurrentChildId());
			tempTv.setText(getResources().getString(R.string.temp_empty) + unit);
			continueHotTv.setText(R.string.day_empty);
			humidityTv.setText(getResources().getString(
					R.string.humidity_unit_key)
					+ getResources().getString(R.string.humidity_empty)
					+ getResources().getString(R.string.humidity_unit));
			switchClear();
			todayMaxTempTv.setText(getResources().getString(
					R.string.temp_empty)
					+ App.getInstance().getTempUnit());
			tempStatuTv.setVisibility(View.GONE);
			tempStatuEnTv.setVisibility(View.INVISIBLE);
			isGetMaxTemp = true;
		}

		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
		String currDateStr = dayFormat.format(new Date());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
		long startTime = 0;
		try {
			Date date = dateFormat.parse(currDateStr + " 00:00");
			startTime = date.getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		BLL.getInstance().getMaxTemperatureAndHeatInterval(
				App.getInstance().getAccountId(),
				App.getInstance().getCurrentChildId(), startTime,
				new HttpModelHandler<MaxTempAndHeatIntervalResponse>() {

					@Override
					protected void onSuccess(
							MaxTempAndHeatIntervalResponse data, Response res) {
						Kit.logSuccess(res);
						// The fever interval is stored and shown only while isConnect is true.
						// Values under 60 show as minutes; otherwise they are divided by 60 to one
						// decimal, so 90 shows "1.5" plus the hour string.
						if (data.isSuccess() && data.result != null) {
							// 获取连续发热时间
							if (isConnect) {
								int heatInterval = data.result.heatInterval;
								if (heatInterval > 0) {
									App.getInstance().setChildFeverTime(
											App.getInstance()
													.getCurrentChildId(),
											heatInterval);
									if (heatInterval < 60) {
										continueHotTv.setText(String
												.valueOf(heatInterval)
												+ getResources().getString(
														R.string.minute));
									} else {
										float hour = heatInterval / 60f;
										continueHotTv.setText(String.format(
												"%.1f", hour)
												+ getResources().getString(
														R.string.hour));
									}
								} else {
									continueHotTv.setText(R.string.day_empty);
								}
							}
							if (isGetMaxTemp) {
								isGetMaxTemp = false;
								// 获取当天最高体温
								double maxTemp = data.result.maxTemp;
								// The higher of the server and local maxima wins, and the server
								// value is stored when it is higher. The comparison is in Celsius
								// because the conversion happens afterwards, and a result of 0 or
								// below leaves the label unchanged.
								if (maxTemp > localMaxtemp) {
									App.getInstance().setMaxTemperature(
											App.getInstance()
													.getCurrentChildId(),
											maxTemp);
								} else {
									maxTemp = localMaxtemp;
								}
								String tempUnit = App.getInstance()
										.getTempUnit();
								if (!App.getInstance().isTempUnitC()) {
									maxTemp = Kit.c2f(maxTemp);
								}
								if (maxTemp > 0) {
									todayMaxTempTv.setText(String.format(
											"%.2f", maxTemp) + tempUnit);
								}

							}
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						// isGetMaxTemp stays true on failure, so the next successful query still
						// applies the max.
						Kit.logFailure("getMaxTemperatureAndHeatInterval", res);
						App.getInstance().showToastForNetEx(res);
					}
				});
	}

	/**
	 * Empties the app's cached real-time data, resets the labels, clears the curve, highlights the
	 * realTv tab and restarts real-time drawing. Its max label has no unit;
	 * getMaxTempAndHeatInterval(true) sets the label again with the unit right after calling this.
	 */
	public void switchClear() {
		App.getInstance().lastRealtimeDatas.clear();
		continueHotTv.setText(R.string.day_empty);
		todayMaxTempTv.setText(R.string.temp_empty);
		tempStatuTv.setVisibility(View.GONE);
		tempStatuEnTv.setVisibility(View.INVISIBLE);
		curveView.clear();
		changeTextColorState(timeLayout, findViewById(R.id.realTv));
		curveView.drawHistoryToNet(CurveConfig.DrawMode.REALTIME, -1);
		curveView.refreshRealTimeData();
	}

}
