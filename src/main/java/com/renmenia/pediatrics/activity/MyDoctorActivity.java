/*
 * Shows the doctors linked to the current child, with a second tab for studios. Views are wired
 * after injection and the person tab is selected. Each onResume clears the doctor list and
 * requests it again, and the request's finish callback rebuilds the adapter from myDoctors.
 * Tapping a doctor opens its detail screen with that doctor passed as an extra. The studio tab
 * only shows a toast, while the studio list has its own request and refresh pair keyed by account
 * id.
 */
package com.renmenia.pediatrics.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.CaptureActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.MyDoctorAdapter;
import com.renmenia.pediatrics.adapter.MyStudioAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Doctor;
import com.renmenia.pediatrics.net.model.MyStudio;
import com.renmenia.pediatrics.net.response.GetMyDoctorResponse;
import com.renmenia.pediatrics.net.response.GetMyStudioResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.ToastUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_doctor)
public class MyDoctorActivity extends BaseActivity {

	@ViewById
	ImageView iv_categoryPerson_line;
	@ViewById
	ImageView iv_categoryStudio_line;
	@ViewById
	TextView tv_CategoryPerson;
	@ViewById
	TextView tv_CategoryStudio;
	@ViewById
	ListView lv_MyDoctor;
	@ViewById
	ListView lv_MyStudio;
	@ViewById
	TextView tv_Title;

	MyDoctorAdapter myDoctorAdpater;
	MyStudioAdapter myStudioAdpater;

	/**
	 * Owned by this activity and handed to each new adapter. It is cleared before every request so
	 * that a reply never appends to rows from an earlier load.
	 */
	ArrayList<Doctor> myDoctors = new ArrayList<Doctor>();
	ArrayList<MyStudio> myStudios = new ArrayList<MyStudio>();

	@AfterViews
	protected void initAfterViews() {
		tv_Title.setText(R.string.my_doctor_title);
		lv_MyDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Checks the index before it reaches getItem, whose row is cast to Doctor.
				if (position >= 0) {
					Doctor itemData = (Doctor) myDoctorAdpater
							.getItem(position);

					DoctorDetailActivity_.intent(context).doctor(itemData)
							.start();
				}
			}
		});
		
		lv_MyStudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0) {
					MyStudio itemData = (MyStudio) myStudioAdpater
							.getItem(position);

					// Tapping a studio shows its name through the error toast.
					showToastForError(itemData.name);

				}
			}
		});
		
		// Called directly to set the first tab state: the doctor list is visible, the person label
		// is green with its underline, and the studio label is dark with its underline hidden.
		tv_CategoryPerson();
		
		showClosedArea();
		
	}

	@Click
	void iv_ScanQRCode() {
		Intent i = new Intent(context, CaptureActivity.class);
		startActivity(i);
	}

	@Click
	void tv_CategoryPerson() {
		lv_MyDoctor.setVisibility(View.VISIBLE);
		lv_MyStudio.setVisibility(View.GONE);
		tv_CategoryPerson.setTextColor(getResources().getColor(R.color.green));
		tv_CategoryStudio
				.setTextColor(getResources().getColor(R.color.black_text));
		iv_categoryPerson_line.setVisibility(View.VISIBLE);
		iv_categoryStudio_line.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		getMyDoctor();
	}

	private void getMyDoctor() {

		myDoctors.clear();
		// The adapter stays null until the first finish callback. Notifying it here clears the
		// stale rows on screen while the new request is pending.
		if (myDoctorAdpater != null) {
			myDoctorAdpater.notifyDataSetChanged();
		}
		
		BLL.getInstance().getMyDoctor(app.getCurrentChildId(),
				new HttpModelHandler<GetMyDoctorResponse>() {

					@Override
					protected void onSuccess(GetMyDoctorResponse data,
							Response res) {
						Kit.logSuccess(res);

						if (data.isSuccess() && data.result != null) { // 成功并且返回数据

							if (data.result.size() > 0) {
								myDoctors.addAll(data.result);
							}
						} else {
							// Error code 2 shows the server message as a plain toast. Any other
							// failed reply goes through the shared error toast.
							if(data.errorCode == 2){
								ToastUtils.show(context, data.errorMsg);
							}else{
								showToastForError(data.errorMsg);
							}
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("getMyDoctor", res);
						showToastForNetEx(res);
					}

					@Override
					protected void onFinish() {
						// The list is rebuilt in the finish callback rather than in onSuccess, so
						// the adapter is replaced with whatever myDoctors holds at that point.
						refreshMyDoctors();
					}
				});

	}

	private void refreshMyDoctors() {
		
		// A new adapter is made each time instead of only notifying the old one. This also sets
		// myDoctorAdpater, which the click handler and the null check in getMyDoctor read.
		myDoctorAdpater = new MyDoctorAdapter(context, myDoctors);
		lv_MyDoctor.setAdapter(myDoctorAdpater);
		myDoctorAdpater.notifyDataSetChanged();
	}
	
	@Click
	void tv_CategoryStudio() {
		// Only shows a toast; this handler never makes the studio list visible.
		ToastUtils.show(context, "功能正在开发中");
	}

	private void getMyStudio() {
		myStudios.clear();
		// Studios are looked up by account id, while doctors use the current child id.
		BLL.getInstance().getMyStudio(app.getAccountId(),
				new HttpModelHandler<GetMyStudioResponse>() {

					@Override
					protected void onSuccess(GetMyStudioResponse data,
							Response res) {
						if (data.isSuccess()) {

							if (data.result != null && data.result.size() > 0) {
								myStudios.addAll(data.result);
							}
						} else {
							showToastForError(data.errorMsg);
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("getMyStudio", res);
						showToastForNetEx(res);
					}

					@Override
					protected void onFinish() {
						refreshMyStudios();
					}
				});
	}

	private void refreshMyStudios() {
		myStudioAdpater = new MyStudioAdapter(context, myStudios);
		lv_MyStudio.setAdapter(myStudioAdpater);
		myStudioAdpater.notifyDataSetChanged();
	}

}
