/*
 * Holds the settings for drawing the temperature and humidity curves: fixed colors, text sizes,
 * line widths, paddings and point radii as constants, plus mutable chart state such as view size,
 * value maxima, point count, spacing and draw mode. One instance is created lazily by getInstance
 * and then returned to every caller, so all callers read and write the same state fields. init
 * must supply a Context before any size getter runs, since each getter turns a dp or sp constant
 * into pixels through that Context's display density.
 */
package com.renmenia.pediatrics.view.curve;

import android.content.Context;

public class HistoryConfig 
{
	public static final int TEMP_COLOR=0xffF8907E;
	public static final int HUMIDITY_COLOR=0xff36BBAD;
	public static final int TIME_SHAFT_COLOR=0xff5E6B7B;
	
	public static final int TEMP_UNIT_COLOR=0xffF8907E;
	public static final int HUMIDITY_UNIT_COLOR=0xff36BBAD;
	
	public static final int DASHED_COLOR=0xffccccc9;
	
	public static final int TEMP_INFO_COLOR=0xffffffff;
	
	//温度、湿度文本的大小
	public static final float TEMP_TEXT_SIZE=12f;
	public static final float HUMIDITY_TEXT_SIZE=12f;
	
	public static final float TIME_TEXT_SIZE=10f;
	
	public static final float TEMP_INFO_TEXT_SIZE=10f;
	
	//温度、湿度文本单位的大小
	public static final float TEMP_UNIT_TEXT_SIZE=14f;
	public static final float HUMIDITY_UNIT_TEXT_SIZE=14f;
	
	//温度分割线文本大小
	public static final float TEMP_DIVIDE_TEXT_SIZE=10f;
	
	//左侧温度分割线的宽度、右侧湿度分割线的宽度
	public static final float TEMP_LEFT_LINE_WIDTH=0.6f;
	public static final float HUMIDITY_RIGHT_LINE_WIDTH=0.6f;
	
	//虚线的宽度
	public static final float DASHED_LINE_WIDTH=0.6f;
	
	//虚线个数，分割成n份
	public static final int DASHED_NUMBER=10;
	
	/**
	 * Paddings are in dp and the getPading getters return them in pixels; a bottom padding of 36
	 * at density 3 gives 108.5.
	 */
	public static final float PADING_LEFT=12;
	public static final float PADING_RIGHT=12;
	public static final float PADING_TOP=8;
	public static final float PADING_BOTTOM=36;
	
	/**
	 * All radii and line sizes here are dp values that their getters convert to pixels; the JINJUE
	 * pair has its own two getters.
	 */
	public static final float CIRCLE_RADIUS_MAX=4f; //点的最大半径
	public static final float CIRCLE_RADIUS_MIN=2f; //点的最小半径
	public static final float CIRCLE_RADIUS_JINJUE_MAX=3f;
	public static final float CIRCLE_RADIUS_JINJUE_MIN=1f;
	public static final float CURVE_LINE_SIZE=1.6f; //线条大小
	public static final float CIRCLE_LINE_SIZE=1.0f; //点的线圈大小
	
	/**
	 * Both start at 0, and nothing in this class changes them.
	 */
	public int ViewWidth=0;
	public int ViewHeight=0;
	
	//温度最大值
	public float maxTemp=42;
	
	//湿度的最大值
	public int maxHumidity=100;
	
	//时间轴上总共的点个数
	public float pointCount=0;
	
	//温度和湿度分割线的条数
	public int scaleCount=5; 
	
	public enum DrawMode{
		REALTIME,HISTORY
	} 
	
	public float divideX; //x轴上间隔
	public float divideY; //y轴上分度值
	
	/**
	 * Both start at -1, and no method of this class assigns them.
	 */
	public float drawHeight=-1f;  //绘制线条的高度
	public float drawWidth=-1f; //绘制线条的宽度
	
	public float lineSpa; //网格间的分度值
	public float lineTotalHeight; //网格总高度
	
	//绘制模式，默认是实时模式
	public DrawMode drawMode=DrawMode.REALTIME; 
	
