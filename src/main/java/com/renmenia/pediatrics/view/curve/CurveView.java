/*
 * Draws a temperature and humidity chart: a framed dashed grid, temperature labels on the left,
 * humidity labels on the right, a time axis in the bottom padding, a 37.6 threshold line, and
 * curve paths that the shared CurveHandlerData singleton delivers as PathData through the UICall
 * callbacks. The measured size and the grid spacing computed in drawFrame are written into the
 * shared CurveConfig singleton, and the later drawing steps and the latest-point markers read them
 * back. Because of this, drawFrame must run before the labels, units, threshold line and paths in
 * each pass. drawCurve and drawTempInfo only store their data and post invalidate through a
 * Handler, and onDraw does all the painting.
 */
package com.renmenia.pediatrics.view.curve;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.Kit;

import java.util.ArrayList;
import java.util.List;

public class CurveView extends View implements CurveHandlerData.UICall {

	/**
	 * Shared singleton holding padding, scale maxima and the draw mode; this view also writes its
	 * measured size and its grid spacing into it.
	 */
	private CurveConfig config;
	private CurvePaint paint;

	private Bitmap tempInfoBiamap;// 浮动提示气泡
	private Bitmap tempArrowBitmap;// 左侧温度坐标箭头
	private Bitmap humidityBitmap;// 右侧湿度坐标箭头
	private Bitmap jinjueStart;// 惊厥开始图标
	private Bitmap jinJueEnd;// 惊厥结束图标
	/**
	 * Supplies the latest data and points; init registers this view as its callback.
	 */
	CurveHandlerData handerData;
	private int timeShaft = 30;// 时间轴初始值
	private CurveHandlerData.UICall uICall;

	/**
	 * Holds the canvas from the most recent onDraw.
	 */
	private Canvas canvas;

	/**
	 * Optional listener; drawTempInfo and realTimeData forward to it only when it is not null.
	 */
	public void setuICall(CurveHandlerData.UICall uICall) {
		this.uICall = uICall;
	}

	/**
	 * Tooltip anchor and value from the last drawTempInfo callback; outside HISTORY mode onDraw
	 * resets maxTemp to 0 on every pass.
	 */
	float tempInfoX, tempInfoY, maxTemp;

	/**
	 * Drawn in list order by drawListPath, so later entries paint over earlier ones; drawCurve
	 * replaces it with the caller's list object.
	 */
	List<PathData> pathList = new ArrayList<PathData>();
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs the view.
	 */
	Handler handler = new Handler();

