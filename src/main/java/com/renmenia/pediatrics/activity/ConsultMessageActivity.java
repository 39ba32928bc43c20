/*
 * Shows unread-count bubbles for the current child's system messages and doctor conversations, and
 * opens the matching list when either row is tapped. The counts are fetched again on every
 * onResume, so they refresh when the user comes back from a list.
 */
package com.renmenia.pediatrics.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.MissCount;
import com.renmenia.pediatrics.net.model.MissCountResponse;
import com.renmenia.pediatrics.utilities.Kit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 咨询消息界面。
 */
@EActivity(R.layout.activity_consult_message)
public class ConsultMessageActivity extends BaseActivity {

	@ViewById
	TextView tv_title;

	@ViewById
	TextView tv_num_systemCount;// 系统消息，即气泡

	@ViewById
	TextView tv_num_talkCount;// 与医生对话的未读消息数

	@AfterViews
	void initAfterViews() {
		tv_title.setText(R.string.title_message_consult);
		showClosedArea();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMissMsgCount();
	}

	/**
	 * 取得消息总数的未读数量。
	 */
	private void getMissMsgCount() {
		// On failure only a log is written, and both bubbles keep whatever state they had before.
		BLL.getInstance().getMissMsgCount(app.getCurrentChildId(),
				new HttpModelHandler<MissCountResponse>() {

					protected void onSuccess(MissCountResponse data,
							Response res) {
						Kit.logSuccess(res);
						if (data.isSuccess() && data.result != null) {
							MissCount result = data.result;
							String systemCount = result.system_count;
							String talkCount = result.talk_count;
							//如果system_count系统消息不为0，则显示系统消息气泡
							if (!TextUtils.equals(systemCount, "0")) {
								tv_num_systemCount.setVisibility(View.VISIBLE);
								tv_num_systemCount.setText(systemCount);
							} else {
								tv_num_systemCount.setVisibility(View.GONE);
							}
							//如果talkCount对话消息不为0，则显示对话消息的气泡
							if (!TextUtils.equals(talkCount, "0")) {
								tv_num_talkCount.setVisibility(View.VISIBLE);
								tv_num_talkCount.setText(talkCount);
							} else {
								tv_num_talkCount.setVisibility(View.GONE);
							}
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("getMissMsgCount", res);
					}
				});
	}

	/**
	 * 跳转到医生列表界面。
	 */
	@Click
	void ll_temp() {
		// Opens the conversation list, which also loads its rows for app.getCurrentChildId().
		ConsultMessageTempListActivity_.intent(context).start();
	}

	/**
	 * 跳转到快速提问消息界面。
	 */
	@Click
	void ll_quick_question() {
		QuickQuestionMessageActivity_.intent(context).start();
	}
}
