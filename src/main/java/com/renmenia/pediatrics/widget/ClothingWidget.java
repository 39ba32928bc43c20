/*
 * Turns environment readings into an animated temperature and humidity panel. Each ISamplingData
 * passed to refreshBySamplingData is rounded for the texts and hints, then clamped onto two rings.
 * It is also placed as an emoji on a temperature-by-humidity chart, next to up to four faded
 * history emojis from App.getInstance().professionalDatas. The ring animations start from oldTemp
 * and oldHumiValue and store the new values afterwards, so each refresh animates on from the last
 * one; resetUI sends both rings back to their zero position. Tapping remarkImg opens a full-screen
 * dialog whose two rows slide up from the icon and start a kick-blanket or wet-pants flow once the
 * device status is checked. These timed steps share one Handler and the fields isCancel, tvIndex
 * and startY.
 */
package com.renmenia.pediatrics.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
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
import com.renmenia.pediatrics.activity.KickLanketsNotice_;
import com.renmenia.pediatrics.activity.SelectAlertMethodActivity_;
import com.renmenia.pediatrics.activity.WetPantsActivity_;
import com.renmenia.pediatrics.activity.WetPantsNoticeActivity_;
import com.renmenia.pediatrics.utilities.DialogUtil;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.view.CircleAnimation;
import com.renmenia.pediatrics.view.ClothingView;
import com.renmenia.pediatrics.view.DrawCircleView;

/**
 * Must be built with an Activity context, because showRemarkDialg casts context to Activity to
 * read the display size.
 */
public class ClothingWidget extends LinearLayout {

    private Context context;

    private ImageView ivKedu; // 度盘
    private TextView tvTemp; // 温度值
    private TextView tvHumi; // 湿度值
    private TextView tvTempTip; // 温度偏高,适中，偏低
    private TextView tvHumiTip; // 湿度偏高,适中，偏低
    private TextView tvHint; // 舒适提示
    private ClothingView humiCircle; // 湿度大圆环
    private ClothingView tempCircle; // 温度大圆环
    private DrawCircleView smallHumiCircle; // 湿度小园环
    private DrawCircleView smallTempCircle; // 温度小园环
    private Button btnSwitch; // 切换是否专业版
    /**
     * Each animation moves one large ring and its small ring together. startDrawTemp,
     * startDrawHumi and resetUI reconfigure and restart the same instance.
     */
    private CircleAnimation animTemp;
    private CircleAnimation animHumi;

    /** 当前显示的温度值 */
    private double textTemp;
    /** 当前显示的湿度值 */
    private double textHumi;
    /**
     * Runs the delayed reset in refreshUIWithDeviceStatus and every staged step of the remark
     * dialog's opening and closing animations.
     */
    Handler handler = new Handler();

    private RelativeLayout rlClotingViewCommon; // 普通版衣被
    private RelativeLayout rlClothingPro; // 专业版衣被
    private TextView tvProTempUnit; // 专业版温度单位
    private TextView tv29, tv36; // 专业版度盘参数
    /**
     * oldTemp holds the temperature the ring was last animated to. It starts at 30, the clamp
     * floor, so the first reading animates up from the ring's zero position.
     */
    private float defaultTemp = 30;
    private float oldTemp = defaultTemp;
    /**
     * Clamped to 30..38 before drawing, so tempValue - 30 stays within the ring's max progress of
     * 8.
     */
    private float tempValue = 30; // 8份
    /**
     * Clamped to 0..100 to match the humidity ring's max progress of 100.
     */
    private float humiValue = 0; // 100份
    private float oldHumiValue = 0;
    /**
     * Texts sent to the small rings. valueHumi is capped at "100" when the rounded humidity
     * exceeds 100.
     */
    private String valueTemp = "";
    private String valueHumi = "";
    /**
     * Pixel offsets the main emoji was last moved to. getEmojiLocation starts its next translation
     * from here, so the emoji glides from its previous spot instead of jumping.
     */
    private float currentX = 0;
    private float currentY = 0;

    /**
     * Read when the views are built and flipped by btnSwitch. While the constructor runs it still
     * holds false, so the common layout is shown first.
     */
    public boolean isProf = false; // 记录是否是专业版，默认普通版

    /**
     * The four history emoji views, ordered from faintest to most opaque. loadHistoryEmoji always
     * puts the last history entry into index 3.
     */
    private ImageView[] views = null; // 图片集合
    private ImageView ivEmoji, ivEmoji1, ivEmoji2, ivEmoji3, ivEmoji4 = null; // emoji表情
    /**
     * The unit last applied to the scale labels; update compares against it and skips all work
     * when the unit is unchanged.
     */
    private boolean isTempUnitC = true; // true表示摄氏度，false华氏度

    /**
     * Decoded only for its width and height, which are subtracted by halves so the emoji's center
     * lands on its computed chart point.
     */
    private Bitmap emojiBmp = null; // emoji资源文件
    private float emojiWidth = 0;
    private float emojiHeight = 0;

    /**
     * The dialog's inner container, found when the dialog is first built.
     * cancelDialogRemark(false) hides it and the remarkImg tap shows it again, so it is null until
     * the dialog has been opened once.
     */
    LinearLayout layout;
    private ImageView remarkImg;

    /**
     * Y offset in pixels from which the dialog rows slide up and to which they slide back. It is
     * set on every remarkImg tap before the dialog opens.
     */
    float startY; // 开始点