	public CurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Initialises the shared config and paint with this context and decodes the five bitmaps
	 * before registering the view for callbacks.
	 */
	private void init() {
		handerData = CurveHandlerData.getInstance();
		config = CurveConfig.getInstance();
		config.init(getContext());
		paint = CurvePaint.getInstance();
		paint.init(getContext());
		tempArrowBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.temp_arrow);
		humidityBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.humidity_arrow);
		tempInfoBiamap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_tooltip_down);
		jinjueStart = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_convulsion_begin);
		jinJueEnd = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_convulsion_end);

		handerData.setCall(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// drawFrame derives drawWidth, drawHeight and the grid spacing from these stored sizes.
		config.ViewWidth = getDefaultSize(getMinimumWidth(), widthMeasureSpec);
		config.ViewHeight = getDefaultSize(getMinimumHeight(),
				heightMeasureSpec);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		this.canvas = canvas;

		// In HISTORY mode the time axis is drawn here, again inside drawFrame, and once more
		// beside the tooltip.
		if (config.drawMode == CurveConfig.DrawMode.HISTORY) {// 历史模式绘制时间轴
			drawTimeShaft(canvas);
		} else {
			maxTemp = 0;
		}
		// drawFrame must come first, because it sets config.lineSpa and lineTotalHeight, which the
		// markers and labels read.
		drawFrame(canvas);
		drawListPath(canvas);

		if (config.drawMode == CurveConfig.DrawMode.HISTORY) {
			if (maxTemp > 0) {
				drawTimeShaft(canvas);// 绘制时间
				drawTempInfo(canvas, tempInfoX, tempInfoY, maxTemp);
			}
		}

	}

	private void drawTempInfo(Canvas canvas, float tempInfoX, float tempInfoY,
			float maxTempX2) {

		// The value is shown as is when isTempUnitC is true; otherwise the result of Kit.c2f is
		// shown.
		String tipText;
		if (App.getInstance().isTempUnitC()) {
			tipText = maxTempX2 + "";
		} else {
			tipText = Kit.c2f(maxTempX2) + "";
		}

		Rect bounds = new Rect();
		paint.tempInfoTextInfo.getTextBounds(tipText, 0, tipText.length(),
				bounds);
		// This width centres the label on tempInfoX.
		int tw = Math.abs(bounds.left - bounds.right);// 文字宽度
		if (tempInfoBiamap == null) {
			tempInfoBiamap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_tooltip_down);
		}
		int bitmapPadding = 0;

		canvas.drawBitmap(
				tempInfoBiamap,
				tempInfoX - tempInfoBiamap.getWidth() / 2 - bitmapPadding,
				tempInfoY - tempInfoBiamap.getHeight() - config.dip2px(6),
				null);
		// The bubble's bottom edge is 6dp above tempInfoY, and the text baseline is 4dp below the
		// bubble's vertical middle.
		canvas.drawText(tipText, tempInfoX - tw / 2 - bitmapPadding
				- config.dip2px(1), tempInfoY - config.dip2px(2)
				- tempInfoBiamap.getHeight() / 2, paint.tempInfoTextInfo);

	}

	private void drawFrame(Canvas canvas) {

		if (tempArrowBitmap == null) {
			tempArrowBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.temp_arrow);
		}
		if (humidityBitmap == null) {
			humidityBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.humidity_arrow);
		}

		// The plot area lies between the paddings, less the arrow height at the top. Axis lines
		// start just below their arrow bitmaps and end at the bottom padding, and each arrow is
		// centred horizontally on its line.
		config.drawWidth = config.ViewWidth - config.getPadingLeft()
				- config.getPadingRight();
		config.drawHeight = config.ViewHeight - config.getPadingTop()
				- config.getPadingBottom() - tempArrowBitmap.getHeight();

		// 绘制边框

		// 左侧线
		canvas.drawLine(config.getPadingLeft(),
				config.getPadingTop() + +tempArrowBitmap.getHeight(),// 起始点
				config.getPadingLeft(), config.ViewHeight
						- config.getPadingBottom(), paint.tempLeftLinePaint);
		// 左侧箭头
		canvas.drawBitmap(tempArrowBitmap, config.getPadingLeft()
				- (tempArrowBitmap.getWidth() - config.getTempLeftLineWidth())
				/ 2f - config.getTempLeftLineWidth() / 2f, config
				.getPadingTop(), null);
		// 右侧线
		canvas.drawLine(config.ViewWidth - config.getPadingRight(),
				config.getPadingTop() + humidityBitmap.getHeight(),// 起始点
				config.ViewWidth - config.getPadingRight(), config.ViewHeight
						- config.getPadingBottom(), paint.humidityRightLinePaint);
		// 右侧箭头

		canvas.drawBitmap(
				humidityBitmap,
				config.ViewWidth
						- config.getPadingRight()
						- (humidityBitmap.getWidth() - config
								.getHumidityRightLineWidth()) / 2f - config
						.getHumidityRightLineWidth() / 2f, config
						.getPadingTop(), null);
		// 水平虚线
		float lineTotalHeight = config.ViewHeight - config.getPadingBottom();

		// lineTotalHeight is measured from the view top, not from the top padding. With ViewHeight
		// 500 and a bottom padding of 50 it is 450, so lineSpa is 90 and the five lines sit at y
		// 450, 360, 270, 180 and 90.
		float lineSpa = lineTotalHeight / 5f;
		// The labels, units, threshold line and markers all run after this and read these values.
		config.lineTotalHeight = lineTotalHeight;
		config.lineSpa = lineSpa;
		for (int i = 0; i < 5; i++) {
			float startX = config.getPadingLeft();
			float startY = config.ViewHeight - config.getPadingBottom() - i
					* lineSpa;// 起始点
			float stopX = config.ViewWidth - config.getPadingRight();

			float stopY = config.ViewHeight - config.getPadingBottom() - i
					* lineSpa;// 终点
			Path path = new Path();
			path.moveTo(startX, startY);// 开始点位置
			path.lineTo(stopX, stopY);// 终点位置

			PathEffect effects = new DashPathEffect(new float[] { 8, 4, 8, 4 },
					0);

			paint.dashedLinePaint.setPathEffect(effects);
			// Each grid line is drawn twice, as a path and as a line, with the same dashed paint.
			canvas.drawPath(path, paint.dashedLinePaint);
			canvas.drawLine(startX, startY, stopX, stopY, paint.dashedLinePaint);

		}

		// 温度刻度
		drawTempText(canvas);
		// 湿度刻度
		drawHumidityText(canvas);
		// 绘制温度单位和湿度单位
		drawUnit(canvas);

		// 绘制温度划分线及文字
		drawTempDivideLine(canvas);

		// 绘制时间轴
		if (config.drawMode != CurveConfig.DrawMode.REALTIME) {
			// Skipped in REALTIME mode. After this, every frame draw calls
			// handerData.startHandlerData.
			drawTimeShaft(canvas);// 绘制时间
		}

		// 启动数据处理
		handerData.startHandlerData();

	}

	// 温度刻度
	private void drawTempText(Canvas canvas) {

		// No labels are drawn while no App instance exists.
		if (App.getInstance() == null) {
			return;
		}
		for (int i = 0; i < 5; i++) {
			// Five labels two degrees apart end at maxTemp at the top, so 42 gives 34, 36, 38, 40
			// and 42. The Celsius text uses maxTemp truncated to int, while Kit.c2f receives the
			// untruncated value.
			String val = (int) config.maxTemp - (4 - i) * 2 + "";// c单位

			if (!App.getInstance().isTempUnitC()) {// f单位
				val = Kit.c2f(config.maxTemp - (4 - i) * 2) + "";
			}

			canvas.drawText(val, config.getPadingLeft() + config.dip2px(3),
					config.ViewHeight - config.getPadingBottom() - i
							* config.lineSpa - config.dip2px(4),
					paint.tempTextPaint);
		}

	}

	// 湿度划分刻度
	private void drawHumidityText(Canvas canvas) {
		Rect bounds = new Rect();
		for (int i = 0; i < 5; i++) {
			// Steps of 20 end at maxHumidity, so 100 gives 20 to 100; each label is right-aligned
			// 3.5dp inside the right axis by its measured width.
			String val = config.maxHumidity - (4 - i) * 20 + "";// 单位
			paint.humidityTextPaint.getTextBounds(val, 0, val.length(), bounds);
			int w = Math.abs(bounds.left - bounds.right);
			canvas.drawText(val, config.ViewWidth - config.getPadingRight()
					- config.dip2px(3.5f) - w, config.ViewHeight
					- config.getPadingBottom() - i * config.lineSpa
					- config.dip2px(4), paint.humidityTextPaint);
		}
	}

	private void drawTimeShaft(Canvas canvas) {
		Rect bounds = new Rect();
		boolean isHour = false;
		// Because of integer division, hours are used only from 120 up: 90 stays 90 minutes, while
		// 180 becomes 3 hours.
		if (timeShaft / 60 > 1) {
			isHour = true;
		}
		String hourStr = getResources().getString(R.string.hour);
		String minuteStr = getResources().getString(R.string.minute);

		String timeUint = "";
		if (isHour) {
			timeUint = hourStr;
		} else {
			timeUint = minuteStr;
		}

		int time = timeShaft;
		if (isHour && (timeShaft / 60) != 1) {// 按小时显示
			time = time / 60;
		}

		// 15 needs fixed labels, because the loop below would step by 15 / 2 = 7, printing 0, 7
		// and 14 and never 15.
		if (time == 15) {
			String val = "0" + timeUint;
			paint.timePaint.getTextBounds(val, 0, val.length(), bounds);
			int w = Math.abs(bounds.left - bounds.right);
			// The baseline formula centres the text height inside the bottom padding band, and
			// this h is reused for all three labels.
			int h = Math.abs(bounds.top - bounds.bottom);

			// 绘制0
			canvas.drawText(val, config.getPadingLeft(), config.ViewHeight
					- config.getPadingBottom() + (config.getPadingBottom() - h)
					/ 2f + h, paint.timePaint);
			// 7.5
			val = "7.5" + timeUint;
			paint.timePaint.getTextBounds(val, 0, val.length(), bounds);
			w = Math.abs(bounds.left - bounds.right);
			canvas.drawText(
					val,
					config.ViewWidth / 2 - w / 2,
					config.ViewHeight - config.getPadingBottom()
							+ (config.getPadingBottom() - h) / 2f + h,
					paint.timePaint);
			// 15
			val = "15" + timeUint;
			paint.timePaint.getTextBounds(val, 0, val.length(), bounds);
			w = Math.abs(bounds.left - bounds.right);
			canvas.drawText(val, config.ViewWidth - config.getPadingRight()
					- w, config.ViewHeight - config.getPadingBottom()
					+ (config.getPadingBottom() - h) / 2f + h, paint.timePaint);
		} else {
			// The loop steps by half the span, so 30 gives 0, 15 and 30. They go at the left
			// padding, at the centre of the full view width and right-aligned at the right
			// padding.
			for (int i = 0; i <= time; i = i + (time / 2)) {
				paint.timePaint.getTextBounds(i + (timeUint), 0, (i + (timeUint))
						.length(), bounds);
				int w = Math.abs(bounds.left - bounds.right);
				int h = Math.abs(bounds.top - bounds.bottom);
				if (i == 0) {
					canvas.drawText(i + timeUint, config.getPadingLeft(),
							config.ViewHeight - config.getPadingBottom()
									+ (config.getPadingBottom() - h) / 2f + h,
							paint.timePaint);
				} else if (i > 0 && i < time) {
					canvas.drawText(i + (timeUint), config.ViewWidth / 2 - w
							/ 2, config.ViewHeight - config.getPadingBottom()
							+ (config.getPadingBottom() - h) / 2f + h,
							paint.timePaint);
				} else if (i == time) {
					canvas.drawText(i + (timeUint), config.ViewWidth
							- config.getPadingRight() - w, config.ViewHeight
							- config.getPadingBottom()
							+ (config.getPadingBottom() - h) / 2f + h,
							paint.timePaint);
				}
			}
		}

	}

	/**
	 * 绘制温度单位和湿度单位
	 */
	private void drawUnit(Canvas canvas) {
		if (App.getInstance() == null) {
			return;
		}
		String tempUnit = getResources().getString(R.string.temp_unit_key)
				+ App.getInstance().getTempUnit();
		String humidityUnit = getResources().getString(
				R.string.humidity_unit_key)
				+ getResources().getString(R.string.humidity_unit);

		// This sample top-scale value sets the offset: the temperature unit starts 6dp past its
		// width, and the humidity unit starts 6dp past the temperature unit.
		String s;
		if (App.getInstance().isTempUnitC()) {// c 单位
			s = "42";
		} else {
			s = Kit.c2f(42.0) + "";
		}
		Rect bounds = new Rect();
		paint.tempTextPaint.getTextBounds(s, 0, s.length(), bounds);
		int tempScaleW = Math.abs(bounds.left - bounds.right);

		paint.tempuUnitPaint.getTextBounds(tempUnit, 0, tempUnit.length(),
				bounds);
		int tempUnitW = Math.abs(bounds.left - bounds.right);

		paint.humidityUnitPaint.getTextBounds(humidityUnit, 0,
				humidityUnit.length(), bounds);

		canvas.drawText(tempUnit, config.getPadingLeft() + tempScaleW
				+ config.dip2px(6), config.ViewHeight - config.getPadingBottom()
				- config.lineSpa * 4 - config.dip2px(4), paint.tempuUnitPaint);

		canvas.drawText(humidityUnit, config.getPadingLeft() + tempScaleW
				+ tempUnitW + config.dip2px(6) * 2, config.ViewHeight
				- config.getPadingBottom() - config.lineSpa * 4
				- config.dip2px(4), paint.humidityUnitPaint);
	}

	/**
	 * 绘制虚线
	 */
	private void drawDashdeLine(Canvas canvas) {
		// Repaints the five grid lines after a clear path has erased them; it depends on
		// config.lineSpa set by drawFrame.
		for (int i = 0; i < 5; i++) {
			float startX = config.getPadingLeft();
			float startY = config.ViewHeight - config.getPadingBottom() - i
					* config.lineSpa;// 起始点
			float stopX = config.ViewWidth - config.getPadingRight();
			float stopY = config.ViewHeight - config.getPadingBottom() - i
					* config.lineSpa;// 终点
			Path path = new Path();
			path.moveTo(startX, startY);// 开始点位置
			path.lineTo(stopX, stopY);// 终点位置
			PathEffect effects = new DashPathEffect(new float[] { 8, 4, 8, 4 },
					0);
			paint.dashedLinePaint.setPathEffect(effects);
			canvas.drawPath(path, paint.dashedLinePaint);
			canvas.drawLine(startX, startY, stopX, stopY, paint.dashedLinePaint);
		}
	}

	/**
	 * 划分温度范围线
	 * 
	 * @param canvas
	 */
	private void drawTempDivideLine(Canvas canvas) {
		if (App.getInstance() == null) {
			return;
		}
		/*
		 * 以37.6度划分， y轴最大值是 最大刻度除以10 加 0.2 减掉划分温度除以10
		 */

		float x = config.getPadingLeft();
		// This uses the curve's scale, where one degree is lineTotalHeight / 10 and maxTemp sits
		// at 0.2 of it. With maxTemp 42 and 450: (4.2 + 0.2 - 3.76) * 450 = 288, between the 36
		// line at 360 and the 38 line at 270.
		float y = ((config.maxTemp / 10) + 0.2f - 3.76f)
				* config.lineTotalHeight;

		config.divideX = x;
		config.divideY = y;

		canvas.drawLine(x, y, config.ViewWidth - config.getPadingRight(), y,
				paint.tempLeftLinePaint);

		String valueStr = "37.6";
		if (!App.getInstance().isTempUnitC()) {// f 单位
			valueStr = Kit.c2f(37.6) + "";
		}
		// 绘制 特定值 温度
		canvas.drawText(valueStr, x + config.dip2px(3),
				y - config.dip2px(2), paint.tempDivideTextPaint);

	}

	public void drawListPath(Canvas canvas) {

		// Type codes: 2 fills, 1 erases and then restores the grid, 4 draws humidity and 3
		// temperature with a latest-point marker, and 5 draws convulsion icons. Any other code
		// draws nothing.
		for (int i = 0; i < pathList.size(); i++) {
			PathData data = pathList.get(i);

			if (data.getType() == 2) {
				canvas.drawPath(data.getPath(), paint.fillPaint);// 填充背景
			}
			if (data.getType() == 1) {// 清屏
				canvas.drawPath(data.getPath(), paint.clearPaint);
				drawDashdeLine(canvas);
			}
			if (data.getType() == 4) {
				canvas.drawPath(data.getPath(), paint.humidityPaint);
				drawHumidityCirclePoint(canvas);
			}
			if (data.getType() == 3) {
				canvas.drawPath(data.getPath(), paint.tempPaint);
				drawTempCirclePoint(canvas);
			}

			if (data.getType() == 5) {// 惊厥
				drawJinJuePoint(canvas, data.jinjueList);
			}

		}
		drawTempText(canvas);// 刻度绘制在曲线之上
		drawHumidityText(canvas);
	}

	public void drawJinJuePoint(Canvas canvas, List<PathData.JinJuePoint> jinjueList) {

		for (int i = 0; i < jinjueList.size(); i++) {

			PathData.JinJuePoint jinJuePoint = jinjueList.get(i);
			// Only an exact "start" gets the begin icon, and any other type gets the end icon;
			// both are centred on the point.
			if (jinJuePoint.type.equals("start")) {
				canvas.drawBitmap(jinjueStart, jinJuePoint.pointF.x
						- jinjueStart.getWidth() / 2, jinJuePoint.pointF.y
						- jinjueStart.getHeight() / 2, null);

			} else {
				canvas.drawBitmap(jinJueEnd, jinJuePoint.pointF.x
						- jinJueEnd.getWidth() / 2, jinJuePoint.pointF.y
						- jinJueEnd.getHeight() / 2, null);
			}

		}
	}

	public void drawTempCirclePoint(Canvas canvas) {
		// Column width per sample: a drawWidth of 600 and a pointCount of 60 give 10px.
		float itemWidth = config.drawWidth / config.pointCount;
		PointF pointTemp = null;
		CurveData baseData = handerData.getLastData();
		if (baseData != null) {

			pointTemp = new PointF();
			// In REALTIME the marker sits at the newest sample's column, so 25 samples give x =
			// left padding + 24 * 10. Other modes take the last point from handerData.
			if (config.drawMode == CurveConfig.DrawMode.REALTIME) {
				int size = handerData.getRealTimeListSize() - 1;
				pointTemp.x = config.getPadingLeft() + (size) * itemWidth;
				pointTemp.y = ((config.maxTemp / 10f) + 0.2f - (baseData
						.getTemp() / 10f))
						* config.lineTotalHeight;
			} else {
				pointTemp.x = handerData.getTempLast().x;
				pointTemp.y = handerData.getTempLast().y;
			}

			// The shared paint's style is switched before each circle: stroke for the outer ring,
			// fill for the inner dot.
			paint.tempCirclePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pointTemp.x, pointTemp.y,
					config.getMaxCircleRadiusSize(), paint.tempCirclePaint);

			paint.tempCirclePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(pointTemp.x, pointTemp.y,
					config.getMinCircleRadiusSize(), paint.tempCirclePaint);
		}

	}

	/**
	 * 绘制湿度最新点
	 */
	public void drawHumidityCirclePoint(Canvas canvas) {

		float itemWidth = config.drawWidth / config.pointCount;
		PointF pointHumidity = null;
		CurveData baseData = handerData.getLastData();
		if (baseData != null) {
			pointHumidity = new PointF();

			if (config.drawMode == CurveConfig.DrawMode.REALTIME) {
				int size = handerData.getRealTimeListSize() - 1;
				pointHumidity.x = config.getPadingLeft() + (size) * itemWidth;
				// One humidity point is lineTotalHeight / 100, with maxHumidity at 0.2 of it,
				// which matches the 20-point grid steps.
				pointHumidity.y = ((config.maxHumidity / 100f) + 0.2f - (baseData
						.getHumidity() / 100f)) * config.lineTotalHeight;
			} else {
				pointHumidity.x = handerData.getHumidityLast().x;
				pointHumidity.y = handerData.getHumidityLast().y;
			}

			paint.humidityCirclePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pointHumidity.x, pointHumidity.y,
					config.getMaxCircleRadiusSize(), paint.humidityCirclePaint);

			paint.humidityCirclePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(pointHumidity.x, pointHumidity.y,
					config.getMinCircleRadiusSize(), paint.humidityCirclePaint);

		}

	}

	public void drawHistoryToNet(CurveConfig.DrawMode mode, int time) {
		// Clears the tooltip and paths and repaints before any history is requested.
		tempInfoX = tempInfoY = maxTemp = 0;
		config.historyTime = time;
		pathList.clear();
		config.setDrawMode(mode);
		invalidate();

		// A time of -1 keeps the previous timeShaft and requests nothing.
		if (time != -1) {
			timeShaft = time;
			CurveHandlerData.getInstance().getHistoryData(timeShaft);
		}
	}

	@Override
	public void drawCurve(final List<PathData> list) {
		// The view keeps the caller's list object itself and posts the repaint instead of calling
		// it directly.
		pathList = list;
		handler.post(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		});

	}

	@Override
	public void drawTempInfo(float x, float y, float maxTemp) {
		// onDraw uses these only in HISTORY mode while maxTemp is above 0.
		tempInfoX = x;
		tempInfoY = y;
		this.maxTemp = maxTemp;

		if (uICall != null) {
			uICall.drawTempInfo(x, y, maxTemp);
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	@Override
	public void realTimeData(float temp, float humidity, long samplingTime,
			float envTemp) {
		if (uICall != null) {
			uICall.realTimeData(temp, humidity, samplingTime, envTemp);
		}

	}

	public void refreshRealTimeData() {
		// An otherwise empty CurveData tagged REFRESH_REAL_TIME is sent through the queue as a
		// request. product ignores it while CurveHandlerData is not running.
		CurveData curveData = new CurveData();
		curveData.drawMode = CurveConfig.DrawMode.REFRESH_REAL_TIME;
		config.pointCount = 60f;
		DataStorage.getInstance().product(curveData);
	}

	public void onResume() {
		invalidate();
	}

	public void clear() {
		pathList.clear();
		// Zeroing maxTemp hides the tooltip as well as the paths.
		maxTemp = 0;
		invalidate();
	}
}
