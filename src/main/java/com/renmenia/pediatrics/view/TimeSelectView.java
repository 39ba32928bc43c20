/*
 * Shows a popup with hour and minute wheels for picking a time of the current day no later than
 * now, and returns the chosen hour and minute as two-digit strings through a TimeSelectBack. The
 * static show method builds the window and displays it with an initial hour and minute. While it
 * is open the host activity is dimmed to 0.4 alpha, and the dismiss listener restores full alpha.
 * The hour wheel only lists hours up to the current one, while the minute-wheel scroll listener
 * and the submit handler compare the pick with the current time. When the pick is later, they snap
 * back to the current minute or return the current time instead.
 */
package com.renmenia.pediatrics.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.TimeSelectBack;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.view.wheel.AbstractWheelTextAdapter;
import com.renmenia.pediatrics.view.wheel.OnWheelScrollListener;
import com.renmenia.pediatrics.view.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 滚动选择时间
 */
@SuppressLint("InflateParams")
public class TimeSelectView extends PopupWindow {

    /**
     * Used to inflate the layout and to change the alpha of its window while the popup is shown.
     */
    private Activity activity;

    /**
     * Wraps the inflated layout as the popup content and holds that single child.
     */
    private ViewFlipper viewfipper;

    WheelView hourWheel, minuteWheel;

    TimeAdapter hourAdapter, minuteAdapter;

    View menuView;

    private TimeSelectBack timeSelectBack;

    /**
     * Cancel only dismisses without telling the callback; the dismiss listener restores the
     * activity alpha.
     */
    View.OnClickListener cancleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * @param act            是activity
     * @param timeSelectBack 回调接口
     * @param parent         父view
     * @param gravity        显示位置
     * @param x              水平偏移量
     * @param y              垂直偏移量
     * @param hh             初始化显示的小时
     * @param mm             初始化显示的分
     */
    public static void show(Activity act, TimeSelectBack timeSelectBack, View parent, int gravity, int x, int y, String hh, String mm) {
        // A new window is built on each call; hh and mm are parsed as item indexes, so they must
        // be numeric, hh from 0 to the current hour and mm from 0 to 59.
        TimeSelectView selectView = new TimeSelectView(act, timeSelectBack);
        selectView.showAtLocation(parent, gravity, x, y, hh, mm);
    }

