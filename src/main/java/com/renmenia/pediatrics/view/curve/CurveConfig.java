package com.renmenia.pediatrics.view.curve;

import android.content.Context;

/**
 * Shared sizing and color settings for the temperature and humidity curve. The getters convert dp
 * and sp to px through the Context passed to init, and CurvePaint reads these sizes once during
 * its own init.
 */
public class CurveConfig {
	public enum DrawMode {
		REALTIME, HISTORY, REFRESH_REAL_TIME, REFRESH_HISTORY
	}

	private static CurveConfig curveConfig;
	/* 体温左侧刻度线宽度 */
	public static final float TEMP_LEFT_LINE_WIDTH = 0.6f;
	/* 湿度右侧刻度线宽度 */
	public static final float HUMIDITY_RIGHT_LINE_WIDTH = 0.6f;
	/* 虚线宽度 */
	public static final float DASHED_LINE_WIDTH = 0.6f;
	/* 体温字体大小 */
	public static final float TEMP_TEXT_SIZE = 12f;
	/* 湿度字体大小 */
	public static final float HUMIDITY_TEXT_SIZE = 12f;
	/* 时间字体大小 */
	public static final float TIME_TEXT_SIZE = 10f;
	/* 体温单位字体大小 */
	public static final float TEMP_UNIT_TEXT_SIZE = 14f;
	/* 湿度单位字体大小 */
	public static final float HUMIDITY_UNIT_TEXT_SIZE = 14f;
	/* 温度划分字体 */
	public static final float TEMP_DIVIDE_TEXT_SIZE = 10f;
	/* 温度详细信息 */
	public static final float TEMP_INFO_TEXT_SIZE = 10f;
	/* 上下左右填充大小 */
	public static final float PADING_LEFT = 12f;
	public static final float PADING_RIGHT = 12f;
	public static final float PADING_TOP = 8f;
	/**
	 * The Pading bottom.
	 */
	public static float PADING_BOTTOM = 30f;
	/* 圆圈最大半径 */
	public static final float CIRCLE_RADIUS_MAX = 4.0f;
	/* 圆圈最小半径 */
	public static final float CIRCLE_RADIUS_MIN = 2.0f;
	/* 曲线线条大小 */
	public static final float CURVE_LINE_SIZE = 1.6f;
	/* 曲线结点线条大小 */
	public static final float CIRCLE_LINE_SIZE = 1f;

	/* 惊厥曲线结点半径 */
	public static final float CIRCLE_RADIUS_JINJUE_MAX = 3.0f;
	public static final float CIRCLE_RADIUS_JINJUE_MIN = 1.0f;

	/* 虚线数量 */
	/**
	 * The constant DASHED_NUMBER.
	 */
	public static final int DASHED_NUMBER = 5;
	/* 虚线颜色 */
	/**
	 * The constant DASHED_COLOR.
	 */
	public static final int DASHED_COLOR = 0xFFCCCCC9;
	/* 时间轴颜色 */
	/**
	 * The constant TIME_SHAFT_COLOR.
	 */
	public static final int TIME_SHAFT_COLOR = 0xFF5E6B7B;
	/* 温度左侧刻度线颜色 */
	/**
	 * The constant TEMP_COLOR.
	 */
	public static final int TEMP_COLOR = 0xFFF8907E;
	/* 湿度右侧刻度线颜色 */
	/**
	 * The constant HUMIDITY_COLOR.
	 */
	public static final int HUMIDITY_COLOR = 0xFF36BBAD;
	/* 温度字体颜色 */
	/**
	 * The constant TEMP_INFO_COLOR.
	 */
	public static final int TEMP_INFO_COLOR = 0xFFFFFFFF;
	/* 温度单位字体颜色 */
	/**
	 * The constant TEMP_UNIT_COLOR.
	 */
	public static final int TEMP_UNIT_COLOR = 0xFFF8907E;
	/* 湿度单位字体颜色 */
	public static final int HUMIDITY_UNIT_COLOR = 0xFF36BBAD;
	/* 惊厥开始颜色 */
	public static final int JINJUE_START_COLOR = 0xFFCA91DD;
	/* 惊厥结束颜色 */
	public static final int JINJUE_END_COLOR = 0xFF66B1F8;
	public int historyTime;
	/**
	 * The Max temp.
	 */
	/* 最高体温 */
	public float maxTemp = 42f;
	/* 最高湿度 */
	public int maxHumidity = 100;
	/* 页面宽度 */
	public int ViewWidth = 0;
	/**
	 * The View height.
	 */
	public int ViewHeight = 0;
	/* 刻度行距 */
	public float lineSpa;
	/* 刻度线总高度 */
	public float lineTotalHeight;
	/* 体温除以数值 */
	public float divideY;
	/**
	 * The Divide x.
	 */
	/* 时间除以数值 */
	public float divideX;
	/**
	 * 分段数目
	 */
	public int scaleCount = 5;

	/**
	 * The Draw height.
	 */
	/* 实际绘制的高度 -1为全高度 */
	public float drawHeight = -1;
	/**
	 * The Draw width.
	 */
	/* 实际绘制的宽度 draw height为-1有效 -1为全宽度*/
	public float drawWidth = -1;

	/**
	 * The Point count.
	 */
	public float pointCount = 0;
	/**
	 * The Draw mode.
	 */
	public DrawMode drawMode = DrawMode.REALTIME;
	private Context mContext;

	/**
	 * Get instance curve config.
	 *
	 * @return the curve config
	 */
	public static CurveConfig getInstance() {
		// There is one instance, so all views share a single drawMode, pointCount and view size.
		if (curveConfig == null) {
			curveConfig = new CurveConfig();
		}
		return curveConfig;
	}

