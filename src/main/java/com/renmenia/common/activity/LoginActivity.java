/*
 * Drives the sign-in screen. Two text watchers re-check the account's phone format and the
 * password's 6 to 16 character length on every edit. They switch the warning row, its tip text and
 * the login button between usable and unusable. Pressing the button only re-checks for empty
 * fields. login then sends the account, password and app version through BLL and maps the reply's
 * error code to a dialog or toast. The button stays disabled while a request runs. The clear and
 * show-password handlers, and a returned result with code 10, write into the same fields, so those
 * setText calls re-run the watchers.
 */
package com.renmenia.common.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.R;
import com.renmenia.common.net.BLL;
import com.renmenia.common.net.response.LoginResponse;
import com.renmenia.common.utilities.ErrorDialog;
import com.renmenia.common.utilities.Kit;
import com.renmenia.common.utilities.PhoneFormatCheckUtils;
import com.renmenia.common.utilities.Settings;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_login")
public class LoginActivity extends CommonBaseActivity {

    @ViewById
    ImageView login_clear, login_iv_AccountClear, login_iv_PasswordShow;
    @ViewById
    TextView login_tip;
    @ViewById
    LinearLayout login_exclamation;
    @ViewById
    EditText login_et_Account, login_et_Password;
    @ViewById
    TextView login_tv_Login;

    /**
     * Account passed in by the starting Intent; it is written into the field before any watcher is
     * registered, so on its own it triggers no validation.
     */
    @Extra
    String account;

    /**
     * True while the password is shown in plain text; read and then flipped by
     * login_iv_PasswordShow on each tap.
     */
    boolean isPasswordShow = false;

    @AfterViews
    protected void initAfterViews() {
        // 设置传入的登录帐号
        login_et_Account.setText(account);
        // The watchers are only attached on the next lines, so the setText above ran no checks;
        // the clear icon and the button therefore start hidden and unclickable whatever account
        // was passed in.
        login_iv_AccountClear.setVisibility(View.INVISIBLE);
        login_tv_Login.setClickable(false);
        setAccountWatcher();

        // Values from the inherited getAccount and getPassword are set after the watchers exist,
        // so each setText runs the matching watcher and can enable the button when both fields
        // pass; the password is restored only when an account was found.
        String accountItem = getAccount();
        if (!TextUtils.isEmpty(accountItem)) {
            login_et_Account.setText(accountItem);

            String passwordItem = getPassword();
            if (!TextUtils.isEmpty(passwordItem)) {
                login_et_Password.setText(passwordItem);
            }
        }
    }