    private TimeSelectView(Activity act, TimeSelectBack timeSelectBack) {

        this.activity = act;

        this.timeSelectBack = timeSelectBack;

        menuView = LayoutInflater.from(activity).inflate(
                R.layout.time_selcet_layout, null);

        // 取消按钮
        menuView.findViewById(R.id.cancel).setOnClickListener(cancleClick);
        // 确定按钮
        menuView.findViewById(R.id.submit).setOnClickListener(submit);

        viewfipper = new ViewFlipper(activity);
        viewfipper.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        hourWheel = (WheelView) menuView.findViewById(R.id.hourWheel);
        minuteWheel = (WheelView) menuView.findViewById(R.id.minuteWheel);

        // Current hour taken from the text of TimeUtil.getDateStringByHM, which this class splits
        // on a colon into hour and minute.
        int hour = Integer.valueOf(TimeUtil.getDateStringByHM(new Date()).split(":")[0]);

        // 小时可选范围为 0 到当前小时
        if (hour >= 0) {
            // Adds one so the current hour itself is listed: at hour 14 the array gets 15 entries,
            // 00 to 14.
            hour = hour + 1;
        }

        String[] strs = new String[hour];
        for (int i = 0; i < strs.length; i++) {
            // Zero-padding to two digits keeps each item's index equal to its value and makes hour
            // plus minute four digits for the yyyyMMddHHmm parse.
            if (i < 10)
                strs[i] = "0" + i;
            else
                strs[i] = "" + i;
        }

        hourAdapter = new TimeAdapter(activity, strs);

        strs = new String[60];
        for (int i = 0; i < strs.length; i++) {
            if (i < 10)
                strs[i] = "0" + i;
            else
                strs[i] = "" + i;
        }

        minuteAdapter = new TimeAdapter(activity, strs);

        hourWheel.setViewAdapter(hourAdapter);
        minuteWheel.setViewAdapter(minuteAdapter);

        // Only the minute wheel needs this check, since the hour wheel cannot go past the current
        // hour; within that hour a later minute is scrolled back.
        minuteWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int minu = getSystemCurrentMinu();
                if (minu > -1) {
                    // The minute list starts at 00, so the current minute is also its index: at
                    // 14:20 this scrolls to item 20.
                    minuteWheel.setCurrentItem(minu, true);
                }
            }
        });

        // Both wheels start at 00; the show methods then move them to the requested time.
        hourWheel.setCurrentItem(0);
        minuteWheel.setCurrentItem(0);

        viewfipper.addView(menuView);
        // 100 * 60 * 1000 ms is 100 minutes between flips.
        viewfipper.setFlipInterval(100 * 60 * 1000);

        setContentView(viewfipper);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1.0f);
            }
        });

        // -1 as an ARGB int is opaque white.
        ColorDrawable dw = new ColorDrawable(-1);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.AlertDialogAnima);
        update();
    }

    public void showAtLocation(View parent, int gravity, int x, int y, String hh, String mm) {
        super.showAtLocation(parent, gravity, x, y);
        // Dims the activity behind the popup; onDismiss undoes it.
        setWindowAlpha(activity, 0.4f);
        hourWheel.setCurrentItem(Integer.valueOf(hh));
        minuteWheel.setCurrentItem(Integer.valueOf(mm));
        viewfipper.startFlipping();
    }

    @SuppressLint("NewApi")
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity, String hh, String mm) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        setWindowAlpha(activity, 0.4f);
        hourWheel.setCurrentItem(Integer.valueOf(hh));
        minuteWheel.setCurrentItem(Integer.valueOf(mm));
        viewfipper.startFlipping();
    }

    /**
     * Changes the alpha of the whole activity window through its layout params; 1.0 is fully
     * opaque.
     */
    public void setWindowAlpha(Activity contenxt, float alphaValue) {
        WindowManager.LayoutParams lp = contenxt.getWindow().getAttributes();
        lp.alpha = alphaValue;
        contenxt.getWindow().setAttributes(lp);
    }

    @SuppressLint("SimpleDateFormat")
    View.OnClickListener submit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            setWindowAlpha(activity, 1.0f);

            if (timeSelectBack != null) {
                String tiemStr = null;
                // Prefixes today's yyyyMMdd to the four picked digits so the pick can be compared
                // with now as a full instant.
                SimpleDateFormat allformat = new SimpleDateFormat("yyyyMMddHHmm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String dateStr = dateFormat.format(new Date());
                Date olDdate = null;
                try {
                    olDdate = allformat.parse(dateStr + hourAdapter.getItemText(hourWheel.getCurrentItem()).toString() + minuteAdapter.getItemText(minuteWheel.getCurrentItem()).toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date newDate = new Date();
                // A pick later than now is replaced by the hour and minute of the current time;
                // otherwise the wheel texts, already two digits, are passed.
                if (olDdate.getTime() > newDate.getTime()) {
                    tiemStr = TimeUtil.getDateStringByHM(newDate);
                    timeSelectBack.timeCallBack(tiemStr.split(":")[0], tiemStr.split(":")[1]);
                } else {
                    timeSelectBack.timeCallBack(hourAdapter.getItemText(hourWheel.getCurrentItem()).toString(),
                            minuteAdapter.getItemText(minuteWheel.getCurrentItem()).toString());
                }
            }
            // Dismisses whether or not a callback is set.
            dismiss();
        }
    };

    private class TimeAdapter extends AbstractWheelTextAdapter {

        /**
         * Only the two-argument constructor sets items; with the one-argument constructor they
         * stay null and getItemsCount reports 0.
         */
        private String[] items;

        public TimeAdapter(Context context, String[] strs) {
            super(context);
            this.items = strs;
        }

        protected TimeAdapter(Context context) {
            super(context, R.layout.modify_item, 0);
            setItemTextResource(R.id.item);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The index must lie between 0 and items.length - 1.
            return items[index];
        }
    }

    /**
     * 所选时间晚于当前时间时返回当前时间的分钟，否则返回-1
     */
    @SuppressLint("SimpleDateFormat")
    public int getSystemCurrentMinu() {
        // Same comparison as the submit handler: today's date joined with the wheel texts is
        // parsed and checked against now, e.g. at 14:20 with 14:35 picked it returns 20.
        SimpleDateFormat allformat = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateStr = dateFormat.format(new Date());
        Date olDdate = null;
        try {
            olDdate = allformat.parse(dateStr + hourAdapter.getItemText(hourWheel.getCurrentItem()).toString()
                    + minuteAdapter.getItemText(minuteWheel.getCurrentItem()).toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date newDate = new Date();
        if ((olDdate.getTime() > newDate.getTime())) {
            String tiemStr = TimeUtil.getDateStringByHM(newDate);
            return Integer.valueOf(tiemStr.split(":")[1]);
        } else {
            return -1;
        }
    }
}
