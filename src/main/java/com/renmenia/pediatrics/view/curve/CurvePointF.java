package com.renmenia.pediatrics.view.curve;

import android.graphics.PointF;

/**
 * A plain holder: pointF is null until assigned, and all flags start false.
 */
public class CurvePointF {
	public PointF pointF;
	public boolean isJinJue; // 惊厥
	public boolean jinJueType; // 惊厥类型 false 开始 true 结束
	public boolean isBreak; // 断开点
}