    /**
     * Built on the first tap and reused afterwards, so its listeners and the animViews arrays are
     * wired only once.
     */
    Dialog dialogRemark = null;
    /**
     * True once a closing sequence has begun or the dialog was cancelled. cancelDialogRemark runs
     * its closing animation only while this is false, and each opening clears it.
     */
    boolean isCancel = false;
    private TextView confirm;
    private Dialog dialog;
    /**
     * Parallel arrays of the same length: index 0 pairs layout2 with tv2 and index 1 pairs layout1
     * with tv1.
     */
    View[] animViews;
    TextView[] tvAnimaViews;
    /**
     * Counts textViewAnima calls since it was last set to 0. A hide animation ends the dialog only
     * after the count reaches tvAnimaViews.length - 1.
     */
    int tvIndex = 0;

    /**
     * Shown when a remark row is tapped while the device is not found or its connection status is
     * not 4. A new non-cancelable Dialog is built on each call and stored in the dialog field, so
     * only the confirm button closes it.
     */
    private void showDisconnectDialog() {
        final View view = View.inflate(context, R.layout.delog_clothing_widget_layout, null);
        confirm = (TextView) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, which holds the dialog created by the latest
                // call.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.register_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * ClothingSurface is created before inflation because onMeasure writes its width. The layout
     * is inflated into this view before initViews, so findViewById can find the children.
     */
    public ClothingWidget(Context context) {
        super(context);
        this.context = context;
        clothingSurface = new ClothingSurface(context);
        LayoutInflater.from(context).inflate(R.layout.layout_clothing, this, true);
        initViews();
    }

    /**
     * Looks up every child view, applies the ring colors and the current temperature unit, and
     * wires the switch and remark buttons. It also sets the starting small-ring texts that resetUI
     * later restores.
     */
    private void initViews() {
        ivKedu = (ImageView) findViewById(R.id.ivKedu);
        humiCircle = (ClothingView) findViewById(R.id.humiCircle);
        tempCircle = (ClothingView) findViewById(R.id.tempCircle);
        smallHumiCircle = (DrawCircleView) findViewById(R.id.smallHumiCircle);
        smallTempCircle = (DrawCircleView) findViewById(R.id.smallTempCircle);
        humiCircle.setCircleColor(Color.rgb(106, 203, 190));
        smallHumiCircle.setCircleColor(Color.rgb(106, 203, 190));
        tempCircle.setCircleColor(Color.rgb(221, 141, 127));
        smallTempCircle.setCircleColor(Color.rgb(221, 141, 127));
        // Only the temperature small ring draws its text; optHint writes the comfort hint into
        // that ring.
        smallHumiCircle.setDrawText(false); // 设置文字是否绘制出来
        smallTempCircle.setDrawText(true);

        // 设置湿度单位
        smallHumiCircle.setHintText("");
        smallHumiCircle.setDefaultValue("0" + context.getString(R.string.humidity_unit));
        smallHumiCircle.setNewValue("0" + context.getString(R.string.humidity_unit));

        tvProTempUnit = (TextView) findViewById(R.id.tvProTempUnit);
        tv29 = (TextView) findViewById(R.id.tv29);
        tv36 = (TextView) findViewById(R.id.tv36);

        App.getInstance();
        remarkImg = (ImageView) findViewById(R.id.remarkImg);
        remarkImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // layout is still null before the dialog's first build and is hidden by
                // cancelDialogRemark(false), so it is shown again before reopening.
                if (layout != null) {
                    layout.setVisibility(VISIBLE);
                }
                int[] location = new int[2];
                v.getLocationInWindow(location);
                // Window y of the icon minus half its height. For an icon at y 1500 with height
                // 100 this gives 1450, the offset the dialog rows start their upward slide from.
                startY = location[1] - (v.getMeasuredHeight() / 2);
                showRemarkDialg();
            }
        });

        tvProTempUnit.setText(context.getString(R.string.env_label_temp) + " ("
                + App.getInstance().getTempUnit() + ")");
        // isTempUnitC defaults to true, so it only changes here. In Fahrenheit the default 30 and
        // the 29 and 36 scale labels go through Kit.c2f, and the int cast cuts the labels to whole
        // numbers.
        if (!App.getInstance().isTempUnitC()) {
            isTempUnitC = false;
            smallTempCircle.setDefaultValue(Kit.c2f(30) + App.getInstance().getTempUnit());
            smallTempCircle.setNewValue(Kit.c2f(30) + App.getInstance().getTempUnit());
            tv29.setText((int) Kit.c2f(29) + "");
            tv36.setText((int) Kit.c2f(36) + "");
            ivKedu.setImageDrawable(getResources().getDrawable(R.drawable.bg_kedu_f));
        } else {
            smallTempCircle.setDefaultValue(30 + App.getInstance().getTempUnit());
            smallTempCircle.setNewValue(30 + App.getInstance().getTempUnit());
            ivKedu.setImageDrawable(getResources().getDrawable(R.drawable.bg_kedu_c));
            tv29.setText("29");
            tv36.setText("36");
        }
        // Temperature progress has 8 steps, matching 30 to 38 after clamping; humidity has 100.
        tempCircle.setMaxProgress(8);
        humiCircle.setMaxProgress(100);

        tvTemp = (TextView) findViewById(R.id.tvTemp);
        tvTemp.setText(context.getString(R.string.temp_empty) + App.getInstance().getTempUnit());
        tvHumi = (TextView) findViewById(R.id.tvHumi);
        tvTempTip = (TextView) findViewById(R.id.tvTempTip);
        tvHumiTip = (TextView) findViewById(R.id.tvHumiTip);

        tvHint = (TextView) findViewById(R.id.tvHint);
        btnSwitch = (Button) findViewById(R.id.btnSwitch);

        // Each animation is bound to a large ring and its small ring, so one started animation
        // drives both.
        animTemp = new CircleAnimation(tempCircle, smallTempCircle);
        animHumi = new CircleAnimation(humiCircle, smallHumiCircle);
        tvHint.setText(R.string.hint_cloting_bottom);

        ivEmoji = (ImageView) findViewById(R.id.ivEmoji);
        ivEmoji1 = (ImageView) findViewById(R.id.ivEmoji1);
        ivEmoji2 = (ImageView) findViewById(R.id.ivEmoji2);
        ivEmoji3 = (ImageView) findViewById(R.id.ivEmoji3);
        ivEmoji4 = (ImageView) findViewById(R.id.ivEmoji4);
        // ImageView.setAlpha(int) takes 0..255, so these history views run from very faint up to
        // about 40 percent opacity.
        ivEmoji1.setAlpha(25);
        ivEmoji2.setAlpha(50);
        ivEmoji3.setAlpha(75);
        ivEmoji4.setAlpha(100);
        views = new ImageView[] { ivEmoji1, ivEmoji2, ivEmoji3, ivEmoji4 };

        // 普通版和专业版之间切换
        rlClotingViewCommon = (RelativeLayout) findViewById(R.id.rlClotingViewCommon);
        rlClothingPro = (RelativeLayout) findViewById(R.id.rlClothingPro);
        if (!isProf) {
            rlClotingViewCommon.setVisibility(View.VISIBLE);
            rlClothingPro.setVisibility(View.GONE);
            btnSwitch.setText(R.string.switch_pro);
        } else {
            rlClotingViewCommon.setVisibility(View.GONE);
            rlClothingPro.setVisibility(View.VISIBLE);
            btnSwitch.setText(R.string.switch_common);
        }

        btnSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps which of the two layouts is visible and relabels the button with the mode
                // it would switch to next.
                if (!isProf) {
                    rlClotingViewCommon.setVisibility(View.GONE);
                    rlClothingPro.setVisibility(View.VISIBLE);
                    btnSwitch.setText(R.string.switch_common);
                    isProf = true;
                } else {
                    rlClotingViewCommon.setVisibility(View.VISIBLE);
                    rlClothingPro.setVisibility(View.GONE);
                    btnSwitch.setText(R.string.switch_pro);
                    isProf = false;
                }
            }
        });

        emojiBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_level_comfort);
        emojiWidth = emojiBmp.getWidth();
        emojiHeight = emojiBmp.getHeight();
    }

    ClothingSurface clothingSurface;
    TranslateAnimation emojiHistoryAnim;

    /**
     * Records the measured width in clothingSurface, from which refreshBySamplingData derives the
     * chart width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        clothingSurface.surfaceWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    /**
     * Holds the emoji chart's size. The paddings and image height are given in dp and converted to
     * pixels in the constructor. surfaceWidth comes from onMeasure, and refreshBySamplingData
     * recomputes ivWidth on each reading as surfaceWidth minus both paddings.
     */
    public class ClothingSurface {
        private int leftPadding = 28;
        private int rightPadding = 5;
        private int imageHeight = 208;
        private int surfaceWidth = 0;
        private float ivHeight = 0;
        private float ivWidth = 0;
        private float leftWidth = 0;
        private float rightWidth = 0;

        public ClothingSurface(Context context) {
            ivHeight = Kit.dp2px(imageHeight, getResources());
            leftWidth = Kit.dp2px(leftPadding, getResources());
            rightWidth = Kit.dp2px(rightPadding, getResources());
            ivWidth = Kit.dp2px(surfaceWidth, getResources());
        }

    }

    /**
     * Entry point for each new reading; the rounded values drive texts and hints, while the raw
     * values drive the rings and emoji. Order matters here. ivWidth must be refreshed before
     * getEmojiLocation and loadHistoryEmoji use it. tempValue, humiValue, valueTemp and valueHumi
     * must be set before startDrawTemp and startDrawHumi read them.
     */
    public void refreshBySamplingData(ISamplingData samplingData) {
        // Recomputed on every reading because surfaceWidth is rewritten whenever onMeasure runs.
        clothingSurface.ivWidth = clothingSurface.surfaceWidth - clothingSurface.leftWidth - clothingSurface.rightWidth;
        // 保留两位小数
        textTemp = Kit.formatDouble(samplingData.getEnvTemp(), "#.00");
        textHumi = Kit.formatDouble(samplingData.getHumidity(), "#.00");
        optHint(textTemp, textHumi); // 根据不同的情况选择显示

        String tempUnit = App.getInstance().getTempUnit();
        // A rounded temperature above 100 shows the empty placeholder and is reported through the
        // main activity. The ring still receives the value clamped to 38 below.
        if (textTemp > 100) { // 超过温度显示---
            tvTemp.setText(context.getString(R.string.temp_empty) + tempUnit);
            App.getInstance().mainActivity.showDataError();
        } else {
            // Readings are handled as Celsius and converted only for display when the app unit is
            // not Celsius.
            if (isTempUnitC) {
                tvTemp.setText(textTemp + tempUnit);
            } else {
                tvTemp.setText(Kit.c2f(textTemp) + tempUnit);
            }

        }

        String humidityUnit = context.getString(R.string.humidity_unit);
        if (textHumi > 100) {
            tvHumi.setText(context.getString(R.string.humidity_empty) + humidityUnit);
            App.getInstance().mainActivity.showDataError();
        } else {
            tvHumi.setText(textHumi + humidityUnit);
        }

        // The raw sample, not the rounded text value, feeds the rings.
        tempValue = (float) samplingData.getEnvTemp();
        humiValue = (float) samplingData.getHumidity();
        // 保持两位小数
        valueTemp = textTemp + "";
        if (textHumi > 100) {
            valueHumi = "100";
        } else {
            valueHumi = textHumi + "";
        }

        // Example: 35.678 keeps its value and gives ring progress 5.678 of 8. A reading of 28.4 is
        // lifted to 30 and draws an empty ring.
        if (tempValue <= 30) { // 最小温度设置30
            tempValue = 30;
        } else if (tempValue > 38) { // 最大温度设置38
            tempValue = 38;
        }
        if (humiValue <= 0) {
            humiValue = 0;
        } else if (humiValue >= 100) {
            humiValue = 100;
        }

        startDrawTemp(); // 温度绘制圆环
        startDrawHumi(); // 湿度绘制圆环

        // The emoji uses the unclamped sample rather than tempValue and humiValue, and hides
        // itself when the reading falls off the chart.
        getEmojiLocation(samplingData); // 绘制emoji表情
        loadHistoryEmoji(); // 绘制历史emoji表情

    }

    /** 根据温湿度设置提示文字 */
    private void optHint(double textTemp, double textHumi) {
        // 冷
        if (textTemp < 31 && textHumi >= 40 && textHumi <= 60) {
            // Temperature splits at 31 and 33 and humidity at 40 and 60, with both bounds in the
            // middle band. Every reading therefore matches exactly one of the nine cases and the
            // hint is always replaced. Example: 32.0 degrees at 65 percent is middle temperature
            // with high humidity, giving the wet hint.
            smallTempCircle.setHintText(context.getString(R.string.cloting_cold));
        }
        // 热
        if (textTemp > 33 && textHumi >= 40 && textHumi <= 60) {
            smallTempCircle.setHintText(context.getString(R.string.cloting_hot));
        }
        // 舒适
        if (textTemp >= 31 && textTemp <= 33 && textHumi >= 40 && textHumi <= 60) {
            smallTempCircle.setHintText(context.getString(R.string.cloting_comfort));
        }
        // 干燥
        if (textTemp >= 31 && textTemp <= 33 && textHumi < 40) {
            smallTempCircle.setHintText(context.getString(R.string.cloting_dry));
        }
        // 高湿度
        if (textTemp >= 31 && textTemp <= 33 && textHumi > 60) {
            smallTempCircle.setHintText(context.getString(R.string.cloting_wet));
        }
        // 干冷
        if (textTemp < 31 && textHumi < 40) {
            smallTempCircle.setHintText(context.getString(R.string.cloting_dry_cold));
        }
        // 湿冷
        if (textTemp < 31 && textHumi > 60) {
            smallTempCircle.setHintText(context.getString(R.string.cloting_wet_cold));
        }
        // 干热
        if (textTemp > 33 && textHumi < 40) {
            smallTempCircle.setHintText(context.getString(R.string.cloting_dry_hot));
        }
        // 湿热
        if (textTemp > 33 && textHumi > 60) {
            smallTempCircle.setHintText(context.getString(R.string.cloting_wet_hot));
        }
        // The two tip texts use the same bands, so each value falls into exactly one of its three
        // cases; 32.0 at 65 gives temperature comfort and humidity high.
        if (textTemp < 31) {
            tvTempTip.setText(R.string.cloting_temp_low); // 偏低
        }
        if (textTemp > 33) {
            tvTempTip.setText(R.string.cloting_temp_high); // 偏高
        }
        if (textTemp >= 31 && textTemp <= 33) {
            tvTempTip.setText(R.string.cloting_temp_comfort); // 适中
        }
        if (textHumi < 40) {
            tvHumiTip.setText(R.string.cloting_humi_low); // 偏干
        }
        if (textHumi > 60) {
            tvHumiTip.setText(R.string.cloting_humi_high); // 偏高
        }
        if (textHumi >= 40 && textHumi <= 60) {
            tvHumiTip.setText(R.string.cloting_humi_comfort); // 适中
        }
    }

    /** 绘制温度圆环 */
    private void startDrawTemp() {

        // Reads the unit from App on every draw; in Fahrenheit the rounded Celsius value is
        // converted before display.
        if (App.getInstance().isTempUnitC()) {
            // 保持两位小数
            smallTempCircle.setNewValue(valueTemp);
        } else {
            smallTempCircle.setNewValue(Kit.c2f(textTemp) + "");
        }

        // Progress counts from 30, mapping the clamped 30..38 onto 0..8. The angle is (t - 26) *
        // 33.75, which puts 30 at 135 degrees and 38 at 405, a 270 degree sweep; 34 lands at 270.
        animTemp.setProgressValue(oldTemp - 30, tempValue - 30);
        // 画布只能转角度来设置
        animTemp.setAngleValue((oldTemp - 26) * (45 * 0.75f), (tempValue - 26) * (45 * 0.75f));
        animTemp.setDuration(1500);
        // The animation is attached to tvTemp and carries the rings' old and new values. oldTemp
        // then advances so the next reading starts from here.
        tvTemp.startAnimation(animTemp);
        oldTemp = tempValue;

    }

    /** 绘制湿度圆环 */
    private void startDrawHumi() {
        smallHumiCircle.setNewValue(valueHumi);

        // Humidity progress is the 0..100 value itself. The angle (h + 50) * 2.7 maps 0 to 135
        // degrees and 100 to 405, the same sweep as temperature; 40 percent gives 243.
        animHumi.setProgressValue(oldHumiValue, humiValue);
        // 画布只能转角度来设置，1个单位27/10度
        animHumi.setAngleValue((oldHumiValue + 50) * 27 / 10, (humiValue + 50) * 27 / 10);
        animHumi.setDuration(1500);
        tvHumi.startAnimation(animHumi);
        oldHumiValue = humiValue;

    }

    /** 初始化数值, 温度、湿度、小尺ui复原 */
    private void resetUI() {
        // Restores the placeholders and the starting small-ring texts, then sends both rings to
        // progress 0 and angle 135. That is where a 30 degree or 0 percent reading would sit.
        tvTemp.setText(context.getString(R.string.temp_empty) + App.getInstance().getTempUnit());
        tvHumi.setText(context.getString(R.string.humidity_empty)
                + context.getString(R.string.humidity_unit));
        smallTempCircle.setHintText("");
        if (App.getInstance().isTempUnitC()) {
            smallTempCircle.setNewValue(30 + App.getInstance().getTempUnit());
        } else {
            smallTempCircle.setNewValue(Kit.c2f(30) + App.getInstance().getTempUnit());
        }

        smallHumiCircle.setNewValue("0" + context.getString(R.string.humidity_unit));

        animTemp.setProgressValue(oldTemp - 30, 0);
        animTemp.setAngleValue((oldTemp - 26) * (45 * 0.75f), 135);
        animTemp.setDuration(1500);
        tvTemp.startAnimation(animTemp);
        // The stored values return to the zero position so the next reading animates up from it.
        oldTemp = 30;

        animHumi.setProgressValue(oldHumiValue, 0);
        animHumi.setAngleValue((oldHumiValue + 50) * 27 / 10, 135);
        animHumi.setDuration(1500);
        tvHumi.startAnimation(animHumi);
        oldHumiValue = 0;
    }

    /** 根据蓝牙连接状态值，分别处理事件 */
    public synchronized void refreshUIWithDeviceStatus() {
        // With no bound device, or none found, the UI resets at once. When the found device
        // reports status 0, a check runs 20 seconds later. It resets only if the device is still
        // found and its status is not 4. Any other status leaves the UI as it is.
        if (App.getInstance().isBondDevice()) { // 已绑定设备
            DeviceInfo deviceInfo = App.getInstance().findDevice();
            if (deviceInfo != null) {
                int connectState = deviceInfo.getConnectStatus(); // 获取连接状态
                switch (connectState) {
                case 0:
                    // 20秒后状态仍不为4时，温度、湿度、小尺ui复原
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Looks the device up again after the wait; if it is gone by then,
                            // nothing is reset.
                            DeviceInfo deviceInfo = App.getInstance().findDevice();
                            if (deviceInfo != null
                                    && deviceInfo.getConnectStatus() != 4) {
                                // 初始化数值
                                resetUI();
                            }
                        }
                    }, 1000 * 20);
                    break;
                default:
                    break;
                }
            } else {
                resetUI();
            }
        } else { // 未绑定设备
            resetUI();
        }
    }

    TranslateAnimation animEmoji;

    /** 计算emoji表情位置 */
    public void getEmojiLocation(ISamplingData samplingData) {
        // Local copies shadow the fields and keep the raw sample without clamping. The emoji is
        // shown only strictly inside 29..36 degrees and 30..100 percent; outside that it hides but
        // is still moved.
        float tempValue = (float) samplingData.getEnvTemp();
        float humiValue = (float) samplingData.getHumidity();
        if (tempValue <= 29 || tempValue >= 36 || humiValue <= 30 || humiValue >= 100) {
            ivEmoji.setVisibility(View.GONE);
        } else {
            ivEmoji.setVisibility(View.VISIBLE);
        }

        // The comfort icon wins inside 30.41..33.63 degrees by 30..67.54 percent. From 32.5
        // degrees up, the normal zone is ((t - 32.5)/2.17)^6 + ((h - 30)/48.95)^6 < 1; below 32.5
        // it is h + 0.932(t - 32.5)^2 < 78.95; the rest is uncomfortable. Example: 34 at 40 gives
        // about 0.11, so normal, while 29.5 at 75 gives 83.39, so uncomfortable.
        if (tempValue > 30.41 && tempValue < 33.63 && humiValue > 30 && humiValue < 67.54) {
            ivEmoji.setImageDrawable(getResources().getDrawable(R.drawable.ic_level_comfort));

        } else if (tempValue >= 32.5
                && (Math.pow((tempValue - 32.5), 6) / Math.pow(2.17, 6))
                        + (Math.pow((humiValue - 30), 6) / Math.pow(48.95, 6)) < 1) {
            ivEmoji.setImageDrawable(getResources().getDrawable(R.drawable.ic_level_normal));

        } else if (tempValue < 32.5
                && ((humiValue + 0.932 * Math.pow((tempValue - 32.5), 2)) - 78.95) < 0) {
            ivEmoji.setImageDrawable(getResources().getDrawable(R.drawable.ic_level_normal));
        } else {
            ivEmoji.setImageDrawable(getResources().getDrawable(R.drawable.ic_level_uncomfort));
        }

        // Humidity 30..100 spans ivWidth left to right, and temperature 36..29 spans ivHeight top
        // to bottom. Example: 65 percent at 32.5 degrees gives x = ivWidth/2 - emojiWidth/2 and y
        // = ivHeight/2 - emojiHeight/2. fillAfter holds the emoji at the target once the 800 ms
        // move ends.
        animEmoji = new TranslateAnimation(currentX,
                (humiValue - 30) * (clothingSurface.ivWidth / 70) - (emojiWidth / 2), currentY,
                (36 - tempValue) * (clothingSurface.ivHeight / 7) - (emojiHeight / 2));
        animEmoji.setDuration(800);
        animEmoji.setFillAfter(true);
        ivEmoji.setAnimation(animEmoji);
        ivEmoji.startAnimation(animEmoji);

        // Saved as the start of the next move and kept equal to the targets above.
        currentX = (humiValue - 30) * (clothingSurface.ivWidth / 70) - (emojiWidth / 2);
        currentY = (36 - tempValue) * (clothingSurface.ivHeight / 7) - (emojiHeight / 2);
    }

    /** 加载历史记录到emoji表情位置，新增的做旧移位 */
    public void loadHistoryEmoji() {
        // Fills the history views from the right: the last entry always goes to views[3] and
        // earlier ones to lower indexes. Sizes 1 to 4 each have a branch; an empty list returns at
        // once, and a longer list matches no branch and leaves the views as they were.
        if (App.getInstance().professionalDatas.size() == 0) {
            return;
        }

        if (App.getInstance().professionalDatas.size() == 1) {
            loadEmojiData(App.getInstance().professionalDatas.get(0), views[3]);
        }

        if (App.getInstance().professionalDatas.size() == 2) {
            loadEmojiData(App.getInstance().professionalDatas.get(0), views[2]);
            loadEmojiData(App.getInstance().professionalDatas.get(1), views[3]);
        }
        if (App.getInstance().professionalDatas.size() == 3) {
            loadEmojiData(App.getInstance().professionalDatas.get(0), views[1]);
            loadEmojiData(App.getInstance().professionalDatas.get(1), views[2]);
            loadEmojiData(App.getInstance().professionalDatas.get(2), views[3]);
        }

        if (App.getInstance().professionalDatas.size() == 4) {
            loadEmojiData(App.getInstance().professionalDatas.get(0), views[0]);
            loadEmojiData(App.getInstance().professionalDatas.get(1), views[1]);
            loadEmojiData(App.getInstance().professionalDatas.get(2), views[2]);
            loadEmojiData(App.getInstance().professionalDatas.get(3), views[3]);
        }
    }

    /** 加载历史记录数据到衣被表情上 */
    public void loadEmojiData(ISamplingData data, ImageView iv) {
        // Unlike getEmojiLocation, this always shows the view and clamps to the chart edges,
        // 29..36 degrees and 30..100 percent. An out-of-range entry therefore sits on the border
        // instead of hiding.
        iv.setVisibility(View.VISIBLE);
        float tempValue = (float) data.getEnvTemp();
        float humiValue = (float) data.getHumidity();
        if (tempValue <= 29) { // 最小温度设置29
            tempValue = 29;
        } else if (tempValue > 36) { // 最大温度设置36
            tempValue = 36;
        }
        if (humiValue <= 30) {
            humiValue = 30;
        } else if (humiValue >= 100) {
            humiValue = 100;
        }
        // Same three zones as getEmojiLocation, applied to the clamped values.
        if (tempValue > 30.41 && tempValue < 33.63 && humiValue > 30 && humiValue < 67.54) { // 绿色，很舒服
            iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_level_comfort));

        } else if (tempValue >= 32.5
                && ((Math.pow((tempValue - 32.5), 6) / Math.pow(2.17, 6))
                        + (Math.pow((humiValue - 30), 6) / Math.pow(48.95, 6)) < 1)) { // 黄色，还舒服
            iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_level_normal));

        } else if (tempValue < 32.5
                && (humiValue + 0.932 * Math.pow((tempValue - 32.5), 2)) - 78.95 < 0) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_level_normal));
        } else { // 红色，不舒服
            iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_level_uncomfort));
        }

        // Start and end are the same point and the duration is 1 ms, so together with fillAfter
        // this just pins the view at its chart position.
        emojiHistoryAnim = new TranslateAnimation(
                (humiValue - 30) * (clothingSurface.ivWidth / 70) - (emojiWidth / 2),
                (humiValue - 30) * (clothingSurface.ivWidth / 70) - (emojiWidth / 2),
                (36 - tempValue) * (clothingSurface.ivHeight / 7) - (emojiHeight / 2),
                (36 - tempValue) * (clothingSurface.ivHeight / 7) - (emojiHeight / 2));
        emojiHistoryAnim.setDuration(1);
        emojiHistoryAnim.setFillAfter(true);
        iv.setAnimation(emojiHistoryAnim);
        iv.startAnimation(emojiHistoryAnim);
    }

    /** 当单位改变的时候，调用此方法 */
    public void update(boolean tempUnitC) {
        // Acts only when the unit differs from the last applied one. It updates the small ring's
        // default text, the scale labels, the dial image and the professional unit label; readings
        // already on screen change on the next refreshBySamplingData.
        if (tempUnitC != isTempUnitC) {
            if (tempUnitC) {
                smallTempCircle.setDefaultValue(30 + App.getInstance().getTempUnit());
                tv29.setText("29");
                tv36.setText("36");
                ivKedu.setImageDrawable(getResources().getDrawable(R.drawable.bg_kedu_c));
            } else {
                smallTempCircle.setDefaultValue(Kit.c2f(30) + App.getInstance().getTempUnit());
                tv29.setText((int) Kit.c2f(29) + "");
                tv36.setText((int) Kit.c2f(36) + "");
                ivKedu.setImageDrawable(getResources().getDrawable(R.drawable.bg_kedu_f));
            }
            isTempUnitC = tempUnitC;
            tvProTempUnit.setText(context.getString(R.string.env_label_temp) + " ("
                    + App.getInstance().getTempUnit() + ")");
        }
    }

    /**
     * Shown instead of either remark feature when App.isDevice70() is true; its button listener
     * takes no action.
     */
    private void showFunctionInvalidByDevice70Dialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        DialogUtil.getAlertDialog(context, R.string.tips,
                R.string.notice_function_invalid_by_device_mh70n, R.string.got_it, listener).show();
    }

    /**
     * The first call builds the dialog, wires both rows and parks the labels out of sight. Every
     * call then opens the dialog if it is not already showing and plays the entrance. Needs an
     * Activity context for the cast below and a startY already set by the remarkImg tap.
     */
    public void showRemarkDialg() {

        if (dialogRemark == null) {
            dialogRemark = new Dialog(context, R.style.custom_dialog);
            dialogRemark.setContentView(R.layout.remark_clothing_layout);
            dialogRemark.setCancelable(false);
            dialogRemark.setCanceledOnTouchOutside(false);
            dialogRemark.getWindow().setWindowAnimations(-1);

            // 设置全屏
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogRemark.getWindow().getAttributes();
            // Width and height come from the display, so the dialog window covers the whole
            // screen.
            lp.width = display.getWidth();
            lp.height = display.getHeight();
            dialogRemark.getWindow().setAttributes(lp);

            layout = (LinearLayout) dialogRemark.findViewById(R.id.layut);
            LinearLayout layout1 = (LinearLayout) dialogRemark.findViewById(R.id.layout1);
            LinearLayout layout2 = (LinearLayout) dialogRemark.findViewById(R.id.layout2);

            TextView tv1 = (TextView) dialogRemark.findViewById(R.id.tv1);
            TextView tv2 = (TextView) dialogRemark.findViewById(R.id.tv2);
            layout1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed immediately. The kick-blanket flow opens only when
                    // the device is found with connection status 4; otherwise the disconnect
                    // dialog appears.
                    cancelDialogRemark(false);
                    DeviceInfo deviceInfo = App.getInstance().findDevice();

                    if (deviceInfo != null
                            && deviceInfo.getConnectStatus() == 4) {
                        if (App.getInstance().isDevice70()) {
                            showFunctionInvalidByDevice70Dialog();
                        } else {
                            // The notice screen appears only on the first entry and the flag is
                            // cleared right after. Later taps set isKickingQuiltMode and go
                            // straight to choosing an alert method, whose result returns under
                            // request code 22.
                            if (Settings.isFirstEntryCickLankets()) {
                                KickLanketsNotice_.intent(context).start();
                                // 一旦进入后置为false
                                Settings.setIsFirstEntryCickLankets(false);
                            } else {
                                App.getInstance().isKickingQuiltMode = true;
                                SelectAlertMethodActivity_.intent(context).startForResult(22);
                            }
                        }
                    } else {
                        showDisconnectDialog();
                    }
                }
            });

            layout2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same checks as the other row, leading to the wet-pants notice on first entry
                    // and to the wet-pants screen afterwards.
                    cancelDialogRemark(false);
                    DeviceInfo deviceInfo = App.getInstance().findDevice();
                    if (deviceInfo != null
                            && deviceInfo.getConnectStatus() == 4) {
                        if (App.getInstance().isDevice70()) {
                            showFunctionInvalidByDevice70Dialog();
                        } else {
                            if (Settings.isFirstEntryWetPants()) {
                                WetPantsNoticeActivity_.intent(context).start();
                                // 一旦进入后置为false
                                Settings.setIsFirstEntryWetPants(false);
                            } else {
                                WetPantsActivity_.intent(context).start();
                            }
                        }
                    } else {
                        showDisconnectDialog();
                    }
                }
            });

            // Order matters: index 0, layout2 with tv2, starts its animations first on both
            // opening and closing.
            animViews = new View[] { layout2, layout1 };
            tvAnimaViews = new TextView[] { tv2, tv1 };
            // The dialog's own remarkImg closes it through the animated path. The actual dismissal
            // then happens in textViewAnima's end callback.
            dialogRemark.findViewById(R.id.remarkImg).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelDialogRemark(true);
                }
            });

            // 设置dialog消失事件
            dialogRemark.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Marks the dialog as closed so no closing animation starts, hides the rows
                    // and labels, and brings back the widget's icon.
                    isCancel = true;
                    for (int i = 0; i < animViews.length; i++) {
                        animViews[i].setVisibility(View.INVISIBLE);
                        tvAnimaViews[i].setVisibility(View.INVISIBLE);
                    }
                    remarkImg.setVisibility(View.VISIBLE);
                }
            });

            // 将view隐藏
            for (int i = 0; i < animViews.length; i++) {
                // Hides every row and shifts each label one of its own widths to the right with a
                // zero-length, fill-after animation, so the first entrance slides it in from
                // there.
                animViews[i].setVisibility(View.INVISIBLE);
                tvAnimaViews[i].setVisibility(View.INVISIBLE);

                TranslateAnimation tvAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                tvAnimation.setFillAfter(true);
                tvAnimation.setDuration(0);// 设置动画的过渡时间

                tvAnimaViews[i].startAnimation(tvAnimation);
            }
        }

        // 将view的动画执行完成
        if (!dialogRemark.isShowing()) { // 不显示的时候执行
            // Each opening clears isCancel so a later tap can close again, and hides the widget's
            // icon while the dialog covers it.
            isCancel = false;
            dialogRemark.show();
            remarkImg.setVisibility(View.INVISIBLE);

            for (int i = 0; i < animViews.length; i++) {
                // Returns each label to its hidden start state, shifted right and fully
                // transparent, because a previous close may have left it elsewhere.
                animViews[i].setVisibility(View.INVISIBLE);
                tvAnimaViews[i].setVisibility(View.INVISIBLE);

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new LinearInterpolator());
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);

                TranslateAnimation tvAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                tvAnimation.setFillAfter(true);
                tvAnimation.setDuration(0);// 设置动画的过渡时间

                animationSet.addAnimation(tvAnimation);
                animationSet.addAnimation(alphaAnimation);
                tvAnimaViews[i].startAnimation(animationSet);

            }
            // tvIndex restarts at 0 and the first label starts at once. Row i then starts at i*10
            // ms and label i at i*400 ms. With two rows, layout2 and tv2 start at 0 ms, layout1 at
            // 10 ms and tv1 at 400 ms.
            tvIndex = 0;
            textViewAnima(tvAnimaViews[0], true);
            for (int i = 0; i < animViews.length; i++) {
                final int j = i;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Each row slides from startY up to its laid-out position over 500 ms.
                        exctuceAnimaUp(animViews[j], startY, 0f, 500);
                    }
                }, i * 10);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        textViewAnima(tvAnimaViews[j], true);
                    }
                }, i * 400);
            }

        }
    }

    /**
     * Show slides the label from one width to the right into place while fading in, and hide does
     * the reverse. Both take 220 ms and keep their end state. Every call raises tvIndex, including
     * calls made during opening.
     */
    private void textViewAnima(final TextView tv, final boolean show) {
        tvIndex++;
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(show ? 0 : 1.0f, show ? 1.0f : 0f);
        alphaAnimation.setDuration(220);
        alphaAnimation.setFillAfter(true);

        TranslateAnimation tvAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, show ? 1
                : 0, Animation.RELATIVE_TO_SELF, show ? 0 : 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        tvAnimation.setFillAfter(true);
        tvAnimation.setDuration(220);// 设置动画的过渡时间
        tvAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible as the animation starts, because labels stay INVISIBLE until their
                // first animation.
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
                // Only a hide, with tvIndex at tvAnimaViews.length - 1 or more and the dialog
                // still showing, ends the dialog 220 ms later. After a row tap the dialog is
                // already dismissed, so this branch is skipped.
                if (tvIndex >= tvAnimaViews.length - 1 && !show && dialogRemark != null
                        && dialogRemark.isShowing()) {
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
        });

        animationSet.addAnimation(tvAnimation);
        animationSet.addAnimation(alphaAnimation);
        tv.startAnimation(animationSet);
    }

    /**
     * Moves v vertically from start to end pixels over time ms and keeps it at end. The view
     * becomes visible when the move starts, so rows left INVISIBLE appear as they slide.
     */
    private void exctuceAnimaUp(final View v, float start, float end, int time) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, start, end);
        animation.setFillAfter(true);
        animation.setDuration(time);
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
     * b is false for a row tap: the dialog is dismissed and the icon restored before the
     * animations run. b is true for the dialog's own icon: only the animations run, and
     * textViewAnima's end callback dismisses the dialog. isCancel lets the closing sequence start
     * once per opening.
     */
    private void cancelDialogRemark(boolean b) {
        if (!b) {
            layout.setVisibility(View.GONE);
            dialogRemark.dismiss();
            remarkImg.setVisibility(View.VISIBLE);
        }
        if (!isCancel) {
            isCancel = true;
            // Resetting the counter lets the dismissal in textViewAnima fire once enough hides
            // have run. Label j hides at j*50 ms, and row j slides back down to startY over 300
            // ms, starting at j*100 ms.
            tvIndex = 0;
            textViewAnima(tvAnimaViews[0], false);
            for (int i = 0; i < animViews.length; i++) {
                final int j = i;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        textViewAnima(tvAnimaViews[j], false);
                    }
                }, i * 50);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        exctuceAnimaUp(animViews[j], 0f, startY, 300);
                    }
                }, i * 100);
            }
        }
    }
}
