/*
 * Fetches the current account's push messages for the last 365 days and shows them in a list, in
 * the reverse of the order the server returns them. After the views are bound, the alert sound is
 * stopped, the title is set and the fetch starts. The fetch callback fills the shared rawDatas
 * list, and the list view is rebuilt from rawDatas when the request finishes. The clean button
 * asks for confirmation first, then asks the server to delete the messages. The local list is
 * emptied only after the server reports success.
 */
package com.renmenia.pediatrics.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.PushMessageAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.PushMessage;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.net.response.GetPushMessageResponse;
import com.renmenia.pediatrics.utilities.DialogUtil;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_message_system)
public class SystemMessageActivity extends BaseActivity {

    @ViewById
    ListView lv_Message;
    @ViewById
    TextView tv_title;
    /**
     * Shared by the fetch and clean callbacks; every adapter is built over this same list object.
     */
    ArrayList<PushMessage> rawDatas = new ArrayList<>();
    PushMessageAdapter adpater;

    @AfterViews
    protected void initAfterViews() {
        app.stopAlertAudio();
        tv_title.setText(R.string.message_title);
        getPushMessage();
    }

    @Click
    void tv_title() {

    }

    @Click
    void tv_Clean() {
        DialogUtil.getAlertDialog(context, R.string.tips, R.string.notice_clear_message, R.string.confirm,
                R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cleanPushMessage();
                    }
                }).show();
    }

    private void getPushMessage() {
        // Cleared before the request, so a refetch never duplicates entries and a failed request
        // leaves the list empty.
        rawDatas.clear();
        int days =365;
        // Window start is today's start shifted back by days - 1, so with days = 365 it goes back
        // 364 days and the window, today included, spans 365 days.
        Date conciseDate = TimeUtil.countDate(TimeUtil.getTodayStartTime(), -(days - 1));
        BLL.getInstance().getPushMessage(app.getAccountId(), conciseDate.getTime(), days,
                new HttpModelHandler<GetPushMessageResponse>() {
                    @Override
                    protected void onSuccess(GetPushMessageResponse data, Response res) {
                        Kit.logSuccess(res);
                        if (data.isSuccess()) {
                            if (data.result != null) {
                                Log.e("getPushMessage", "size:" + data.result.size());
                                if (data.result.size() > 0) {
                                    rawDatas.addAll(data.result);
                                    // Reversing the whole list is correct here only because it was
                                    // cleared before the request and so holds just this response.
                                    Collections.reverse(rawDatas);
                                }
                                // The unread count is reset only on a successful response with a
                                // non-null result, even if that result is empty.
                                app.clearMessageCount();
                            }
                        } else {
                            showToastForError(data.errorMsg);
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getPushMessage", res);
                        showToastForNetEx(res);
                    }

                    @Override
                    protected void onFinish() {
                        // The list is rebuilt once the request ends, so the view shows the empty
                        // list after a failure.
                        refreshMessage();
                    }
                });
    }

    private void refreshMessage() {
        // A new adapter is made on every refresh rather than reusing the old one.
        adpater = new PushMessageAdapter(context, rawDatas);
        lv_Message.setAdapter(adpater);
        adpater.notifyDataSetChanged();
    }

    private void cleanPushMessage() {
        BLL.getInstance().cleanPushMessage(app.getAccountId(), new HttpModelHandler<BooleanResponse>() {
            @Override
            protected void onSuccess(BooleanResponse data, Response res) {
                Kit.logSuccess(res);
                if (data.isSuccess()) {
                    // Local data is dropped only after the server confirms; on an error or failure
                    // the list stays as it was.
                    rawDatas.clear();
                    refreshMessage();
                } else {
                    showToastForError(data.errorMsg);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("cleanPushMessage", res);
                showToastForNetEx(res);
            }
        });
    }
}
