/*
 * Draws a fever chart of temperature readings into a cached bitmap and paints that bitmap in
 * onDraw. Readings given to setChartData are held until the first changed layout. After that,
 * trimData reduces them to the first reading, up to 29 time buckets and the last reading, and
 * tracks the highest temperature. counterPointPosition then turns each reading into a pixel point
 * using the layout computed by Surface.update from the measured size. buildBmpCache draws the
 * curve, fill, axis labels and a peak tooltip once per data or size change, so onDraw only blits
 * the result.
 */
package com.renmenia.pediatrics.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.view.model.TempDot;
import com.renmenia.pediatrics.view.model.TempPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The shared state is minTemp/maxTemp (the vertical scale), tempDayList (trimmed readings) and
 * pointPositionList (their pixels), which must be rebuilt in the order trim, surface update,
 * positions, bitmap.
 */
public class FeverView extends View {

    private App app;
    public Surface surface;

    private Bitmap chartBmp;
    private Context context;
    /**
     * trimData places MaxDots - 1 = 29 bucket nodes between the first and last reading, so a chart
     * has at most 31 entries.
     */
    private final int MaxDots = 30;
    private final int MinDots = 2;
    private String tempUnit = "";
    /**
     * Celsius floor of the vertical scale; readings at or below it sit on the bottom line.
     */
    private final double Min_Temp = 37.6;
    private double minTemp = Min_Temp;// 变温中的最小体温
    private double maxTemp = Min_Temp;// 变温中的最大体温
    private ArrayList<TempDot> tempDayList = new ArrayList<TempDot>();
    private ArrayList<TempPoint> pointPositionList = new ArrayList<TempPoint>();
    private long startTime = 0;
    private long endTime = 0;
    BitmapRegionDecoder mDecoder;

    public FeverView(Context context) {
        super(context);
        initComponent(context);
    }

