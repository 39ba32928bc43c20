/*
 * A full-width, content-high, focusable popup that inflates the birthday selection layout and
 * exposes its root and its year, month and day containers to the caller. Both the confirm and
 * cancel buttons go to the single listener passed in, which must tell them apart by view id. No
 * click handling in this class dismisses the popup, so the listener decides when it closes.
 */
package com.renmenia.pediatrics.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renmenia.pediatrics.R;

public class SelectBirthdayPopupWindow extends PopupWindow {

	private Button btn_confirm, btn_cancel;
	/**
	 * Public, so the caller can fill or change these containers directly.
	 */
	public RelativeLayout fl_year, fl_month, fl_day;
	private View mMenuView;
	public LinearLayout mRootview;

	@SuppressLint("InflateParams")
	public SelectBirthdayPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the size is set by setWidth and setHeight below rather
		// than by the layout root.
		mMenuView = inflater.inflate(R.layout.select_birthday, null);
		btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// The cast requires the rootview element in the layout to be a LinearLayout, or
		// construction throws ClassCastException.
		mRootview = (LinearLayout) mMenuView.findViewById(R.id.rootview);
		fl_year = (RelativeLayout) mMenuView.findViewById(R.id.fl_year);
		fl_month = (RelativeLayout) mMenuView.findViewById(R.id.fl_month);
		fl_day = (RelativeLayout) mMenuView.findViewById(R.id.fl_day);
		// 取消按钮
		btn_cancel.setOnClickListener(itemsOnClick);
		// 设置按钮监听
		btn_confirm.setOnClickListener(itemsOnClick);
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

}
