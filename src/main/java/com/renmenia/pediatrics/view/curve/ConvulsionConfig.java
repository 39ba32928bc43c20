/*
 * Keeps the sizes, padding, colours and scale settings for drawing a curve on a shared single
 * instance. Sizes are held as dp or sp constants, and each getter turns one into pixels using the
 * screen density from the stored Context, so init must run before any getter. Mutable public
 * fields such as view size, line spacing, divisors, scale count and draw mode are set and read by
 * callers on that same instance.
 */
package com.renmenia.pediatrics.view.curve;

import android.content.Context;

public class ConvulsionConfig {
	/**
	 * Only two modes; the drawMode field starts at REALTIME and nothing in this class reads it or
	 * changes it.
	 */
	public enum DrawMode {
		REALTIME, HISTORY
	}

	/**
	 * Lazily created by getInstance and then reused, so any value one caller writes into the
	 * public fields is seen by every other caller.
	 */
	private static ConvulsionConfig curveConfig;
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
	 * Turned into pixels by getPadingBottom; at density 2.0 this is 36 * 2.0 + 0.5 = 72.5 px.
	 */
	public static final float PADING_BOTTOM = 36f;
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
	public static final int DASHED_NUMBER = 10;
	/* 虚线颜色 */
	public static final int DASHED_COLOR = 0xFFCCCCC9;
	/* 时间轴颜色 */
	public static final int TIME_SHAFT_COLOR = 0xFF5E6B7B;
	/* 温度左侧刻度线颜色 */
	public static final int TEMP_COLOR = 0xFFF8907E;
	/* 湿度右侧刻度线颜色 */
	public static final int HUMIDITY_COLOR = 0xFF36BBAD;
	/* 温度字体颜色 */
	public static final int TEMP_INFO_COLOR = 0xFFFFFFFF;
	/* 温度单位字体颜色 */
	public static final int TEMP_UNIT_COLOR = 0xFFF8907E;
	/* 湿度单位字体颜色 */
	public static final int HUMIDITY_UNIT_COLOR = 0xFF36BBAD;
	/* 最高体温 */
	public float maxTemp = 42f;
	/* 最高湿度 */
	public int maxHumidity = 100;
	/* 页面宽高 */
	public int ViewWidth = 0;
	/**
	 * Both stay 0 until a caller assigns them; nothing in this class measures or updates the view
	 * size.
	 */
	public int ViewHeight = 0;
	/* 刻度行距 */
	public float lineSpa;
	/* 刻度线总高度 */
	public float lineTotalHeight;
	/* 体温除以数值 */
	public float divideY;
	/* 时间除以数值 */
	public float divideX;
	/** 分段数目 */
	public int scaleCount = 5;

	/* 实际绘制的高度 -1为全高度 */
	public float drawHeight = -1;
	/* 实际绘制的宽度 draw height为-1有效 -1为全宽度*/
	public float drawWidth = -1;

	/**
	 * The 0 here is replaced by the constructor, so every instance starts with 144.
	 */
	public float pointCount = 0;
	public DrawMode drawMode = DrawMode.REALTIME;
	private Context mContext;

	/**
	 * Not synchronized; the first call builds the object and every later call returns that same
	 * object.
	 */
	public static ConvulsionConfig getInstance() {
		if (curveConfig == null) {
			curveConfig = new ConvulsionConfig();
		}
		return curveConfig;
	}

	private ConvulsionConfig() {
		// 6 * 24 = 144; this runs once, because the constructor is private and getInstance builds
		// the object only once.
		pointCount = 6 * 24;
	}

	/**
	 * Keeps the context whose display density sp2px and dip2px read; until this runs, mContext is
	 * null and every size getter throws NullPointerException.
	 */
	public void init(Context context) {
		mContext = context;
	}

	public float getTempLeftLineWidth() {
		return dip2px(TEMP_LEFT_LINE_WIDTH);
	}

	public float getHumidityRightLineWidth() {
		return dip2px(HUMIDITY_RIGHT_LINE_WIDTH);
	}

	public float getDashedLineWidth() {
		return dip2px(DASHED_LINE_WIDTH);
	}

	public float getTempTextSize() {
		return sp2px(TEMP_TEXT_SIZE);
	}

	public float getHumidityTextSize() {
		return sp2px(HUMIDITY_TEXT_SIZE);
	}

	public float getTimeTextSize() {
		return sp2px(TIME_TEXT_SIZE);
	}

	public float getTempUnitTextSize() {
		return sp2px(TEMP_UNIT_TEXT_SIZE);
	}

	public float getHumidityUnitTextSize() {
		return sp2px(HUMIDITY_UNIT_TEXT_SIZE);
	}

	public float getTempDivideTextSize() {
		return sp2px(TEMP_DIVIDE_TEXT_SIZE);
	}

	public float getTempInfoTextSize() {
		return sp2px(TEMP_INFO_TEXT_SIZE);
	}

	public float getPadingLeft() {
		return dip2px(PADING_LEFT);
	}

	public float getPadingRight() {
		return dip2px(PADING_RIGHT);
	}

	public float getPadingTop() {
		return dip2px(PADING_TOP);
	}

	public float getPadingBottom() {
		return dip2px(PADING_BOTTOM);
	}

	public float getMaxCircleRadiusSize() {
		return dip2px(CIRCLE_RADIUS_MAX);
	}

	public float getMinCircleRadiusSize() {
		return dip2px(CIRCLE_RADIUS_MIN);
	}

	public float getCurveLineSize() {
		return dip2px(CURVE_LINE_SIZE);
	}

	public float getCircleLineSize() {
		return dip2px(CIRCLE_LINE_SIZE);
	}

	public float getMaxJinJueRadiusSize() {
		return dip2px(CIRCLE_RADIUS_JINJUE_MAX);
	}

	public float getMinJinJueRadiusSize() {
		return dip2px(CIRCLE_RADIUS_JINJUE_MIN);
	}

	/**
	 * Multiplies by DisplayMetrics.density, the same factor dip2px uses, and adds 0.5, returning a
	 * float that is not rounded; for example TEMP_TEXT_SIZE 12 at density 2.0 gives 24.5.
	 */
	private float sp2px(float spValue) {
		final float fontScale = mContext.getResources().getDisplayMetrics().density;
		return (spValue * fontScale + 0.5f);
	}

	/**
	 * Public, so callers can convert their own dp values; for example DASHED_LINE_WIDTH 0.6 at
	 * density 3.0 gives 0.6 * 3.0 + 0.5 = 2.3 px.
	 */
	public float dip2px(float dipValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (dipValue * scale + 0.5f);
	}

}
