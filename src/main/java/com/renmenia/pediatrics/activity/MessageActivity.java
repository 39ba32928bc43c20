/*
 * Shows the message hub: a three-row list of message categories with counts of missed messages
 * from the server. Each onResume rebuilds the row titles and the adapter, then requests the missed
 * counts for the current child. A successful reply replaces result and redraws the list. Tapping
 * row 1 or 2 opens the consult or system message screen, while row 0 only shows a toast.
 */
package com.renmenia.pediatrics.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.MessageAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.MissCount;
import com.renmenia.pediatrics.net.model.MissCountResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.ToastUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	@ViewById TextView tv_title;
	@ViewById ListView lv_message;
	/**
	 * Row titles in the order the click handler uses: index 0 group chat, 1 consult, 2 system.
	 */
	public ArrayList<String> data;
	/**
	 * Starts as an empty MissCount so the adapter has a value before the first reply arrives. It
	 * is left unchanged when a request fails or a reply carries no result.
	 */
	public MissCount result = new MissCount();
	private MessageAdapter adapter;
	
	@AfterViews
	void initAfterViews(){
		tv_title.setText(R.string.title_message);
		// Only the listener is set here. The list contents are built in onResume, which runs after
		// view injection, so lv_message is already bound when it is used there.
		initListener();
	}
	
	private void initData() {
		data = new ArrayList<String>();
		data.add(getResources().getString(R.string.message_group_chat));
		data.add(getResources().getString(R.string.message_consult));
		data.add(getResources().getString(R.string.message_system));
		
		adapter = new MessageAdapter(this);
		lv_message.setAdapter(adapter);
		
		getMissMsgCount();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to this screen, so the counts are fetched again after the user
		// comes back from a message screen.
		initData();
	}

	private void getMissMsgCount() {
		BLL.getInstance().getMissMsgCount(app.getCurrentChildId(),
				new HttpModelHandler<MissCountResponse>() {

					@Override
					protected void onSuccess(MissCountResponse data,
							Response res) {
						Kit.logSuccess(res);
						
						if (data.isSuccess() && data.result != null) {
							result = data.result;
							adapter.notifyDataSetChanged();
						} 
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("getMissMsgCount", res);
					}
				});
	}
	
	
	private void initListener() {
		lv_message.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			ToastUtils.show(context, "功能正在开发中!");
			break;
		case 1:
			ConsultMessageActivity_.intent(context).start();
			break;
		case 2:
			SystemMessageActivity_.intent(context).start();
			break;

		default:
			break;
		}
		
	}
	
}
