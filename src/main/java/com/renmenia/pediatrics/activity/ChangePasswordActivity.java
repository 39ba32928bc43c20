/*
 * Lets the user change a numeric password through three fields (old, new and repeated new), each
 * with an eye icon that switches that field between masked and visible input. A shared focus
 * listener warns when a field left non-empty holds anything but digits or fewer than six
 * characters. The confirm handler checks emptiness, length and matching, then sends the change
 * through BLL with the button disabled until the request finishes. On server success it writes the
 * new password into the cached login info, stores an access token derived from the new password,
 * and closes the screen.
 */
package com.renmenia.pediatrics.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.LoginInfo;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity {

    @ViewById
    TextView tv_title;
    @ViewById
    EditText et_oldpwd, et_newpwd, et_renewpwd;
    @ViewById
    ImageView iv_oldpwd_danyan, iv_newpwd_danyan, iv_renewpwd_danyan;
    @ViewById
    Button btn_confirm;

    /**
     * Each flag is true while its field counts as masked; the matching icon handler flips it, so
     * the first click on an icon shows that field's text.
     */
    private boolean oldpwdFlag = true;
    private boolean newpwdFlag = true;
    private boolean renewpwdFlag = true;

    @AfterViews
    void initAtterViews() {
        tv_title.setText(R.string.change_password);
        initView();
        initListener();
    }

    private void initView() {
        // Puts the cursor after any text already in each field.
        et_oldpwd.setSelection(et_oldpwd.getText().toString().length());
        et_newpwd.setSelection(et_newpwd.getText().toString().length());
        et_renewpwd.setSelection(et_renewpwd.getText().toString().length());
    }

    private void initListener() {
        // Each field gets its own listener instance, but the listener picks its message from the
        // view id, so all three behave the same way.
        et_oldpwd.setOnFocusChangeListener(new ChangePWDOnFocusChangeListener());
        et_newpwd.setOnFocusChangeListener(new ChangePWDOnFocusChangeListener());
        et_renewpwd.setOnFocusChangeListener(new ChangePWDOnFocusChangeListener());
    }

    /**
     * Bound by name to the old-password eye icon. Both branches keep TYPE_CLASS_NUMBER and swap
     * only the variation, then move the cursor back to the end after the input type changes.
     */
    @Click
    void iv_oldpwd_danyan() {
        if (oldpwdFlag) {
            iv_oldpwd_danyan.setImageResource(R.drawable.yan);
            oldpwdFlag = false;
            et_oldpwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et_oldpwd.setSelection(et_oldpwd.getText().toString().length());
        } else {
            iv_oldpwd_danyan.setImageResource(R.drawable.danyan_large);
            oldpwdFlag = true;
            et_oldpwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            et_oldpwd.setSelection(et_oldpwd.getText().toString().length());
        }
    }

    /**
     * Same toggle as the old-password icon, driven by newpwdFlag for the new-password field.
     */
    @Click
    void iv_newpwd_danyan() {
        if (newpwdFlag) {
            iv_newpwd_danyan.setImageResource(R.drawable.yan);
            newpwdFlag = false;
            et_newpwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et_newpwd.setSelection(et_newpwd.getText().toString().length());
        } else {
            iv_newpwd_danyan.setImageResource(R.drawable.danyan_large);
            newpwdFlag = true;
            et_newpwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            et_newpwd.setSelection(et_newpwd.getText().toString().length());
        }
    }


    /**
     * Same toggle for the repeated-password field, driven by renewpwdFlag.
     */
    @Click
    void iv_renewpwd_danyan() {
        if (renewpwdFlag) {
            iv_renewpwd_danyan.setImageResource(R.drawable.yan);
            renewpwdFlag = false;
            et_renewpwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et_renewpwd.setSelection(et_renewpwd.getText().toString().length());
        } else {
            iv_renewpwd_danyan.setImageResource(R.drawable.danyan_large);
            renewpwdFlag = true;
            et_renewpwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            et_renewpwd.setSelection(et_renewpwd.getText().toString().length());
        }
    }

    /**
     * Checks run in order and only the first failing one shows a toast: any field empty, old
     * shorter than six, new or repeat shorter than six, new and repeat different. For example, old
     * "12345" with valid new values stops at the old-password check. Digits are not checked here;
     * that rule only produces warnings from the focus listener.
     */
    @Click
    void btn_confirm() {
        final String oldpwd = et_oldpwd.getText().toString();
        final String newpwd = et_newpwd.getText().toString();
        String renewpwd = et_renewpwd.getText().toString();
        if (TextUtils.isEmpty(oldpwd) | TextUtils.isEmpty(newpwd) | TextUtils.isEmpty(renewpwd)) {
            showToast(R.string.notice_password_empty);
        } else if (oldpwd.length() < 6) {
            showToast(R.string.notice_password_error);
        } else if (newpwd.length() < 6 | renewpwd.length() < 6) {
            showToast(R.string.check_newpaw);
        } else if (!newpwd.equals(renewpwd)) {
            showToast(R.string.notice_password_confirm_error);
        } else {
            hideKeyboard();
            // Disabled so repeated taps cannot send the request twice; onFinish makes it clickable
            // again.
            btn_confirm.setClickable(false);
            // The call takes the new password before the old one.
            BLL.getInstance().changePassword(app.getAccountId(), newpwd, oldpwd, new HttpModelHandler<BooleanResponse>() {
                @Override
                protected void onSuccess(BooleanResponse data, Response res) {
                    Kit.logSuccess(res);
                    // On success the cached login info and the stored token both move to the new
                    // password before the screen closes, so the saved password and token match
                    // what the server now holds.
                    if (data.isSuccess()) {
                        showToast(R.string.change_password_success);
                        reSaveLoginInfo(newpwd);
                        String httpToken = BLL.getHttpToken(newpwd);
                        Settings.setAccessToken(httpToken);
                        ChangePasswordActivity.this.finish();
                    } else if (data.errorCode == 2) {
                        onAccessTokenError();
                    } else if (data.errorCode == 1) {
                        showToast(R.string.notice_no_account);
                    } else if (data.errorCode == 3) {
                        showToast(R.string.notice_param_incorrect);
                    } else if (data.errorCode == 5) {
                        showToast(R.string.notice_server_lazy);
                        App.getInstance().saveException(res);
                    } else if (data.errorCode == 4) {
                        showToast(R.string.notice_password_incorrect);
                    } else {
                        showToastForError(data.errorMsg);
                    }
                }

                // Reads the LoginInfo cached under the key "LoginInfo", replaces only its account
                // password and saves it back through the app; the cached object needs a non-null
                // account.
                private void reSaveLoginInfo(String newpwd) {
                    LoginInfo result = new LoginInfo();
                    result = app.acache.getObject("LoginInfo", result);
                    result.account.password = newpwd;
                    app.saveLoginInfo(result);
                }

                // Network or HTTP failures are logged under "ChangePassword" and reported with the
                // generic network toast.
                @Override
                protected void onFailure(HttpException e, Response res) {
                    Kit.logFailure("ChangePassword", res);
                    showToastForNetEx(res);
                }

                // Runs when the request ends, so the button disabled before sending becomes
                // clickable again.
                @Override
                protected void onFinish() {
                    btn_confirm.setClickable(true);
                }
            });
        }
    }

    /**
     * Validates a password field when it loses focus; an empty field is skipped. Text that is not
     * all digits, such as "12a4567", or all digits but shorter than six, such as "123", shows
     * notice_password_error for the old field and check_newpaw for the other two. Input such as
     * "123456" shows nothing.
     */
    class ChangePWDOnFocusChangeListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.et_oldpwd:
                    case R.id.et_newpwd:
                    case R.id.et_renewpwd:
                        EditText et = (EditText) v;
                        String pwd = et.getText().toString();
                        if (pwd.length() != 0) {
                            // With length already above zero, this pattern matches only strings
                            // made entirely of ASCII digits.
                            if (!pwd.matches("^[0-9]*$")) {
                                if (v.getId() == R.id.et_oldpwd) {
                                    showToast(R.string.notice_password_error);
                                } else {
                                    showToast(R.string.check_newpaw);
                                }
                            } else {
                                if (pwd.length() < 6) {
                                    if (v.getId() == R.id.et_oldpwd) {
                                        showToast(R.string.notice_password_error);
                                    } else {
                                        showToast(R.string.check_newpaw);
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
