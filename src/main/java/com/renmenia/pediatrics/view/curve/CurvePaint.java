/*
 * Holds a single shared set of Paint objects for drawing the curve: background fills, stroke
 * paints for the curve lines, scale-line paints, text paints and point paints. init builds every
 * paint from CurveConfig's colours and its dp or sp sizes turned into pixels. Until init runs,
 * every paint field is null.
 */
package com.renmenia.pediatrics.view.curve;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.renmenia.pediatrics.R;

public class CurvePaint {
	private static CurvePaint curvePaint;
	public Paint clearPaint;
	public Paint clearPaintHistory;
	public Paint fillPaint;
	public Paint tempPaint;
	public Paint humidityPaint;
	public Paint tempLeftLinePaint;

	public Paint jinjueTempLeftLinePaint;
	public Paint jinjueDivideTextPaint;

	public Paint humidityRightLinePaint;
	public Paint tempTextPaint;
	public Paint humidityTextPaint;
	public Paint tempuUnitPaint;
	public Paint tempInfoTextInfo;
	public Paint humidityUnitPaint;
	public Paint tempDivideTextPaint;
	public Paint timePaint;
	public Paint dashedLinePaint;
	public Paint tempCirclePaint;
	public Paint humidityCirclePaint;

	private CurveConfig config;

	/**
	 * Lazy singleton like CurveConfig; all callers share the same paint fields.
	 */
	public static CurvePaint getInstance() {
		if (curvePaint == null) {
			curvePaint = new CurvePaint();
		}
		return curvePaint;
	}

	private CurvePaint() {
	}

