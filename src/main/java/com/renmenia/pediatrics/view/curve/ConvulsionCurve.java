/*
 * Draws a 12-hour chart of temperature and humidity around a convulsion episode. The chart has a
 * dashed grid, axis labels, a fever threshold line, a fill under the curve above that line,
 * smoothed curves and start and end markers. handJijueData hands the grouped readings and the
 * episode to a pool thread. That thread reduces each group to one reading, places the markers,
 * builds a list of typed PathData layers and posts the result through the view's handler, which
 * invalidates. onDraw draws the frame each time and replays the layers in order; the frame pass
 * also writes drawWidth, lineTotalHeight and divideY into the config, which the pool thread reads
 * when converting times and values to pixels.
 */
package com.renmenia.pediatrics.view.curve;

import android.annotation.SuppressLint;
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

import com.litesuits.android.log.Log;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.model.BriefTemperature;
import com.renmenia.pediatrics.net.model.Convulsion;
import com.renmenia.pediatrics.utilities.Kit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 痉挛温度曲线
 */

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class ConvulsionCurve extends View {
    
    // Type codes stored in PathData and switched on by drawListPath. Draw order follows position
    // in pathList, not these numbers. The convulsion marker layer uses the literal 5, which has no
    // constant here.
    public final static int PATH_TYPE_CLEAR = 1;
    public final static int PATH_TYPE_FILL = 2;
    public final static int PATH_TYPE_HUMIDITY = 4;
    public final static int PATH_TYPE_TEMP = 3;
    
    // Layout and scale values shared by drawing and path building; onMeasure and drawFrame fill in
    // the sizes the builders later depend on.
    private ConvulsionConfig config;
    private CurvePaint paint;
    
    // Decoded once in init; drawFrame and drawTempInfo decode again if a reference is null.
    private Bitmap tempArrowBitmap;//温度箭头
    private Bitmap humidityBitmap;//湿度箭头
    
    private Bitmap tempInfoBiamap;
    
    
    // Marker bitmaps drawn centred on each convulsion start or end point by drawJinJuePoint.
    private Bitmap jinjueStart;
    private Bitmap jinJueEnd;
    
    // Clamped temperature of the reading at the convulsion start, set by createJinjuePath. Reset
    // to 0 before each load; any value at or below 0 hides the start-temperature line.
    private double jinJueTemp = 0;
    // Position and raw value of the highest reading, used by the tooltip. Assigned by the posted
    // runnable and 0 until it runs.
    float tempInfoX;//用于定位温度数值框
    float tempInfoY;
    float maxTemp;
    // Once true, handJijueData ignores later calls, so the view loads data at most once. A null or
    // empty call also sets it and so blocks any later load.
    private boolean isLoad = false;//数据是否已加载
    
    // Rebuilt by handlerHistoryData with one reading per input group, times floored to 5 minutes
    // and values clamped. The first entry's time is the zero of the time axis.
    List<BriefTemperature> resultList = new ArrayList<BriefTemperature>();//存的是经过挑选的体温
    // Layers replayed by drawListPath in list order; the posted runnable replaces the whole list
    // rather than editing it.
    List<PathData> pathList = new ArrayList<PathData>();
    // Reused across loads: createJinjuePath clears and refills it, and the same list object is
    // attached to the marker layer.
    List<PathData.JinJuePoint> jinJuePoints = new ArrayList<PathData.JinJuePoint>();
    // Bound to the looper of the thread that creates the view, so runnables posted from the pool
    // thread run there.
    Handler handler = new Handler();
   
    // Worker threads for loading; shut down in onDetachedFromWindow and recreated by handJijueData
    // if found shut down.
    ExecutorService threadPool = Executors.newFixedThreadPool(2);
    public ConvulsionCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ConvulsionCurve(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // Gets config and paint via getInstance and initialises them with this view's context.
    // pointCount is fixed at 144, the number of 5-minute steps in 12 hours; it sets the spline
    // step width in createHistoryPath.
    private void init() {
        config = ConvulsionConfig.getInstance();
        config.init(getContext());
        config.pointCount = 144;
        paint = CurvePaint.getInstance();
        paint.init(getContext());
        tempArrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.temp_arrow);
        
        humidityBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.humidity_arrow);
        tempInfoBiamap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_tooltip_down);
        
        jinjueStart = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_convulsion_begin);
        jinJueEnd = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_convulsion_end);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // drawFrame derives the drawing area and the grid spacing from these stored sizes on every
        // frame.
        config.ViewWidth = getDefaultSize(getMinimumWidth(), widthMeasureSpec);
        config.ViewHeight = getDefaultSize(getMinimumHeight(), heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops new work; tasks already submitted still run and post. handJijueData makes a new
        // pool if the view is loaded again.
        threadPool.shutdown();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Frame first, then layers, then the start-temperature line, then the tooltip, so each
        // later drawing covers the earlier ones.
        drawFrame(canvas);//绘制边框
        drawListPath(canvas);
        drawJinJueDivideLine(canvas);
        drawTempInfo(canvas, tempInfoX, tempInfoY, maxTemp);//在最大温度处显示说明
    }
    
    //绘制边框
    private void drawFrame(final Canvas canvas) {
        
        if (tempArrowBitmap == null) {
            tempArrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.temp_arrow);
        }
        if (humidityBitmap == null) {
            humidityBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.humidity_arrow);
        }
        
        
        
        // Drawing area is the view minus its paddings; its height also leaves out the arrow
        // bitmap. getTimeToX maps 12 hours onto drawWidth.
        config.drawWidth = config.ViewWidth - config.getPadingLeft() - config.getPadingRight();
        config.drawHeight = config.ViewHeight - config.getPadingTop() - config.getPadingBottom() - tempArrowBitmap.getHeight();
        
        //画左边温度灰边
        canvas.drawLine(config.getPadingLeft(), config.getPadingTop() + tempArrowBitmap.getHeight(),
                config.getPadingLeft(), config.ViewHeight - config.getPadingBottom(), paint.tempLeftLinePaint);
        // The x offset reduces to paddingLeft minus half the bitmap width, which centres the arrow
        // on the left axis line; the humidity arrow is centred on the right line the same way.
        canvas.drawBitmap(tempArrowBitmap,
                config.getPadingLeft() - (tempArrowBitmap.getWidth() - config.getTempLeftLineWidth()) / 2f - config.getTempLeftLineWidth() / 2f,
                config.getPadingTop(), null);//画温度箭头图片
        
      //画右边湿度灰边
        canvas.drawLine(config.ViewWidth - config.getPadingRight(), config.getPadingTop() + humidityBitmap.getHeight(),
                config.ViewWidth - config.getPadingRight(), config.ViewHeight - config.getPadingBottom(), paint.humidityRightLinePaint);
        canvas.drawBitmap(humidityBitmap,
                config.ViewWidth - config.getPadingRight() - (humidityBitmap.getWidth() - config.getHumidityRightLineWidth()) / 2f - config.getHumidityRightLineWidth() / 2f,
                config.getPadingTop(), null);//画湿度箭头图片
        
        
        // The vertical scale uses the full view height, not drawHeight. One grid step is a tenth
        // of it, and one degree or ten humidity points take one step. Example: height 1000 and
        // bottom padding 40 put lines at y 960, 860 and so on up to 160 for i from 0 to 8.
        float lineTotalHeight = config.ViewHeight;
        
        
        float lineSpa = lineTotalHeight / 10f;
        
        // Saved to the config because the labels, the divide lines and both path builders use this
        // same scale.
        config.lineTotalHeight = lineTotalHeight;
        config.lineSpa = lineSpa;
        
        // Nine lines counted up from the bottom of the drawing area; line i stands for maxTemp
        // minus (8 minus i) on the left scale.
        for (int i = 0; i < 9; i++) {
            float startX = config.getPadingLeft();
            float startY = config.ViewHeight - config.getPadingBottom() - i * lineSpa;
            float stopX = config.ViewWidth - config.getPadingRight();
            float stopY = config.ViewHeight - config.getPadingBottom() - i * lineSpa;
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(stopX, stopY);
            // A new dash effect of 8 px on and 4 px off is set on the shared paint before each
            // line is drawn.
            PathEffect effects = new DashPathEffect(new float[] { 8, 4, 8, 4 }, 0);
            paint.dashedLinePaint.setPathEffect(effects);
            canvas.drawPath(path, paint.dashedLinePaint);
            canvas.drawLine(startX, startY, stopX, stopY, paint.dashedLinePaint);
        }
        
        // Drawn after the grid; drawTempDivideLine also stores config.divideY, which
        // createHistoryPath reads to start the fever fill.
        drawTempText(canvas);//画左边温度值
        drawHumidityText(canvas);//画右边湿度值
        drawTempDivideLine(canvas);//画发热分界线以及发热分界线的文字
        
        drawTimeShaft(canvas);//画时间轴
    }
    
  //画时间轴
    private void drawTimeShaft(Canvas canvas) {
        // 共12小时，每2小时标一个刻度
        int hour = 12;
        // Twelve hours span drawWidth, and a label goes every second hour, giving seven labels
        // from 0 to 12. Example: drawWidth 600 gives space 50, so the label 2 is centred at
        // paddingLeft plus 100.
        float space = config.drawWidth / (float)hour; // 每格的间距px值
        Rect rect = new Rect();
        for (int i = 0; i <= hour; i += 2) {
            // Each label's text bounds are measured so it can be centred or right-aligned.
            paint.timePaint.getTextBounds("" + i, 0, ("" + i).length(), rect);
            int w = Math.abs(rect.left - rect.right);
            int h = Math.abs(rect.top - rect.bottom);
            // The 0 label starts at the axis, the 12 label ends at the right edge of the drawing
            // area and the others are centred, so no label reaches past either axis.
            if (i == 0){ // 特殊处理
                // The baseline centres the text height in the bottom padding. With padding 40 and
                // text height 20 it sits 30 px below the bottom line.
                canvas.drawText(""+i, config.getPadingLeft() + i * space , 
                        config.ViewHeight - config.getPadingBottom() + ((config.getPadingBottom() - h)/2f) + h, 
                        paint.timePaint);
            } else if ( i>0 && i<hour){
                canvas.drawText(""+ i, config.getPadingLeft() + i * space - w/2 , 
                        config.ViewHeight - config.getPadingBottom() + ((config.getPadingBottom() - h)/2f) + h, 
                        paint.timePaint);
            } else if (i == hour) {
                canvas.drawText(""+i, config.getPadingLeft() + i * space - w , 
                        config.ViewHeight - config.getPadingBottom() + ((config.getPadingBottom() - h)/2f) + h, 
                        paint.timePaint);
            }
        }
    }


    /**
     * 温度信息显示，添加坐标时候在坐标处显示
     */
    private void drawTempInfo(Canvas canvas, float x, float y, float temp) {
        
        String s;
        // Float concatenation gives the shortest decimal form, such as 38.5. In Fahrenheit mode
        // the value goes through Kit.c2f first.
        if(App.getInstance().isTempUnitC()){
            s = temp +"";
        }else{
            s = Kit.c2f(temp)+"";
        }
        
        Rect rect = new Rect();
        paint.tempInfoTextInfo.getTextBounds(s, 0, s.length(), rect);
        int tw = Math.abs(rect.left - rect.right);
        
        if (tempInfoBiamap == null) {
            tempInfoBiamap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_tooltip_down);
        }
        
        int offset = 0;
        
        // The bitmap is centred on x with its bottom 4 dp above the point. The text is centred on
        // x, shifted 1 dp left, with its baseline half the bitmap height above the point.
        canvas.drawBitmap(tempInfoBiamap, x - tempInfoBiamap.getWidth() / 2 - offset, y - tempInfoBiamap.getHeight() - config.dip2px(4) , null);
        canvas.drawText(s, x - tw / 2 - offset - config.dip2px(1), y - tempInfoBiamap.getHeight() / 2, paint.tempInfoTextInfo);
        
    }

    //填温度说明
    private void drawTempText(final Canvas canvas) {
        // The unit setting comes from the application instance; without it no labels are drawn.
        if (App.getInstance() == null) {
            return;
        }
        
        
        for (int i = 0; i < 9; i++) {
            float offset = 4;
            // 特殊处理 去的水平中间值，居然误差。
            if (i == 3) { // 稍作改变
                offset = 2;
            }
            
            
            String val = ((int)config.maxTemp - (8 - i)) +"";
            
            if(!App.getInstance().isTempUnitC()){
                val = Kit.c2f(config.maxTemp - (8 - i)) +"";
            }
            canvas.drawText(val, config.getPadingLeft() + config.dip2px(3), config.ViewHeight
                    - config.getPadingBottom() - i * config.lineSpa - config.dip2px(offset),
                    paint.tempTextPaint);
            
        }
    }

    //画湿度说明
    private void drawHumidityText(final Canvas canvas) {
        
        Rect rect = new Rect();
        
        for (int i = 0; i < 9; i++) {
            float offset = 4;
            // 特殊处理 去的水平中间值，居然误差。
            if (i == 3) { // 稍作改变
                offset = 2;
            }
            
            // Ten humidity points per grid step. With maxHumidity 100 the labels run from 20 at
            // the bottom to 100 at the top, the same range handlerHistoryData clamps to.
            String val = (config.maxHumidity - (8 - i) * 10) +"";
            paint.humidityTextPaint.getTextBounds(val, 0, val.length(), rect);
            int w = Math.abs(rect.left - rect.right);
            // Right-aligned: subtracting the measured width makes each label end 3.5 dp inside the
            // right axis.
            canvas.drawText(val, config.ViewWidth - config.getPadingRight() - config.dip2px(3.5f) - w, 
                    config.ViewHeight
                    - config.getPadingBottom() - i * config.lineSpa - config.dip2px(offset),
                    paint.humidityTextPaint);
        }
    }

    // 绘制 温度的分界线
    private void drawTempDivideLine(final Canvas canvas) {

        if (App.getInstance() == null) {
            return;
        }

        float x = config.getPadingLeft();
        
        // Uses the same mapping as every point, y = (maxTemp/10 + 0.2 - t/10) * lineTotalHeight -
        // paddingBottom, with t = 37.6. Example: maxTemp 42, height 1000 and padding 40 give (4.2
        // + 0.2 - 3.76) * 1000 - 40 = 600.
        float y = (float) ((config.maxTemp / 10f + 0.2f - 3.76f) * config.lineTotalHeight  - config.getPadingBottom() );
    
        // Stored for createHistoryPath, which starts a fill layer once the curve rises above this
        // y and uses it as the top of the clear rectangle. The value is only current after a frame
        // has been drawn.
        config.divideX = x;
        config.divideY = y;
        
        canvas.drawLine(x, y, config.ViewWidth - config.getPadingRight(), y, paint.tempLeftLinePaint);
        
        String valueStr = "37.6";
        
        if(!App.getInstance().isTempUnitC()){
            valueStr = Kit.c2f(37.6) + "";
        }
        
        canvas.drawText(valueStr, x + config.dip2px(3), y - config.dip2px(2),
                paint.tempDivideTextPaint);
    }
    
    //画痉挛开始时温度的分界线
    private void drawJinJueDivideLine(final Canvas canvas){
        if (App.getInstance() == null) {
            return;
        }
        
        // jinJueTemp stays 0 unless a load finds a reading at the aligned start time, so the line
        // only shows when one was found.
        if(jinJueTemp <= 0){
            return;
        }

        float x = config.getPadingLeft();
        
        // Same temperature-to-y mapping as the curve points, applied to the clamped start
        // temperature.
        float y = (float) ((config.maxTemp / 10f + 0.2f - (float)jinJueTemp/10f) * config.lineTotalHeight  - config.getPadingBottom() );
        canvas.drawLine(x, y, config.ViewWidth - config.getPadingRight(), y, paint.jinjueTempLeftLinePaint);
        
        // One decimal place in Celsius; in Fahrenheit the text is whatever Kit.c2f returns,
        // concatenated.
        String valueStr = String.format("%.1f", jinJueTemp);
        if(!App.getInstance().isTempUnitC()){
            valueStr = Kit.c2f(jinJueTemp) + "";
        }
        
        canvas.drawText(valueStr, x + config.dip2px(3), y - config.dip2px(2),
                paint.jinjueDivideTextPaint);
    }
    
    //遍历路径
    public void drawListPath(Canvas canvas) {
        // Layers are drawn in list order. createHistoryPath arranges them as fills, the clear
        // rectangle, humidity, temperature, then markers.
        for (int i = 0; i < pathList.size(); i++) {
            
            PathData mpath = pathList.get(i);
            
            if (mpath.getType() == PATH_TYPE_FILL) { // 发热填充图层
                canvas.drawPath(mpath.getPath(), paint.fillPaint);
            } else if (mpath.getType() == PATH_TYPE_CLEAR) { // 清理区域 （画路径【裁剪】区域）
                // The clear rectangle is drawn over the fill layers in the area below the fever
                // line, and the dashed grid is drawn again afterwards so the dashes appear over
                // that area.
                canvas.drawPath(mpath.getPath(), paint.clearPaintHistory);
                
                drawDashdeLine(canvas);//绘制虚线
            
            } else if (mpath.getType() == PATH_TYPE_HUMIDITY) {//画湿度区域
                canvas.drawPath(mpath.getPath(), paint.humidityPaint);
                
                // The end-point circle is drawn after every humidity layer, so with several layers
                // it is drawn again at the same place; the same holds for the temperature circle.
                drawHumidityCirclePoint(canvas);
                
            }else if (mpath.getType() == PATH_TYPE_TEMP) { // 温度曲线
                canvas.drawPath(mpath.getPath(), paint.tempPaint);
                
                drawTempCirclePoint(canvas);
            }else if(mpath.getType() == 5){
                drawJinJuePoint(canvas, mpath.jinjueList);//画对应的痉挛
            }
        }
        
        // Labels are drawn again after all layers so that fills and curves never cover them.
        drawTempText(canvas);//画左边温度值
        
        drawHumidityText(canvas);//画右边湿度值
    }
    
    //画痉挛点
    public void drawJinJuePoint(Canvas canvas, List<PathData.JinJuePoint> jinjueList) {
        if (jinjueList == null || jinjueList.isEmpty()) {
            return;
        }
        
        for (int i = 0; i < jinjueList.size(); i++) { // 画痉挛开始点和结束点
            PathData.JinJuePoint  jinJuePoint = jinjueList.get(i);
            // The type string must not be null; any value other than "start" gets the end bitmap.
            // Each bitmap is centred on its point.
            if(jinJuePoint.type.equals("start")){
                canvas.drawBitmap(jinjueStart, jinJuePoint.pointF.x - jinjueStart.getWidth()/2, jinJuePoint.pointF.y - jinjueStart.getHeight()/2, null);
            }else{
                canvas.drawBitmap(jinJueEnd, jinJuePoint.pointF.x - jinJueEnd.getWidth()/2, jinJuePoint.pointF.y - jinJueEnd.getHeight()/2, null);
            }
            
        }
    }
    
    //绘制虚线，路径的虚线
    private void drawDashdeLine(final Canvas canvas) {
        
        
        // Same nine lines as in drawFrame, using the lineSpa saved there.
        for (int i = 0; i < 9; i++) {
            float startX = config.getPadingLeft();
            float startY = config.ViewHeight - config.getPadingBottom() - i * config.lineSpa;
            float stopX = config.ViewWidth - config.getPadingRight();
            float stopY = config.ViewHeight - config.getPadingBottom() - i * config.lineSpa;
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(stopX, stopY);
            PathEffect effects = new DashPathEffect(new float[] { 8, 4, 8, 4 }, 0);
            paint.dashedLinePaint.setPathEffect(effects);
            canvas.drawPath(path, paint.dashedLinePaint);
            canvas.drawLine(startX, startY, stopX, stopY, paint.dashedLinePaint);
        }
    }
    
  //温度绘制原点，基于之前绘制的温度路径，将最后一个点绘制出来
    public void drawTempCirclePoint(Canvas canvas){
        if (resultList == null || resultList.isEmpty()) {
            return;
        }
        
        // Only the last reduced reading is marked. Its x is measured from the first reading, like
        // the curve points, so the marker sits on the curve's end.
        BriefTemperature data = resultList.get(resultList.size() - 1);
        
        if (data != null) { // 对最后一个点进行绘制红点
            PointF pointTemp = new PointF(); // 温度
            // 计算位置
            float padingLeft = config.getPadingLeft();
            pointTemp.x = padingLeft + getTimeToX(data.measureTime, resultList.get(0).measureTime);//根据测量时间换算具体的点的x坐标
            
            // Uses the clamped temperature, like the curve, so the marker lines up with the drawn
            // end even when the raw value was out of range.
            pointTemp.y = (float) ((config.maxTemp / 10f + 0.2f - data.temperature / 10f) * config.lineTotalHeight - config.getPadingBottom() );//根据温度值计算点的y坐标
            
            // The circle paint is shared, so its style is set before each of the two draws: a ring
            // first, then a smaller filled dot.
            paint.tempCirclePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(pointTemp.x, pointTemp.y, config.getMaxCircleRadiusSize(), paint.tempCirclePaint);
            
            paint.tempCirclePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pointTemp.x, pointTemp.y, config.getMinCircleRadiusSize(), paint.tempCirclePaint);
        
        }
    }
    
  //湿度绘制原点，基于之前绘制的湿度路径，将最后一个点绘制出来
    public void drawHumidityCirclePoint(Canvas canvas){
        if (resultList == null || resultList.isEmpty()) {
            return;
        }
        
        BriefTemperature data = resultList.get(resultList.size() - 1);
        
        if (data != null) { // 对最后一个点进行绘制
            PointF pointHumidity = new PointF(); // 湿度
            // 计算位置
            float padingLeft = config.getPadingLeft();
            pointHumidity.x = padingLeft + getTimeToX(data.measureTime, resultList.get(0).measureTime);
            // Each 10 humidity points is one tenth of the height. Example: maxHumidity 100,
            // humidity 60, height 1000 and padding 40 give (1 + 0.2 - 0.6) * 1000 - 40 = 560.
            pointHumidity.y = (float) ((config.maxHumidity / 100f + 0.2f - data.humidity / 100f) * config.lineTotalHeight
                    - config.getPadingBottom() );
            paint.humidityCirclePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(pointHumidity.x, pointHumidity.y, config.getMaxCircleRadiusSize(), paint.humidityCirclePaint);
            paint.humidityCirclePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pointHumidity.x, pointHumidity.y, config.getMinCircleRadiusSize(), paint.humidityCirclePaint);
        }
    }
    
    // Reduces each inner list to its highest reading, aligns the times, picks the readings at the
    // convulsion start and end, clamps the values and builds the marker points. It runs on a pool
    // thread inside the view's lock.
    private void handlerHistoryData(ArrayList<ArrayList<BriefTemperature>> list, Convulsion cl) {
        
         resultList = new ArrayList<BriefTemperature>();//存的是经过挑选的体温
        
        List<BriefTemperature> jinjueStartList = new ArrayList<BriefTemperature>();
        List<BriefTemperature> jinjueEndList = new ArrayList<BriefTemperature>();
        
        // Times are floored to 5 minutes (300,000 ms) so the episode's ends can match readings by
        // exact equality. Example: 1,000,000 ms floors to 900,000 ms.
        long alignTime = 5 * 60 * 1000L;
        
        long startTime = (cl.beginTime / alignTime) * alignTime;//对起止时间进行对齐
        long endTime = (cl.endTime / alignTime) * alignTime;
        
        SimpleDateFormat dateForamt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        Log.d("jinjue start time",  dateForamt.format(new Date(startTime)));
        Log.d("jinjue end time",  dateForamt.format(new Date(endTime)));
            
        for (int i = 0; i < list.size(); i++) {
            ArrayList<BriefTemperature> arrayList = list.get(i);
            BriefTemperature maxTemp = null;
            Log.d("data time", "--------------------------------------");
            // Using <= lets a later reading with an equal temperature replace an earlier one. Each
            // inner list needs at least one element; with none, maxTemp stays null when its time
            // is set below.
            for (int j = 0; j < arrayList.size(); j++) {//遍历此组数据，取出最大值
                BriefTemperature data = arrayList.get(j);
                if (maxTemp == null) {
                    maxTemp = data;
                }
                
                if (maxTemp.temperature <= data.temperature) {
                    maxTemp = data;
                }
                
                Log.d("data time",  dateForamt.format(new Date(data.measureTime)) + "  " + data.temperature + "℃");
            }
            // The kept reading takes its group's first time, floored to 5 minutes, instead of its
            // own time. The object from the input list is changed in place.
            maxTemp.measureTime = arrayList.get(0).measureTime;//将时间设置为这组数据的第一个时间
            maxTemp.measureTime = (maxTemp.measureTime / alignTime) *alignTime;
            resultList.add(maxTemp);
        }
        
        jinjueStartList.clear();
        jinjueEndList.clear();
        
        // Only the first reduced reading equal to the aligned start, and the first equal to the
        // aligned end, is taken, and jinjueIndex records its position. If no group lands on that
        // exact step, the marker is left out.
        for (int i = 0; i < resultList.size(); i++) {
            if(jinjueStartList.isEmpty() && startTime == resultList.get(i).measureTime ){
                resultList.get(i).jinjueIndex = i;
                jinjueStartList.add(resultList.get(i));
            }
            
            if(jinjueEndList.isEmpty() && endTime == resultList.get(i).measureTime ){
                resultList.get(i).jinjueIndex = i;
                jinjueEndList.add(resultList.get(i));
            }
        }
        
        for (int i = 0; i < resultList.size(); i++) {
            BriefTemperature briefTemperature = resultList.get(i);
            // The raw value is kept in oldTemperature for the tooltip maximum. temperature and
            // humidity are clamped to the plotted ranges 34 to 42 and 20 to 100.
            briefTemperature.oldTemperature = briefTemperature.temperature;
            if (briefTemperature.temperature < 34) {
                briefTemperature.temperature = 34;
            }
            if (briefTemperature.temperature > 42) {
                briefTemperature.temperature = 42;
            }
            
            if (briefTemperature.humidity < 20) {
                briefTemperature.humidity = 20;
            }
            
            if (briefTemperature.humidity >100) {
                briefTemperature.humidity = 100;
            }
        }
        
        //根据痉挛起止时间的数据点生成痉挛标记
        createJinjuePath(jinjueStartList, jinjueEndList);
        
    }
    /**
     * 
     * @param jinjueStartList 开始时间列表
     * @param jinjueEndList 结束列表
     */
    private void createJinjuePath(List<BriefTemperature> jinjueStartList,List<BriefTemperature> jinjueEndList){
        
        // Cleared first so that markers from an earlier run do not remain.
        jinJuePoints.clear();
        if (resultList == null || resultList.isEmpty()) {
            return;
        }
        // The end marker is added before the start marker. Both readings were already clamped in
        // handlerHistoryData, so these range checks repeat that clamp.
        if(jinjueEndList != null && !jinjueEndList.isEmpty()){
            BriefTemperature bt = jinjueEndList.get(0);
         // 不够范围的向边界投射
            if (bt.temperature < 34) {
                bt.temperature = 34;
            }
            if (bt.temperature > 42) {
                bt.temperature = 42;
            }
            PathData pd = new PathData();
            PathData.JinJuePoint pointTemp = pd.new JinJuePoint();
            
            pointTemp.pointF = new PointF();
            // 计算位置
            PointF pointF = pointTemp.pointF;
            float padingLeft = config.getPadingLeft();
            // Same x and y mapping as the curve points, so a marker sits on its reading's point.
            pointF.x = (padingLeft + getTimeToX(bt.measureTime, resultList.get(0).measureTime));//根据起始时间算出x坐标
            pointTemp.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - bt.temperature / 10f) * config.lineTotalHeight - config.getPadingBottom());//根据base算出y坐标
            pointTemp.type = "end";
            jinJuePoints.add(pointTemp);
        }
        
        if(jinjueStartList != null && !jinjueStartList.isEmpty()){
            
            BriefTemperature bt = jinjueStartList.get(0);
            // 不够范围的向边界投射
            if (bt.temperature < 34) {
                bt.temperature = 34;
            }
            if (bt.temperature > 42) {
                bt.temperature = 42;
            }
            
            // Sets the level of the line drawn by drawJinJueDivideLine.
            jinJueTemp = bt.temperature;
            PathData pd = new PathData();
            PathData.JinJuePoint pointTemp = pd.new JinJuePoint();
            pointTemp.pointF = new PointF();
            //得到对应的位置
            PointF pointF = pointTemp.pointF;
            float padingLeft = config.getPadingLeft();
            pointF.x = (padingLeft + getTimeToX(bt.measureTime, resultList.get(0).measureTime));//根据起始时间算出x坐标
            pointTemp.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - bt.temperature / 10f) * config.lineTotalHeight - config.getPadingBottom());//根据base算出y坐标
            pointTemp.type = "start";
            jinJuePoints.add(pointTemp);
                
        }
        
        
       
    }
    
    // 根据时间换算成px坐标
    private float getTimeToX(long xTime, long startTime) {
        // Maps a time offset linearly onto drawWidth over 12 hours. Example: drawWidth 600 and an
        // offset of 3 hours give 3/12 * 600 = 150 px.
        float localHour = 12;
        float toalTime = localHour * 60 * 60 * 1000;
        float x = (float) (xTime - startTime) / toalTime * (config.drawWidth);
        // Offsets past drawWidth are pinned to drawWidth.
        if (x > config.drawWidth) {
            x = config.drawWidth;
        }
        Log.d("curve time x", x +""  );
        return x;
    }
    // 温度，湿度 横坐标统一，
    private void createHistoryPath(List<BriefTemperature> resultList) {
        
        
        // resultList has at least one entry here: handJijueData only starts work for a non-empty
        // list, and each input group adds one reading.
        if (resultList == null) {
            return;
        }
        
        // Spline samples for each segment step through this width in pixels. Example: pointCount
        // 144 and drawWidth 720 give 5.
        float itemWidth = config.drawWidth / (float) config.pointCount;
        
        // The first reading's time is the zero of the time axis for every point.
        long startTime = resultList.get(0).measureTime;
        
        
        List<CurvePointF> pointTempList = new ArrayList<CurvePointF>(); // 保存所有温度的点
        List<CurvePointF> pointHumidityList = new ArrayList<CurvePointF>();
        
        List<Path> layerList = new ArrayList<Path>(); //发热填充部分
        List<Path> humidityPathList = new ArrayList<Path>();
        List<Path> tempPathList = new ArrayList<Path>();
        // Tracks the highest raw reading (oldTemperature) and its point for the tooltip; ties go
        // to the later point.
        float tempMax = 0;
        
        CurvePointF tempMaxPoint = null;
        
        Path tempPath = new Path();
        Path humidityPath = new Path();
        
        // A single reading gives a one-point list and is itself the maximum; the loop below does
        // not run.
        if(resultList.size() == 1){//只有一个点
            CurvePointF pointTemp = new CurvePointF();
            CurvePointF pointHumidity = new CurvePointF();
            
            BriefTemperature fristDot = resultList.get(0);


            pointTemp.pointF = new PointF();
            pointTemp.pointF.x = (config.getPadingLeft() + getTimeToX(fristDot.measureTime, startTime));//根据起始时间算出x坐标
            pointTemp.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - fristDot.temperature / 10f) * config.lineTotalHeight - config.getPadingBottom());//根据base算出y坐标
                
            pointHumidity.pointF = new PointF();
            pointHumidity.pointF.x = (config.getPadingLeft() + getTimeToX(fristDot.measureTime, startTime));//根据起始时间算出x坐标
            pointHumidity.pointF.y = (float) ((config.maxHumidity / 100f + 0.2f - fristDot.humidity / 100f) * config.lineTotalHeight - config.getPadingBottom());//根据base算出y坐标
                
            pointTempList.add(pointTemp);
            pointHumidityList.add(pointHumidity);
            
            tempMaxPoint = pointTemp;
            tempMax = (float) (fristDot.oldTemperature);
        }
        
        // Each step maps readings i-1 and i. The first reading's point is only added on the first
        // step, so each reading appears once in the point lists.
        for (int i = 1; i < resultList.size(); i++) { // 取出相邻两个数据点，算出温度、湿度的坐标
            
            CurvePointF pointTemp2 = new CurvePointF();
            CurvePointF pointHumidity2 = new CurvePointF();
            
            CurvePointF pointTemp1 = new CurvePointF();
            
            BriefTemperature temperature1 = resultList.get(i - 1);
            BriefTemperature temperature2 = resultList.get(i);
            
            pointTemp1.pointF = new PointF();
            pointTemp1.pointF.x = (config.getPadingLeft() + getTimeToX(temperature1.measureTime, startTime));//根据起始时间算出x坐标
            pointTemp1.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - temperature1.temperature / 10f) * config.lineTotalHeight - config.getPadingBottom());//根据base算出y坐标
            
            
            if ((i - 1) == 0) {
                
                CurvePointF pointTemp = new CurvePointF();
                CurvePointF pointHumidity = new CurvePointF();
                
                BriefTemperature fristDot = resultList.get(0);

    
                pointTemp.pointF = new PointF();
                pointTemp.pointF.x = (config.getPadingLeft() + getTimeToX(fristDot.measureTime, startTime));//根据起始时间算出x坐标
                pointTemp.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - fristDot.temperature / 10f) * config.lineTotalHeight - config.getPadingBottom());//根据base算出y坐标
                    
                pointHumidity.pointF = new PointF();
                pointHumidity.pointF.x = (config.getPadingLeft() + getTimeToX(fristDot.measureTime, startTime));//根据起始时间算出x坐标
                pointHumidity.pointF.y = (float) ((config.maxHumidity / 100f + 0.2f - fristDot.humidity / 100f) * config.lineTotalHeight - config.getPadingBottom());//根据base算出y坐标
                    
                pointTempList.add(pointTemp);
                pointHumidityList.add(pointHumidity);
            }
            
            
            pointTemp2.pointF = new PointF();
            pointTemp2.pointF.x = (config.getPadingLeft() + getTimeToX(temperature2.measureTime, startTime));//根据起始时间算出x坐标
            pointTemp2.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - temperature2.temperature / 10f) * config.lineTotalHeight - config.getPadingBottom());//根据base算出y坐标
            
            pointHumidity2.pointF = new PointF();
            pointHumidity2.pointF.x = (config.getPadingLeft() + getTimeToX(temperature2.measureTime, startTime));//根据起始时间算出x坐标
            pointHumidity2.pointF.y = (float) ((config.maxHumidity / 100f + 0.2f - temperature2.humidity / 100f) * config.lineTotalHeight - config.getPadingBottom());//根据base算出y坐标

            
            // A gap of 30 minutes or more flags the later point, which then starts a new curve
            // piece instead of being joined to the one before. Example: readings 30 minutes apart
            // are split, readings 25 minutes apart are joined.
            if((temperature2.measureTime - temperature1.measureTime) >= 30 * 60 * 1000){//隔30分钟间断一次
                pointTemp2.isBreak = true;
                pointHumidity2.isBreak = true;
            }
            
            
           
            pointTempList.add(pointTemp2);
            pointHumidityList.add(pointHumidity2);
            // Both neighbours are compared on each step so that the first reading can also win.
            // The comparison uses raw values, so a reading clamped to 42 still reports its true
            // value.
            if (tempMax <= (float) temperature1.oldTemperature) {
                tempMax = (float) temperature1.oldTemperature;
                tempMaxPoint = pointTemp1;
            }
            if (tempMax <= (float) temperature2.oldTemperature) {
                tempMax = (float) temperature2.oldTemperature;
                tempMaxPoint = pointTemp2;
            }

        }
        
        
        
        
       
        //根据断点，切割线段
        List<List<CurvePointF>> tempBreakList = new ArrayList<List<CurvePointF>>();
        List<List<CurvePointF>> humidityBreakList = new ArrayList<List<CurvePointF>>();
        List<CurvePointF> tempGroup = new ArrayList<CurvePointF>();
        List<CurvePointF> humidityGroup = new ArrayList<CurvePointF>();
        
        // Each flagged point closes the current group and opens a new one holding itself. The
        // first point is never flagged, so the first group is not empty.
        for (int i = 0; i < pointTempList.size(); i++) {
            CurvePointF curvePointF = pointTempList.get(i);
            if (curvePointF.isBreak) {
                tempBreakList.add(tempGroup);
                tempGroup = new ArrayList<CurvePointF>();
                tempGroup.add(curvePointF);
            } else {
                tempGroup.add(curvePointF);
            }
        }
        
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
        
        
        for (int i = 0; i < tempBreakList.size(); i++) {
            List<CurvePointF> list = tempBreakList.get(i);
            
            // A lone point becomes a 2 dp horizontal stroke with a fill area down to the bottom
            // line, added whether or not it lies above the fever line.
            if(list.size() == 1){
                tempPath = new Path();
                tempPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
                float x = list.get(0).pointF.x;
                tempPath.lineTo(x + config.dip2px(2), list.get(0).pointF.y);
                
                //填充路径
                Path layerPath = new Path(tempPath);
                layerPath.lineTo(list.get(list.size() - 1).pointF.x, config.ViewHeight - config.getPadingBottom());
                layerPath.lineTo(list.get(0).pointF.x, config.ViewHeight - config.getPadingBottom());
                layerList.add(layerPath);
                
                tempPathList.add(tempPath);
               
            }else if(list.size() >=2){
                // The first and last points are repeated at the ends so the spline has outer
                // control points, and then every neighbouring pair of real points is drawn.
                // Example: A, B, C becomes A, A, B, C, C, and j = 1 and j = 2 draw A to B and B to
                // C.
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
                // moveTo starts a new contour, so the gap between two groups is not bridged by a
                // line.
                tempPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
            }
            
            
            Path layerPath = new Path();
            boolean startDivid = false;
            
            // Catmull-Rom segment from p1 to p2 with p0 and p3 as neighbours. t runs from
            // 1/itemWidth to just under 1 in steps of 0.3 px. Example: itemWidth 5 gives t from
            // 0.2 to 0.98 in about 14 samples. With itemWidth at 1 px or less, no samples are
            // drawn.
            for (int j = 1; j < list.size() - 2; j++) {
                CurvePointF cp0 = list.get(j - 1);
                CurvePointF cp1 = list.get(j);
                CurvePointF cp2 = list.get(j + 1);
                CurvePointF cp3 = list.get(j + 2);
                PointF temp0 = new PointF();
                PointF temp1 = new PointF();
                PointF temp2 = new PointF();
                PointF temp3 = new PointF();
                PointF p0 = cp0.pointF;
                PointF p1 = cp1.pointF;
                PointF p2 = cp2.pointF;
                PointF p3 = cp3.pointF;
                for (float pix = 1.0f; pix < itemWidth; pix += 0.3f) {
                    float t = pix * (1f / itemWidth);
                    float tt = t * t;
                    float ttt = tt * t;
                    PointF pi = new PointF();
                    pi.x = (float) (0.5 * (2 * p1.x + (p2.x - p0.x) * t + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * tt + (3 * p1.x - p0.x - 3 * p2.x + p3.x) * ttt));
                    pi.y = (float) (0.5 * (2 * p1.y + (p2.y - p0.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * tt + (3 * p1.y - p0.y - 3 * p2.y + p3.y) * ttt));
                    
                    // Samples are clamped between the top grid line (0.2 * lineTotalHeight -
                    // paddingBottom) and the bottom line, so spline overshoot stays inside the
                    // grid.
                    if (pi.y > config.ViewHeight - config.getPadingBottom()) {
                        pi.y = config.ViewHeight - config.getPadingBottom();
                    }
                    if (pi.y < 0.2f * config.lineTotalHeight - config.getPadingBottom()) {
                        pi.y = 0.2f * config.lineTotalHeight - config.getPadingBottom();
                    }
                    
                    tempPath.lineTo(pi.x, pi.y);
                    
                    
                    // After the curve first rises above the fever line (smaller y), every later
                    // sample in this group is added to the fill, even if the curve drops back
                    // below. The fill is then closed down to the bottom line at the group's last
                    // and first x.
                    if(startDivid){
                        layerPath.lineTo(pi.x, pi.y);
                    }
                    
                    if (!startDivid && pi.y < config.divideY) {//画发热的分界线
                        startDivid = true;
                        layerPath.moveTo(pi.x, pi.y);
                    }
                }
            }
            
            if (startDivid) {
                layerPath.lineTo(list.get(list.size() - 1).pointF.x, config.ViewHeight - config.getPadingBottom());
                layerPath.lineTo(list.get(0).pointF.x, config.ViewHeight - config.getPadingBottom());
                layerList.add(layerPath);
            }
            tempPathList.add(tempPath);
            
        }
        
        
        
        // Humidity groups are split and smoothed the same way as temperature, but they build no
        // fill layer.
        for (int i = 0; i < humidityBreakList.size(); i++) {
            List<CurvePointF> list = humidityBreakList.get(i);
            
            if(list.size() == 1){//只有一个点
                humidityPathList.add(humidityPath);
                humidityPath = new Path();
                humidityPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
                float x = list.get(0).pointF.x;
                humidityPath.lineTo(x + config.dip2px(2), list.get(0).pointF.y);
                
                humidityPathList.add(humidityPath);
            }else if(list.size() >=2){
                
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
                humidityPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
            }
            
            for (int j = 1; j < list.size() - 2; j++) {
                CurvePointF cp0 = list.get(j - 1);
                CurvePointF cp1 = list.get(j);
                CurvePointF cp2 = list.get(j + 1);
                CurvePointF cp3 = list.get(j + 2);
                PointF temp0 = new PointF();
                PointF temp1 = new PointF();
                PointF temp2 = new PointF();
                PointF temp3 = new PointF();
                PointF p0 = cp0.pointF;
                PointF p1 = cp1.pointF;
                PointF p2 = cp2.pointF;
                PointF p3 = cp3.pointF;
                for (float pix = 1.0f; pix < itemWidth; pix += 0.3f) {
                    float t = pix * (1f / itemWidth);
                    float tt = t * t;
                    float ttt = tt * t;
                    PointF pi = new PointF();
                    pi.x = (float) (0.5 * (2 * p1.x + (p2.x - p0.x) * t + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * tt + (3 * p1.x - p0.x - 3 * p2.x + p3.x) * ttt));
                    pi.y = (float) (0.5 * (2 * p1.y + (p2.y - p0.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * tt + (3 * p1.y - p0.y - 3 * p2.y + p3.y) * ttt));
                    
                    if (pi.y > config.ViewHeight - config.getPadingBottom()) {
                        pi.y = config.ViewHeight - config.getPadingBottom();
                    }
                    if (pi.y < 0.2f * config.lineTotalHeight - config.getPadingBottom()) {
                        pi.y = 0.2f * config.lineTotalHeight - config.getPadingBottom();
                    }
                    
                    humidityPath.lineTo(pi.x, pi.y);
                }
            }
            
            humidityPathList.add(humidityPath);
            
        }
        
        
        
        // Rectangle between the inner edges of the two axis lines, from the bottom line up to
        // divideY, which is the area below the fever line.
        Path clearPath = new Path();
        clearPath.moveTo(config.getPadingLeft() + config.getTempLeftLineWidth(), config.ViewHeight - config.getPadingBottom());
        clearPath.lineTo(config.getPadingLeft() + config.getTempLeftLineWidth(), config.divideY);
        clearPath.lineTo(config.ViewWidth - config.getPadingRight() - config.getHumidityRightLineWidth(), config.divideY);
        clearPath.lineTo(config.ViewWidth - config.getPadingRight() - config.getHumidityRightLineWidth(), config.ViewHeight - config.getPadingBottom());
        
        
        PathData clearData = new PathData();
        clearData.setPath(clearPath);
        clearData.setType(PATH_TYPE_CLEAR);
        
        // Layers are inserted at computed indexes, giving the order fills, clear rectangle,
        // humidity paths, temperature paths; the marker layer, if there is one, is appended last.
        List<PathData> pathDatas = new ArrayList<PathData>();
        for (int i = 0; i < layerList.size(); i++) {
            PathData layerData = new PathData();
            layerData.setPath(layerList.get(i));
            layerData.setType(PATH_TYPE_FILL);
            pathDatas.add(i, layerData);
        }
        pathDatas.add(layerList.size(), clearData);
        
        for (int i = 0; i < humidityPathList.size(); i++) {
            PathData humidityData = new PathData();
            humidityData.setPath(humidityPathList.get(i));
            humidityData.setType(PATH_TYPE_HUMIDITY);
            pathDatas.add(layerList.size() + i + 1 , humidityData);
        }
        
        for (int i = 0; i < tempPathList.size(); i++) {
            PathData tempData = new PathData();
            tempData.setPath(tempPathList.get(i));
            tempData.setType(PATH_TYPE_TEMP);
            pathDatas.add(layerList.size() + humidityPathList.size() + 1 + i , tempData);
        }
        
        
        // Copied into finals so the posted runnable can read them.
        final CurvePointF infoPoint = tempMaxPoint;
        final float infoTemp = tempMax;
        final List<PathData> infoPaths = pathDatas;
        
        if(!jinJuePoints.isEmpty()){
            PathData jinjueData = new PathData();
            // The layer holds the jinJuePoints list itself, so the next createJinjuePath run
            // clears the same list.
            jinjueData.jinjueList = jinJuePoints;
            jinjueData.setType(5);
            pathDatas.add(pathDatas.size(), jinjueData);
        }
        
        
        
        // Building runs on a pool thread; the drawn fields are assigned and invalidate called in
        // a post through the handler created with the view.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                // If no maximum point was found, the earlier tooltip position is kept while the
                // value is still replaced.
                if (infoPoint != null) {
                    tempInfoX = infoPoint.pointF.x;
                    tempInfoY = infoPoint.pointF.y;
                }
                maxTemp = infoTemp;
                // The list is swapped on the handler's thread, so onDraw sees either the old list
                // or the complete new one.
                pathList = infoPaths;
                invalidate();
            }
        });
        
    }
    
    /**
     * 绑定痉挛数据
     * @param list
     * @param cl
     */
    public void handJijueData(final ArrayList<ArrayList<BriefTemperature>> list, final Convulsion cl){
        // Null or empty input marks the view as loaded without drawing anything, which also makes
        // every later call do nothing.
        if(list == null || list.isEmpty() || cl == null){
            isLoad = true;
        }
        if(!isLoad){
            // onDetachedFromWindow may have shut the pool down; a fresh pool lets the load still
            // run.
            if (threadPool.isShutdown()) {
                threadPool = Executors.newFixedThreadPool(2);
            }
            threadPool.execute(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // Waits one second before building. The builders read drawWidth,
                        // lineTotalHeight and divideY, which drawFrame sets, so their values come
                        // from whatever frame has been drawn by then.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }    
                    // Locking on the view and checking isLoad inside the lock lets only the first
                    // queued task build; any later task sees true and returns.
                    synchronized (ConvulsionCurve.this) {
                    if (isLoad) {
                        return;
                    }
                    // Reset so the start-temperature line only shows when this load finds a start
                    // reading.
                    jinJueTemp = 0;
                    handlerHistoryData(list,cl);
                    
                    // Builds from the list handlerHistoryData just produced; the results reach the
                    // view through the handler post, not on this thread.
                    createHistoryPath(resultList);
                    
                    // Set only after both builders have finished, still inside the lock.
                    isLoad = true;
                    }
                }
            });
        }
    }
    
    
    
}
