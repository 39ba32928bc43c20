/*
 * Lists the current child's doctor conversations and opens the conversation for the tapped row.
 * Each onResume requests the list again, stores it in the public dataList and sets a new
 * TempListAdapter built from this activity. Item clicks read the doctor id back out of dataList by
 * row position.
 */
package com.renmenia.pediatrics.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.TempListAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.TalkList;
import com.renmenia.pediatrics.net.response.TalkListResponse;
import com.renmenia.pediatrics.utilities.Kit;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 咨询消息列表。
 */
@EActivity(R.layout.activity_consultmessagetemplist)
public class ConsultMessageTempListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public ArrayList<TalkList> dataList;

	@ViewById
	TextView tv_title;

	@ViewById
	ListView lv_temp;

	@AfterViews
	void initAfterViews() {
		tv_title.setText(R.string.title_doctor_list);

		// listview设置监听器
		lv_temp.setOnItemClickListener(this);
	}

	/**
	 * 从服务器获取医生对话列表的数据。
	 */
	private void initData() {
		getTalkList();
	}

	/**
	 * 获取对话列表的信息。
	 */
	private void getTalkList() {
		Log.e("getCurrentChildId", app.getCurrentChildId()+"");
		BLL.getInstance().getTalkList(app.getCurrentChildId(),
				new HttpModelHandler<TalkListResponse>() {

					protected void onSuccess(TalkListResponse data,
							Response res) {
						Kit.logSuccess(res);
						if (data.isSuccess() && data.result != null) {
							// dataList is assigned before the adapter is created, so it is already
							// in place when the adapter receives this activity.
							dataList = data.result;
							// 加载数据
							lv_temp.setAdapter(new TempListAdapter(
									ConsultMessageTempListActivity.this));
						}
						// This check runs apart from the success test: error code 2 shows the
						// server's message text as a toast.
						if (data.errorCode == 2) {
							showToastForError(data.errorMsg);
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						// Failure is only logged, and the list keeps its previous adapter.
						Kit.logFailure("getTalkList", res);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//获得医生ID，从对话列表的内容中得到
		int doctorId = Integer.parseInt(dataList.get(position).doctor_id);
		TalkDetailActivity_.intent(context).doctorId(doctorId).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
}