	private CurveConfig() {
	}

	/**
	 * Init.
	 *
	 * @param context the context
	 */
	public void init(Context context) {
		// Must precede any size getter, or mContext is null and they throw. The REALTIME count is
		// applied only if drawMode is already REALTIME when init runs.
		mContext = context;
		// Only REALTIME sets pointCount, to 6 * 10 = 60. Other modes keep the last assigned value,
		// which is 0 if nothing has set it.
		if (drawMode == DrawMode.REALTIME) {
			pointCount = 6 * 10;
		}
	}

	/**
	 * Sets draw mode.
	 *
	 * @param drawMode the draw mode
	 */
	public void setDrawMode(DrawMode drawMode) {
		this.drawMode = drawMode;
		// Same rule as init: switching to HISTORY or a refresh mode leaves pointCount as it was,
		// for example 60 after a REALTIME phase.
		if (drawMode == DrawMode.REALTIME) {
			pointCount = 6 * 10;
		}
	}

	/**
	 * Gets temp left line width.
	 *
	 * @return the temp left line width
	 */
	public float getTempLeftLineWidth() {
		return dip2px(TEMP_LEFT_LINE_WIDTH);
	}

	/**
	 * Gets humidity right line width.
	 *
	 * @return the humidity right line width
	 */
	public float getHumidityRightLineWidth() {
		return dip2px(HUMIDITY_RIGHT_LINE_WIDTH);
	}

	/**
	 * Gets dashed line width.
	 *
	 * @return the dashed line width
	 */
	public float getDashedLineWidth() {
		return dip2px(DASHED_LINE_WIDTH);
	}

	/**
	 * Gets temp text size.
	 *
	 * @return the temp text size
	 */
	public float getTempTextSize() {
		return sp2px(TEMP_TEXT_SIZE);
	}

	/**
	 * Gets humidity text size.
	 *
	 * @return the humidity text size
	 */
	public float getHumidityTextSize() {
		return sp2px(HUMIDITY_TEXT_SIZE);
	}

	/**
	 * Gets time text size.
	 *
	 * @return the time text size
	 */
	public float getTimeTextSize() {
		return sp2px(TIME_TEXT_SIZE);
	}

	/**
	 * Gets temp unit text size.
	 *
	 * @return the temp unit text size
	 */
	public float getTempUnitTextSize() {
		return sp2px(TEMP_UNIT_TEXT_SIZE);
	}

	/**
	 * Gets humidity unit text size.
	 *
	 * @return the humidity unit text size
	 */
	public float getHumidityUnitTextSize() {
		return sp2px(HUMIDITY_UNIT_TEXT_SIZE);
	}

	/**
	 * Gets temp divide text size.
	 *
	 * @return the temp divide text size
	 */
	public float getTempDivideTextSize() {
		return sp2px(TEMP_DIVIDE_TEXT_SIZE);
	}

	/**
	 * Gets temp info text size.
	 *
	 * @return the temp info text size
	 */
	public float getTempInfoTextSize() {
		return sp2px(TEMP_INFO_TEXT_SIZE);
	}

	/**
	 * Gets max jin jue radius size.
	 *
	 * @return the max jin jue radius size
	 */
	public float getMaxJinJueRadiusSize() {
		return dip2px(CIRCLE_RADIUS_JINJUE_MAX);
	}

	/**
	 * Gets min jin jue radius size.
	 *
	 * @return the min jin jue radius size
	 */
	public float getMinJinJueRadiusSize() {
		return dip2px(CIRCLE_RADIUS_JINJUE_MIN);
	}

	/**
	 * Gets padding left.
	 *
	 * @return the padding left
	 */
	public float getPadingLeft() {
		return dip2px(PADING_LEFT);
	}

	/**
	 * Gets padding right.
	 *
	 * @return the padding right
	 */
	public float getPadingRight() {
		return dip2px(PADING_RIGHT);
	}

	/**
	 * Gets padding top.
	 *
	 * @return the padding top
	 */
	public float getPadingTop() {
		return dip2px(PADING_TOP);
	}

	/**
	 * Gets padding bottom.
	 *
	 * @return the padding bottom
	 */
	public float getPadingBottom() {
		return dip2px(PADING_BOTTOM);
	}

	/**
	 * Gets max circle radius size.
	 *
	 * @return the max circle radius size
	 */
	public float getMaxCircleRadiusSize() {
		return dip2px(CIRCLE_RADIUS_MAX);
	}

	/**
	 * Gets min circle radius size.
	 *
	 * @return the min circle radius size
	 */
	public float getMinCircleRadiusSize() {
		return dip2px(CIRCLE_RADIUS_MIN);
	}

	/**
	 * Gets curve line size.
	 *
	 * @return the curve line size
	 */
	public float getCurveLineSize() {
		return dip2px(CURVE_LINE_SIZE);
	}

	/**
	 * Gets circle line size.
	 *
	 * @return the circle line size
	 */
	public float getCircleLineSize() {
		return dip2px(CIRCLE_LINE_SIZE);
	}

	/**
	 * 10 sp at density 3.0 gives 10 * 3.0 + 0.5 = 30.5, using the same density factor as dip2px.
	 */
	private float sp2px(float spValue) {
		final float fontScale = mContext.getResources().getDisplayMetrics().density;
		return (spValue * fontScale + 0.5f);
	}

	/**
	 * Dip 2 px float.
	 *
	 * @param dipValue the dip value
	 * @return the float
	 */
	public float dip2px(float dipValue) {
		// A 1.6 dp curve line at density 2.0 gives 1.6 * 2.0 + 0.5 = 3.7 px. The 0.5 is kept
		// because the result stays a float.
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (dipValue * scale + 0.5f);
	}

}