    /**
     * 设置文本监听事件
     */
    private void setAccountWatcher() {
        // Account watcher: on each change it reads the current password field too, so editing
        // either field recomputes the warning and, in most branches, the button state.
        login_et_Account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //获取输入的帐号文本
                String accountText = s.toString();
                // Empty account: hide the clear icon and only report a password that is present
                // but outside the length rule.
                if (TextUtils.isEmpty(accountText)) {  //如果文本输入为空，则不显示叉号
                    login_iv_AccountClear.setVisibility(View.GONE);
                    // 判断密码是否为空，如果密码为空，不显示警叹号
                    String password = login_et_Password.getText().toString().trim();
                    // Password rule used throughout: trimmed length 6 to 16 inclusive, e.g. 5
                    // characters shows the tip, 6 or 16 hide it, 17 shows it again.
                    if (password.length() >= 6 && password.length() <= 16) {
                        login_exclamation.setVisibility(View.INVISIBLE);
                    } else if (!TextUtils.isEmpty(password)) {
                        login_tip.setText(R.string.login_notice_password_empty);
                        login_exclamation.setVisibility(View.VISIBLE);
                    } else {
                        login_exclamation.setVisibility(View.INVISIBLE);
                    }
                } else {
                    //判断手机号是否合法
                    boolean isPhoneNum = PhoneFormatCheckUtils.isPhoneLegal(accountText);
                    // The phone check decides whether the password is looked at at all; an illegal
                    // number disables the button straight away.
                    if (isPhoneNum) {//如果手机号合法
                        // 判断密码位数是否合法
                        String password = login_et_Password.getText().toString().trim();
                        // Example: a legal number with password "abc12" (length 5) lands here and
                        // disables the button; an empty password also disables it but keeps the
                        // warning hidden, with the tip text preset in case it is shown later.
                        if (password.length() < 6 || password.length() > 16) {//密码不合法
                            if (!TextUtils.isEmpty(password)) {
                                login_tip.setText(R.string.login_notice_password_empty);
                                login_exclamation.setVisibility(View.VISIBLE);
                            } else {
                                login_tip.setText(R.string.login_notice_password_empty);
                                login_exclamation.setVisibility(View.INVISIBLE);
                            }
                            // 设置登录不可用
                            login_tv_Login.setTextColor(getResources().getColor(R.color.login_text_login_unusable));
                            login_tv_Login.setClickable(false);
                        } else {//密码合法
                            login_exclamation.setVisibility(View.INVISIBLE);
                            // 设置登录可用
                            login_tv_Login.setTextColor(getResources().getColor(R.color.login_text_login_usable));
                            login_tv_Login.setClickable(true);
                        }
                    } else {
                        // Illegal number: show the number tip and keep the clear icon visible next
                        // to the wrong input.
                        login_tip.setText(R.string.login_enter_correct_number);
                        login_iv_AccountClear.setVisibility(View.VISIBLE);
                        login_exclamation.setVisibility(View.VISIBLE);
                        // 设置登录不可用
                        login_tv_Login.setTextColor(getResources().getColor(R.color.login_text_login_unusable));
                        login_tv_Login.setClickable(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Password watcher mirrors the account watcher from the other side: it re-checks the
        // trimmed account and measures the untrimmed new text against the 6 to 16 rule.
        login_et_Password.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //获取输入的密码文本
                String text = s.toString();
                // Empty password hides its clear button and only warns when the account is
                // non-empty and fails the phone check.
                if (TextUtils.isEmpty(text)) {  //如果文本输入为空，则隐藏清除按钮
                    login_clear.setVisibility(View.GONE);
                    // 判断帐号，如果帐号非空且不合法，显示警叹号
                    String account = login_et_Account.getText().toString().trim();
                    boolean isPhoneNum = PhoneFormatCheckUtils.isPhoneLegal(account);
                    if (isPhoneNum) {
                        login_exclamation.setVisibility(View.INVISIBLE);
                    } else if (!TextUtils.isEmpty(account)) {
                        login_tip.setText(R.string.login_enter_correct_number);
                        login_exclamation.setVisibility(View.VISIBLE);
                    } else {
                        login_exclamation.setVisibility(View.INVISIBLE);
                    }
                } else {
                    login_clear.setVisibility(View.VISIBLE);
                    // 判断帐号是否合法
                    String account = login_et_Account.getText().toString().trim();
                    boolean isPhoneNum = PhoneFormatCheckUtils.isPhoneLegal(account);
                    if (!isPhoneNum) {
                        login_tip.setText(R.string.login_enter_correct_number);
                        login_exclamation.setVisibility(View.VISIBLE);
                        // 设置登录不可用
                        login_tv_Login.setTextColor(getResources().getColor(R.color.login_text_login_unusable));
                        login_tv_Login.setClickable(false);
                    } else { //如果帐号合法
                        // The tip is set to the password message before the length check, so if
                        // the warning row becomes visible below it names the password, not the
                        // account.
                        login_tip.setText(R.string.login_notice_password_empty);
                        //密码位数合法
                        if (text.length() >= 6
                                && text.length() <= 16) {
                            login_exclamation.setVisibility(View.INVISIBLE);
                            // 设置登录可用
                            login_tv_Login.setTextColor(getResources().getColor(R.color.login_text_login_usable));
                            login_tv_Login.setClickable(true);
                        } else {//密码位数不合法
                            login_exclamation.setVisibility(View.VISIBLE);
                            // 设置登录不可用
                            login_tv_Login.setTextColor(getResources().getColor(R.color.login_text_login_unusable));
                            login_tv_Login.setClickable(false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 清空帐号上的文本
     */
    @Click
    void login_iv_AccountClear() {
        // setText("") fires the account watcher's empty branch first; the lines after it then
        // force the button off and hide the warning even if that branch showed it for the
        // password.
        login_et_Account.setText("");
        login_et_Account.requestFocus();
        login_tv_Login.setTextColor(getResources().getColor(R.color.login_text_login_unusable));
        login_tv_Login.setClickable(false);
        login_exclamation.setVisibility(View.INVISIBLE);
    }

    /**
     * 清空密码上的文本
     */
    @Click
    void login_clear() {
        // Clearing fires the password watcher's empty branch, which already hides this icon; the
        // button is then forced unusable.
        login_et_Password.setText("");
        login_clear.setVisibility(View.GONE);
        login_tv_Login.setTextColor(getResources().getColor(R.color.login_text_login_unusable));
        login_tv_Login.setClickable(false);
    }

    /**
     * 设置密码的显示和隐藏
     */
    @Click
    void login_iv_PasswordShow() {//切换小眼睛的图片
        // Branches on the state before the tap: true means the password is currently visible, so
        // it is masked again; the flag is flipped afterwards.
        if (isPasswordShow) {//当label标记为true代表开
            login_iv_PasswordShow.setImageResource(R.drawable.login_show);
            //切换密码显示和不显示
            login_et_Password.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {//当label标记为false
            login_iv_PasswordShow.setImageResource(R.drawable.login_unshow);
            //切换密码显示和不显示
            login_et_Password.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        isPasswordShow = !isPasswordShow;
        //切换是否显示明文密码后，将焦点定位到密码输入框后面
        login_et_Password.requestFocus();
        //将光标置于输入框值的末尾
        CharSequence text = login_et_Password.getText();
        // After the input type change the caret is put after the last character; the Spannable
        // check guards the cast.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 忘记密码界面的显示
     */
    @Click
    void login_tv_ForgotPassword() {
        hideKeyboard();
        // Started with request code 1; the reply reaches onActivityResult, which reacts only to
        // result code 10 and ignores the request code.
        ForgotPasswordActivity_.intent(context).startForResult(1);
    }

    /**
     * 注册界面的显示
     */
    @Click
    void login_tv_Register() {
        hideKeyboard();
        RegisterActivity_.intent(context).start();
    }

    /**
     * 收起键盘
     */
    @Click
    void login_ll_root() {
        // Tapping the root layout outside the fields dismisses the soft keyboard.
        hideKeyboard();
    }


    /**
     * 点击登录
     */
    @Click
    void login_tv_Login() {

        // Only emptiness is re-checked here; format and length are enforced by the watchers
        // through the button's clickable state.
        String account = login_et_Account.getText().toString().trim();
        //检验手机帐号是否合理
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.login_enter_correct_number);
        } else {
            String password = login_et_Password.getText().toString().trim();
            //检验密码是否合理
            if (TextUtils.isEmpty(password)) {
                showToast(R.string.login_notice_password_empty);
            } else {
                hideKeyboard();
                login(account, password);
            }
        }
    }

    /**
     * 处理网络登录请求
     *
     * @param account  用户帐号
     * @param password 密码
     */
    private void login(String account, String password) {
        //防止重复点击
        login_tv_Login.setClickable(false);

        // The button was disabled just above to block repeat taps until onFinish; the app's
        // version name is sent along with the credentials.
        String appVersion = Kit.getAppVersionName(context);
        // The request goes through the BLL instance for Settings.productName, and the handler's
        // callbacks update this activity's views.
        BLL.getInstance(context, Settings.productName).login(account, password, appVersion,
                new HttpModelHandler<LoginResponse>() {

                    @Override
                    protected void onSuccess(LoginResponse data, Response res) {
                        Kit.logSuccess(res);
                        // On success the inherited onLoginSuccess receives the reply and the typed
                        // password before the screen closes; otherwise it stays open: code 1 opens
                        // an error dialog with the unregistered text, codes 3 and 4 show their
                        // fixed toasts, any other code shows errorMsg.
                        if (data.isSuccess()) {
                            onLoginSuccess(data, password);
                            finish();
                        } else if (data.errorCode == 1) {
                            String message = getResources().getString(
                                    R.string.login_notice_unregistered);
                            showDialog(message);
                        } else if (data.errorCode == 3) {
                            showToast(R.string.login_notice_password_incorrect);
                        } else if (data.errorCode == 4) {
                            showToast(R.string.login_notice_server_lazy);
                        } else {
                            showToastForError(data.errorMsg);
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        // Failure at the HTTP level: logged under the "login" tag and reported to
                        // the user from the response.
                        Kit.logFailure("login", res);
                        showToastForNetEx(res);
                    }

                    // Re-enables the button once the request has completed, so the user can try
                    // again.
                    @Override
                    protected void onFinish() {
                        // 恢复登录按钮可点击
                        login_tv_Login.setClickable(true);
                    }
                });
    }

    /**
     * 显示错误提示对话框
     *
     * @param message 提示信息
     */
    private void showDialog(String message) {
        // Built on this activity and shown at once; only the error-code-1 reply uses it.
        ErrorDialog errorDialog = new ErrorDialog(LoginActivity.this,
                message, 0);
        errorDialog.show();
    }

    /**
     * 处理返回的帐号
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any result with data and result code 10 fills the account from the "account" extra and
        // empties the password; both setText calls run their watchers, which recompute the warning
        // and button.
        if (data != null) {
            if (resultCode == 10) {
                String account = data.getStringExtra("account");
                login_et_Account.setText(account);
                String password = "";
                login_et_Password.setText(password);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
