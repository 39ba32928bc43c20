/*
 * Collects a child's profile (nickname, sex, birthday, height, weight and two yes/no convulsion
 * answers) through wheel pickers shown in popup windows, then sends it to the server through BLL.
 * Each field row opens a popup and sets checkedView, so the shared itemsOnClick confirm handler
 * knows which TextView gets the chosen value. btn_add reads the values back from those TextViews,
 * builds a Child, and either adds it directly or, when a cropped avatar was saved, creates it and
 * then uploads the avatar. The avatar path is camera or gallery, then the system crop screen, then
 * a timestamp-named PNG under the external storage "/Ask" folder. On success the child is returned
 * as a result extra, and the "/Ask" folder is deleted.
 */
package com.renmenia.pediatrics.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.response.AddChildResponse;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.utilities.ToastUtils;
import com.renmenia.pediatrics.utilities.image.FileUtils;
import com.renmenia.pediatrics.view.SelectBirthdayPopupWindow;
import com.renmenia.pediatrics.view.SelectPicPopupWindow;
import com.renmenia.pediatrics.view.SelectPopupWindow;
import com.renmenia.pediatrics.view.select.LoopView;
import com.renmenia.pediatrics.view.select.OnItemSelectedListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_addchildren)
public class AddChildrenActivity extends BaseActivity implements OnDateChangedListener {
	// 添加宝宝
	public static final int ADDCHILD = 20;
	public static final int SAVEINSTENCE = 10;
	/**
	 * Result code sent when the user leaves through the back arrow.
	 */
	public static final int CODE_CHILDREN = 11;
	/**
	 * When true, the back arrow is hidden, the back key is swallowed, and success switches the app
	 * to the new child and opens the main screen.
	 */
	@Extra 
	boolean isNoChild = false;

	/**
	 * Wheel items for the birthday picker: years 1920 up to the current year, months 1 to 12, days
	 * 1 to 31, all as strings. Index arithmetic elsewhere relies on index 0 being 1920, so year N
	 * sits at index N - 1920.
	 */
	final ArrayList<String> year = new ArrayList<String>();
	final ArrayList<String> month = new ArrayList<String>();
	final ArrayList<String> day = new ArrayList<String>();
	
	/**
	 * Child returned by the server after creation; kept so a later avatar retry reuses its childId
	 * instead of creating the child again.
	 */
	private Child newChild;
	private Child child;
	@ViewById 
	EditText et_name;
	@ViewById 
	ImageView iv_left, iv_icon;
	@ViewById 
	TextView tv_title,tv_seticon,tv_sex,tv_birth,tv_height,
	tv_weight,tv_convulsion_history,tv_convulsion_genetic_history;
	@ViewById 
	Button btn_add;
	@ViewById
	LinearLayout ll_name,ll_sex,ll_birth,ll_height,ll_weight;
	
	/**
	 * Value chosen on the single wheel. It is cleared after each confirm; a confirm while the
	 * birthday picker is open (checkedView 4) goes to the birthday branch.
	 */
	private String currentSelected = "";
	private ArrayList<String> list; 
	/**
	 * Which popup is open: 1 sex, 2 height, 3 weight, 4 birthday, 5 convulsion history, 6 family
	 * convulsion history.
	 */
	private int checkedView = 0; 
	private String sex = "";
	private String height = ""; 
	private String weight = ""; 
	private String jingJueLishi = "";
	private String jingJueYiChuanShi = "";
	/**
	 * Timestamp that names the saved avatar file; setImageToHeadView, the changePhoto check and
	 * uploadingPhoto all rebuild the same path from it.
	 */
	private long currentTimeMillis;
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
	/**
	 * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;
	/**
	 * Crop output width and height in pixels, set from 100dp when the views are ready.
	 */
	private static int output_X = 0;
	private static int output_Y = 0;
	private boolean changePhoto = false;
	private String birthday = ""; 
	String selectedYear = ""; 
	String selectedMonth = ""; 
	String selectedDay = ""; 
	/**
	 * thisMonth and thisDay are zero-based indexes into month and day, whose index 0 holds "1".
	 */
	private Integer thisYear, thisMonth, thisDay; 

