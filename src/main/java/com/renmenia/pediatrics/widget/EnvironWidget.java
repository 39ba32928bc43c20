/*
 * Android LinearLayout that shows ambient temperature and humidity as text, as two rotating needle
 * images, and as an emoji marker placed on a humidity-by-temperature chart with up to four faded
 * history markers. refreshBySamplingData is the main entry: it formats the text, clamps the
 * readings, then calls refreshPointUI, getEmojiLocation, loadHistoryEmoji and optHint in turn. The
 * needle angles (currentTempDegree, currentHumiDegree) and the marker offset (currentX, currentY)
 * are kept between calls so each animation starts where the last one ended. MeasureSurface holds
 * the chart size in pixels; onMeasure supplies its width, so a refresh is only placed correctly
 * after a layout pass. update swaps the scale labels between Celsius and Fahrenheit.
 */
package com.renmenia.pediatrics.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.Kit;

public class EnvironWidget extends LinearLayout {
	/**
	 * 环境界面控件
	 */
	ImageView		ptTemp, ptHumi, ivEmoji, ivEnv, ivEmoji1, ivEmoji2, ivEmoji3,
			ivEmoji4, envProfBg;
	TextView		tvEnvPro, tvTemp, tvHumi, tvHint, tvTempTip, tvHumiTip, tv5,
			tv28, tv18, tv37, tv50, tvCenter;
	Button			btnSwitch;
	RelativeLayout	rlEnv, include, rlCommon, rlProf;
	Handler			handler			= new Handler();
	private Context	context;
	public boolean	isProf			= false;
	/**
	 * Rest angle of the humidity needle; resetUI uses the same value as a literal -30, so the two
	 * must change together.
	 */
	private final float				humiDefaultDegree	= -30.0f;
	/**
	 * Starts at the rest angle because initUI turns the needle there at once, so the first real
	 * animation starts from where the needle is drawn.
	 */
	private float								currentHumiDegree	= -30.0f;
	private float								currentTempDegree	= 0.0f;
	DisplayMetrics								dm					= new DisplayMetrics();
	public int									surfaceHeight		= 0;
	/**
	 * End offset of the last live-marker translation, used as the start of the next one.
	 */
	private float								currentX			= 0, currentY = 0;
	/**
	 * History markers in order of rising opacity; loadHistoryEmoji fills them from the end, so the
	 * last entry of professionalDatas always lands on views[3].
	 */
	private ImageView[]							views				= null;
	private boolean								isTempUnitC			= true;
	MeasureSurface								measure;
	private RotateAnimation						animTemp, animHumi, animHumiDefault;
	TranslateAnimation							animEmoji,
			emojiHistoryAnim;
	int											measuredWidth		= View
			.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int											measuredHeight		= View
			.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	/**
	 * Decoded only to read its size; emojiWidth and emojiHeight are halved to centre every marker
	 * on its point.
	 */
	private Bitmap								emojiBmp			= null;
	private float								emojiWidth			= 0f, emojiHeight = 0f;

	public EnvironWidget(Context context) {
		super(context);
		// MeasureSurface is an inner class whose constructor calls this view's getResources, so it
		// can only be built after super(context).
		measure = new MeasureSurface(context);
		this.context = context;
		dm = getResources().getDisplayMetrics();
		// Attaching to this layout must come before initUI, which finds every child by id.
		LayoutInflater.from(context).inflate(R.layout.layout_environment, this,
				true);
		initUI();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are passed as sizes here and then re-measured by super; only the width is
		// taken into MeasureSurface, the chart height comes from a fixed dp value.
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measure.surfaceWidth = MeasureSpec.getSize(widthMeasureSpec);
	}

