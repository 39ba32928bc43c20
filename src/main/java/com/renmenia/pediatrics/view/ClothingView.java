/*
 * Custom view that draws a gauge as a 270-degree arc track with a coloured progress arc over it.
 * The arc fills in proportion to mProgress / mMaxProgress. Paints are configured once in the
 * constructor via initPaint. setProgress stores the value and requests a redraw, so each frame of
 * CircleAnimation repaints the arc. Drawing uses the largest square that fits in the top-left of
 * the view.
 */
package com.renmenia.pediatrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renmenia.pediatrics.utilities.Kit;

public class ClothingView extends View {

    private float mProgress = 0;
    private float mMaxProgress = 100;
    // 圆形的描边宽度
    private final int mCircleLineStrokeWidth = Kit.dp2px(25, getResources());
    private int padding = Kit.dp2px(10, getResources());
    private final float Max_UnitTextSize = 8;
    private float unitTextSize = 8;
    private float hintSize = 16;
    private final float Max_HintTextSize = 16;
    Paint.FontMetrics fontMetrics, hintFontMetrics;

    private final RectF mRectF = new RectF();
    private final Paint mPaint;
    private final Paint bgPaint;
    private final Paint hintPaint;
    private final Paint smallPaint;
    private Paint unitTextPaint = new Paint();

    private int circleBgColor = Color.rgb(233,233,233);
    private int smallBgColor = Color.rgb(249,248,243);
    private int circleColor = Color.rgb(248,96, 48);
    private final Paint txtBgPaint;
    private int txtBgColor = Color.rgb(235, 236, 236);

    public ClothingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        hintPaint = new Paint();
        smallPaint = new Paint();
        txtBgPaint = new Paint();
        bgPaint = new Paint();
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initPaint();
    }

    /**
     * 设置 演示 初始化Paint
     */
    private void initPaint() {
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(circleBgColor);

        mPaint.setAntiAlias(true);
        mPaint.setColor(circleBgColor);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        fontMetrics = unitTextPaint.getFontMetrics();
        unitTextSize = Kit.dp2px(Max_UnitTextSize, getResources());
        unitTextPaint.setStyle(Paint.Style.FILL);
        unitTextPaint.setAntiAlias(true);
        unitTextPaint.setTextAlign(Paint.Align.CENTER);
        unitTextPaint.setTextSize(unitTextSize);

        hintFontMetrics = hintPaint.getFontMetrics();
        hintSize = Kit.dp2px(Max_HintTextSize, getResources());
        hintPaint.setStyle(Paint.Style.FILL);
        hintPaint.setColor(Color.rgb(106, 203, 190));
        hintPaint.setAntiAlias(true);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(hintSize);

        txtBgPaint.setStyle(Paint.Style.FILL);
        txtBgPaint.setColor(txtBgColor);
        txtBgPaint.setAntiAlias(true);

        smallPaint.setAntiAlias(true);
        smallPaint.setColor(smallBgColor);
        smallPaint.setStrokeWidth(mCircleLineStrokeWidth);
        smallPaint.setStyle(Paint.Style.STROKE);
        // The last setStyle call wins, so this paint fills rather than strokes.
        smallPaint.setStyle(Paint.Style.FILL);

        bgPaint.setStrokeWidth(mCircleLineStrokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 设置当前进度
     *
     * @param progress
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
    }

    /**
     * 重绘(角度不使用)
     *
     * @param rotation
     */
    public void setAngle(float rotation) {
        // The rotation argument is ignored; this method only schedules a redraw.
        invalidate();
    }

    /**
     * Does not invalidate, so the new colour appears on the next redraw, such as the next
     * setProgress call.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public float getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * 设置最大进度
     *
     * @param maxProgress
     */
    public void setMaxProgress(float maxProgress) {
        // Also takes effect on the next redraw; the progress fraction is recomputed from this
        // value in onDraw.
        this.mMaxProgress = maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Clamps both sides to the shorter one, so the arc stays circular on a non-square view.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        canvas.drawColor(Color.TRANSPARENT);
        unitTextPaint.setColor(circleColor);

        // Android strokes are centred on the path, so insetting by half the stroke width plus
        // padding keeps the outer edge of the stroke inside the view.
        mRectF.left = mCircleLineStrokeWidth / 2 + padding;
        mRectF.top = mCircleLineStrokeWidth / 2 + padding;
        mRectF.right = width - mCircleLineStrokeWidth / 2 - padding;
        mRectF.bottom = height - mCircleLineStrokeWidth / 2 - padding;

        // 背景颜色
        canvas.drawArc(mRectF, 135, 270, false, bgPaint);
        mPaint.setColor(circleColor);
        // 进度条
        canvas.drawArc(mRectF, 135, 270 * (mProgress / mMaxProgress), false, mPaint);
    }
}