	/**
	 * CurveConfig.getInstance().init must have run first, because the first size lookup calls
	 * dip2px on the config's Context. The context passed here is used only to read the bg_default
	 * colour. Each call replaces every paint with a new object, so a caller still holding an old
	 * reference keeps the old settings.
	 */
	public void init(Context context) {
		// Sizes are turned into pixels once, during this call, so the paints keep those pixel
		// values until init runs again.
		config = CurveConfig.getInstance();
		// --------------
		clearPaintHistory = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Opaque white with SRC_OVER paints over whatever is below it, so drawing a shape with it
		// covers earlier content in that area.
		clearPaintHistory.setColor(0xffffffff);
		clearPaintHistory.setAntiAlias(true);
		clearPaintHistory.setStyle(Paint.Style.FILL);
		clearPaintHistory.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setColor(context.getResources().getColor(R.color.bg_default));
		clearPaint.setAntiAlias(true);
		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		// --------------
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		// The top byte 0x1A is the alpha (26 of 255, about 10% opacity), so areas filled with it
		// stay mostly see-through.
		fillPaint.setColor(0x1AF89073);
		// --------------
		tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tempPaint.setAntiAlias(true);
		tempPaint.setStyle(Paint.Style.STROKE);
		tempPaint.setStrokeWidth(config.getCurveLineSize());
		tempPaint.setColor(CurveConfig.TEMP_COLOR);
		tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		// --------------
		humidityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		humidityPaint.setAntiAlias(true);
		humidityPaint.setStyle(Paint.Style.STROKE);
		humidityPaint.setStrokeWidth(config.getCurveLineSize());
		humidityPaint.setColor(CurveConfig.HUMIDITY_COLOR);
		humidityPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		// --------------
		tempLeftLinePaint = new Paint();
		tempLeftLinePaint.setAntiAlias(true);
		tempLeftLinePaint.setStrokeWidth(config.getTempLeftLineWidth());
		// Canvas.drawLine ignores the style, so the line thickness comes from the stroke width set
		// above.
		tempLeftLinePaint.setStyle(Paint.Style.FILL);
		tempLeftLinePaint.setColor(CurveConfig.TEMP_COLOR);
		// --------------
		humidityRightLinePaint = new Paint();
		humidityRightLinePaint.setAntiAlias(true);
		humidityRightLinePaint.setStrokeWidth(config.getHumidityRightLineWidth());
		humidityRightLinePaint.setStyle(Paint.Style.FILL);
		humidityRightLinePaint.setColor(CurveConfig.HUMIDITY_COLOR);
		// --------------
		tempTextPaint = new Paint();
		tempTextPaint.setAntiAlias(true);
		tempTextPaint.setStyle(Paint.Style.FILL);
		tempTextPaint.setColor(CurveConfig.TEMP_COLOR);
		// Built with sp2px, so 12 sp at density 2.0 gives 24.5 px text.
		tempTextPaint.setTextSize(config.getTempTextSize());
		// --------------
		tempInfoTextInfo = new Paint();
		tempInfoTextInfo.setAntiAlias(true);
		tempInfoTextInfo.setStyle(Paint.Style.FILL);
		tempInfoTextInfo.setColor(CurveConfig.TEMP_INFO_COLOR);
		tempInfoTextInfo.setTextSize(config.getTempInfoTextSize());
		// --------------
		tempuUnitPaint = new Paint();
		tempuUnitPaint.setAntiAlias(true);
		tempuUnitPaint.setStyle(Paint.Style.FILL);
		tempuUnitPaint.setColor(CurveConfig.TEMP_UNIT_COLOR);
		tempuUnitPaint.setTextSize(config.getTempUnitTextSize());
		// --------------
		tempDivideTextPaint = new Paint();
		tempDivideTextPaint.setAntiAlias(true);
		tempDivideTextPaint.setStyle(Paint.Style.FILL);
		tempDivideTextPaint.setColor(CurveConfig.TEMP_COLOR);
		tempDivideTextPaint.setTextSize(config.getTempDivideTextSize());
		// --------------
		humidityUnitPaint = new Paint();
		humidityUnitPaint.setAntiAlias(true);
		humidityUnitPaint.setStyle(Paint.Style.FILL);
		humidityUnitPaint.setColor(CurveConfig.HUMIDITY_UNIT_COLOR);
		humidityUnitPaint.setTextSize(config.getHumidityUnitTextSize());
		// --------------
		humidityTextPaint = new Paint();
		humidityTextPaint.setAntiAlias(true);
		humidityTextPaint.setStyle(Paint.Style.FILL);
		humidityTextPaint.setColor(CurveConfig.HUMIDITY_COLOR);
		humidityTextPaint.setTextSize(config.getHumidityTextSize());
		// --------------
		timePaint = new Paint();
		timePaint.setAntiAlias(true);
		timePaint.setStyle(Paint.Style.FILL);
		timePaint.setColor(CurveConfig.TIME_SHAFT_COLOR);
		timePaint.setTextSize(config.getTimeTextSize());
		// --------------
		dashedLinePaint = new Paint();
		dashedLinePaint.setAntiAlias(true);
		dashedLinePaint.setStrokeWidth(config.getDashedLineWidth());
		// No PathEffect is set on this paint, so it draws solid lines.
		dashedLinePaint.setStyle(Paint.Style.FILL);
		dashedLinePaint.setColor(CurveConfig.DASHED_COLOR);
		// --------------
		tempCirclePaint = new Paint();
		tempCirclePaint.setAntiAlias(true);
		tempCirclePaint.setStrokeWidth(config.getCircleLineSize());
		// With FILL, drawCircle paints a solid disc, and the stroke width set above does not
		// change its size.
		tempCirclePaint.setStyle(Paint.Style.FILL);
		tempCirclePaint.setColor(CurveConfig.TEMP_COLOR);
		// --------------
		humidityCirclePaint = new Paint();
		humidityCirclePaint.setAntiAlias(true);
		humidityCirclePaint.setStrokeWidth(config.getCircleLineSize());
		humidityCirclePaint.setStyle(Paint.Style.FILL);
		humidityCirclePaint.setColor(CurveConfig.HUMIDITY_COLOR);
		// --------------
		// 惊厥曲线
		jinjueTempLeftLinePaint = new Paint();
		jinjueTempLeftLinePaint.setAntiAlias(true);
		jinjueTempLeftLinePaint.setStrokeWidth(config.getTempLeftLineWidth());
		jinjueTempLeftLinePaint.setStyle(Paint.Style.FILL);
		jinjueTempLeftLinePaint.setColor(CurveConfig.JINJUE_START_COLOR);
		// --------------
		jinjueDivideTextPaint = new Paint();
		jinjueDivideTextPaint.setAntiAlias(true);
		jinjueDivideTextPaint.setStyle(Paint.Style.FILL);
		jinjueDivideTextPaint.setColor(CurveConfig.JINJUE_START_COLOR);
		jinjueDivideTextPaint.setTextSize(config.getTempDivideTextSize());

	}
}
