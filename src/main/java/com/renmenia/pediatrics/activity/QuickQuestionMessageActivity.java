/*
 * Shows the current child's quick-question messages as a list and switches the same screen to one
 * message's detail, from which that message can be deleted. getMsg fills msgData and calls
 * notifyDataSetChanged on MsgAdapter, which reads that list on every call. A row click passes the
 * message's id to showMsg, which fetches it and, on a non-empty result, records shownMsgId and
 * swaps the list for ll_content. btn_delete sends shownMsgId to delMsg, and after a successful
 * delete the screen returns to the list and loads it again.
 */
package com.renmenia.pediatrics.activity;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Msg;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.net.response.GetMsgResponse;
import com.renmenia.pediatrics.utilities.Kit;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 快速提问消息界面：列出当前孩子的消息，点击一条显示详情，详情中可删除该条消息。
 */
@EActivity(R.layout.activity_qucik_question_message_meg_detail)
public class QuickQuestionMessageActivity extends BaseActivity {

	@ViewById
	TextView tv_title;
	@ViewById
	ListView lv_message; // 消息列表
	@ViewById
	LinearLayout ll_content; // 消息详情
	@ViewById
	TextView title, tv_time, tv_content; // 详情的标题、时间、内容

	/**
	 * Shared with MsgAdapter, which reads it on every call; only getMsg's success path changes it,
	 * and it always calls notifyDataSetChanged afterwards.
	 */
	ArrayList<Msg> msgData = new ArrayList<Msg>();
	private MsgAdapter adapter;
	/**
	 * own_id of the message shown in ll_content; btn_delete deletes this one.
	 */
	private String shownMsgId = "";

	/**
	 * Runs once the annotated views are bound, so the adapter and listener exist before getMsg's
	 * reply calls notifyDataSetChanged.
	 */
	@AfterViews
	void initAfterViews() {
		tv_title.setText(R.string.message_quick);
		adapter = new MsgAdapter();
		lv_message.setAdapter(adapter);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes msgData directly, because MsgAdapter shows it in the same
				// order; only the id is passed on, and the detail text comes from the server.
				showMsg(msgData.get(position).own_id);
			}
		});
		getMsg();
	}

	/**
	 * 取得消息列表。
	 */
	private void getMsg() {
		// Messages belong to the currently selected child, like the other consult calls.
		BLL.getInstance().getMsg(app.getCurrentChildId(), new HttpModelHandler<GetMsgResponse>() {
			@Override
			protected void onSuccess(GetMsgResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess()) {
					// The list is replaced, not appended to, so a reload after a delete drops the
					// deleted row; a null result leaves the list empty.
					msgData.clear();
					if (data.result != null) {
						msgData.addAll(data.result);
					}
					adapter.notifyDataSetChanged();
				} else {
					showToastForError(data.errorMsg);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getMsg", res);
				showToastForNetEx(res);
			}
		});
	}

	/**
	 * 显示一条消息的详情。
	 */
	private void showMsg(final String msgId) {
		BLL.getInstance().showMsg(app.getCurrentChildId(), msgId, new HttpModelHandler<GetMsgResponse>() {
			@Override
			protected void onSuccess(GetMsgResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess()) {
					// An empty result keeps the list on screen with no toast, so the click appears
					// to do nothing.
					if (data.result != null && data.result.size() > 0) {
						Msg msg = data.result.get(0);
						// Recorded only once a detail is actually shown, so a failed or empty
						// fetch leaves the previous id in place.
						shownMsgId = msgId;
						title.setText(msg.title);
						tv_time.setText(msg.time);
						tv_content.setText(msg.content);
						lv_message.setVisibility(View.GONE);
						ll_content.setVisibility(View.VISIBLE);
					}
				} else {
					showToastForError(data.errorMsg);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("showMsg", res);
				showToastForNetEx(res);
			}
		});
	}

	@Click
	void btn_delete() {
		// Before any detail has been shown, this passes the initial empty string.
		delMsg(shownMsgId);
	}

	/**
	 * 删除一条消息，成功后回到列表并重新取得列表。
	 */
	private void delMsg(String msgId) {
		BLL.getInstance().delMsg(app.getCurrentChildId(), msgId, new HttpModelHandler<BaseResponse>() {
			@Override
			protected void onSuccess(BaseResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess()) {
					// Switching back first means the reloaded list is visible when getMsg's reply
					// arrives; on failure the detail stays open and a toast is shown.
					showList();
					getMsg();
				} else {
					showToast(R.string.failed_to_delete);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("delMsg", res);
				showToastForNetEx(res);
			}
		});
	}

	private void showList() {
		ll_content.setVisibility(View.GONE);
		lv_message.setVisibility(View.VISIBLE);
	}

	/**
	 * The toolbar back button steps back one level: from a message's detail to the list, from the
	 * list out of the screen.
	 */
	@Override
	public void onBackClick(View view) {
		// Only the left toolbar icon steps back; any other view goes to super even while the
		// detail is open.
		if (view.getId() == R.id.iv_left && ll_content.getVisibility() == View.VISIBLE) {
			showList();
		} else {
			super.onBackClick(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats of a held key have a non-zero count and go on to super, so only the first press
		// closes the detail.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
				&& ll_content.getVisibility() == View.VISIBLE) {
			showList();
			// Returning true consumes the key, so super's default back handling does not run for
			// this press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 消息列表适配器
	 */
	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgData.size();
		}

		@Override
		public Object getItem(int position) {
			return msgData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change whenever the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			if (convertView == null) {
				h = new Holder();
				// Inflating against the parent with attachToRoot false lets the row keep the
				// layout params from item_msg.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
				h.title = (TextView) convertView.findViewById(R.id.tv_item);
				h.time = (TextView) convertView.findViewById(R.id.tvTime);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			Msg msg = msgData.get(position);
			h.title.setText(msg.title);
			h.time.setText(msg.time);
			return convertView;
		}

		class Holder {
			TextView title, time;
		}
	}
}
