/*
 * Shows a popup with five scroll wheels for year, month, day, hour and minute, preset to the
 * current moment, and sends the choice to an OnDialogClick as one text. The constructor inflates
 * the layout, fills the value lists and selection strings in initData, then binds lists and
 * listeners in initLoopView. That order matters because the wheel start positions come from the
 * now-fields that initData sets. Each wheel listener stores its chosen text in a selected-field,
 * and the year, month and day listeners also call restory, which pushes wheels back when the date
 * lies in the future or past the end of the month. The confirm button joins the five selected
 * strings and passes them on.
 */
package com.renmenia.pediatrics.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.OnDialogClick;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.view.select.LoopView;
import com.renmenia.pediatrics.view.select.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Date;

/**
 * 选择时间 （年月日时分）
 * 
 */
public class SelectYMDHMPopupWindow extends PopupWindow implements View.OnClickListener {

	private View mMenuView;
	private Button btn_confirm;
	private Button btn_cancel;
	private OnDialogClick mOnDialogClick;

	public LoopView lv_year;
	public LoopView lv_month;
	public LoopView lv_day;
	public LoopView lv_hour;
	public LoopView lv_minute;

	/**
	 * With a span of 10 the year list holds 11 entries, from ten years back up to the current
	 * year, and index 10 is the current year.
	 */
	public final int Year_Span = 10;// 年的跨度
	final ArrayList<String> years = new ArrayList<String>();// 年份选择范围
	final ArrayList<String> months = new ArrayList<String>();// 月
	final ArrayList<String> days = new ArrayList<String>();// 日
	final ArrayList<String> hours = new ArrayList<String>();// 时
	final ArrayList<String> minutes = new ArrayList<String>();// 分

	/**
	 * Hold the item text last picked on each wheel; initData presets them to the current moment
	 * and onClick joins them into the result.
	 */
	String selectedYear = "";
	String selectedMonth = "";
	String selectedDay = "";
	String selectedHour = "";
	String selectedMinute = "";
	/**
	 * nowMonth and nowDay are zero-based list indexes (month 3 is stored as 2), nowYear is the
	 * calendar year, and nowHour and nowMinute equal their own indexes because those lists start
	 * at 0.
	 */
	int nowYear;
	int nowMonth;
	int nowDay;
	int nowHour;
	int nowMinute;
	
	/**
	 * Month numbers with 31 and 30 days; restory matches the selected month text against them.
	 */
	private String bigMonth = "1, 3, 5, 7, 8, 10, 12";
	private String smallMonth = "4, 6, 9, 11";

	public SelectYMDHMPopupWindow(Context context, OnDialogClick onDialogClick) {
		super(context);
		mOnDialogClick = onDialogClick;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_ymd_hm, null);

		btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		lv_year = (LoopView) mMenuView.findViewById(R.id.lv_year);
		lv_month = (LoopView) mMenuView.findViewById(R.id.lv_month);
		lv_day = (LoopView) mMenuView.findViewById(R.id.lv_day);
		lv_hour = (LoopView) mMenuView.findViewById(R.id.lv_hour);
		lv_minute = (LoopView) mMenuView.findViewById(R.id.lv_minute);

		// initData must run first, because initLoopView reads the lists as wheel items and
		// nowMonth, nowDay, nowHour and nowMinute as start positions.
		initData();
		initLoopView();

