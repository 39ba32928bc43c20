/*
 * A vertical LinearLayout whose content the user can drag down to reveal a header area. When
 * released far enough, the content settles at a refresh position and an OnRefreshListener is asked
 * to connect a device. onInterceptTouchEvent watches moves to decide whether a mostly vertical
 * downward drag should be taken from child views. onTouchEvent then scrolls the content by half
 * the finger's movement and updates the header hint. On release or cancel, complatePull chooses
 * between springing back and refreshDownPull, and computeScroll drives the Scroller animation
 * frame by frame. Both touch methods share the stored raw coordinates, offset and direction
 * fields.
 */
package com.renmenia.pediatrics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class PullDownView extends LinearLayout {

    public OnRefreshListener onRefreshListener;
    public Scroller scroller;
    private float x_last = 0;
    private float y_last = 0;
    private float x_now = 0;
    private float y_now = 0;
    /**
     * Last vertical step in raw pixels, previous Y minus current Y: positive when the finger moves
     * up, negative when it moves down.
     */
    private float offset;
    private boolean interceptTouch = false;// 是否拦截事件的标志符
    private boolean touchStatus = false;
    /**
     * Direction classified by onInterceptTouchEvent, held as the name of a Status constant.
     */
    private String pullStatus = "normal";

    /**
     * Direction seen by onTouchEvent, true after an upward move and false after a downward one;
     * complatePull settles by it.
     */
    private boolean directionXY = false;

    /**
     * Header height in pixels; the thresholds below use a third of it.
     */
    int headHeight = 300;

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // At density 2.0 this gives 160 * 2 + 0.5 = 320.5, truncated to 320 px.
        headHeight = dip2px(160);
    }

    // 根据头部视图测量头部高度
    public void addHeadView(View headView) {
        measureView(headView);
        headHeight = headView.getMeasuredHeight();
    }

    /**
     * Measures a view that may not be laid out yet: the width comes from its params against a
     * zero-size unspecified parent spec, and the height is exact when the params give a positive
     * height, otherwise unspecified so the view reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // A view without params is measured as full width and wrap-content height.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandle = false;
        x_now = event.getRawX();
        y_now = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStatus = false;
                x_last = x_now;
                x_now = event.getRawX();
                y_last = y_now;
                y_now = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchStatus = false;
                // y_last still holds the previous event's Y here; it is advanced only after the
                // step is taken.
                offset = y_last - event.getRawY();
                y_last = y_now;
                if (offset > 0) {// 手指向上滑
                    directionXY = true;// true 向上  false 向下
                } else if (offset < 0) {// 手指向下拉
                    directionXY = false;
                    if (onRefreshListener != null) {
                        // The hint flag stays true until the pull passes a third of the header; a
                        // 320 px header gives 320 / 3 = 106 px with integer division.
                        if (Math.abs(getScrollY()) < headHeight / 3) {
                            onRefreshListener.showRefreshTxt(true);
                        } else {
                            onRefreshListener.showRefreshTxt(false);
                        }
                    }
                }
                //判断是否要滑动
                if ((pullStatus.equals(Status.down.toString()) && directionXY ? ((getScrollY() + offset / 2) >= 0) : (pullStatus.equals(Status.up.toString()) && !directionXY ? (getScrollY() <= 0) : false))) {
                    // Not consuming the move when the finger reverses against the intercepted
                    // direction: a down-classified gesture moving up stops where the scroll would
                    // reach or pass the origin, and an up-classified gesture moving down stops
                    // while scrollY is at or below zero.
                    return isHandle;
                }
                // Content moves half as far as the finger; a 40 px downward step gives offset -40
                // and scrollBy(0, -20).
                scrollBy(0, (int) (offset / 2));
                break;
            case MotionEvent.ACTION_UP:
                touchStatus = true;
                //判断是否返回到原点
                if (touchStatus) {
                    complatePull();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                complatePull();
                break;
        }
        // Every path that reaches here consumes the event.
        isHandle = true;
        return isHandle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        x_now = ev.getRawX();
        y_now = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x_last = x_now;
                y_last = y_now;
                x_now = ev.getRawX();
                y_now = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算位移
                float xCha = x_last - ev.getRawX();
                float yCha = y_last - ev.getRawY();
                // Mostly horizontal moves are left to child views, and y_last is not advanced.
                if (Math.abs(yCha) < Math.abs(xCha)) {// 小于横向滑动，子View处理
                    return isIntercept;
                }
                offset = y_last - ev.getRawY();
                y_last = y_now;
                interceptTouch = false;
                // 判断滑动方向
                if (offset > 0) {// 手指向上滑
                    pullStatus = Status.up.toString();
                } else if (offset < 0) {// 手指向下拉
                    pullStatus = Status.down.toString();
                    interceptTouch = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Intercepts once a downward step exceeds 10 px, or whenever the content is already pulled
        // a full header height or more.
        if ((interceptTouch && Math.abs(offset) > 10) || Math.abs(getScrollY()) >= headHeight) {
            isIntercept = true;
        }

        return isIntercept;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    //判断停留状态
    public void complatePull() {
        interceptTouch = false;
        // After an upward last move, the content animates back over 500 ms; scrollY -200 moves by
        // +200 and ends at 0.
        if (directionXY) {
            scroller.startScroll(0, getScrollY(), 0, Math.abs(getScrollY()), 500);
            postInvalidate();
        } else {
            // After a downward last move, a pull of at least a third of the header is held for
            // refresh, and anything less springs back.
            if (Math.abs(getScrollY()) >= headHeight / 3) {
                refreshDownPull();
            } else {
                pullDown();
            }
        }
    }

    // 刷新状态，停在刷新位置
    public void refreshDownPull() {
        interceptTouch = true;
        // Both refresh branches end at scrollY = -headHeight with the full header shown: with a
        // 320 px header, -400 moves by +80 and -200 moves by -120.
        if (Math.abs(getScrollY()) >= headHeight) {
            scroller.startScroll(0, getScrollY(), 0, Math.abs(getScrollY() + headHeight), 500);
            if (onRefreshListener != null) {
                onRefreshListener.connectDevice();
            }
        } else if (Math.abs(getScrollY()) >= headHeight / 3) {
            scroller.startScroll(0, getScrollY(), 0, -Math.abs(getScrollY() + headHeight), 500);
            if (onRefreshListener != null) {
                onRefreshListener.connectDevice();
            }
        } else {
            pullDown();
        }
        // startScroll does not move the view, so the hint reflects the position before the
        // animation.
        if (onRefreshListener != null) {
            if (Math.abs(getScrollY()) < headHeight / 3) {
                onRefreshListener.showRefreshTxt(true);
            } else {
                onRefreshListener.showRefreshTxt(false);
            }
        }
        postInvalidate();
    }

    // 恢复到原点
    public void pullDown() {
        // Posting delays the spring-back until the current event has been handled on the UI
        // thread.
        post(new Runnable() {
            public void run() {
                interceptTouch = false;
                scroller.startScroll(0, getScrollY(), 0, Math.abs(getScrollY()), 500);
                postInvalidate();
            }
        });
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller position and requests another draw until the animation
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    // 刷新监听，刷新调用方法
    public interface OnRefreshListener {
        /**
         * Called when a release reaches the refresh position.
         */
        public void connectDevice();

        public void showRefreshTxt(boolean flag);// 头部刷新状态
    }

    public enum Status {
        down, up, normal;
    }

    public void setOnRefreshListener(OnRefreshListener rlistener) {
        onRefreshListener = rlistener;
    }

    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

}
