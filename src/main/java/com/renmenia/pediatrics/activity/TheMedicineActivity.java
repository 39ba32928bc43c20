/*
 * Shows the account's medicine list between a header row holding today's date and an editable time
 * and a footer row for adding. Tapping the header opens a time picker, tapping the footer opens an
 * add dialog, and long-pressing a medicine that is not built in opens a delete dialog. The add,
 * delete and list calls go to the server through BLL and update the shared adapter on success.
 * Saving joins every listed name into one note with today's date and the chosen time and sends it
 * through addMark with type 1. A help dialog shows the last help text it fetched and asks the
 * server for fresh text each time it opens.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.TheMedicineAdapter;
import com.renmenia.pediatrics.interfaces.TimeSelectBack;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.HelpContent;
import com.renmenia.pediatrics.net.model.Medicine;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.net.response.GetMedicineResponse;
import com.renmenia.pediatrics.net.response.MarkResponse;
import com.renmenia.pediatrics.net.response.MedicineResponse;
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

/**
 * 本次用药记录
 * 
 */
@EActivity(R.layout.activity_the_medicine_layout)
public class TheMedicineActivity extends BaseActivity {

	@ViewById
	ListView listView;
	@ViewById
	TextView tv_title,tv_right;
	@ViewById
	TextView timeTv;
	/**
	 * The header is always list position 0 and the footer is always the last position; the click
	 * handlers depend on this.
	 */
	LinearLayout timeHead,addLayout;
	/**
	 * Each dialog is built on first use and then reused, so its listeners are set only once.
	 */
	Dialog helpDialog, addDialog,delDialog;
	TheMedicineAdapter adapter;
	private Vibrator vibrator;
	/** 删除对话框当前对应的列表位置 */
	private int delPos;
	
