/*
 * Animation that, on each frame, linearly interpolates a progress value and an angle between start
 * and end values set beforehand. It pushes the progress into a ClothingView and the angle into a
 * DrawCircleView. The arc and the marker therefore move together. Only the two-view constructor
 * supplies these targets. Call setProgressValue and setAngleValue before starting; otherwise both
 * deltas stay zero and nothing moves.
 */
package com.renmenia.pediatrics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 圆的动画
 */
public class CircleAnimation extends Animation {
    private DrawCircleView circleView;   // 声明Animation动画所使用到的PROGRESS
    private ClothingView view;
    // 进度条弧度范围
    private float startAngleValue;
    private float deltaAngleValue;
    // 进度条百分比范围
    private float startProgressValue;
    private float deltaProgressValue;

    public CircleAnimation(ClothingView view, DrawCircleView circleView) {
        this.view = view;
        this.circleView = circleView;
    }

    public CircleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressValue(float start, float end) {
        startProgressValue = start;
        deltaProgressValue = end - start;
    }

    public void setAngleValue(float start, float end) {
        startAngleValue = start;
        deltaAngleValue = end - start;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Example: progress set from 20 to 80 at interpolatedTime 0.5 gives 20 + 60 * 0.5 = 50;
        // the angle is computed the same way.
        view.setProgress(startProgressValue + deltaProgressValue * interpolatedTime);
        circleView.setAngle(startAngleValue + deltaAngleValue * interpolatedTime);
    }

}