	/**
	 * Backs getInstance and stays null until its first call.
	 */
	private static HistoryConfig curveConfig=null;
	
	private Context mContext=null;
	
	
	public static HistoryConfig getInstance()
	{
		if(curveConfig==null)
		{
			curveConfig=new HistoryConfig();
		}
		return curveConfig;
	}
	
	private HistoryConfig()
	{
		 // Overrides the field initializer of 0, so the shared instance starts with 144 points.
		 pointCount=144;
	}
	
	/**
	 * Must run before any pixel getter, or mContext is null and the conversion throws a
	 * NullPointerException; a later call replaces the stored Context.
	 */
	public void init(Context context)
	{
		this.mContext=context;
	}
	

	public float getTempLeftLineWidth()
	{
		return dip2px(HistoryConfig.TEMP_LEFT_LINE_WIDTH);
	}
	
	public float getHumidityRightLineWidth()
	{
		return  dip2px(HistoryConfig.HUMIDITY_RIGHT_LINE_WIDTH);
	}
	
	public float getDashedLineWidth()
	{
		return dip2px(HistoryConfig.DASHED_LINE_WIDTH);
	}
	
	public float getTempTextSize()
	{
		return sp2px(HistoryConfig.TEMP_TEXT_SIZE);
	}
	
	public float getHumidityTextSize()
	{
		return sp2px(HistoryConfig.HUMIDITY_TEXT_SIZE);
	}
	
	public float getTimeTextSize()
	{
		return sp2px(HistoryConfig.TIME_TEXT_SIZE);
	}
	
	
	public float getTempUnitTextSize()
	{
		return sp2px(HistoryConfig.TEMP_UNIT_TEXT_SIZE);
	}
	
	public float getHumidityUnitTextSize()
	{
		return sp2px(HistoryConfig.HUMIDITY_UNIT_TEXT_SIZE);
	}
	
	public float getTempDivideTextSize()
	{
		return sp2px(HistoryConfig.TEMP_DIVIDE_TEXT_SIZE);
	}
	
	public float getTempInfoTextSize()
	{
		return sp2px(HistoryConfig.TEMP_INFO_TEXT_SIZE);
	}


	public float getPadingLeft()
	{
		return dip2px(HistoryConfig.PADING_LEFT);
	}
	
	public float getPadingRight()
	{
		return dip2px(HistoryConfig.PADING_RIGHT);
	}
	
	public float getPadingTop()
	{
		return dip2px(HistoryConfig.PADING_TOP);
	}
	
	public float getPadingBottom()
	{
		return dip2px(HistoryConfig.PADING_BOTTOM);
	}
	
	public float getMaxCircleRadiusSize()
	{
		return dip2px(HistoryConfig.CIRCLE_RADIUS_MAX);
	}
	
	public float getMinCircleRadiusSize()
	{
		return dip2px(HistoryConfig.CIRCLE_RADIUS_MIN);
	}
	
	public float getCurveLineSize()
	{
		return dip2px(HistoryConfig.CURVE_LINE_SIZE);
	}
	
	public float getCircleLineSize()
	{
		return dip2px(HistoryConfig.CIRCLE_LINE_SIZE);
	}
	
	public float getMaxJinJueRadiusSize()
	{
		return dip2px(HistoryConfig.CIRCLE_RADIUS_JINJUE_MAX);
	}
	
	public float getMinJinJueRadiusSize()
	{
		return dip2px(HistoryConfig.CIRCLE_RADIUS_JINJUE_MIN);
	}
	
	
	
	
	
	/**
	 * Scales by density, the same factor dip2px uses, and adds 0.5 without truncating, so 12 sp at
	 * density 2 returns 24.5.
	 */
	private float sp2px(float spValue) {  
        final float fontScale = mContext.getResources().getDisplayMetrics().density;  
        return (spValue * fontScale + 0.5f);  
    }
	
	/**
	 * Public, so callers can convert their own dp values; 0.6 dp at density 2 gives 1.7.
	 */
	public float dip2px(float dipValue) {  
        final float scale = mContext.getResources().getDisplayMetrics().density;  
        return (dipValue * scale + 0.5f);  
    } 

}