		// These listeners are set after initLoopView, so they replace the cancel listener set
		// there; cancel therefore goes through onClick, which tells the callback before
		// dismissing.
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	private void initLoopView() {
		// Start at index Year_Span, the last entry, which is the current year.
		lv_year.setInitPosition(Year_Span);
		setLoopView(lv_year, years);
		lv_year.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				selectedYear = years.get(index);
				// Year, month and day changes can produce a future or impossible date, so they run
				// restory; hour and minute changes do not.
				restory();
			}
		});

		lv_month.setInitPosition(nowMonth);
		setLoopView(lv_month, months);
		lv_month.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				selectedMonth = months.get(index);
				restory();
			}
		});

		lv_day.setInitPosition(nowDay);
		setLoopView(lv_day, days);
		lv_day.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				selectedDay = days.get(index);
				restory();
			}
		});

		lv_hour.setInitPosition(nowHour);
		setLoopView(lv_hour, hours);
		lv_hour.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				selectedHour = hours.get(index);
			}
		});

		lv_minute.setInitPosition(nowMinute);
		setLoopView(lv_minute, minutes);
		lv_minute.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				selectedMinute = minutes.get(index);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void initData() {
		long nowTime = new Date().getTime();
		nowYear = TimeUtil.getYear(nowTime);
		// TimeUtil gives month and day 1-based; subtracting 1 turns them into indexes into months
		// and days.
		nowMonth = TimeUtil.getMonth(nowTime).intValue() - 1;
		nowDay = TimeUtil.getDay(nowTime).intValue() - 1;
		nowHour = TimeUtil.getHour(nowTime);
		nowMinute = TimeUtil.getMinute(nowTime);
		int i;
		for (i = nowYear - Year_Span; i <= nowYear; i++) {
			years.add(i + "");
		}
		for (i = 1; i <= 12; i++) {
			months.add(i + "");
		}
		// Days always run to 31 whatever the month; restory trims days that the chosen month
		// cannot have.
		for (i = 1; i <= 31; i++) {
			days.add(i + "");
		}
		for (i = 0; i < 24; i++) {
			hours.add(i + "");
		}

		for (i = 0; i < 60; i++) {
			minutes.add(i + "");
		}

		// The last year entry is the current year.
		selectedYear = years.get(years.size() - 1);
		selectedMonth = months.get(nowMonth);
		selectedDay = days.get(nowDay);
		selectedHour = hours.get(nowHour);
		selectedMinute = minutes.get(nowMinute);

	}

	private void setLoopView(LoopView loopView, ArrayList<String> list) {
		loopView.setItems(list);
		loopView.setTextSize(20);
	}

	private void restory() {
		// Turns wheel positions back into numbers: the year index plus the first listed year, and
		// the month and day indexes plus 1.
		int yearItem = lv_year.getSelectedItem() + (nowYear - Year_Span);
		int yueItem = lv_month.getSelectedItem() + 1;
		int riItem = lv_day.getSelectedItem() + 1;
		// years.get(Year_Span) is the current year; each i-value is how far the selection lies
		// ahead of today on that field, e.g. today the 10th and day 15 picked gives iDay = 5.
		String currentNian = years.get(Year_Span);
		String currentYue = months.get(nowMonth);
		String currentDay = days.get(nowDay);
		int iNian = Integer.parseInt(selectedYear)
				- Integer.parseInt(currentNian);
		int iYue = Integer.parseInt(selectedMonth)
				- Integer.parseInt(currentYue);
		int iDay = Integer.parseInt(selectedDay)
				- Integer.parseInt(currentDay);
		String selectTaday = yearItem + "-" + yueItem + "-" + riItem;
		//对于此日期判断是否为未来的时间
		Date dateBySelectTaday = TimeUtil.getDateByYMD(selectTaday);
		// For a future date each field ahead of today is pulled back by its difference; month and
		// day are pulled back only when the selected year is at least the current one.
		if (dateBySelectTaday.getTime() > new Date().getTime()) {
			if (Integer.parseInt(selectedYear) > Integer.parseInt(currentNian)) {
				lv_year.restore(iNian);
			}
			if (Integer.parseInt(selectedYear) >= nowYear &&
					Integer.parseInt(selectedMonth) > Integer.parseInt(currentYue)) {
				lv_month.restore(iYue);
			}
			if (Integer.parseInt(selectedYear) >= nowYear &&
					Integer.parseInt(selectedDay) > Integer.parseInt(currentDay)) {
				lv_day.restore(iDay);
			}
		} else {   //处理非未来的日期
			if (bigMonth.contains(selectedMonth) && Integer.parseInt(selectedDay) > 31){
				lv_day.restore(5);
			}else if (java.util.Arrays.asList(smallMonth.split(", ")).contains(selectedMonth) && Integer.parseInt(selectedDay) > 30){
				lv_day.restore(Integer.parseInt(selectedDay) - 30);
			}
		}
		// February is checked on every call: a year divisible by 4 allows 29 days, any other 28,
		// so day 31 in a non-divisible year gives restore(3).
		if (Integer.parseInt(selectedMonth) == 2) {
			if (Integer.parseInt(selectedYear) % 4 == 0) {
				if (Integer.parseInt(selectedDay) > 29) {
					lv_day.restore(Integer.parseInt(selectedDay) - 29);
				}
			} else if (Integer.parseInt(selectedYear) % 4 != 0) {
				if (Integer.parseInt(selectedDay) > 28) {
					lv_day.restore(Integer.parseInt(selectedDay) - 28);
				}
			}
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Parts are not zero-padded, so month 3, day 5, hour 9 and minute 7 give "-3-5 9:7"
			// after the year.
			String result = selectedYear + "-" + selectedMonth + "-"
					+ selectedDay + " " + selectedHour + ":" + selectedMinute;
			mOnDialogClick.confirm(result);
			dismiss();
			break;
		case R.id.btn_cancel:
			mOnDialogClick.cancel();
			dismiss();
			break;
		default:
			break;
		}

	}
}