	@AfterViews
	void initAfterViews() {
		tv_title.setText(R.string.add_baby);
		output_X = Kit.dp2px(100, getResources());
		output_Y = Kit.dp2px(100, getResources());
		initView();
		// 默认
		setBirthDate();
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only warns while typing; btn_add is what rejects a name containing a space.
				if (s.toString().contains(" ")) {
					ToastUtils.show(context, R.string.no_spaces);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	private void initView() {
		// With no existing child there is no screen to go back to, so the back arrow is hidden.
		if (isNoChild) {
			iv_left.setVisibility(View.GONE);
		} else {
			iv_left.setVisibility(View.VISIBLE);
		}
	}
	
	private RelativeLayout.LayoutParams layoutParams;
	
	private void setBirthDate() {
		Date date = new Date();
		thisYear = TimeUtil.getYear(date.getTime());
		// Subtracting one turns the month and day values into list indexes.
		thisMonth = TimeUtil.getMonth(date.getTime())-1;
		thisDay = TimeUtil.getDay(date.getTime())-1;
		
		for (int i = 1920; i <= thisYear; i++) {
			year.add(i + "");
		}
		for (int i = 1; i <= 12; i++) {
			month.add(i+"");
		} 
		for (int i = 1; i <= 31; i++) {
			day.add(i+"");
		}
		selectedYear = year.get(thisYear-1920);
		selectedMonth = month.get(thisMonth);
		selectedDay = day.get(thisMonth);
	}
	
	@Click
	void iv_icon(){
		hideKeyboard();
		// Picture-source popup; its take-photo and pick-photo buttons are routed through
		// itemsOnClick, which dismisses it first.
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick); 
		menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL, 0, 0); 
	}
	
	@Click
	void ll_sex(){
		hideKeyboard();
		checkedView = 1; 
		list = new ArrayList<String>();
		// The order here is confidential, man, female; btn_add maps these texts back to sex codes
		// 0, 1 and 2.
		list.add(getResources().getString(R.string.confidential));
		list.add(getResources().getString(R.string.man));
		list.add(getResources().getString(R.string.female));
		// Preset to the first item so that confirming without scrolling still picks a value.
		currentSelected = list.get(0);
		loopSelect(list);
	}
	
