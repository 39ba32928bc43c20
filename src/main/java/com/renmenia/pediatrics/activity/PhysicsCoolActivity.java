/*
 * Records a physical-cooling note. The user ticks checkboxes, picks a time and saves. On save, the
 * tags of every checked box under layout are gathered depth-first, joined with newlines and sent
 * with a timestamp built from today's date and the chosen hour and minute. The save button is
 * disabled while a save is running and re-enabled on each outcome. A help dialog toggles open and
 * closed; each time it opens it shows the last fetched text and then fetches the text again from
 * the server.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.interfaces.TimeSelectBack;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.HelpContent;
import com.renmenia.pediatrics.net.response.MarkResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.view.TimeSelectView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("SimpleDateFormat")
@EActivity(R.layout.activity_physics_cool_layout)
public class PhysicsCoolActivity extends BaseActivity {

	@ViewById
	TextView tv_title;
	@ViewById
	TextView tv_right;
	@ViewById
	TextView dateTv;
	@ViewById
	TextView timeTv;
	@ViewById
	TextView saveNotesTv;
	@ViewById
	LinearLayout layout;
	TextView contentHlepTv;
	Dialog helpDialog;
	/**
	 * Filled by findView on each save and cleared first, so boxes checked before are not sent
	 * twice.
	 */
	List<String> contentList = new ArrayList<String>();
	/**
	 * Last help text from the server. It is null until the first fetch returns, so the first
	 * opening shows blank text until the reply arrives.
	 */
	String helpContent;
	
	
	@AfterViews
	public void initViews(){
		SimpleDateFormat dataFormat = new SimpleDateFormat(getResources().getString(R.string.date_format));
		
		tv_title.setText(R.string.phy_title);
		tv_right.setBackgroundResource(R.drawable.question_mark);
		
		dateTv.setText(dataFormat.format(new Date()));
		timeTv.setText(TimeUtil.getDateStringByHM(new Date()));
	}
	
	@Click
	public void saveNotesTv(){
		
		// Blocks repeated taps from sending the same note twice while a request is pending.
		saveNotesTv.setEnabled(false);
		
		contentList.clear();
		findView(layout);
		
		if(!contentList.isEmpty()){
			StringBuffer bufferStr = new StringBuffer();
	
			// A newline follows every item except the last. For example, tags a, b and c become
			// "a\nb\nc", and a single tag a stays "a".
			for(int i = 0;i<contentList.size();i++){
				if(i == 0 && contentList.size() == 1){
					bufferStr.append(contentList.get(i));
				}else if(i == contentList.size()-1){
					bufferStr.append(contentList.get(i));
				}else{
					bufferStr.append(contentList.get(i) + "\n");
				}
			}
			
			String timeStr = timeTv.getText().toString();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String currDateStr = dateFormat.format(new Date());
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
			Date noteDate;
			long time = 0;
			try {
				// Today's date from the device clock plus the HH:mm shown in timeTv, e.g. "08:30",
				// is parsed in the default time zone and turned into epoch milliseconds.
				noteDate = dateTimeFormat.parse(currDateStr + " " + timeStr);
				time = noteDate.getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
				
				saveNotesTv.setEnabled(true);
			}
			
			BLL.getInstance().addMark(2,bufferStr.toString(),time, new HttpModelHandler<MarkResponse>(){

				@Override
				protected void onSuccess(MarkResponse data, Response res) {
					Kit.logSuccess(res);
					
					if(data.isSuccess()){
						showToast(R.string.save_notes_success);
						finish();
					}else{
						showToastForError(data.errorMsg);
						
						// Error code 3 also passes the response to the app's saveException.
						if(data.errorCode == 3){
							App.getInstance().saveException(res);
						}
					}
					
					// Runs on both branches, including after finish() on success, so the button is
					// re-enabled for every reply.
					saveNotesTv.setEnabled(true);
					
				}

				@Override
				protected void onFailure(HttpException e, Response res) {
					Kit.logFailure("savePhysicsCool", res);
					showToastForNetEx(res);
					
					saveNotesTv.setEnabled(true);
				}
			});
		}else{
			saveNotesTv.setEnabled(true);
			showToastForError(getResources().getString(R.string.phy_centent_hint));
		}
	}
	
	@Click
	public void ll_right(){
		showHelpDialog();
	}
	
	@Click
	public void timeTb(){
		
		// Expects the time text to contain a colon. The two halves preset the picker, whose
		// callback writes the chosen "hh:mm" back into timeTv.
		String hh = timeTv.getText().toString().split(":")[0];
		String mm = timeTv.getText().toString().split(":")[1];
		
		TimeSelectView.show(this, new TimeSelectBack() {
			
			@Override
			public void timeCallBack(String hh, String mm) {
				timeTv.setText(hh + ":" + mm);
			}
		}, getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0,hh,mm);
	}
	
	private void showHelpDialog(){
		// The dialog is built only once and reused; later calls only toggle it.
		if(helpDialog == null){
			helpDialog = new Dialog(this, R.style.custom_dialog);
			helpDialog.getWindow().setWindowAnimations(-1);
			helpDialog.setContentView(R.layout.dialog_physics_cool_help_layout);
			helpDialog.setCancelable(true);
			helpDialog.setCanceledOnTouchOutside(true);
			
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = helpDialog.getWindow().getAttributes();
			// Sizes the dialog window to the full width and height of the display.
			lp.width = display.getWidth();
			lp.height = display.getHeight();
			helpDialog.getWindow().setAttributes(lp);
			
			contentHlepTv = (TextView)helpDialog.findViewById(R.id.contentTv);
			contentHlepTv.setText(helpContent);
			
			helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
			
			helpDialog.findViewById(R.id.cancelIb).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					helpDialog.dismiss();
				} 
			});
			
		}
		
		// Works as a toggle: a call while the dialog is showing closes it. Otherwise the dialog
		// shows the cached text at once and replaces it when the fetch returns.
		if(helpDialog.isShowing()){
			helpDialog.dismiss();
		}else{
			contentHlepTv.setText(helpContent);
			
			helpDialog.show();
			
			BLL.getInstance().helpContent("2", new HttpModelHandler<HelpContent>(){

				@Override
				protected void onSuccess(HelpContent data, Response res) {
					helpContent = data.result;
					contentHlepTv.setText(helpContent);
				}

				@Override
				protected void onFailure(HttpException e, Response res) {
					Kit.logFailure("getHelpContent", res);
					showToastForNetEx(res);
				}
			});
		}
	}
	
	/**
	 * Recurses into nested groups, so checked boxes at any depth count. Each tag must be a String
	 * or the cast throws.
	 */
	private void findView(ViewGroup viewGroup){
		for(int i = 0;i < viewGroup.getChildCount();i++){
			View v = viewGroup.getChildAt(i);
			if(v instanceof ViewGroup){
				findView((ViewGroup)v);
			}else {
				if(v instanceof CheckBox){
					CheckBox box = (CheckBox)v;
					if(box.isChecked()){
						contentList.add((String) box.getTag());
					}
				}
			}
		}
	}
	
	
}
