/*
 * Lets a user set a new password for an account, using the account and verification code passed in
 * as intent extras. Two eye icons switch each password field between masked and plain text, and
 * each field keeps its own state flag. Commit first checks both fields locally. It then sends the
 * reset request through BLL and keeps the commit button disabled until the request finishes.
 * Server error codes are mapped to toasts or a token-error handler, and a successful reset closes
 * the screen.
 */
package com.renmenia.pediatrics.activity;

import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.SystemUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends BaseActivity {

    @ViewById
    EditText et_NewPassword;

    @ViewById
    ImageView iv_NewPasswordShow;

    @ViewById
    EditText et_ConfirmPassword;

    @ViewById
    ImageView iv_ConfirmPasswordShow;

    @ViewById
    TextView tv_Commit;
    @ViewById
    TextView tv_title;


    /**
     * Filled from the launching intent. It stays empty if the caller does not pass it, and it is
     * sent to the server unchanged together with verifyCode.
     */
    @Extra
    String account = "";
    @Extra
    String verifyCode = "";

    @AfterViews
    void initAtterViews() {
        tv_title.setText(R.string.title_reset_password);
    }

    /**
     * False means the new-password field is currently masked. The flag is flipped after each
     * toggle, so the next click does the opposite.
     */
    private boolean isNewPasswordShow = false;

    /**
     * 新密码是否显示
     */
    @Click
    void iv_NewPasswordShow() {
        // The state is passed before it is flipped, so showPassword receives what is shown now,
        // not what the field should switch to.
        showPassword(isNewPasswordShow, iv_NewPasswordShow, et_NewPassword);

        isNewPasswordShow = !isNewPasswordShow;
    }

    private boolean isConfirmPasswordShow = false;

    /**
     * 新密码确认是否显示
     */
    @Click
    void iv_ConfirmPasswordShow() {
        showPassword(isConfirmPasswordShow, iv_ConfirmPasswordShow, et_ConfirmPassword);

        isConfirmPasswordShow = !isConfirmPasswordShow;
    }

    /**
     * @param isShowed   是否当前显示明文
     * @param imageView  显示密码的按钮
     * @param editCancel 密码输入框
     */
    private void showPassword(boolean isShowed, ImageView imageView, EditText editCancel) {
        if (isShowed) {        // 当前为明文，点击后显示点点
            imageView.setImageResource(R.drawable.danyan_large);
            editCancel.setInputType(18);
        } else {                    // 当前为点点，点击后显示明文
            imageView.setImageResource(R.drawable.yan);
            editCancel.setInputType(146);
        }

        // Changing the input type can move the cursor, so the field is focused again and the caret
        // is placed after the existing text.
        editCancel.requestFocus();
        CharSequence text = editCancel.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Click
    void tv_Commit() {
        resetPassword();
    }

    private void resetPassword() {
        // When no network is available, nothing is validated and only a toast is shown.
        if (!SystemUtils.isNetworkAvailable(context)) {
            showToast(R.string.notice_net_error);
        } else {
            // Both values are trimmed before they are checked and sent, so leading or trailing
            // spaces never count toward the length limit.
            String password = et_NewPassword.getText().toString().trim();
            String passwordConfirm = et_ConfirmPassword.getText().toString().trim();

            if (TextUtils.isEmpty(password)) {
                showToast(R.string.notice_reset_password_empty);
            } else if (TextUtils.isEmpty(passwordConfirm)) {
                showToast(R.string.notice_reset_password_confirm_empty);
            } else if (password.length() < 6 || password.length() > 16) {
                showToast(R.string.notice_password_error);
            } else if (!password.equals(passwordConfirm)) {
                showToast(R.string.notice_password_confirm_error);
            } else {
                // Prevents a second submit while the request runs; onFinish makes the button
                // clickable again after either success or failure.
                tv_Commit.setClickable(false);
                BLL.getInstance().resetPassword(account, verifyCode, password,
                        new HttpModelHandler<BooleanResponse>() {
                            @Override
                            protected void onSuccess(BooleanResponse data, Response res) {
                                Kit.logSuccess(res);
                                if (data.isSuccess()) {
                                    showToast(R.string.notice_reset_password_success);
                                    finish();
                                } else if (data.errorCode == 1) {// 验证码错误
                                    showToast(R.string.notice_verify_code_error);
                                } else if (data.errorCode == 2) {// access 为空或错误
                                    // The access-token case is passed to the shared handler
                                    // instead of showing a toast here.
                                    onAccessTokenError();
                                } else if (data.errorCode == 3) {// 参数不正确
                                    showToast(R.string.notice_param_incorrect);
                                } else if (data.errorCode == 4) {// 服务器偷懒
                                    showToast(R.string.notice_server_lazy);
                                    // Only for this error code is the raw response also handed to
                                    // the app object to be saved.
                                    App.getInstance().saveException(res);
                                } else {
                                    // Any other error code falls back to the message text sent by
                                    // the server.
                                    showToastForError(data.errorMsg);
                                }

                            }

                            @Override
                            protected void onFailure(HttpException e, Response res) {
                                Kit.logFailure("resetPassword", res);
                                showToastForNetEx(res);
                            }

                            @Override
                            protected void onFinish() {
                                tv_Commit.setClickable(true);
                            }
                        });
            }
        }

    }
}