	@SuppressLint("InflateParams")
	@AfterViews
	public void initViews(){
		SimpleDateFormat dataFormat = new SimpleDateFormat(getResources().getString(R.string.date_format));
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		tv_title.setText(R.string.medicine_title);
		tv_right.setBackgroundResource(R.drawable.question_mark);
		timeHead = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_the_medicine_time_layout, null);
		timeTv = (TextView) timeHead.findViewById(R.id.timeTv);
		TextView dateTv = (TextView) timeHead.findViewById(R.id.dateTv);
		dateTv.setText(dataFormat.format(new Date()));
		addLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_add_medicine_layout, null);
		// Header and footer are added before setAdapter, which older Android versions require.
		listView.addHeaderView(timeHead);
		listView.addFooterView(addLayout);
		listView.setOnItemClickListener(listItemOnclick);
		listView.setOnItemLongClickListener(listItemLongClick);
		listView.setAdapter(adapter = new TheMedicineAdapter(this));
		timeTv.setText(TimeUtil.getDateStringByHM(new Date()));
		getMedicineList();
	}
	
	/**
	 * 保存记事
	 */
	@Click
	public void saveNotesTv(){
		addNotes();
	}
	
	/**
	 * 帮助说明
	 */
	@Click
	public void ll_right(){
		showHelpDialog();
	}
	
	List<Medicine> list = new ArrayList<Medicine>();
	EditText medicineEt;
	AdapterView.OnItemClickListener listItemOnclick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position ==0){
				// The header time text must contain a colon, or index 1 is out of range.
				String hh =timeTv.getText().toString().split(":")[0];
				String mm =timeTv.getText().toString().split(":")[1];
				TimeSelectView.show(TheMedicineActivity.this, new TimeSelectBack() {
					
					@Override
					public void timeCallBack(String hh, String mm) {
						timeTv.setText(hh+":"+mm);
					}
				}, getWindow().getDecorView().getRootView(),Gravity.BOTTOM, 0, 0, hh,mm);
			}else if(listView.getAdapter().getCount()-1 == position){
				showAddDialog();
			}
		}
		
	};
	
	AdapterView.OnItemLongClickListener listItemLongClick = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// For the header and footer rows this item may not be a Medicine. The position checks
			// come before buildIn, so such an item is never dereferenced.
			Medicine medicine = (Medicine)listView.getAdapter().getItem(position);
			if(position != 0 && position !=listView.getAdapter().getCount()-1 && medicine.buildIn != 1){
				showDelDialog(position);
			}
			return false;
		}
		
	};
	
	TextView contentHlepTv;
	String helpContent;
	private void showHelpDialog() {
		if (helpDialog == null) {
			helpDialog = new Dialog(this, R.style.custom_dialog);
			helpDialog.getWindow().setWindowAnimations(-1);
			helpDialog.setContentView(R.layout.dialog_medicine_help_layout);
			helpDialog.setCancelable(true);
			helpDialog.setCanceledOnTouchOutside(true);
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = helpDialog.getWindow().getAttributes();
			// The dialog window is sized to the full display.
			lp.width = display.getWidth();
			lp.height = display.getHeight();
			helpDialog.getWindow().setAttributes(lp);
			contentHlepTv = (TextView) helpDialog.findViewById(R.id.contentTv);
			contentHlepTv.setText(helpContent);
			helpDialog
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			helpDialog.findViewById(R.id.cancelIb).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							helpDialog.dismiss();
						}
					});
		}
		// Calling this again while the dialog is open closes it instead.
		if (helpDialog.isShowing()) {
			helpDialog.dismiss();
		} else {
			// The last fetched text is shown at once; a new request is sent on every open and
			// replaces the text when it answers.
			contentHlepTv.setText(helpContent);
			helpDialog.show();
			/** 帮助字段提示 **/
			BLL.getInstance().helpContent("1",
					new HttpModelHandler<HelpContent>() {
						@Override
						protected void onSuccess(HelpContent data,
								Response res) {
							helpContent = data.result;
							contentHlepTv.setText(helpContent);
						}

						@Override
						protected void onFailure(HttpException e,
								Response res) {
							Kit.logFailure("helpContent",
									res);
							showToastForNetEx(res);
						}
					});
		}
	}
	/**
	 * 添加用药
	 */
	private void showAddDialog() {
		if (addDialog == null) {
			addDialog = new Dialog(this, R.style.custom_dialog);
			addDialog.getWindow().setWindowAnimations(-1);
			addDialog.setContentView(R.layout.dialog_add_medicine_layout);
			addDialog.setCancelable(true);
			addDialog.setCanceledOnTouchOutside(true);
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = addDialog.getWindow().getAttributes();
			lp.width = display.getWidth();
			lp.height = display.getHeight();
			addDialog.getWindow().setAttributes(lp);
			medicineEt = (EditText) addDialog.findViewById(R.id.contentEt);
			addDialog
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			addDialog.findViewById(R.id.cancelIb).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							addDialog.dismiss();
						}
					});
			addDialog.findViewById(R.id.confirmTv).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Blank input is ignored and the dialog stays open.
							if(!TextUtils.isEmpty(medicineEt.getText())){
								final Medicine medicineBean = new Medicine();
								medicineBean.buildIn = 0;
								medicineBean.name = medicineEt.getText().toString();
								// The field is cleared before dismissing so the reused dialog
								// opens empty next time.
								medicineEt.setText("");
								addDialog.dismiss();
								BLL.getInstance().addMedicine(
										app.getAccountId(),
										medicineBean,
										new HttpModelHandler<MedicineResponse>() {
											@Override
											protected void onSuccess(
													MedicineResponse data,
													Response res) {
												if (data.isSuccess()) {
													// The Medicine returned by the server is added, not
													// the local one, so the new row carries the server's
													// data.
													adapter.add(data.result);
												} else {
													showToastForError(data.errorMsg);
												}
												// Error code 3 also saves the response as an
												// exception; this check runs apart from the success
												// check.
												if (data.errorCode == 3) {
													App.getInstance().saveException(res);
												}
											}

											@Override
											protected void onFailure(
													HttpException e, Response res) {
												Kit.logFailure("addMedicine", res);
												showToastForNetEx(res);
											}
										});
							}
						}
					});
		}
		if (addDialog.isShowing()) {
			addDialog.dismiss();
		} else {
			addDialog.show();
		}
	}
	
	private void showDelDialog(final int pos) {
		// Set before the dialog is shown so the listener, built on first use, acts on this long
		// press.
		delPos = pos;
		if (delDialog == null) {
			delDialog = new Dialog(this, R.style.custom_dialog);
			delDialog.getWindow().setWindowAnimations(-1);
			delDialog.setContentView(R.layout.dialog_medicine_del_layout);
			delDialog.setCancelable(true);
			delDialog.setCanceledOnTouchOutside(true);
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = delDialog.getWindow().getAttributes();
			lp.width = display.getWidth();
			lp.height = display.getHeight();
			delDialog.getWindow().setAttributes(lp);
			delDialog
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			delDialog.findViewById(R.id.saveTv).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delDialog.dismiss();
						}
					});
			delDialog.findViewById(R.id.delTv).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delDialog.dismiss();
							// Copied into a final local so a later long press that changes delPos
							// cannot change which row this request removes.
							final int position = delPos;
							final Medicine medicine = (Medicine) listView.getAdapter().getItem(position);
							BLL.getInstance().delMedicine(
									app.getAccountId(),
									medicine.medId,
									new HttpModelHandler<BooleanResponse>() {
										@Override
										protected void onSuccess(
												BooleanResponse data,
												Response res) {
											if(data.isSuccess()){
												// List positions count the header row and adapter
												// indexes do not, e.g. list position 3 is adapter
												// item 2.
												adapter.remove(position-1);
											}else{
												showToast(R.string.failed_to_delete);
												if (data.errorCode == 3) {
													App.getInstance().saveException(res);
												}
											}
										}

										@Override
										protected void onFailure(
												HttpException e, Response res) {
											Kit.logFailure("delMedicine", res);
											showToastForNetEx(res);
										}
									});
						}
					});
		}
		if (delDialog.isShowing()) {
			delDialog.dismiss();
		} else {
			openVibrator();
			delDialog.show();
		}
	}
	
	private void openVibrator(){
		
		// Vibrates for 80 milliseconds when the delete dialog opens.
		vibrator.vibrate(80);
		
	}
	
	/** 请求服务器进行用药查询，成功的话将列表显示 **/
	private void getMedicineList(){
		BLL.getInstance().getQueryMedicine(app.getAccountId(), new HttpModelHandler<GetMedicineResponse>() {

			@Override
			protected void onSuccess(GetMedicineResponse data, Response res) {
				if(data.isSuccess()){
					// The adapter is set in initViews before this request is sent; the check
					// guards against it being null.
					if(adapter != null){
						adapter.setList(data.result);
					}
				}else{
					showToastForError(data.errorMsg);
					if (data.errorCode == 3) {
						App.getInstance().saveException(res);
					}
				}
			}
			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getQueryMedicine", res);
				showToastForNetEx(res);
			}
		});
	}
	
	/**
	 * 调用添加笔记接口(type为1)保存本次用药记录,成功后返回界面
	 */
	@SuppressLint("SimpleDateFormat") 
	private void addNotes() {
	// The header time is kept as "HH:mm" text and is combined with today's date below.
	String timeStr = timeTv.getText().toString();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String currDateStr = dateFormat.format(new Date());
		
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
		long time=0l;
		try {
			// Parses today's yyyyMMdd plus the time, e.g. "yyyyMMdd 08:30", into epoch
			// milliseconds.
			Date noteDate = dateTimeFormat.parse(currDateStr + " " + timeStr);
			time=noteDate.getTime();//点击的日期时间
		} catch (ParseException e1) {
			// If parsing fails, time stays 0 and the note is still sent with that time.
			e1.printStackTrace();
		}
		
		// Names are joined with newlines and no trailing newline, e.g. A and B give "A\nB"; an
		// empty list sends an empty string.
		List<Medicine> list = adapter.getList();
		StringBuffer mediniceStr =new StringBuffer();
		for(int i=0;i<list.size();i++){
			Medicine m =list.get(i);
			if(i == list.size()-1){
				mediniceStr.append(m.name);
			}else{
				mediniceStr.append(m.name+"\n");
			}
		}
		
		BLL.getInstance().addMark(1, mediniceStr.toString(), time,
				new HttpModelHandler<MarkResponse>() {
					@Override
					protected void onSuccess(MarkResponse data,
							Response res) {
						Kit.logSuccess(res);
						if (data.isSuccess()) {
							showToast(R.string.save_notes_success);
							// The screen only closes on success, so after an error the user can
							// retry.
							finish();
						} else {
							showToastForError(data.errorMsg);
							if(data.errorCode== 3){
								App.getInstance().saveException(res);
							}
						}
					}
					
					@Override
					protected void onFailure(HttpException e,
							Response res) {
						Kit.logFailure("uiAddNotes", res);
						showToastForNetEx(res);
					}
				});
	}
	
	
}