	private void initUI() {
		rlEnv = (RelativeLayout) findViewById(R.id.rlEnv);
		include = (RelativeLayout) findViewById(R.id.include);
		ptTemp = (ImageView) findViewById(R.id.ptTemp);
		ptHumi = (ImageView) findViewById(R.id.ptHumi);
		ivEmoji = (ImageView) findViewById(R.id.ivEmoji);
		ivEmoji1 = (ImageView) findViewById(R.id.ivEmoji1);
		ivEmoji2 = (ImageView) findViewById(R.id.ivEmoji2);
		ivEmoji3 = (ImageView) findViewById(R.id.ivEmoji3);
		ivEmoji4 = (ImageView) findViewById(R.id.ivEmoji4);
		ivEnv = (ImageView) findViewById(R.id.ivEnv);
		tvEnvPro = (TextView) findViewById(R.id.tvEnvPro);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv18 = (TextView) findViewById(R.id.tv18);
		tv28 = (TextView) findViewById(R.id.tv28);
		tv37 = (TextView) findViewById(R.id.tv37);
		tv50 = (TextView) findViewById(R.id.tv50);
		tvCenter = (TextView) findViewById(R.id.tvCenter);
		tvEnvPro.setText(context.getString(R.string.env_label_temp) + " ("
				+ App.getInstance().getTempUnit() + ")");
		// Scale labels and background follow the unit App reports at build time; isTempUnitC
		// records it so update can skip a switch to the unit already shown. The int cast drops the
		// fraction of each converted label.
		if (!App.getInstance().isTempUnitC()) {
			ivEnv.setImageDrawable(getResources().getDrawable(
					R.drawable.humidity_bg_f));
			tv5.setText("" + (int) Kit.c2f(5.0));
			tv18.setText("" + (int) Kit.c2f(18.0));
			tv28.setText("" + (int) Kit.c2f(28.0));
			tv37.setText("" + (int) Kit.c2f(37.0));
			tv50.setText("" + (int) Kit.c2f(50.0));
			isTempUnitC = false;
		} else {
			ivEnv.setImageDrawable(getResources().getDrawable(
					R.drawable.humidity_bg_c));
			tv5.setText("5");
			tv18.setText("18");
			tv28.setText("28");
			tv37.setText("37");
			tv50.setText("50");
			isTempUnitC = true;
		}
		// ImageView alpha runs 0 to 255, so these four history markers stay faint, the last one
		// least so.
		ivEmoji1.setAlpha(25);
		ivEmoji2.setAlpha(50);
		ivEmoji3.setAlpha(75);
		ivEmoji4.setAlpha(100);
		views = new ImageView[] { ivEmoji1, ivEmoji2, ivEmoji3, ivEmoji4 };
		tvTemp = (TextView) findViewById(R.id.tvTemp);
		tvTemp.setText(context.getString(R.string.temp_empty)
				+ App.getInstance().getTempUnit());
		tvHumi = (TextView) findViewById(R.id.tvHumi);
		tvHint = (TextView) findViewById(R.id.tvHint);
		tvTempTip = (TextView) findViewById(R.id.tvTempTip);
		tvHumiTip = (TextView) findViewById(R.id.tvHumiTip);
		btnSwitch = (Button) findViewById(R.id.btnSwitch);
		// A 1 ms rotation with fill-after sets the humidity needle to the rest angle at once,
		// matching currentHumiDegree.
		animHumiDefault = new RotateAnimation(0, currentHumiDegree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animHumiDefault.setDuration(1);// 设置动画持续时间
		animHumiDefault.setFillAfter(true);
		ptHumi.startAnimation(animHumiDefault);
		tvHint.setText(R.string.hint_env_bottom);
		rlCommon = (RelativeLayout) findViewById(R.id.rlCommon);
		rlProf = (RelativeLayout) findViewById(R.id.rlProf);
		// The visible panel follows isProf, and the button text names the mode the next tap
		// switches to.
		if (!isProf) {
			rlCommon.setVisibility(View.VISIBLE);
			rlProf.setVisibility(View.GONE);
			btnSwitch.setText(R.string.switch_pro);
		} else {
			rlCommon.setVisibility(View.GONE);
			rlProf.setVisibility(View.VISIBLE);
			btnSwitch.setText(R.string.switch_common);
		}
		btnSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips isProf and swaps which panel is visible.
				if (!isProf) {
					rlCommon.setVisibility(View.GONE);
					rlProf.setVisibility(View.VISIBLE);
					btnSwitch.setText(R.string.switch_common);
					isProf = true;
				} else {
					rlCommon.setVisibility(View.VISIBLE);
					rlProf.setVisibility(View.GONE);
					btnSwitch.setText(R.string.switch_pro);
					isProf = false;
				}
			}
		});
		emojiBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_level_comfort);
		emojiWidth = (float) emojiBmp.getWidth();
		emojiHeight = (float) emojiBmp.getHeight();
	}

	public void refreshBySamplingData(ISamplingData data) {
		// Chart width in pixels is the measured width minus left and right padding; before the
		// first onMeasure surfaceWidth is 0 and this comes out negative.
		measure.ivWidth = measure.surfaceWidth - measure.leftWidth
				- measure.rightWidth;
		// Two-decimal values are for the text only; the needles and marker use the raw readings
		// below.
		double envTextTemp = Kit.formatDouble(data.getEnvTemp(), "#.00");
		double textHumi = Kit.formatDouble(data.getHumidity(), "#.00");
		String tempUnit = App.getInstance().getTempUnit();
		// The check is on the Celsius value, before any Fahrenheit conversion; above 100 a
		// placeholder is shown and the main activity is told of a data error.
		if (envTextTemp > 100) {
			tvTemp.setText(context.getString(R.string.temp_empty) + tempUnit);
			App.getInstance().mainActivity.showDataError();
		} else {
			if (!App.getInstance().isTempUnitC()) {// F
				tvTemp.setText(Kit.c2f(envTextTemp) + tempUnit);
			} else {
				tvTemp.setText(String.valueOf(envTextTemp) + tempUnit);
			}
		}
		String humidityUnit = context.getString(R.string.humidity_unit);
		if (textHumi > 100) {
			tvHumi.setText(context.getString(R.string.humidity_empty)
					+ humidityUnit);
			App.getInstance().mainActivity.showDataError();
		} else {
			tvHumi.setText(String.valueOf(textHumi) + humidityUnit);
		}
		float envTempValue = (float) data.getEnvTemp();
		float humiValue = (float) data.getHumidity();
		// Clamping to 5–40 °C and 10–100 % keeps the needles and marker inside the chart; optHint
		// also receives the clamped values.
		if (envTempValue >= 40) {
			envTempValue = 40;
		} else if (envTempValue <= 5) {
			envTempValue = 5;
		}
		if (humiValue <= 10) {
			humiValue = 10;
		} else if (humiValue >= 100) {
			humiValue = 100;
		}
		refreshPointUI(envTempValue, humiValue);
		getEmojiLocation(envTempValue, humiValue);
		loadHistoryEmoji();
		optHint(envTempValue, humiValue);
	}

	private void optHint(float envTempValue, float humiValue) {
		// The three tests split the range with no overlap: below 18, above 28, or 18 to 28
		// inclusive, so exactly one tip is set; humidity splits the same way at 40 and 70.
		if (envTempValue < 18) {
			tvTempTip.setText(R.string.env_temp_low);
		}
		if (envTempValue > 28) {
			tvTempTip.setText(R.string.env_temp_high);
		}
		if (envTempValue >= 18 && envTempValue <= 28) {
			tvTempTip.setText(R.string.env_temp_comfort);
		}
		if (humiValue < 40) {
			tvHumiTip.setText(R.string.env_humi_low);
		}
		if (humiValue > 70) {
			tvHumiTip.setText(R.string.env_humi_high);
		}
		if (humiValue >= 40 && humiValue <= 70) {
			tvHumiTip.setText(R.string.env_humi_comfort);
		}
	}

	/**
	 * 刷新环境界面指针的UI
	 * 
	 * @param envTempValue
	 *            环境温度
	 * @param humiValue
	 *            湿度
	 */
	protected void refreshPointUI(float envTempValue, float humiValue) {
		// Temperature angle is (t − 5) × 5.13: 5 °C gives 0°, 40 °C gives 35 × 5.13 = 179.55°. The
		// new angle is stored after starting so the next animation begins from it.
		animTemp = new RotateAnimation(currentTempDegree,
				((envTempValue - 5) * 5.13f), Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animTemp.setDuration(1000);// 设置动画持续时间
		animTemp.setFillAfter(true);
		ptTemp.startAnimation(animTemp);
		currentTempDegree = (envTempValue - 5) * 5.13f;
		// Humidity angle is −30 + (10 − h) × 1.33: 10 % stays at −30°, 100 % gives −30 − 119.7 =
		// −149.7°.
		animHumi = new RotateAnimation(currentHumiDegree, humiDefaultDegree
				+ (10 - humiValue) * 1.33f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animHumi.setDuration(1000);// 设置动画持续时间
		animHumi.setFillAfter(true);
		ptHumi.startAnimation(animHumi);
		currentHumiDegree = humiDefaultDegree + (10 - humiValue) * 1.33f;
	}

	/**
	 * 重置温度、湿度显示及指针动画
	 */
	private void resetUI() {
		// Restores placeholder text and sends both needles back to their rest angles, 0° and −30°,
		// updating the stored angles so later animations start there.
		tvTemp.setText(context.getString(R.string.temp_empty)
				+ App.getInstance().getTempUnit());
		tvHumi.setText(context.getString(R.string.humidity_empty)
				+ context.getString(R.string.humidity_unit));
		animTemp = new RotateAnimation(currentTempDegree, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animTemp.setDuration(1000);// 设置动画持续时间
		animTemp.setFillAfter(true);
		ptTemp.startAnimation(animTemp);
		currentTempDegree = 0;
		animHumi = new RotateAnimation(currentHumiDegree, -30,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animHumi.setDuration(1000);// 设置动画持续时间
		animHumi.setFillAfter(true);
		ptHumi.startAnimation(animHumi);
		currentHumiDegree = -30;
	}

	/**
	 * 根据设备连接状态刷新界面
	 */
	public synchronized void refreshUIWithDeviceStatus() {
		// With no bonded device, or none found, the display resets at once.
		if (App.getInstance().isBondDevice()) {
			final DeviceInfo deviceInfo = App.getInstance().findDevice();
			if (deviceInfo != null) {
				int connectState = deviceInfo.getConnectStatus();
				switch (connectState) {
					// Status 0 does not reset at once: after 20 s the device is looked up again
					// and the display resets only if it is still found and its status is not 4.
					// Other statuses leave the display as it is.
					case 0 :
						// The Handler was created in the constructor, so the delayed check runs on
						// that thread's looper.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								DeviceInfo deviceInfo = App.getInstance()
										.findDevice();
								if (deviceInfo != null
										&& deviceInfo.getConnectStatus() != 4) {
									resetUI();
								}
							}
						}, 20000);
						break;
					default :
						break;
				}
			} else {
				resetUI();
			}
		} else {
			resetUI();
		}
	}

	public void getEmojiLocation(float tempValue, float humiValue) {
		// The comfort face uses the same 18–28 °C and 40–70 % bounds as optHint.
		if (tempValue >= 18 && tempValue <= 28 && humiValue >= 40
				&& humiValue <= 70) {
			ivEmoji.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_level_comfort));
		} else {
			ivEmoji.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_level_normal));
		}
		ivEmoji.setVisibility(View.VISIBLE);
		// X maps humidity 10–100 across ivWidth in 90 steps; Y maps temperature with 50 °C at the
		// top over 45 steps. Example: ivWidth 900, ivHeight 450, h = 55, t = 28 gives x = 45 × 10
		// − w/2 = 450 − w/2, y = 22 × 10 − h/2 = 220 − h/2.
		animEmoji = new TranslateAnimation(currentX, (humiValue - 10)
				* (measure.ivWidth / 90) - emojiWidth / 2, currentY,
				(50 - tempValue) * (measure.ivHeight / 45) - emojiHeight / 2);
		animEmoji.setDuration(800);
		animEmoji.setFillAfter(true);
		ivEmoji.setAnimation(animEmoji);
		ivEmoji.startAnimation(animEmoji);
		currentX = (humiValue - 10) * (measure.ivWidth / 90) - emojiWidth / 2;
		currentY = (50 - tempValue) * (measure.ivHeight / 45) - emojiHeight / 2;
	}

	public void loadHistoryEmoji() {
		// Entries are right-aligned onto views, so with n entries the last n markers are used;
		// with none or more than four, no marker is touched and each keeps its last state.
		if (App.getInstance().professionalDatas.size() != 0) {
			if (App.getInstance().professionalDatas.size() == 1) {
				loadEmojiData(App.getInstance().professionalDatas.get(0),
						views[3]);
			}
			if (App.getInstance().professionalDatas.size() == 2) {
				loadEmojiData(App.getInstance().professionalDatas.get(0),
						views[2]);
				loadEmojiData(App.getInstance().professionalDatas.get(1),
						views[3]);
			}
			if (App.getInstance().professionalDatas.size() == 3) {
				loadEmojiData(App.getInstance().professionalDatas.get(0),
						views[1]);
				loadEmojiData(App.getInstance().professionalDatas.get(1),
						views[2]);
				loadEmojiData(App.getInstance().professionalDatas.get(2),
						views[3]);
			}
			if (App.getInstance().professionalDatas.size() == 4) {
				loadEmojiData(App.getInstance().professionalDatas.get(0),
						views[0]);
				loadEmojiData(App.getInstance().professionalDatas.get(1),
						views[1]);
				loadEmojiData(App.getInstance().professionalDatas.get(2),
						views[2]);
				loadEmojiData(App.getInstance().professionalDatas.get(3),
						views[3]);
			}
		}
	}

	public void loadEmojiData(ISamplingData data, ImageView iv) {
		float envTempValue = (float) data.getEnvTemp();
		float humiValue = (float) data.getHumidity();
		// Unlike the live marker, a history reading at or past a chart limit is hidden rather than
		// clamped, so exactly 5 °C or 10 % is not shown.
		if (envTempValue >= 40 || envTempValue <= 5 || humiValue <= 10
				|| humiValue >= 100) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
		}
		if (envTempValue >= 18 && envTempValue <= 28 && humiValue >= 40
				&& humiValue <= 70) {
			iv.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_level_comfort));
		} else {
			iv.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_level_normal));
		}
		// Start and end points are equal and the duration is 1 ms, so the marker is placed at once
		// using the same mapping as getEmojiLocation.
		emojiHistoryAnim = new TranslateAnimation((humiValue - 10)
				* (measure.ivWidth / 90) - emojiWidth / 2, (humiValue - 10)
				* (measure.ivWidth / 90) - emojiWidth / 2,
				(50 - envTempValue) * (measure.ivHeight / 45) - emojiHeight / 2,
				(50 - envTempValue) * (measure.ivHeight / 45) - emojiHeight / 2);
		emojiHistoryAnim.setDuration(1);
		emojiHistoryAnim.setFillAfter(true);
		iv.setAnimation(emojiHistoryAnim);
		iv.startAnimation(emojiHistoryAnim);
	}

	public void update(boolean update) {
		// A true argument means Celsius; nothing changes when the unit already shown is asked for.
		// tvEnvPro reads App's unit, so App must already hold the new unit, and tvTemp only
		// changes on the next refresh.
		if (update != isTempUnitC) {
			if (update) {
				ivEnv.setImageDrawable(getResources().getDrawable(
						R.drawable.humidity_bg_c));
				tv5.setText("5");
				tv18.setText("18");
				tv28.setText("28");
				tv37.setText("37");
				tv50.setText("50");
			} else {
				ivEnv.setImageDrawable(getResources().getDrawable(
						R.drawable.humidity_bg_f));
				tv5.setText("" + (int) Kit.c2f(5.0));
				tv18.setText("" + (int) Kit.c2f(18.0));
				tv28.setText("" + (int) Kit.c2f(28.0));
				tv37.setText("" + (int) Kit.c2f(37.0));
				tv50.setText("" + (int) Kit.c2f(50.0));
			}
			isTempUnitC = update;
			tvEnvPro.setText(context.getString(R.string.env_label_temp) + " ("
					+ App.getInstance().getTempUnit() + ")");
		}
	}

	/**
	 * Chart geometry in pixels: dp paddings and the fixed 208 dp chart height are converted once
	 * here, while ivWidth starts at 0 because surfaceWidth is unknown until onMeasure and is
	 * recomputed on each refresh.
	 */
	public class MeasureSurface {
		private int		leftPadding		= 28;
		private int		rightPadding	= 5;
		private int		topPadding		= 10;
		private int		imageHeight		= 208;
		private int		surfaceWidth	= 0;
		private float	ivHeight		= 0.0f;
		private float	ivWidth			= 0.0f;
		private float	leftWidth		= 0.0f;
		private float	rightWidth		= 0.0f;

		public MeasureSurface(Context context) {
			ivHeight = Kit.dp2px(imageHeight, getResources());
			leftWidth = Kit.dp2px(leftPadding, getResources());
			rightWidth = Kit.dp2px(rightPadding, getResources());
			Kit.dp2px(topPadding, getResources());
			ivWidth = Kit.dp2px(surfaceWidth, getResources());
		}
	}
}
