/*
 * Draws a 24-hour chart of temperature and humidity readings, with a left temperature axis, a
 * right humidity axis, a dashed grid, a divide line at 37.6 and a tooltip at the highest reading.
 * A caller passes grouped readings to handlerHistoryData. It keeps the highest-temperature reading
 * of each group, rounds its time down to ten minutes and clamps its values, then builds paths on a
 * worker thread after 500 ms. createHistoryPath samples Catmull-Rom segments between the points,
 * splits the curve where readings are 30 minutes or more apart, and posts the finished paths to
 * the UI thread. Layout values live in config: onMeasure and drawFrame write them, and path
 * building reads them, so at least one frame must be drawn before paths can be built correctly.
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
import android.util.Log;
import android.view.View;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.model.BriefTemperature;
import com.renmenia.pediatrics.utilities.Kit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryCurve extends View {

	/**
	 * Holds the layout values shared by the methods. onMeasure stores the view size here.
	 * drawFrame stores drawWidth, lineTotalHeight, lineSpa and, through drawTempDivideLine,
	 * divideY. createHistoryPath reads all of these back.
	 */
	private HistoryConfig config;

	/**
	 * Paths drawn each frame, in list order. The list is replaced as a whole on the UI thread once
	 * createHistoryPath has finished, and is never edited in place.
	 */
	List<PathData> pathList = new ArrayList<PathData>();
	private CurvePaint paint;
	private Bitmap tempArrowBitmap;

	private Bitmap humidityBitmap;

	/**
	 * Holds one reading per group passed to handlerHistoryData, in group order; the first entry
	 * sets the zero point of the time axis.
	 */
	List<BriefTemperature> resultList = new ArrayList<BriefTemperature>();

	/**
	 * drawListPath uses these type codes to choose the paint for each path.
	 */
	public static final int PATH_TYPE_CLEAR = 1;

	public static final int PATH_TYPE_FILL = 2;

	public static final int PATH_TYPE_TEMP = 3;

	public static final int PATH_TYPE_HUMIDITY = 4;

	public HistoryCurve(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HistoryCurve(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Created on the thread that builds the view, so runnables posted from the path-building
	 * thread run there.
	 */
	Handler handler = new Handler();

	private void init() {
		// config is obtained through getInstance and initialised with this context. pointCount is
		// then set to 24 * 6, so createHistoryPath divides drawWidth into 144 slots when it
		// computes itemWidth.
		config = HistoryConfig.getInstance();
		config.init(getContext());
		// 历史曲线
		config.pointCount = 24 * 6;
		paint = CurvePaint.getInstance();
		paint.init(getContext());
		// The same bitmaps are decoded again in drawFrame and drawTempInfo if they are still null
		// at draw time.
		tempArrowBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.temp_arrow);

		humidityBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.humidity_arrow);

		tempInfoBiamap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_tooltip_down);

	}

	/**
	 * Saves the measured size in config, because drawFrame derives every other dimension from
	 * ViewWidth and ViewHeight.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		config.ViewWidth = getDefaultSize(getMinimumWidth(), widthMeasureSpec);
		config.ViewHeight = getDefaultSize(getMinimumHeight(),
				heightMeasureSpec);
	}

	/**
	 * drawFrame must run first, because it refreshes drawWidth, lineTotalHeight and divideY, and
	 * the rebuild check and path building depend on them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFrame(canvas);
		// Rebuilds the paths only when the size has changed since the last build.
		// createHistoryPath posts its result, so this frame still draws the old pathList. The
		// posted invalidate then draws the new paths, and the sizes now match, so the rebuild does
		// not repeat.
		if (!resultList.isEmpty() && (pathDrawWidth != config.drawWidth
				|| pathLineTotalHeight != config.lineTotalHeight)) {
			createHistoryPath(resultList);
		}
		drawListPath(canvas);
		// The tooltip is drawn on every frame. Before any paths have been built, tempInfoX,
		// tempInfoY and maxTemp keep their default of 0.
		drawTempInfo(canvas, tempInfoX, tempInfoY, maxTemp);
	}

	/**
	 * Draws the fixed chart parts: the two axis lines with arrow bitmaps at the top, nine dashed
	 * grid lines, the axis labels, the 37.6 divide line and the hour labels.
	 */
	private void drawFrame(Canvas canvas) {
		if (tempArrowBitmap == null) {
			tempArrowBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.temp_arrow);
		}

		if (humidityBitmap == null) {
			humidityBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.humidity_arrow);
		}

		// The plot height leaves room for the arrow bitmap above the top padding.
		config.drawWidth = config.ViewWidth - config.getPadingLeft()
				- config.getPadingRight();
		config.drawHeight = config.ViewHeight - config.getPadingTop()
				- config.getPadingBottom() - tempArrowBitmap.getHeight();

		// 画temp bitmap
		canvas.drawLine(config.getPadingLeft(), config.getPadingTop()
				+ tempArrowBitmap.getHeight(), config.getPadingLeft(),
				config.ViewHeight - config.getPadingBottom(),
				paint.tempLeftLinePaint);
		// The x offset simplifies to padingLeft minus half the bitmap width, which centres the
		// arrow on the axis line whatever the line width is.
		canvas.drawBitmap(tempArrowBitmap, config.getPadingLeft()
				- (tempArrowBitmap.getWidth() - config.getTempLeftLineWidth())
				/ 2.0f - config.getTempLeftLineWidth() / 2.0f, config.getPadingTop(),
				null);
		// 画humidity bitmap
		canvas.drawLine(config.ViewWidth - config.getPadingRight(),
				config.getPadingTop() + humidityBitmap.getHeight(),
				config.ViewWidth - config.getPadingRight(), config.ViewHeight
						- config.getPadingBottom(),
				paint.humidityRightLinePaint);
		canvas.drawBitmap(humidityBitmap, config.ViewWidth
				- config.getPadingRight()
				- (humidityBitmap.getWidth() - config
						.getHumidityRightLineWidth()) / 2.0f
				- config.getHumidityRightLineWidth() / 2.0f, config.getPadingTop(),
				null);
		// 画虚线
		float lineTotalHeight = config.ViewHeight;
		// lineSpa is a tenth of the full view height. Grid line i sits lineSpa * i above the
		// bottom padding, so the top line (i = 8) is at 0.2 * ViewHeight - padingBottom.
		float lineSpa = (lineTotalHeight) / 10;
		config.lineTotalHeight = lineTotalHeight;
		config.lineSpa = lineSpa;
		// Draws nine grid lines, i = 0 to 8. The label methods use the same nine rows, so the
		// labels line up with these lines.
		for (int i = 0; i < 9; i++) {
			float startX = config.getPadingLeft();
			float startY = config.ViewHeight - config.getPadingBottom() - i
					* lineSpa;
			float stopX = config.ViewWidth - config.getPadingRight();
			float stopY = config.ViewHeight - config.getPadingBottom() - i
					* lineSpa;
			Path path = new Path();
			path.moveTo(startX, startY);
			path.lineTo(stopX, stopY);
			// Dash pattern of 8 pixels drawn and 4 pixels skipped, repeated along the line.
			PathEffect effects = new DashPathEffect(new float[] { 8, 4, 8, 4 },
					0);
			paint.dashedLinePaint.setPathEffect(effects);
			canvas.drawPath(path, paint.dashedLinePaint);

			canvas.drawLine(startX, startY, stopX, stopY,
					paint.dashedLinePaint);
		}
		// draw temp text
		drawTempText(canvas);
		drawHumidityText(canvas);
		drawTempDivideLine(canvas);
		drawTimeShaft(canvas);
	}

	/**
	 * Labels the x axis at 0, 3, 6 and so on up to 24, which gives nine labels. Each baseline is
	 * set so the text is vertically centred in the bottom padding.
	 */
	private void drawTimeShaft(Canvas canvas) {
		// 每3小时一个刻度
		int total = 24;
		int part = 3;
		// Width of one hour of the 24-hour span across drawWidth.
		float space = config.drawWidth / total;
		Rect rect = new Rect();
		for (int i = 0; i <= total; i = i + part) {
			// 求数字宽度
			paint.timePaint.getTextBounds(i + "", 0, (i + "").length(), rect);
			int w = Math.abs(rect.left - rect.right);
			int h = Math.abs(rect.top - rect.bottom);
			// The first label is left-aligned on the axis, labels in the middle are centred on
			// their tick, and the 24 label is right-aligned so it ends at the right edge of the
			// plot.
			if (i == 0) {
				// 绘制起点
				canvas.drawText(i + "", config.getPadingLeft() + i * space,
						config.ViewHeight - config.getPadingBottom()
								+ (config.getPadingBottom() - h) / 2.0f + h,
						paint.timePaint);
			} else if (i > 0 && i < total) {
				// 绘制中间刻度
				canvas.drawText(i + "", config.getPadingLeft() + i * space - w
						/ 2, config.ViewHeight - config.getPadingBottom()
						+ (config.getPadingBottom() - h) / 2.0f + h,
						paint.timePaint);
			} else if (i == total) {
				// 绘制终点
				canvas.drawText(i + "", config.getPadingLeft() + i * space - w,
						config.ViewHeight - config.getPadingBottom()
								+ (config.getPadingBottom() - h) / 2.0f + h,
						paint.timePaint);
			}

		}

	}

	/**
	 * Background bitmap for the tooltip above the highest temperature point.
	 */
	private Bitmap tempInfoBiamap;

	/**
	 * Shows temp at (x, y). The value is in Celsius and is converted with Kit.c2f when the app is
	 * not set to Celsius.
	 */
	private void drawTempInfo(Canvas canvas, float x, float y, float temp) {
		String s;
		if (App.getInstance().isTempUnitC()) {
			s = temp + "";
		} else {
			s = Kit.c2f(temp) + "";
		}
		Rect rect = new Rect();
		paint.tempInfoTextInfo.getTextBounds(s, 0, (s).length(), rect);
		int tw = Math.abs(rect.left - rect.right);
		if (tempInfoBiamap == null) {
			tempInfoBiamap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_tooltip_down);
		}
		int dx = 0;

		// Centres the bitmap horizontally on x and places its bottom 4 dp above y. The text is
		// roughly centred inside it.
		canvas.drawBitmap(tempInfoBiamap, x - tempInfoBiamap.getWidth() / 2
				- dx, y - tempInfoBiamap.getHeight() - config.dip2px(4), null);
		canvas.drawText(s, x - tw / 2 - dx - config.dip2px(1), y
				- tempInfoBiamap.getHeight() / 2, paint.tempInfoTextInfo);

	}

	/**
	 * Draws the nine temperature labels, from maxTemp - 8 on the bottom line up to maxTemp on the
	 * top line. The Celsius text truncates maxTemp to an int first, while the Fahrenheit text
	 * converts the unrounded value.
	 */
	private void drawTempText(Canvas canvas) {
		if (App.getInstance() != null) {
			for (int i = 0; i < 9; i++) {
				String val;
				float offset;
				if (i == 3) {
					offset = 2;
				} else {
					offset = 4;
				}
				// The label for row i is maxTemp - 8 + i. Putting that temperature into the curve
				// formula H * (maxTemp / 10 + 0.2 - temp / 10) - padingBottom gives H * (1 - i /
				// 10) - padingBottom, which is exactly grid line i.
				val = ((int) config.maxTemp - (8 - i)) + "";
				if (!App.getInstance().isTempUnitC()) {
					val = Kit.c2f((config.maxTemp - (8 - i))) + "";
				}
				canvas.drawText(val, config.getPadingLeft()
						+ config.dip2px(3), config.ViewHeight
						- config.getPadingBottom() - i * config.lineSpa
						- config.dip2px(offset), paint.tempTextPaint);
			}
		}
	}

	/**
	 * Draws the nine humidity labels right-aligned against the right axis, measuring each string
	 * so its right edge sits 3.5 dp inside the axis.
	 */
	private void drawHumidityText(Canvas canvas) {
		Rect rect = new Rect();

		for (int i = 0; i < 9; i++) {
			float offset;
			if (i == 3) {
				offset = 2;
			} else {
				offset = 4;
			}
			// Rows step by 10. For example, with maxHumidity 100, the labels run 20, 30, ... 100
			// from bottom to top, and the humidity y formula puts each of those values on its row.
			String val = config.maxHumidity - (8 - i) * 10 + "";
			paint.humidityTextPaint.getTextBounds(val, 0, (val).length(), rect);
			int w = Math.abs(rect.left - rect.right);
			canvas.drawText(val, config.ViewWidth - config.getPadingRight()
					- config.dip2px(3.5f) - w, config.ViewHeight
					- config.getPadingBottom() - i * config.lineSpa
					- config.dip2px(offset), paint.humidityTextPaint);
		}
	}

	/**
	 * Draws the horizontal line for 37.6 and stores its position in divideX and divideY.
	 * createHistoryPath uses divideY to decide where fill areas start and how tall the clear area
	 * is.
	 */
	private void drawTempDivideLine(Canvas canvas) {
		if (App.getInstance() != null) {
			float x = config.getPadingLeft();
			// Uses the same mapping as the curve points with temperature 37.6, so 3.76 is 37.6 /
			// 10. With maxTemp 42, the line sits at 0.64 * H - padingBottom, 4.4 grid rows above
			// the bottom line.
			float y = (config.maxTemp / 10 + 0.2f - 3.76f)
					* config.lineTotalHeight - config.getPadingBottom();
			config.divideX = x;
			config.divideY = y;
			canvas.drawLine(x, y, config.ViewWidth - config.getPadingRight(),
					y, paint.tempLeftLinePaint);
			String value = 37.6 + "";
			if (!App.getInstance().isTempUnitC()) {
				value = Kit.c2f(37.6) + "";
			}
			canvas.drawText(value, x + config.dip2px(3), y - config.dip2px(2),
					paint.tempDivideTextPaint);
		}
	}

	/**
	 * Draws the stored paths in pathList order: fill areas, then the clear area (followed by the
	 * grid again), then the humidity lines, then the temperature lines. The end-point circles are
	 * drawn after each line path.
	 */
	public void drawListPath(Canvas canvas) {
		for (int i = 0; i < pathList.size(); i++) {
			PathData data = pathList.get(i);
			if (data.getType() == PATH_TYPE_FILL) {
				canvas.drawPath(data.getPath(), paint.fillPaint);
			} else if (data.getType() == PATH_TYPE_CLEAR) {
				canvas.drawPath(data.getPath(), paint.clearPaintHistory);
				drawDashdeLine(canvas);
			} else if (data.getType() == PATH_TYPE_HUMIDITY) {
				canvas.drawPath(data.getPath(), paint.humidityPaint);
				drawHumidityCirclePoint(canvas);
			} else if (data.getType() == PATH_TYPE_TEMP) {
				canvas.drawPath(data.getPath(), paint.tempPaint);
				drawTempCirclePoint(canvas);
			}
		}
		// Labels are drawn again after the paths so they stay on top of the fill and curves.
		drawTempText(canvas);
		drawHumidityText(canvas);
	}

	/**
	 * Repeats the grid drawing from drawFrame using the stored lineSpa. It is called right after
	 * the clear path, so the grid shows again over that area.
	 */
	private void drawDashdeLine(Canvas canvas) {

		for (int i = 0; i < 9; i++) {
			float startX = config.getPadingLeft();
			float startY = config.ViewHeight - config.getPadingBottom() - i
					* config.lineSpa;
			float stopX = config.ViewWidth - config.getPadingRight();
			float stopY = config.ViewHeight - config.getPadingBottom() - i
					* config.lineSpa;
			Path path = new Path();
			path.moveTo(startX, startY);
			path.lineTo(stopX, stopY);
			PathEffect effects = new DashPathEffect(new float[] { 8, 4, 8, 4 },
					0);
			paint.dashedLinePaint.setPathEffect(effects);
			canvas.drawPath(path, paint.dashedLinePaint);
			canvas.drawLine(startX, startY, stopX, stopY,
					paint.dashedLinePaint);
		}
	}

	/**
	 * Marks the last reading of resultList with a stroked ring and a filled dot. Its x comes from
	 * the same time offset as the curve, so the marker sits on the curve's end. It reads the last
	 * and first entries, so resultList must not be empty.
	 */
	public void drawTempCirclePoint(Canvas canvas) {
		BriefTemperature data = resultList.get(resultList.size() - 1);
		if (data != null) {
			PointF pointTemp = new PointF();
			float padingLeft = config.getPadingLeft();
			pointTemp.x = padingLeft
					+ getTimeToX(data.measureTime, resultList.get(0).measureTime);
			// Same temperature-to-y mapping as createHistoryPath. One degree equals one grid row,
			// lineTotalHeight / 10.
			pointTemp.y = (float) (config.lineTotalHeight
					* (config.maxTemp / 10 + 0.2f - data.temperature / 10) - config
					.getPadingBottom());
			// The paint's style is switched to STROKE for the ring and then to FILL for the dot,
			// so after this call the paint is left in FILL style.
			paint.tempCirclePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pointTemp.x, pointTemp.y,
					config.getMaxCircleRadiusSize(), paint.tempCirclePaint);
			paint.tempCirclePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(pointTemp.x, pointTemp.y,
					config.getMinCircleRadiusSize(), paint.tempCirclePaint);
		}
	}

	/**
	 * Humidity counterpart of drawTempCirclePoint, using the humidity mapping, where 10 units
	 * equal one grid row.
	 */
	public void drawHumidityCirclePoint(Canvas canvas) {
		BriefTemperature data = resultList.get(resultList.size() - 1);
		if (data != null) {
			PointF pointHumidity = new PointF();
			float padingLeft = config.getPadingLeft();
			pointHumidity.x = padingLeft
					+ getTimeToX(data.measureTime, resultList.get(0).measureTime);
			pointHumidity.y = (float) (config.lineTotalHeight
					* (config.maxHumidity / 100f + 0.2f - data.humidity / 100) - config
					.getPadingBottom());
			paint.humidityCirclePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pointHumidity.x, pointHumidity.y,
					config.getMaxCircleRadiusSize(), paint.humidityCirclePaint);
			paint.humidityCirclePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(pointHumidity.x, pointHumidity.y,
					config.getMinCircleRadiusSize(), paint.humidityCirclePaint);
		}
	}

	/**
	 * Tooltip anchor, which the posted result copies from the highest temperature point.
	 */
	float tempInfoX;

	float tempInfoY;

	/**
	 * Unclamped highest temperature, taken from oldTemperature, shown in the tooltip.
	 */
	float maxTemp;

	/**
	 * Size used for the last path build. onDraw compares it with the current config to detect a
	 * resize.
	 */
	float pathDrawWidth;

	float pathLineTotalHeight;

	/**
	 * Every inner list must hold at least one reading, because the chosen reading of each group is
	 * dereferenced without a null check. The chosen readings are modified in place: their time,
	 * temperature and humidity fields are changed.
	 */
	public void handlerHistoryData(
			ArrayList<ArrayList<BriefTemperature>> mHistoryDataList1) {
		resultList = new ArrayList<BriefTemperature>();
		for (int i = 0; i < mHistoryDataList1.size(); i++) {
			ArrayList<BriefTemperature> listItem = mHistoryDataList1.get(i);
			BriefTemperature maxTemp = null;
			// Keeps the reading with the highest temperature. The <= comparison makes ties go to
			// the later reading in the group.
			for (BriefTemperature data : listItem) {
				if (maxTemp == null) {
					maxTemp = data;
				} else {
					if (maxTemp.temperature <= data.temperature) {
						maxTemp = data;
					}
				}
			}
			// 按10分钟取整
			maxTemp.measureTime = maxTemp.measureTime / 600000L * 600000L;
			resultList.add(maxTemp);
		}
		// 去掉临界值
		for (BriefTemperature briefTemperature : resultList) {
			// Saves the raw value before clamping. The tooltip and the highest-point search use
			// oldTemperature, while the curve uses the clamped temperature.
			briefTemperature.oldTemperature = briefTemperature.temperature;
			// Clamping temperature to 34 to 42 and humidity to 20 to 100 keeps the points within
			// the chart's drawing range.
			if (briefTemperature.temperature < 34)
				briefTemperature.temperature = 34;
			if (briefTemperature.temperature > 42)
				briefTemperature.temperature = 42;

			if (briefTemperature.humidity < 20)
				briefTemperature.humidity = 20;
			if (briefTemperature.humidity > 100)
				briefTemperature.humidity = 100;
		}

		// createHistoryPath reads drawWidth, lineTotalHeight and divideY, which are set only while
		// the frame is drawn. It also reads the resultList field when it runs, 500 ms after this
		// call. Paths are built off the UI thread; the new list replaces pathList in one
		// assignment posted back through handler, followed by invalidate.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				createHistoryPath(resultList);
			}
		}).start();

	}

	/**
	 * 根据时间节点返回x点, 此为单个曲线的x值，和偏移量无关
	 */
	private float getTimeToX(long xTime, long startTime) {
		// Maps a time offset onto the 24-hour span of drawWidth and caps it at the right edge.
		float toalTime = 24 * 60 * 60 * 1000f;
		// Example: 6 hours after startTime with drawWidth 800 gives 21600000 / 86400000 * 800 =
		// 200.
		float x = (xTime - startTime) / toalTime * config.drawWidth;
		if (x > config.drawWidth) {
			x = config.drawWidth;
		}
		Log.d("curve time x", x + "");
		return x;
	}

	/**
	 * 生成路径
	 */
	private void createHistoryPath(List<BriefTemperature> resultList) {
		// Reads resultList.get(0) before anything else, so the list must not be empty. It can run
		// on the worker thread or inside onDraw. In both cases its results reach the view fields
		// only through the runnable posted to handler.
		if (resultList != null) {
			pathDrawWidth = config.drawWidth;
			pathLineTotalHeight = config.lineTotalHeight;
			// Pixel width of one of the pointCount slots. It sets how many samples each curve
			// segment gets, not how far apart the points are.
			float itemWidth = config.drawWidth / config.pointCount;

			List<CurvePointF> pointTempList = new ArrayList<CurvePointF>();
			List<CurvePointF> pointHumidityList = new ArrayList<CurvePointF>();
			// 梯度path
			List<Path> layerList = new ArrayList<Path>();
			// 湿度曲线path
			List<Path> humidityPathList = new ArrayList<Path>();
			// 体温曲线path
			List<Path> tempPathList = new ArrayList<Path>();
			// x轴时间开始轴
			long startTime = resultList.get(0).measureTime;
			// 记录最高温度数据
			float tempMax = 0;
			CurvePointF tempMaxPoint = null;
			Path tempPath = new Path();
			Path humidityPath = new Path();
			// With one reading, no segments are built. That reading becomes the only point and
			// also the tooltip point.
			if (resultList.size() == 1) {
				CurvePointF pointTemp = new CurvePointF();
				CurvePointF pointHumidity = new CurvePointF();
				BriefTemperature fristDot = resultList.get(0);
				pointTemp.pointF = new PointF();
				pointTemp.pointF.x = config.getPadingLeft()
						+ getTimeToX(fristDot.measureTime, startTime);
				pointTemp.pointF.y = (float) (config.lineTotalHeight
						* (config.maxTemp / 10 + 0.2f - fristDot.temperature
								/ 10) - config.getPadingBottom());
				pointHumidity.pointF = new PointF();
				pointHumidity.pointF.x = config.getPadingLeft()
						+ getTimeToX(fristDot.measureTime, startTime);
				pointHumidity.pointF.y = (float) (config.lineTotalHeight
						* (config.maxHumidity / 100f + 0.2f - fristDot.humidity
								/ 100) - config.getPadingBottom());

				pointTempList.add(pointTemp);
				pointHumidityList.add(pointHumidity);
				tempMaxPoint = pointTemp;
				tempMax = (float) fristDot.oldTemperature;
			}
			// Each pass builds the point for reading i and adds it. On the first pass it also adds
			// the point for reading 0, so the list ends up with one point per reading, in order.
			for (int i = 1; i < resultList.size(); i++) {
				CurvePointF pointTemp = new CurvePointF();
				CurvePointF pointHumidity = new CurvePointF();

				CurvePointF pointTemp1 = new CurvePointF();
				BriefTemperature temperature1 = resultList.get(i - 1);
				BriefTemperature temperature2 = resultList.get(i);
				// 每个点的x坐标=panding_left +
				// (当前点到totalPadingLeft的距离)/totalDrawWidth*drawWidth
				// =panding_left
				// + (当前点到开始点times*totalDrawWidth/24h)/totalDrawWidth*drawWidth
				// =panding_left + times/24h*drawWidth
				pointTemp1.pointF = new PointF();
				// Built only so it can serve as the tooltip point when temperature1 is the highest
				// reading; it is never added to the point lists.
				pointTemp1.pointF.x = config.getPadingLeft()
						+ getTimeToX(temperature1.measureTime, startTime);
				pointTemp1.pointF.y = (float) (config.lineTotalHeight
						* (config.maxTemp / 10 + 0.2f - temperature1.temperature / 10) - config
						.getPadingBottom());
				// 准备fristPoint
				if (i - 1 == 0) {
					// Runs only when i is 1, to add the starting point before the loop adds the
					// following points.
					CurvePointF firstTemp = new CurvePointF();
					CurvePointF firstHumidity = new CurvePointF();
					BriefTemperature fristDot = resultList.get(0);
					firstTemp.pointF = new PointF();
					firstTemp.pointF.x = config.getPadingLeft()
							+ getTimeToX(fristDot.measureTime, startTime);
					firstTemp.pointF.y = (float) (config.lineTotalHeight
							* (config.maxTemp / 10 + 0.2f - fristDot.temperature
									/ 10) - config.getPadingBottom());
					firstHumidity.pointF = new PointF();
					firstHumidity.pointF.x = config.getPadingLeft()
							+ getTimeToX(fristDot.measureTime, startTime);
					firstHumidity.pointF.y = (float) (config.lineTotalHeight
							* (config.maxHumidity / 100f + 0.2f
									- fristDot.humidity / 100) - config
							.getPadingBottom());

					pointTempList.add(firstTemp);
					pointHumidityList.add(firstHumidity);
				}
				// 处理第二个端点
				pointTemp.pointF = new PointF();
				pointTemp.pointF.x = config.getPadingLeft()
						+ getTimeToX(temperature2.measureTime, startTime);
				pointTemp.pointF.y = (float) (config.lineTotalHeight
						* (config.maxTemp / 10 + 0.2f - temperature2.temperature / 10) - config
						.getPadingBottom());
				pointHumidity.pointF = new PointF();
				pointHumidity.pointF.x = config.getPadingLeft()
						+ getTimeToX(temperature2.measureTime, startTime);
				pointHumidity.pointF.y = (float) (config.lineTotalHeight
						* (config.maxHumidity / 100f
								+ 0.2f - temperature2.humidity / 100) - config
						.getPadingBottom());
				// 两个点相差大于或等于30分钟
				if ((temperature2.measureTime - temperature1.measureTime) >= 1800000L) {
					// A gap of 30 minutes or more starts a new group, so the curve is not drawn
					// across the gap.
					pointTemp.isBreak = true;
					pointHumidity.isBreak = true;
				}
				// 添加点
				pointTempList.add(pointTemp);
				pointHumidityList.add(pointHumidity);

				// 记录最高温
				if (tempMax < temperature1.oldTemperature
						|| tempMax == (float) temperature1.oldTemperature) {
					// Ties go to the later point, so with equal highest values the tooltip sits on
					// the last of them.
					tempMax = (float) temperature1.oldTemperature;
					tempMaxPoint = pointTemp1;
				}
				// The second check runs after the first, so on a tie temperature2 wins over
				// temperature1.
				if (tempMax <= temperature2.oldTemperature
						|| tempMax == (float) temperature2.oldTemperature) {
					tempMax = (float) temperature2.oldTemperature;
					tempMaxPoint = pointTemp;
				}
			} // for end

			List<List<CurvePointF>> tempBreakList = new ArrayList<List<CurvePointF>>();
			List<List<CurvePointF>> humidityBreakList = new ArrayList<List<CurvePointF>>();

			List<CurvePointF> tempGroup = new ArrayList<CurvePointF>();
			List<CurvePointF> humidityGroup = new ArrayList<CurvePointF>();
			// 分割点
			for (int i = 0; i < pointTempList.size(); i++) {
				// A point marked isBreak closes the current group and starts the next one. The
				// first point is never marked, so the first group always begins with it.
				CurvePointF curvePointF = pointTempList.get(i);
				if (curvePointF.isBreak) {
					tempBreakList.add(tempGroup);
					tempGroup = new ArrayList<CurvePointF>();
					tempGroup.add(curvePointF);
				} else {
					tempGroup.add(curvePointF);
				}
			}
			// Adds the last group, which has no break point after it.
			if (!tempGroup.isEmpty()) {
				tempBreakList.add(tempGroup);
			}
			for (int i = 0; i < pointHumidityList.size(); i++) {
				CurvePointF curvePointF = pointHumidityList.get(i);
				if (curvePointF.isBreak) {
					humidityBreakList.add(humidityGroup);
					humidityGroup = new ArrayList<CurvePointF>();
					humidityGroup.add(curvePointF);
				} else {
					humidityGroup.add(curvePointF);
				}
			}
			if (!humidityGroup.isEmpty()) {
				humidityBreakList.add(humidityGroup);
			}
			// end
			// 生成和分割为一组的path
			for (int i = 0; i < tempBreakList.size(); i++) {
				List<CurvePointF> list = tempBreakList.get(i);
				// A group with one point has no segment, so it is drawn as a 2 dp horizontal stub
				// with a matching fill shape.
				if (list.size() == 1) {
					// 只要一个点的时候添加一条线
					tempPath = new Path();
					tempPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
					float x = list.get(0).pointF.x;
					tempPath.lineTo(x + config.dip2px(2), list.get(0).pointF.y);
					Path layerPath = new Path(tempPath);
					layerPath.lineTo(list.get(list.size() - 1).pointF.x,
							config.ViewHeight - config.getPadingBottom());
					layerPath.lineTo(list.get(0).pointF.x, config.ViewHeight
							- config.getPadingBottom());
					layerList.add(layerPath);
					tempPathList.add(tempPath);
				} else if (list.size() >= 2) {
					// Repeats the first and last points as extra control points, so the
					// Catmull-Rom loop also draws the first and last segments. A group of n points
					// grows to n + 2.
					CurvePointF firstPoint = list.get(0);
					CurvePointF lastPoint = list.get(list.size() - 1);
					CurvePointF usePointFirst = new CurvePointF();
					usePointFirst.pointF = firstPoint.pointF;
					CurvePointF usePointLast = new CurvePointF();
					usePointLast.pointF = lastPoint.pointF;
					list.add(0, usePointFirst);
					list.add(usePointLast);
				}

				if (!list.isEmpty()) {
					// moveTo starts a new subpath for each group, so separate groups are not
					// joined by a line.
					tempPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
				}

				Path layerPath = new Path();
				boolean startDivid=false;
				// With the n + 2 padded points, j runs from 1 to n - 1. Each pass draws the
				// segment from list[j] to list[j + 1], which gives n - 1 segments between
				// neighbouring readings.
				for (int j = 1; j < (list.size() - 2); j++) {
					CurvePointF cp0 = list.get(j - 1);
					CurvePointF cp1 = list.get(j);
					CurvePointF cp2 = list.get(j + 1);
					CurvePointF cp3 = list.get(j + 2);
					PointF crp0 = new PointF();
					PointF crp1 = new PointF();
					PointF crp2 = new PointF();
					PointF crp3 = new PointF();

					PointF p0 = cp0.pointF;
					PointF p1 = cp1.pointF;
					PointF p2 = cp2.pointF;
					PointF p3 = cp3.pointF;

					// catumullRom子路径绘制
					for (float pix = 1.0f; pix < itemWidth; pix += 0.3f) {
						// t = pix / itemWidth, taking values from 1 / itemWidth up to just under
						// 1. For example, itemWidth 5 gives 14 samples with t from 0.2 to 0.98.
						// When itemWidth is 1 or less, no samples are drawn.
						float rate = ((float) 1.0) / itemWidth;
						float t = pix * rate;
						float tt = t * t;
						float ttt = tt * t;
						PointF pi = new PointF();
						// Uniform Catmull-Rom between p1 and p2, with p0 and p3 shaping the
						// tangents: t = 0 gives p1 and t = 1 gives p2.
						pi.x = (float) (0.5 * (2 * p1.x + (p2.x - p0.x) * t
								+ (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * tt + (3 * p1.x
								- p0.x - 3 * p2.x + p3.x)
								* ttt));
						pi.y = (float) (0.5 * (2 * p1.y + (p2.y - p0.y) * t
								+ (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * tt + (3 * p1.y
								- p0.y - 3 * p2.y + p3.y)
								* ttt));
						// 最大等于底部距离
						if (pi.y > (config.ViewHeight - config.getPadingBottom())) {
							// Keeps samples between the bottom grid line and the top grid line
							// (0.2 * lineTotalHeight - padingBottom), which is the row labelled
							// maxTemp.
							pi.y = (config.ViewHeight - config.getPadingBottom());
						}
						// 最小值
						if (pi.y < (0.2f * config.lineTotalHeight - config
								.getPadingBottom())) {
							pi.y = 0.2f * config.lineTotalHeight
									- config.getPadingBottom();
						}
						tempPath.lineTo(pi.x, pi.y);
						// The fill starts at the first sample above divideY, which is the first
						// one warmer than 37.6, and then follows every later sample, including any
						// that fall below the line again.
						if(startDivid){
							layerPath.lineTo(pi.x, pi.y);
						}
						if(!startDivid)
						{
							if (pi.y < config.divideY) {
								startDivid=true;
								layerPath.moveTo(pi.x,pi.y);
							}
						}
					}

				}

				// Closes the fill by dropping to the bottom at the last point's x, then running
				// back to the first point's x. A group that never rises above divideY gets no
				// fill.
				if (startDivid) {
					layerPath.lineTo(list.get(list.size() - 1).pointF.x,
							config.ViewHeight - config.getPadingBottom());
					layerPath.lineTo(list.get(0).pointF.x, config.ViewHeight
							- config.getPadingBottom());
					layerList.add(layerPath);
				}
				tempPathList.add(tempPath);
			}
			// Builds the humidity paths in the same way as the temperature paths, but without a
			// fill.
			for (int i = 0; i < humidityBreakList.size(); i++) {
				List<CurvePointF> list = humidityBreakList.get(i);
				if (list.size() == 1) {
					// 只要一个点的时候添加一条线
					humidityPathList.add(humidityPath);
					humidityPath = new Path();
					humidityPath.moveTo(list.get(0).pointF.x,
							list.get(0).pointF.y);
					float x = list.get(0).pointF.x;
					humidityPath.lineTo(x + config.dip2px(2),
							list.get(0).pointF.y);
					humidityPathList.add(humidityPath);
				} else if (list.size() >= 2) {
					CurvePointF firstPoint = list.get(0);
					CurvePointF lastPoint = list.get(list.size() - 1);
					CurvePointF usePointFirst = new CurvePointF();
					usePointFirst.pointF = firstPoint.pointF;
					CurvePointF usePointLast = new CurvePointF();
					usePointLast.pointF = lastPoint.pointF;
					list.add(0, usePointFirst);
					list.add(usePointLast);
				}
				if (!list.isEmpty()) {
					humidityPath.moveTo(list.get(0).pointF.x,
							list.get(0).pointF.y);
				}
				// Same segment range and sampling as for the temperature curve.
				for (int j = 1; j < (list.size() - 2); j++) {
					CurvePointF cp0 = list.get(j - 1);
					CurvePointF cp1 = list.get(j);
					CurvePointF cp2 = list.get(j + 1);
					CurvePointF cp3 = list.get(j + 2);
					PointF crp0 = new PointF();
					PointF crp1 = new PointF();
					PointF crp2 = new PointF();
					PointF crp3 = new PointF();

					PointF p0 = cp0.pointF;
					PointF p1 = cp1.pointF;
					PointF p2 = cp2.pointF;
					PointF p3 = cp3.pointF;

					// catumullRom子路径绘制
					for (float pix = 1.0f; pix < itemWidth; pix += 0.3f) {
						float rate = ((float) 1.0) / itemWidth;
						float t = pix * rate;
						float tt = t * t;
						float ttt = tt * t;
						PointF pi = new PointF();
						pi.x = (float) (0.5 * (2 * p1.x + (p2.x - p0.x) * t
								+ (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * tt + (3 * p1.x
								- p0.x - 3 * p2.x + p3.x)
								* ttt));
						pi.y = (float) (0.5 * (2 * p1.y + (p2.y - p0.y) * t
								+ (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * tt + (3 * p1.y
								- p0.y - 3 * p2.y + p3.y)
								* ttt));
						// 最大等于底部距离
						if (pi.y > (config.ViewHeight - config.getPadingBottom())) {
							pi.y = (config.ViewHeight - config.getPadingBottom());
						}
						// 最小值
						if (pi.y < (0.2f * config.lineTotalHeight - config
								.getPadingBottom())) {
							pi.y = 0.2f * config.lineTotalHeight
									- config.getPadingBottom();
						}
						humidityPath.lineTo(pi.x, pi.y);
					}
				}
				humidityPathList.add(humidityPath);
			}
			// 创建必须空白区
			Path clearPath = new Path();
			// A rectangle between the two axis lines, from the bottom grid line up to divideY. It
			// is painted with clearPaintHistory after the fill paths.
			clearPath.moveTo(
					config.getPadingLeft() + config.getTempLeftLineWidth(),
					config.ViewHeight - config.getPadingBottom());
			clearPath.lineTo(
					config.getPadingLeft() + config.getTempLeftLineWidth(),
					config.divideY);
			clearPath.lineTo(
					config.ViewWidth - config.getPadingRight()
							- config.getHumidityRightLineWidth(), config.divideY);
			clearPath.lineTo(
					config.ViewWidth - config.getPadingRight()
							- config.getHumidityRightLineWidth(),
					config.ViewHeight - config.getPadingBottom());
			PathData clearData = new PathData();
			clearData.setPath(clearPath);
			clearData.setType(PATH_TYPE_CLEAR);

			// Each insert index equals the current list size, so the list is simply appended in
			// this order: fills, clear area, humidity lines, temperature lines. drawListPath draws
			// them in the same order.
			List<PathData> pathDatas = new ArrayList<PathData>();
			for (int i = 0; i < layerList.size(); i++) {
				PathData data = new PathData();
				data.setPath(layerList.get(i));
				data.setType(PATH_TYPE_FILL);
				pathDatas.add(i, data);
			}
			pathDatas.add(layerList.size(), clearData);
			for (int i = 0; i < humidityPathList.size(); i++) {
				PathData data = new PathData();
				data.setPath(humidityPathList.get(i));
				data.setType(PATH_TYPE_HUMIDITY);
				pathDatas.add(layerList.size() + i + 1, data);
			}
			for (int i = 0; i < tempPathList.size(); i++) {
				PathData data = new PathData();
				data.setPath(tempPathList.get(i));
				data.setType(PATH_TYPE_TEMP);
				pathDatas.add(layerList.size() + humidityPathList.size() + 1
						+ i, data);
			}
			// Copies the results into final locals so the posted runnable can read them.
			final CurvePointF infoPoint = tempMaxPoint;
			final float infoTemp = tempMax;
			final List<PathData> infoPaths = pathDatas;
			// View fields are changed only on the handler thread, and invalidate triggers the
			// redraw. If no highest point was recorded, the tooltip position keeps its previous
			// value.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (infoPoint != null) {
						tempInfoX = infoPoint.pointF.x;
						tempInfoY = infoPoint.pointF.y;
					}
					maxTemp = infoTemp;
					pathList = infoPaths;
					invalidate();
				}
			});
		}
	}

	/**
	 * Ignores unix and returns the current hour times 6, the number of ten-minute slots since
	 * midnight. For example, at 14:20 it returns 84.
	 */
	private int timeOffset(long unix) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		return hour * 6;
	}

}
