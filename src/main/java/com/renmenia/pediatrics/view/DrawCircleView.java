/*
 * Custom view that draws two small labelled circle markers on an invisible circle around the
 * centre of the view, with an optional hint box along the bottom edge. One marker stays at a fixed
 * angle and shows defaultValue. The other sits at mAngle degrees, which CircleAnimation updates
 * each frame, and shows newValue. Each onDraw recomputes the centre and radius from the view size,
 * then the two marker positions, then draws the fixed marker, the moving marker on top, and the
 * hint. The setters for value, angle, hint and hint visibility each trigger a redraw;
 * setCircleColor waits for the next one.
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

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.Kit;

public class DrawCircleView extends View {
    Context context;
    Paint.FontMetrics fontMetrics, hintFontMetrics;
    /**
     * In degrees; onDraw converts it to radians to place the moving marker, starting at 135.
     */
    private float mAngle = 135;
    // 圆形的描边宽度
    private final int mCircleLineStrokeWidth = Kit.dp2px(2, getResources());
    private final RectF txtRectF;
    private int padding = Kit.dp2px(16,getResources());
    private int mPointX = 0;
    private int mPointY = 0;
    private int mRadius = 0;
    private float circleX = 0;
    private float circleY = 0;
    private float defaultX = 0;
    private float defaultY = 0;
    private final Paint mPaint;
    private final Paint hintPaint;
    private final Paint smallPaint;
    private Paint unitTextPaint = new Paint();
    private float unitTextSize = 8;
    private float hintSize = 16;
    private final float Max_UnitTextSize = 8;
    private final float Max_HintTextSize = 16;
    private int circleColor = Color.rgb(248,96, 48);
    private final Paint txtBgPaint;
    private int txtBgColor = Color.rgb(235, 236, 236);
    private float fontHeight = 0;
    private float hintFontHeight = 0f;
    private float hintFontWidth = 0f;
    private String defaultValue = "";
    private String newValue = "";
    private String textHint = "";
    /**
     * When false, drawHintText draws nothing, even if textHint is set.
     */
    private boolean isTextDraw = false; // 是否绘制文本
    private PaintFlagsDrawFilter pfd;

    public DrawCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        txtRectF = new RectF();
        mPaint = new Paint();
        txtBgPaint = new Paint();
        smallPaint = new Paint();
        hintPaint = new Paint();
        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initPaint();
    }

    /**
     * 设置 演示 初始化Paint
     */
    private void initPaint() {

        mPaint.setAntiAlias(true);
        mPaint.setColor(circleColor);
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

        // Full line heights from the metrics read at the top of initPaint; fontHeight / 2 later
        // shifts marker text downward to roughly centre it on its circle.
        hintFontHeight = hintFontMetrics.bottom - hintFontMetrics.top;
        fontHeight = fontMetrics.bottom - fontMetrics.top;

        smallPaint.setAntiAlias(true);
        smallPaint.setColor(context.getResources().getColor(R.color.bg_default));
        smallPaint.setStrokeWidth(mCircleLineStrokeWidth);
        smallPaint.setStyle(Paint.Style.STROKE);
        // The later setStyle call wins, so this paint fills the inside of each marker.
        smallPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置当前角度
     *
     * @param rotation
     */
    public void setAngle(float rotation) {
        this.mAngle = rotation;
        invalidate();
    }

    /**
     * 设置默认值
     *
     * @param value
     */
    public void setDefaultValue(String value) {
        defaultValue = value;
        invalidate();
    }

    /**
     * 设置新的值(实时变换)
     *
     * @param value
     */
    public void setNewValue(String value) {
        newValue = value;
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * 设置是否绘制提示文本
     * @param isTextDraw 是否绘制文本
     */
    public void setDrawText(boolean isTextDraw){
        this.isTextDraw = isTextDraw;
        invalidate();
    }

    public void setHintText(String textHint){
        this.textHint = textHint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        canvas.drawColor(Color.TRANSPARENT);

        unitTextPaint.setColor(circleColor);
        mPaint.setColor(circleColor);

        // Example: a 300 px square with a 4 px stroke and 32 px padding gives centre (150, 150)
        // and radius (300 - 4) / 2 - 32 = 116.
        mPointX = width/2;
        mPointY = height/2;
        mRadius = (width - mCircleLineStrokeWidth) / 2 - padding;

        computeCoordinates();
        drawDefaultCircle(canvas, defaultX, defaultY);

        drawInCenter(canvas,circleX, circleY);

        drawHintText(canvas, width/2.0f, height, isTextDraw);
    }

    /**
     * 通过角度计算横纵坐标
     */
    private void computeCoordinates() {
        // The fixed marker uses a constant angle given in radians, so it does not move when mAngle
        // changes.
        defaultX = mPointX + (float) (mRadius * Math.cos(2.356194490192345));
        defaultY = mPointY + (float) (mRadius * Math.sin(2.356194490192345));

        // Because screen y grows downward, angles run clockwise; for example, mAngle 180 puts the
        // marker at (mPointX - mRadius, mPointY).
        circleX = mPointX + (float) (mRadius * Math.cos(mAngle*Math.PI/180.0));
        circleY = mPointY + (float) (mRadius * Math.sin(mAngle*Math.PI/180.0));
    }

    /**
     * x is the horizontal centre and y is the bottom edge of the square. The box spans three hint
     * line heights above the padding, plus 15 px margins on each side; hintFontWidth is refreshed
     * on each draw so the box fits the current text.
     */
    private void drawHintText(Canvas canvas, float x, float y, boolean isTextDraw) {
        if(isTextDraw) {
            hintFontWidth = getStringWidth(textHint);
            txtRectF.left = x - hintFontWidth / 2 - 15;
            txtRectF.top = y - hintFontHeight * 3 - padding - 15;
            txtRectF.right = x + hintFontWidth / 2 + 15;
            txtRectF.bottom = y - padding + 15;
            // The background box is skipped for an empty hint, so no empty grey rectangle appears.
            if (!textHint.equals("")) {
                canvas.drawRect(txtRectF, txtBgPaint);
            }
            canvas.drawText(textHint, x, y - hintFontHeight / 2 - padding, hintPaint);
        }
    }

    private int getStringWidth(String str){
        return (int)hintPaint.measureText(str);
    }

    /**
     * The ring stroke is centred on a 14 dp radius and the 13.5 dp fill is drawn over its inner
     * part. The fill comes before the text, so the label stays visible on top of it.
     */
    private void drawDefaultCircle(Canvas canvas, float x, float y){
        canvas.setDrawFilter(pfd);
        canvas.drawCircle(x, y, Kit.dp2px(14.0f, getResources()), mPaint);
        canvas.drawCircle(x, y, Kit.dp2px(13.5f, getResources()), smallPaint);
        canvas.drawText(defaultValue, x, fontHeight / 2 + y, unitTextPaint);
    }

    /**
     * Drawn after the fixed marker, so where the two overlap, this marker covers the fixed one.
     */
    private void drawInCenter(Canvas canvas, float x, float y) {
        canvas.setDrawFilter(pfd);
        canvas.drawCircle(x, y, Kit.dp2px(14.0f, getResources()), mPaint);
        canvas.drawCircle(x, y, Kit.dp2px(13.5f, getResources()), smallPaint);
        canvas.drawText(newValue, x, fontHeight / 2 + y, unitTextPaint);
    }
}