    public FeverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public FeverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent(context);
    }

    /**
     * In the layout editor app stays null and tempUnit stays empty, so the floor remains 37.6 in
     * Celsius. Otherwise the floor is converted to Fahrenheit when the app uses that unit. maxTemp
     * starts equal to the floor, so the scale span is zero until a higher reading arrives.
     */
    public void initComponent(Context context) {
        this.context = context;
        if (this.isInEditMode()) {
            // 预览模式下不读取应用设置
        } else {
            this.app = (App) context.getApplicationContext();
            this.tempUnit = app.getTempUnit();
            if (app.isTempUnitC()) {
                minTemp = Min_Temp;
            } else {
                minTemp = Kit.c2f(Min_Temp);
            }
            maxTemp = minTemp;
        }
        surface = new Surface(context);
    }

    /**
     * The spec sizes become the surface size, which Surface.update and the chart bitmap are sized
     * from.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.isInEditMode()) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        surface.width = MeasureSpec.getSize(widthMeasureSpec);
        surface.height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The first changed layout flushes data buffered before layout. Later size changes rebuild
        // positions and the bitmap from the already-trimmed tempDayList without trimming again, so
        // temperatures are not unit-converted twice.
        if (changed) {
            if (!onLayoutFinish) {
                onLayoutFinish = true;
                setChartData(tempDayTestList);
            } else {
                pointPositionList.clear();
                surface.update(tempDayList.size());
                buildChartData();
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    ArrayList<PointF> pointFs = new ArrayList<PointF>();

    private ArrayList<TempDot> tempDayTestList = new ArrayList<TempDot>();
    private boolean onLayoutFinish = false;


    /**
     * 设定数据的入口
     *
     * @param rawList
     */
    public void setChartData(ArrayList<TempDot> rawList) {
        Log.e("setChartData", "Begin");
        // Before the first layout the surface has no size, so the readings are only appended to a
        // buffer. Calling this twice before layout therefore merges both lists.
        if (!onLayoutFinish) {
            tempDayTestList.addAll(rawList);
        } else {
            tempDayList.clear();
            pointPositionList.clear();
            trimData(rawList);
            surface.update(tempDayList.size());
            buildChartData();
            Log.e("setChartData", "End");
        }
    }

    /**
     * Expects rawList in ascending date order, since the bucket walk only moves forward. In
     * Fahrenheit mode each reading's temp is converted in place in the caller's list. maxTemp is
     * reset to the floor and then raised by the first reading, the last reading and any reading
     * that raises a bucket's value.
     */
    private void trimData(ArrayList<TempDot> rawList) {
        maxTemp = minTemp;// 变温中的最大体温,初始化为设定值
        if (this.isInEditMode()) {
            // 预览模式下不处理数据
        } else {
            if (!app.isTempUnitC()) {
                for (TempDot t : rawList) {
                    t.temp = (Kit.c2f(t.temp));
                }
            }

            if (rawList.size() > 0) {
                startTime = rawList.get(0).date;
                if (rawList.get(0).temp > maxTemp) {
                    maxTemp = rawList.get(0).temp;
                }

                if (rawList.size() > 1) {
                    endTime = rawList.get(rawList.size() - 1).date;
                    if (rawList.get(rawList.size() - 1).temp > maxTemp) {
                        maxTemp = rawList.get(rawList.size() - 1).temp;
                    }
                } else {
                    endTime = 0;
                }
            } else {
                startTime = 0;
                endTime = 0;
            }

            // With zero or one reading there is nothing to bucket, and startTime/endTime are 0, so
            // the time labels show the empty placeholder.
            if (rawList.size() < 2) {
                tempDayList.addAll(rawList);
            } else {

                // 去掉第一个点和最后一个点后的实际中间时间段
                long actualDuring = (endTime - 1) - (startTime + 1);
                // Readings one millisecond apart or less leave no middle span, so they are copied
                // unchanged.
                if (actualDuring <= 0) {
                    tempDayList.addAll(rawList);
                } else {
                    // Example: startTime 1000 and endTime 59001 give actualDuring (59000 - 1001) =
                    // 57999 and interval 57999 / 29 = 1999. Bucket k then ends at 1000 + 1999k for
                    // k = 1..29, and the list becomes first + 29 buckets + last = 31 entries.
                    long interval = actualDuring / (MaxDots - 1);

                    tempDayList.add(rawList.get(0));

                    // Only the middle readings (indices 1 to size-2) are bucketed, because the
                    // first and last are added as they are.
                    int startIndex = 1;// 起始index
                    int endIndex = rawList.size() - 2;// 结束index
                    int tempIndex = 1;// 条图index
                    TempDot tempNode = TempDot
                            .createEmpty(startTime + tempIndex * interval);

                    // Each pass either consumes one reading or closes one bucket, so the loop ends
                    // after exactly 29 buckets are added.
                    while (tempIndex < MaxDots) {
                        // Once the middle readings are used up, the remaining buckets are added
                        // with no reading merged in.
                        if (startIndex > endIndex) {
                            // 无点
                            tempDayList.add(tempNode);
                            tempIndex++;
                            tempNode = TempDot.createEmpty(startTime
                                    + tempIndex * interval);
                            continue;
                        }

                        TempDot curTemp = rawList.get(startIndex);
                        // A reading belongs to the current bucket while its date is at or before
                        // the bucket's end time, and the bucket keeps the highest temperature
                        // among them.
                        if (curTemp.date <= tempNode.date) {
                            // 计算最大值
                            if (curTemp.temp > tempNode.temp) {
                                tempNode.temp = (curTemp.temp);
                                if (curTemp.temp > maxTemp) {
                                    maxTemp = curTemp.temp;
                                }
                            }
                            // 往后遍历
                            startIndex++;
                            continue;
                        } else {
                            // 当前时间在当前条图之后，则结束遍历，加入当前条图
                            tempDayList.add(tempNode);
                            tempIndex++;
                            tempNode = TempDot.createEmpty(startTime
                                    + tempIndex * interval);
                        }
                    }

                    tempDayList.add(rawList.get(rawList.size() - 1));
                }
            }
        }

    }

    /**
     * 根据数据，再次计算图表的Bitmap
     */
    private void buildChartData() {
        // Any exception while positioning or rendering is printed and swallowed, so the previous
        // bitmap state stays on screen.
        try {
            counterPointPosition();
            buildBmpCache();
            invalidate();// 通知绘制
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to pointPositionList, so callers clear it first. Scale example: minTemp 37.6,
     * maxTemp 39.6, reading 38.6 gives ratio 0.5. With tableHeight 200 the point's y is colBottom
     * - 100.
     */
    private void counterPointPosition() {
        final double subTemp = (maxTemp - minTemp);
        for (int i = 0; i < tempDayList.size(); i++) {
            Double curTemp = tempDayList.get(i).temp;
            // Entries whose temp is Double.MIN_VALUE get no point, but x is taken from index i, so
            // later points keep their own column.
            if (curTemp.equals(Double.MIN_VALUE)) {
                continue;
            }

            TempPoint tempPoint = new TempPoint();

            // 计算各个点的实际坐标
            tempPoint.setX(i * surface.colWidth + surface.leftPadding);
            // A zero span means no reading rose above the floor, so every point lies on the bottom
            // line, and the division below is avoided.
            if (curTemp <= minTemp || subTemp == 0) {
                tempPoint.setY(surface.colBottom);
            } else {
                double ratio = (curTemp - minTemp) / subTemp;
                if (ratio < 0) {
                    ratio = 0;
                }
                if (ratio > 1) {
                    ratio = 1;
                }
                int delta = (int) (surface.tableHeight * ratio);
                tempPoint.setY(surface.colBottom - delta);
            }
            tempPoint.setTempValue(curTemp);
            pointPositionList.add(tempPoint);
        }
    }

    /**
     * 根据pointPositionList、tempDayList，重新计算Bitmap
     */
    private void buildBmpCache() {
        // The old bitmap is recycled before a new one the size of the surface replaces it.
        releaseBitmap();
        chartBmp = Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(chartBmp);
        drawView(cv);
        try {
            // The rendered chart is JPEG-encoded at quality 100 and wrapped in a region decoder.
            // An IOException here is only printed, and the chart bitmap itself is kept.
            mDecoder = BitmapRegionDecoder.newInstance(bmp2InputStream(chartBmp), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelf(canvas);
    }

    Rect mRect = new Rect();

    public void releaseBitmap() {
        if (chartBmp != null){
            chartBmp.recycle();
            chartBmp = null;
        }
    }

    public InputStream bmp2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        return is;
    }

    /**
     * The cached bitmap is drawn at the view origin, and nothing is drawn while it is missing or
     * recycled.
     */
    private void drawSelf(Canvas canvas) {
        try {
            if (chartBmp != null) {
                if (!chartBmp.isRecycled()) {
                    canvas.drawBitmap(chartBmp, 0, 0, this.surface.pointPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void drawView(Canvas canvas) {
        // 颜色填充
        canvas.drawColor(surface.Color_BG);
        // A curve needs two points, so with fewer the placeholder text is shown instead. The axis
        // labels are drawn in both cases.
        if (pointPositionList != null && pointPositionList.size() >= 2) {
            drawChart(canvas, pointPositionList);
        } else {
            drawWarning(canvas);
        }

        drawScaleValue(canvas);
    }

    /**
     * The text is centred horizontally, with its baseline at half the view height.
     */
    private void drawWarning(Canvas canvas) {
        String content = "数据正在分析中...";
        float contentLength = surface.warningTextPaint.measureText(content);
        float contentLeft = (surface.width - contentLength) / 2;
        float contentTop = surface.height / 2f;

        canvas.drawText(content, contentLeft, contentTop, surface.warningTextPaint);
    }

    /**
     * 绘制度量值
     */
    private void drawScaleValue(Canvas canvas) {

        /**
         * 绘制Y轴
         */
        // 最小值 = minTemp
        canvas.drawText(minTemp + tempUnit, surface.leftPadding, surface.colBottom
                - surface.leftPadding / 4, surface.valueTextPaint);
        // 绘制底线
        canvas.drawLine(surface.leftPadding, surface.colBottom, surface.leftPadding
                + surface.tableWidth, surface.colBottom, surface.chartMinPaint);

        /**
         * 绘制X轴
         */
        String startString = context.getResources().getString(R.string.time_empty);
        // The start and end labels fall back to the empty-time string when their time is 0. They
        // are placed below the bottom line, offset by timePadding and the text size.
        String endString = startString;
        if (startTime > 0) {
            startString = TimeUtil.getDateStringByHM(new Date(startTime));
        }
        if (endTime > 0) {
            endString = TimeUtil.getDateStringByHM(new Date(endTime));
        }
        // Measuring the end label lets it be right-aligned to the table's right edge.
        float endStringLen = surface.timePaint.measureText(endString);
        // 横坐标 - 从左向右
        canvas.drawText(startString, surface.leftPadding, surface.colBottom + surface.timePadding * 0.8f
                + surface.valueTextSize, surface.timePaint);
        float left = surface.leftPadding + surface.tableWidth;
        canvas.drawText(endString, left - endStringLen, surface.colBottom + surface.timePadding * 0.8f + surface.valueTextSize,
                surface.timePaint);
    }

    /**
     * 绘制平滑曲线，分为上半部分上半部分画曲线；下半部分填充颜色；
     *
     * @param ps
     */
    private void drawChart(Canvas canvas, ArrayList<TempPoint> ps) {

        // Builds one path through every point and tracks the reading with the highest temperature
        // for the tooltip.
        Path curVebture = new Path();
        TempPoint curPoint;// 当前点
        double curPointValue = 0;// 当前点的体温
        TempPoint entrPoint = null;// 用于记录体温最值点

        PointF bcp1 = new PointF();// 控制点1
        PointF bcp2 = new PointF();// 控制点2

        curPoint = ps.get(0);
        curVebture.moveTo(curPoint.getX(), curPoint.getY());
        for (int i = 0; i < ps.size(); i++) {
            curPoint = ps.get(i);
            if (i < ps.size() - 1) {
                TempPoint nextPoint = ps.get(i + 1);
                // 算出贝塞尔控制点
                float midX = (curPoint.getX() + nextPoint.getX()) / 2;
                // Both control points share the x midway between the two points and keep the y of
                // their own end. This gives each segment flat tangents at its ends, so the curve
                // does not overshoot above a peak or below a trough between them.
                bcp1.y = curPoint.getY();
                bcp1.x = midX;

                bcp2.y = nextPoint.getY();
                bcp2.x = midX;
                // 设置贝塞尔曲线
                curVebture.cubicTo(bcp1.x, bcp1.y, bcp2.x, bcp2.y, nextPoint.getX(),
                        nextPoint.getY());

            }

            double tempValue = curPoint.getTempValue();
            // Because of >=, the last of several equal highest readings gets the tooltip. The
            // search starts from 0, so any positive reading qualifies.
            if (tempValue >= curPointValue) {
                curPointValue = tempValue;
                entrPoint = curPoint;
            }
        }

        // 对下半部分进行内部填充
        Path fillPath = new Path(curVebture);
        // The fill copies the curve and closes it along the bottom line from the right edge back
        // to the left. The region under the curve is filled before the curve is stroked on top.
        fillPath.lineTo(surface.leftPadding + surface.tableWidth, surface.colBottom);
        fillPath.lineTo(surface.leftPadding, surface.colBottom);

        // 画中间填充区
        canvas.drawPath(fillPath, surface.chartMidPaint);
        // 画曲线
        canvas.drawPath(curVebture, surface.chartMaxPaint);

        // 对最值点画特殊提示
        if (entrPoint != null) {
            String maxTemp = String.valueOf(curPointValue);
            float maxTempWidth = surface.maxTempPaint.measureText(maxTemp);
            Paint.FontMetrics fm = surface.maxTempPaint.getFontMetrics();
            float maxTempHeight = (float) (Math.ceil(fm.descent - fm.top) + 2);

            float bmpTooltipLeft = (float) (entrPoint.getX() - (surface.bmpTooltipWidth / 2.0));
            float bmpTooltipTop = entrPoint.getY()  - surface.bmpTooltipHeight;
            // 背景图
            canvas.drawBitmap(surface.bmpTooltip, bmpTooltipLeft, bmpTooltipTop,
                    surface.pointPaint);

            // 文字，位于背景中间
            float maxTempLeft = bmpTooltipLeft + (float) ((surface.bmpTooltipWidth - maxTempWidth) / 2.0);
            // The tooltip bitmap is centred on the peak's x, with its bottom edge at the peak's y.
            // The text is centred horizontally, and its baseline sits at the bubble top plus the
            // text height plus a quarter of the leftover bubble height.
            float maxTempTop = bmpTooltipTop + maxTempHeight
                    + (float) ((surface.bmpTooltipHeight - maxTempHeight) / 4.0);
            canvas.drawText(maxTemp, maxTempLeft, maxTempTop, surface.maxTempPaint);
        }

    }

    /**
     * 本类设定缺省值、绘画工具的负责人
     */
    public class Surface {

        /**
         * Holds the chart geometry and the paints. Its width and height start at 500x400 and are
         * replaced with the measured size in onMeasure.
         */
        public int width = 500;
        public int height = 400;

        private final int MAX_LEFTPADDING = 18;
        private final int MAX_RIGHTPADDING = 18;
        private final int MAX_TOPPADDING = 0;
        public int leftPadding = 0;
        public int rightPadding = 0;
        public int topPadding = 0;

        // ---------------------------------------------------------------------- 主表蓝图
        public int pointCount = 4;
        public float tableWidth = 0;

        private final int MAX_FLIPWIDTH = 100;
        public float flipWidth = 0;

        public float colWidth = 0;

        // 主体颜色
        public int Color_BG = Color.WHITE;
        // 度量值
        public final float Max_TextMarginLeft = 10.0f;
        public float textMarginLeft = Max_TextMarginLeft;

        public float tableHeight = 0;
        public float colBottom = 0;

        // 蓝色图表
        private final float Max_TimePadding = 8.0f;
        public float timePadding = Max_TimePadding;
        public Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public final float WarningTextSize = 22.0f;
        public float warningTextSize = WarningTextSize;
        public Paint warningTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public final float ValueTextSize = 12.0f;
        public float valueTextSize = ValueTextSize;
        public Paint valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public final float Max_LinePaintStrokeWidth = 1.0f;
        public float linePaintStrokeWidth = Max_LinePaintStrokeWidth;
        public Paint chartMaxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public Paint chartMinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Paint chartMidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public final float Max_CircleRadius = 1.0f;
        public float circleRadius = Max_CircleRadius;
        public Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 提示气泡效果
        public Bitmap bmpTooltip = null;
        public float bmpTooltipHeight = 0;
        public float bmpTooltipWidth = 0;
        private final float MaxTempTextSize = 10.0f;
        public float maxTempTextSize = 0;
        public Paint maxTempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Sizes given in dp are converted to pixels with Kit.dp2px. The tooltip bitmap is decoded
         * here, and its height reserves space above the table so the peak bubble fits.
         */
        public Surface(Context context) {
            // ---------------- 黄色蓝图 --------------
            // 主体颜色
            this.Color_BG = getResources().getColor(R.color.bg_white);
            // 数值字段右偏移
            this.flipWidth = Kit.dp2px(MAX_FLIPWIDTH, getResources());
            // padding
            this.leftPadding = Kit.dp2px(MAX_LEFTPADDING, getResources());
            this.rightPadding = Kit.dp2px(MAX_RIGHTPADDING, getResources());
            this.topPadding = Kit.dp2px(MAX_TOPPADDING, getResources());
            // 度量值
            this.textMarginLeft = Kit.dp2px(Max_TextMarginLeft, getResources());

            // ----------------- 蓝色图表 ---------------
            pointPaint.setAntiAlias(true);
            valueTextSize = Kit.dp2px(ValueTextSize, getResources());
            valueTextPaint.setTextSize(valueTextSize);
            valueTextPaint.setStyle(Paint.Style.FILL);
            valueTextPaint.setAntiAlias(true);
            if (!FeverView.this.isInEditMode()) {
                valueTextPaint.setColor(context.getResources().getColor(R.color.chart_temp_value));
            }

            warningTextSize = Kit.dp2px(WarningTextSize, getResources());
            warningTextPaint.setTextSize(warningTextSize);
            warningTextPaint.setStyle(Paint.Style.FILL);
            warningTextPaint.setAntiAlias(true);
            warningTextPaint.setColor(context.getResources().getColor(R.color.black));

            circleRadius = Kit.dp2px(Max_CircleRadius, getResources());

            linePaintStrokeWidth = Kit.dp2px(Max_LinePaintStrokeWidth, context.getResources());

            chartMaxPaint.setAntiAlias(true);
            chartMaxPaint.setColor(context.getResources().getColor(R.color.chart_max));
            // The curve is stroked at twice circleRadius, and the bottom line at circleRadius.
            chartMaxPaint.setStrokeWidth(circleRadius * 2);
            chartMaxPaint.setStyle(Paint.Style.STROKE);

            chartMinPaint.setAntiAlias(true);
            chartMinPaint.setColor(context.getResources().getColor(R.color.chart_min));
            chartMinPaint.setStrokeWidth(circleRadius);
            chartMinPaint.setStyle(Paint.Style.STROKE);

            chartMidPaint.setAntiAlias(true);
            chartMidPaint.setColor(context.getResources().getColor(R.color.chart_mid));
            chartMidPaint.setStyle(Paint.Style.FILL);

            // 时间文字
            timePadding = Kit.dp2px(Max_TimePadding, context.getResources());
            timePaint.setTextSize(valueTextSize);
            timePaint.setStyle(Paint.Style.FILL);
            timePaint.setAntiAlias(true);
            timePaint.setColor(context.getResources().getColor(R.color.black));

            // 最大值提示气泡
            this.bmpTooltip = BitmapFactory.decodeResource(getResources(),
                    R.drawable.bg_tooltip_down);
            this.bmpTooltipHeight = bmpTooltip.getHeight();
            this.bmpTooltipWidth = bmpTooltip.getWidth();

            this.maxTempTextSize = Kit.dp2px(MaxTempTextSize, getResources());
            maxTempPaint.setColor(getResources().getColor(R.color.text_white));
            maxTempPaint.setTextSize(maxTempTextSize);
        }

        public void update(int pointCount) {
            this.pointCount = pointCount;
            Log.e("Surface.update", "pointCount:" + pointCount);
            // Example: height 400, topPadding 0, tooltip 40, timePadding 16 and valueTextSize 24
            // give tableHeight 320 and colBottom 0 + 40 + 320 = 360. That leaves 40 px below the
            // bottom line for the time labels.
            this.tableHeight = this.height - (this.topPadding + this.bmpTooltipHeight + this.timePadding + this.valueTextSize);
            this.tableWidth = this.width - (this.leftPadding + this.rightPadding);
            // With pointCount n, the n points span the full table width in n-1 gaps. For example,
            // width 500 with paddings of 36 gives tableWidth 428, and 31 points give colWidth 428
            // / 30 ≈ 14.27.
            this.colWidth = this.tableWidth / (this.pointCount - 1);

            this.colBottom = this.tableHeight + this.topPadding + this.bmpTooltipHeight;

        }
    }


}
