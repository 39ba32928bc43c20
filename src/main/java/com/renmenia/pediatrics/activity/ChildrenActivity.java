/*
 * Lists the children of the current account, loaded from the server through BLL and shown in
 * reverse of the order received. Tapping a row opens the edit screen with that child and the list
 * size, and the add icon opens the add screen. Both screens are started for a result, and certain
 * result codes trigger a reload. The adapter is built from the activity alone, and the loaded list
 * sits in the public mData field.
 */
package com.renmenia.pediatrics.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.ChildrenActivityAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.response.GetChildrenResponse;
import com.renmenia.pediatrics.utilities.Kit;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_children)
public class ChildrenActivity extends BaseActivity {

    /**
     * Request codes for the two child screens; onActivityResult branches on result codes, not on
     * these.
     */
    private static final int ADDCHILD = 2;
    private static final int EDITCHILDREN = 1;
    @ViewById
    TextView tv_title;

    @ViewById
    ImageView iv_addbaby;

    @ViewById
    ListView lv_children;

    private ChildrenActivityAdapter mAdapter;

    /**
     * Null until the first successful load; the row click handler indexes into it.
     */
    public ArrayList<Child> mData;

    /**
     * Runs after view injection, and again for result code 20, which resets the title, reloads and
     * sets the click listener again.
     */
    @AfterViews
    protected void initAfterViews() {
        tv_title.setText(R.string.title_choose_children);
        initData();
        initListener();
    }

    private void initData() {
        BLL.getInstance().getChildren(app.getAccountId(), new HttpModelHandler<GetChildrenResponse>() {
            @Override
            protected void onSuccess(GetChildrenResponse data, Response res) {
                Kit.logSuccess(res);
                // A load counts only with the success flag and a non-null list. Error codes here
                // differ from the other screens: 1 no account, 3 server error with the response
                // saved, -1 access-token handling.
                if (data.isSuccess() && data.result != null) {
                    mData = data.result;
                    // Reversed in place, so a received [A, B, C] is shown as [C, B, A].
                    Collections.reverse(mData);
                    // A new adapter is set on every load.
                    mAdapter = new ChildrenActivityAdapter(ChildrenActivity.this);
                    lv_children.setAdapter(mAdapter);
                } else if (data.errorCode == 1) {
                    showToast(R.string.notice_no_account);
                } else if (data.errorCode == 3) {
                    showToast(R.string.notice_server_lazy);
                    App.getInstance().saveException(res);
                } else if (data.errorCode == -1) {
                    onAccessTokenError();
                } else {
                    showToastForError(data.errorMsg);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("getChildren", res);
                showToastForNetEx(res);
            }
        });
    }

    @Click
    void iv_addbaby() {
        AddChildrenActivity_.intent(context).startForResult(ADDCHILD);
    }

    private void initListener() {
        lv_children.setOnItemClickListener(new ChildrenOnItemClickListener());
    }

    class ChildrenOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position indexes mData directly, and the list size goes along as the "size"
            // extra.
            EditChildrenActivity_.intent(context).child(mData.get(position)).extra("size", mData.size()).startForResult(EDITCHILDREN);
        }
    }

    public static class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 11 always reloads. Result 20 reruns initAfterViews and result 12 reloads, both
        // only when a result intent came back. Other codes change nothing.
        if (resultCode == 11) {
            initData();
        } else if (resultCode == 20) {
            if (data != null) {
                initAfterViews();
            }
        } else if (resultCode == 12) {
            if (data != null) {
                initData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
