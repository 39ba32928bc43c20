/*
 * Shared base for fragments. It keeps the attaching activity as the context that its toast helpers
 * use. It turns a response's business error code into a notice or a token callback. It also logs
 * network failures through App.
 */
package com.renmenia.pediatrics.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.litesuits.http.response.Response;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.utilities.ToastUtils;

public class BaseFragment extends Fragment {

    /**
     * Set in onAttach and null before it, so the toast helpers only work once the fragment is
     * attached.
     */
    public Context mContext;

    public boolean isNetRequesting = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * 接口返回包含业务code异常处理，如果有自己特定的异常处理，请重写
     *
     * @param data
     */
    public void onBusinessResponseError(BaseResponse data, Response res) {
        // Codes 1, 2 and 3 show fixed notices, and -1 goes to onAccessTokenError. Any other code,
        // including 0, shows the server's errorMsg. Only code 3 also saves the raw response
        // through App.
        if (data.errorCode == 1) {
            showToast(R.string.notice_no_account);
        } else if (data.errorCode == -1) {
            onAccessTokenError();
        } else if (data.errorCode == 2) {
            showToast(R.string.notice_param_incorrect);
        } else if (data.errorCode == 3) {
            showToast(R.string.notice_server_lazy);
            App.getInstance().saveException(res);
        } else {
            showToastForError(data.errorMsg);
        }

    }

    public void showToastForError(String content) {
        ToastUtils.show(mContext, content);
    }

    /**
     * Does nothing by default; subclasses override it to react to error code -1.
     */
    public void onAccessTokenError() {

    }

    public void showToastForNetEx(Response res) {
        showToast(R.string.notice_net_error);
        // The logged text is the response body with newlines replaced by spaces. If the body is
        // empty it is the response's toString(), and if res itself is null it is the literal
        // "null".
        String content="";
        if (res != null) {
            if (!TextUtils.isEmpty(res.getString())) {
                content = res.getString().replace("\n", " ");
            } else {
                content = res.toString().replace("\n", " ");
            }
        }else {
            content = "null";
        }
        App.getInstance().saveBLog(105, content, "");
    }

    public void showToast(int resId) {
        ToastUtils.show(mContext, resId);
    }

}
