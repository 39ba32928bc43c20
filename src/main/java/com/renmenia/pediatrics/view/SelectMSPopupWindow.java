/*
 * A popup with two wheel pickers, minutes and seconds, that reports the chosen pair as
 * minute:second text to an OnDialogClick callback. The constructor fills the value lists first,
 * then sets up the wheels, because the wheels read both the lists and the starting indices.
 * Selection listeners on the wheels keep selectedMinute and selectedSecond current. Confirm sends
 * the pair and cancel notifies the callback, and both then dismiss the popup.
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
import com.renmenia.pediatrics.view.select.LoopView;
import com.renmenia.pediatrics.view.select.OnItemSelectedListener;

import java.util.ArrayList;

public class SelectMSPopupWindow extends PopupWindow implements View.OnClickListener {

	private Button btn_confirm, btn_cancel;
	public LoopView lv_second, lv_minute;
	private View mMenuView;

	private OnDialogClick mOnDialogClick;

	/**
	 * Never assigned here, so both wheels start at index 0.
	 */
	int nowSecond, nowMinute;

	final ArrayList<String> seconds = new ArrayList<>();
	final ArrayList<String> minutes = new ArrayList<>();

	String selectedSecond = "", selectedMinute = "";

	public SelectMSPopupWindow(Context context, OnDialogClick onDialogClick) {
		super(context);
		mOnDialogClick = onDialogClick;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_ms, null);
		btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

		lv_second = (LoopView) mMenuView.findViewById(R.id.lv_second);
		lv_minute = (LoopView) mMenuView.findViewById(R.id.lv_minute);

		initData();
		initLoopView();

		// 设置按钮监听
		btn_confirm.setOnClickListener(this);
		// Replaces the dismiss-only listener set in initLoopView, so cancel goes through onClick
		// and reaches the callback.
		btn_cancel.setOnClickListener(this);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	private void initLoopView() {
		lv_second.setInitPosition(nowSecond);
		setLoopView(lv_second, seconds);
		lv_second.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// The index refers to the same list that was given to this wheel.
				selectedSecond = seconds.get(index);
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
		for (int i = 0; i < 60; i++) {
			seconds.add(i + "");
		}
		// Minutes run from 0 to 60 inclusive, which is 61 entries, while seconds run from 0 to 59.
		for (int i = 0; i <= 60; i++) {
			minutes.add(i + "");
		}
		// Before any wheel moves, both selections hold "0", so confirming at once sends "0:0".
		selectedSecond = seconds.get(nowSecond);
		selectedMinute = seconds.get(nowMinute);
	}

	/**
	 * 给滚动控件添加数据及字体大小
	 *
	 * @param item
	 */
	private void setLoopView(LoopView item, ArrayList<String> data) {
		item.setItems(data);
		item.setTextSize(20);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Values are not zero-padded: minute 5 and second 7 give "5:7".
			String newValue = selectedMinute + ":" + selectedSecond;
			mOnDialogClick.confirm(newValue);
			dismiss();
			break;
		case R.id.btn_cancel:
			mOnDialogClick.cancel();
			dismiss();
			break;
		}
	}
}