	private boolean popShowing = false;
	@Click
	void ll_birth(){
		// popShowing blocks a second picker popup; the confirm and cancel branches of itemsOnClick
		// clear it.
		if (!popShowing) {
			popShowing = true;
			// Each opening starts from today's date, matching the wheel start positions set below.
			selectedYear = year.get(thisYear-1920);
			selectedMonth = month.get(thisMonth);
			selectedDay = day.get(thisDay);
			hideKeyboard();		
			checkedView = 4; 
			sbp = new SelectBirthdayPopupWindow(this, itemsOnClick); 
			sbp.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL, 0, 0); 
			
			loopView = new LoopView(this);
			// thisYear - 1920 is the last index, so the year wheel opens on the current year.
			loopView.setInitPosition(thisYear-1920);
			setLoopView(loopView,year);
			loopView.setListener(new OnItemSelectedListener() {
				public void onItemSelected(int index) {
					if (index <0) { 
				     } else { 
				    	selectedYear = year.get(index);
				    	// After every wheel change, restory moves wheels back when the date is in
				    	// the future or the day doesn't exist in the chosen month.
				    	restory();
				     }	
				}
			});
			
			loopView2 = new LoopView(this);
			loopView2.setInitPosition(thisMonth);
			setLoopView(loopView2,month);
			loopView2.setListener(new OnItemSelectedListener() {
				public void onItemSelected(int index) {
					if (index <0) { 
				     } else { 
				    	selectedMonth = month.get(index);
				    	restory();
				     }	
				}
			});
			
			loopView3 = new LoopView(this);
			loopView3.setInitPosition(thisDay);
			setLoopView(loopView3,day);
			loopView3.setListener(new OnItemSelectedListener() {
				public void onItemSelected(int index) {
					if (index <0) { 
				     } else { 
				    	selectedDay = day.get(index);
				    	restory();
				     }	
				}
			});
			// The wheels are added into the popup's containers after it is shown.
			sbp.fl_year.addView(loopView);
			sbp.fl_month.addView(loopView2);
			sbp.fl_day.addView(loopView3);
		}
	}
	private LoopView loopView;
	private LoopView loopView2;
	private LoopView loopView3;
	private SelectBirthdayPopupWindow sbp;

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear from DatePicker is zero-based, hence the + 1.
		birthday = year + getResources().getString(R.string.bar)
				+ (monthOfYear + 1) + getResources().getString(R.string.bar)
				+ dayOfMonth;
	}
	
	@Click
	void ll_height(){
		hideKeyboard();
		checkedView = 2; 
		list = new ArrayList<String>();
		// 40 to 200 cm gives 161 items; 161 / 2 - 50 = 30, which is the "70" cm item, and
		// loopSelect opens the wheel at the same index.
		for (int i = 40; i <= 200; i++) {
			list.add(i + getResources().getString(R.string.cm));
		}
		currentSelected = list.get(list.size() / 2 - 50);
		loopSelect(list);
	}
	
	@Click
	void ll_weight(){
		hideKeyboard();
		checkedView = 3; 
		list = new ArrayList<String>();
		// 2 to 100 gives 99 items; 99 / 2 - 11 = 38, the "40" kg item. The last item, 100, carries
		// the "above" text instead of kg.
		for (int i = 2; i <= 100; i++) {
			if (i == 100) {
				list.add(i + getResources().getString(R.string.above));
			} else {
				list.add(i + getResources().getString(R.string.kg));
			}
		}
		currentSelected = list.get(list.size() / 2 - 11);
		loopSelect(list);
	}

	@Click
	void btn_add(){
		child = new Child();
		String name = et_name.getText().toString().trim();	
		// Checks run in order: empty name, byte length, spaces. Each failure shows a toast and
		// returns before any request.
		if (!TextUtils.isEmpty(name)) {  
			// getBytes uses Android's default UTF-8, so 18 bytes allows 18 Latin letters but only
			// 6 Chinese characters of 3 bytes each.
			if (name.getBytes().length <= 18) {
				// trim has removed outer spaces, so this only catches spaces inside the name.
				if (name.contains(" ")) {
					ToastUtils.show(context, R.string.no_spaces);
					return;
				} else {
					child.name = name;
				}
			} else {
				ToastUtils.show(context, R.string.overlong_nickname);
				return;
			}
		} else {
			showToast(R.string.empty_nickname);
			return;
		}
		// 性别
		if (getResources().getString(R.string.man).equals(tv_sex.getText().toString().trim())) {
			child.sex = 1;
		} else if (getResources().getString(R.string.female).equals(tv_sex.getText().toString().trim())) {
			child.sex = 2;
		} else if (getResources().getString(R.string.confidential).equals(tv_sex.getText().toString().trim())) {
			child.sex = 0;
		}
		// 生日
		String trim = tv_birth.getText().toString().trim();
		Date date;
		if (!TextUtils.isEmpty(trim)) {
			date = TimeUtil.getDateByYMD(trim);
			child.birthday = date.getTime();	
		} else {
			showToast(R.string.empty_birth);
			return;
		}
		// 身高
		String height = tv_height.getText().toString().trim().replace(getResources().getString(R.string.cm), "");
		if (!TextUtils.isEmpty(height)) {
			child.height = Double.parseDouble(height);
		} else {
			child.height = 0;
		}
		// 体重
		String weight = tv_weight.getText().toString().trim().replace(getResources().getString(R.string.kg), "");
		// Both the kg unit and the R.string.ab text are removed before parsing; an empty result
		// sends 0.
		if (weight.contains(getResources().getString(R.string.ab))) {
			weight = weight.replace(getResources().getString(R.string.ab), "");
		}
		if (!TextUtils.isEmpty(weight)) {
			child.weight = Double.parseDouble(weight);
		} else {
			child.weight = 0;
		}
		// 惊厥历史 家族史
		jingJueLishi = tv_convulsion_history.getText().toString().trim();
		jingJueYiChuanShi = tv_convulsion_genetic_history.getText().toString().trim();
		// True unless the field is empty or holds the "no" text.
		if (!jingJueLishi.equals(getResources().getString(R.string.convulsion_history_no))
				&& !TextUtils.isEmpty(jingJueLishi)) {
			child.jingJueLishi = true;
		} else {
			child.jingJueLishi = false;
		}
		if (!jingJueYiChuanShi.equals(getResources().getString(R.string.convulsion_history_no))
				&& !TextUtils.isEmpty(jingJueYiChuanShi)) {
			child.jingJueYiChuanShi = true;
		} else {
			child.jingJueYiChuanShi = false;
		}
		// Stops repeat submissions. Only a refused or failed request enables the button again.
		btn_add.setClickable(false);
		// With a new photo, the child is created first because the avatar upload needs the childId
		// that the server returns; a retry after a refused avatar uploads it for that child.
		if (changePhoto) {
			if (newChild != null) uploadingPhoto(newChild); else uploadingChild();
		} else {
			addChild();
		}
	}

	private void setLoopView(LoopView loopView,ArrayList<String> list) {
		// Used only for the birthday wheels; unlike the single-choice wheel, these are not set to
		// non-looping.
		loopView.setItems(list); 
		loopView.setTextSize(20);
	}
	
	private void uploadingChild() {
		// Creates the child first; only a successful result with a non-null child goes on to the
		// avatar upload.
		BLL.getInstance().addChild(app.getAccountId(), child,new HttpModelHandler<AddChildResponse>() {

					@Override
					protected void onSuccess(AddChildResponse data, Response res){
						Kit.logSuccess(res);
						if (data.isSuccess() && data.result != null) {
							newChild = data.result;
							uploadingPhoto(newChild);
						} else  {
							btn_add.setClickable(true);
							// Each errorCode shows its matching string: 4 also stores the response
							// through saveException, -1 hands off to onAccessTokenError, and any
							// other code shows the server's errorMsg.
							if (data.errorCode == 3){
								showToast(R.string.notice_param_incorrect);
							} else if (data.errorCode == 4){
								showToast(R.string.notice_server_lazy);
								App.getInstance().saveException(res);
							}else if (data.errorCode == -1) {
								onAccessTokenError();
							} else if (data.errorCode == 1){
								showToast(R.string.notice_no_account);
							} else {
								showToastForError(data.errorMsg);
							}
						}
						
					}

					@Override
					protected void onFailure(HttpException error,Response res){
						Kit.logFailure("uploadingChild",res);
						showToastForNetEx(res);
						btn_add.setClickable(true);
					}
					@Override
					protected void onFinish(){
						
					}
				});
	}

	private void addChild() {
		// Path used when no avatar was chosen; success returns straight to the caller.
		BLL.getInstance().addChild(app.getAccountId(), child,new HttpModelHandler<AddChildResponse>() {

					@Override
					protected void onSuccess(AddChildResponse data,Response res) {
						Kit.logSuccess(res);
						// The response is handled only if no photo was saved while the request was
						// in flight.
						if (!changePhoto) {
							if (data.isSuccess() && data.result != null) {
								newChild = data.result;
								showToast(R.string.successfully_added);
								onUploadSuccess(newChild);
							} else  {
								btn_add.setClickable(true);
								if (data.errorCode == 3){
									showToast(R.string.notice_param_incorrect);
								} else if (data.errorCode == 4){
									showToast(R.string.notice_server_lazy);
									App.getInstance().saveException(res);
								}else if (data.errorCode == -1) {
									onAccessTokenError();
								} else if (data.errorCode == 1){
									showToast(R.string.notice_no_account);
								} else {
									showToastForError(data.errorMsg);
								}
							}
						}
					}

					@Override
					protected void onFailure(HttpException error, Response res) {
						Kit.logFailure("addChild",res);
						showToastForNetEx(res);
						btn_add.setClickable(true);
					}
					@Override
					protected void onFinish(){
						
					}
				});
	}

	PopupWindow menuWindow;

	/**
	 * Shared by every popup on this screen. It dismisses whichever popup objects exist, then acts
	 * on the id of the button pressed.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (menuWindow != null){
				menuWindow.dismiss();	
			}		
			if (sbp != null) {
				sbp.dismiss();
			}
			switch (v.getId()) {
			case R.id.btn_confirm:
				
				// Single-wheel pickers need a non-empty choice; clearing currentSelected after use
				// means the next picker starts from its own preset.
				if (checkedView != 4 && !TextUtils.isEmpty(currentSelected)) {
					if (checkedView == 1) {
						sex = currentSelected;
						tv_sex.setText(sex);
						currentSelected = "";
					} else if (checkedView == 2) {
						height = currentSelected;
						tv_height.setText(height);
						currentSelected = "";
					} else if (checkedView == 3) {
						weight = currentSelected;
						tv_weight.setText(weight);
						currentSelected = "";
					} else if (checkedView == 5) {
						jingJueLishi = currentSelected;
						tv_convulsion_history.setText(currentSelected);
						currentSelected = "";
					} else if (checkedView == 6) {
						jingJueYiChuanShi = currentSelected;
						tv_convulsion_genetic_history.setText(currentSelected);
						currentSelected = "";
					} 
				}else{
					if (checkedView == 4) {
						// Builds the birthday text from the three wheel strings; a date later than
						// now shows invalid_time and keeps the old text.
						birthday = selectedYear
								+ getResources().getString(R.string.bar)
								+ selectedMonth
								+ getResources().getString(R.string.bar)
								+ selectedDay;
						Date selectDate = TimeUtil.getDateByYMD(birthday);
						if (new Date().getTime() < selectDate.getTime()) {
							showToast(R.string.invalid_time);
						} else {
							tv_birth.setText(birthday);
						}
					} 
				}
				// Clears the guard so the next row can open a picker.
				popShowing = false;
				break;
			case R.id.btn_cancel:
				popShowing = false;
				break;
			// The photo buttons don't touch popShowing; the picture popup never sets it.
			case R.id.btn_take_photo:
				// 动态添加头像  拍照
				choseHeadImageFromCameraCapture();
				break;
			case R.id.btn_pick_photo:
				//  相册
				choseHeadImageFromGallery();
				break;
				default:
				break;
			}
		}

	};
	
	@Click
	void iv_left(){
		setResult(CODE_CHILDREN);
		finish();
	}
	
	/**
	 * Month lists for restory's contains checks. smallMonth is wrapped as ", 4, 6, 9, 11," and
	 * matched against ", 1," style probes, so "1" does not match inside "11".
	 */
	private String bigMonth = "1, 3, 5, 7, 8, 10, 12";
	private String smallMonth = "4, 6, 9, 11";

	/**
	 * Shows one non-looping wheel centred in a SelectPopupWindow. Each scroll writes the item into
	 * currentSelected, and the confirm button reads it. Rows 5 and 6 set no start position.
	 */
	private void loopSelect(final ArrayList<String> list) {
		if (!popShowing) {
			popShowing = true;
			menuWindow = new SelectPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			LoopView loopSelectView = new LoopView(this);
			loopSelectView.setNotLoop();
			loopSelectView.setListener(new OnItemSelectedListener() {
				public void onItemSelected(int index) {
					if (index <0){
						
					}else{
						String string = list.get(index);
						currentSelected = string;
					}
				}
			});
			loopSelectView.setItems(list);
			if (checkedView == 2) {
				loopSelectView.setInitPosition(list.size() / 2 - 50);
			} else if (checkedView == 3) {
				loopSelectView.setInitPosition(list.size() / 2 - 11);
			} else if (checkedView == 1) {
				loopSelectView.setInitPosition(0);
			}

			loopSelectView.setTextSize(20);
			// The cast holds because menuWindow was just assigned a SelectPopupWindow.
			SelectPopupWindow selectPop = (SelectPopupWindow) menuWindow;
			selectPop.mRootview.addView(loopSelectView, layoutParams);
		}
	}

	/**
	 * 上传完毕
	 */
	private void onUploadSuccess(Child childresult) {
		Intent data = new Intent();
		data.putExtra("child", childresult);
		setResult(ADDCHILD, data);

		if (isNoChild) {
			app.setCurrentChildId(childresult.childId);
			MainActivity_.intent(context).start();
		}

		finish();
		// Deletes the "/Ask" folder, saved avatars included, only after the data has been handed
		// off.
		String path = Environment.getExternalStorageDirectory() + "/Ask";
		FileUtils.deleteDir(path);
	}

	@Click
	void ll_convulsion_history() {
		hideKeyboard();
		checkedView = 5; // 惊厥历史
		list = new ArrayList<String>();
		list.add(getResources().getString(R.string.convulsion_history_no));
		list.add(getResources().getString(R.string.convulsion_history_yes));
		currentSelected = list.get(0);
		loopSelect(list);
	}

	@Click
	void ll_convulsion_genetic_history() {
		hideKeyboard();
		checkedView = 6; // 惊厥家族史
		list = new ArrayList<String>();
		list.add(getResources().getString(R.string.convulsion_history_no));
		list.add(getResources().getString(R.string.convulsion_history_yes));
		currentSelected = list.get(0);
		loopSelect(list);
	}

	private void uploadingPhoto(final Child childresult) {
		// Rebuilds the path written by setImageToHeadView from the same timestamp.
		File ifile = new File(Environment.getExternalStorageDirectory() + "/Ask",currentTimeMillis + ".png");
		if (ifile != null && ifile.exists()) {
			byte[] data = Kit.getBytes(ifile);
			// 5 * 1024 * 1024 = 5,242,880 bytes; a larger file shows file_large and sends no
			// request.
			if (data.length > 5 * 1024 * 1024) {
				showToast(R.string.file_large);
			} else {
				BLL.getInstance().updateChildAvatar(app.getAccountId(),
						childresult.childId, ifile,
						new HttpModelHandler<BooleanResponse>() {
							@Override
							protected void onSuccess(BooleanResponse data,
									Response res) {
								Kit.logSuccess(res);
								// Only a successful avatar upload finishes the screen; a refusal
								// re-enables the button, and the next tap retries the avatar using
								// the saved newChild.
								if (data.isSuccess()) {
									showToast(R.string.successfully_added);
									onUploadSuccess(childresult);
								}  else  {
									btn_add.setClickable(true);
									if (data.errorCode == 3){
										showToast(R.string.notice_param_incorrect);
									} else if (data.errorCode == 4){
										showToast(R.string.notice_server_lazy);
										App.getInstance().saveException(res);
									}else if (data.errorCode == -1) {
										onAccessTokenError();
									} else if (data.errorCode == 1){
										showToast(R.string.notice_no_account);
									} else {
										showToastForError(data.errorMsg);
									}
								}
							}
							@Override
							protected void onFailure(HttpException error, Response res) {
								Kit.logFailure("updateChildAvatar",res);
								showToastForNetEx(res);
								btn_add.setClickable(true);
							}
							@Override
							protected void onFinish(){
							}
						});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is RESULT_CANCELED: it shows a toast and skips both the handling and the
		// super call.
		if (resultCode == 0) {
			showToast(R.string.cancel);
		} else {
			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				// The gallery returns a content Uri, which goes straight to the crop screen.
				cropRawPhoto(data.getData()); 
				break;
			case CODE_CAMERA_REQUEST:
				if (hasSdcard()) {
					// The camera wrote its photo to this temp file through EXTRA_OUTPUT; without
					// mounted storage no file was requested.
					File tempFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
					cropRawPhoto(Uri.fromFile(tempFile));
				} else {
					showToast(R.string.no_sdcard);
				}
				break;
			case CODE_RESULT_REQUEST:
				if (data != null) {
					setImageToHeadView(data);
					// changePhoto becomes true only after a crop result whose file was written, and
					// that is what routes btn_add to uploadingChild.
					changePhoto = new File(Environment.getExternalStorageDirectory() + "/Ask", currentTimeMillis + ".png").exists();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 保存裁减之后的图片数据
	 */
	private void setImageToHeadView(Intent data) {
		// With return-data set, the crop screen puts the cropped Bitmap in the "data" extra.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			File nf = new File(Environment.getExternalStorageDirectory() + "/Ask");
			if (!nf.exists()) {
				// mkdir creates only this one folder under external storage.
				nf.mkdir();
			}
			// Each crop gets a fresh timestamp and file; older files stay until onUploadSuccess
			// deletes the folder.
			currentTimeMillis = System.currentTimeMillis();
			String photoName = currentTimeMillis + ".png";
			File f = new File(Environment.getExternalStorageDirectory()+ "/Ask", photoName);
			try {
					FileOutputStream out = new FileOutputStream(f);
					// PNG is lossless, so Android ignores the quality value of 90.
					photo.compress(Bitmap.CompressFormat.PNG, 90, out);
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				String imagePath = f.getPath();
				// Universal Image Loader needs a file scheme URI to load a local path.
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
				ImageLoader.getInstance().displayImage(imageUrl,iv_icon);
				
				// 删除拍照临时文件
				File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				// The full-size camera file is no longer needed once the cropped copy is saved.
				if (tempFile != null && tempFile.exists()) tempFile.delete();
			}
	}

	/**
	 * 从相册中取图片
	 */
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 从相机获取图片
	 */
	private void choseHeadImageFromCameraCapture() {
		// Without mounted storage no output file is set, and the camera result then only shows
		// no_sdcard.
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void cropRawPhoto(Uri uri) {
		// Asks the system crop screen for a 1:1 crop scaled to output_X by output_Y, returned as a
		// Bitmap in the result extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the no-child case the first back press returns without calling super, so the screen
		// stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isNoChild) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 private void restory(){
	     // Wheel positions are turned back into values: year index + 1920, month and day index +
	     // 1. The iNian, iYue and iDay values are how far each selection is past today.
	     int yearItem = loopView.getSelectedItem()+1920;
	     int yueItem = loopView2.getSelectedItem()+1;
	     int riItem = loopView3.getSelectedItem()+1;
	     String currentNian = year.get(thisYear-1920);
	     String currentYue = month.get(thisMonth);
	     String currentDay = day.get(thisDay);
	     int iNian = Integer.parseInt(selectedYear)-Integer.parseInt(currentNian);
	     int iYue = Integer.parseInt(selectedMonth)-Integer.parseInt(currentYue);
	     int iDay = Integer.parseInt(selectedDay)-Integer.parseInt(currentDay);
	     
	     String selectTaday = yearItem+"-"+yueItem+"-"+riItem;
		 Date dateBySelectTaday = TimeUtil.getDateByYMD(selectTaday);
	     // For a future date, each wheel that is past today is moved back by its overshoot; for
	     // example, day 15 against a current day of 10 calls restore(5).
	     if (dateBySelectTaday.getTime()>(new Date()).getTime()) {
		    if (Integer.parseInt(selectedYear)>Integer.parseInt(currentNian)) {
				loopView.restore(iNian);
			}
			if (Integer.parseInt(selectedYear)>=thisYear && Integer.parseInt(selectedMonth)>Integer.parseInt(currentYue)) {
				loopView2.restore(iYue);
			}
			if (Integer.parseInt(selectedYear)>=thisYear && Integer.parseInt(selectedDay)>Integer.parseInt(currentDay)) {
				loopView3.restore(iDay);
			}
		} else if (bigMonth.contains(selectedMonth) && Integer.parseInt(selectedDay) > 31) {
			loopView3.restore(5);
		}else if ((", " + smallMonth + ",").contains(", " + selectedMonth + ",") && Integer.parseInt(selectedDay) > 30) {
			loopView3.restore(Integer.parseInt(selectedDay) - 30);
	     }
		if (Integer.parseInt(selectedMonth)==2) {
				// February allows 29 days when the year is divisible by 4 and 28 otherwise; day 31
				// in such a year calls restore(2).
				if (Integer.parseInt(selectedYear)%4==0 && Integer.parseInt(selectedDay)>29) {
					loopView3.restore(Integer.parseInt(selectedDay) - 29);
				}else if (Integer.parseInt(selectedYear)%4 != 0 && Integer.parseInt(selectedDay)>28) {
					loopView3.restore(Integer.parseInt(selectedDay) - 28);
				}
		}
     }
}
