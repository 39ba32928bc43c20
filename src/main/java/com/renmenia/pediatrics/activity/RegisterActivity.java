/*
 * Drives account registration: the user enters an account, picks an area code from a list dialog,
 * requests a verify code, then submits a password twice. Submitting chains three asynchronous BLL
 * calls: the verify code is checked, a success triggers register, and a register success logs in
 * with the same credentials, ending in onLoginSuccess or a fallback to LoginActivity_. The
 * verify-code button is made unclickable while its request runs and disabled during a countdown
 * that a background loop drives through refreshVerifyCodeCounter, sharing the counter field.
 * selectedAreaCode feeds both the verify-code request and register.
 */
package com.renmenia.pediatrics.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.utilities.ThreadPool;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.RegisterActivityAdapter;
import com.renmenia.pediatrics.interfaces.OnDialogClick;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.net.response.LoginResponse;
import com.renmenia.pediatrics.net.response.RegisterResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.SystemUtils;
import com.renmenia.pediatrics.view.ImageCodeDialog;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Listens for clicks on the area-code list rows and for that list dialog closing, so it can update
 * the selection and the arrow icon.
 */
@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements AdapterView.OnItemClickListener,DialogInterface.OnDismissListener{

    @ViewById
    EditText et_Account, et_Password, et_ConfirmPassword;

    @ViewById
    LinearLayout ll_root;
    
    @ViewById
    ImageView iv_AccountClear, iv_PasswordShow, iv_ConfirmPasswordShow;

    @ViewById
    TextView tv_CourtryCode;
    
    @ViewById
    RelativeLayout rl_country;

    @ViewById
    TextView tv_GetVerifyCode;

    @ViewById
    EditText et_VerifyCode;

    @ViewById
    TextView tv_title;
    
    @ViewById
    ImageView iv_arrow;
    
    /**
     * Area code sent with the verify-code and register requests; it starts empty, is set to "86"
     * in initAfterViews and is replaced by onItemClick.
     */
    String selectedAreaCode="";
    
    /**
     * Passed unchanged to getVerifyCodeForRegister; nothing in this class assigns it after this
     * initializer.
     */
    String imageCheckCode = "";

    /**
     * Whether each password field shows plain text; each eye click handler flips its own flag
     * after swapping the input type.
     */
    boolean isPasswordShow = false;
    boolean isConfirmPasswordShow = false;
    /**
     * The countdown starts here. The loop in startCounter runs 61 ticks (60 down to 0) of about
     * one second each, and each UI update counts it down by one.
     */
    final int Max_VerifyCodeCounter = 60;
    /**
     * Reset in startCounter and decremented by each UI refresh; it is 0 on the last tick, which
     * re-enables the button, and ends at -1.
     */
    int getVerifyCodeCounter = Max_VerifyCodeCounter;
    
    /**
     * Display strings for the area-code list, in the order added in initAfterViews; onItemClick
     * indexes it by row position.
     */
    public ArrayList<String> areaCodes = new ArrayList<String>();
    
    /**
     * Dialog last opened by rl_country; onItemClick dismisses it, so it is set before any row can
     * be clicked.
     */
    private Dialog dialog;
    
    /**
     * Runs once views are injected: hides the clear icon while the account is empty, sets the
     * default area code and fills areaCodes with four entries from string resources.
     */
    @AfterViews
    protected void initAfterViews() {
        iv_AccountClear.setVisibility(View.INVISIBLE);
        tv_title.setText(R.string.title_register);
        setAccountWatcher();
        try {
            selectedAreaCode = "86";
        } catch (Exception e) {
            e.printStackTrace();
        }
        areaCodes.add(getResources().getString(R.string.area_code_china));
        areaCodes.add(getResources().getString(R.string.area_code_hongkong));
        areaCodes.add(getResources().getString(R.string.area_code_macao));
        areaCodes.add(getResources().getString(R.string.area_code_australia));
    }

    private void setAccountWatcher() {
        et_Account.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void afterTextChanged(Editable editable) {
                // Shows the clear icon only while the account field holds text, so clearing the
                // field through iv_AccountClear hides the icon again via this same watcher.
                if (editable.length() > 0 && !editable.equals("")) {
                    iv_AccountClear.setVisibility(View.VISIBLE);
                } else {
                    iv_AccountClear.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Click
    void iv_AccountClear() {
        // Emptying the text fires the account watcher, which hides this clear icon.
        et_Account.setText("");
        et_Account.requestFocus();
    }

    @Click
    void iv_PasswordShow() {
        // Both states keep TYPE_CLASS_NUMBER; only the variation switches between hidden and
        // visible password, and the eye drawable swaps to match.
        if (isPasswordShow) {
            iv_PasswordShow.setImageResource(R.drawable.danyan_large);
            et_Password.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        } else {
            iv_PasswordShow.setImageResource(R.drawable.yan);
            et_Password
                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        }
        isPasswordShow = !isPasswordShow;
        et_Password.requestFocus();
        CharSequence text = et_Password.getText();
        // 移动光标至文本末尾
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            // After the input type switch the selection is placed at the text length, so typing
            // continues after the last character.
            Selection.setSelection(spanText, text.length());
        }
    }

    @Click
    void iv_ConfirmPasswordShow() {
        // Same toggle as iv_PasswordShow, applied to the confirm field with its own flag.
        if (isConfirmPasswordShow) {
            iv_ConfirmPasswordShow.setImageResource(R.drawable.danyan_large);
            et_ConfirmPassword.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        } else {
            iv_ConfirmPasswordShow.setImageResource(R.drawable.yan);
            et_ConfirmPassword
                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        }
        isConfirmPasswordShow = !isConfirmPasswordShow;
        et_ConfirmPassword.requestFocus();
        CharSequence text = et_ConfirmPassword.getText();
        // 移动光标至文本末尾
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Click
    void tv_GetVerifyCode() {
        // Checks run in order, network then a non-empty trimmed account; either failure shows a
        // toast and leaves the button clickable.
        if (!SystemUtils.isNetworkAvailable(context)) {
            showToast(R.string.notice_net_error);
        } else {
            String account = et_Account.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.notice_account_empty);
            } else {
                // 防止重复点击
                tv_GetVerifyCode.setClickable(false);
                // Clickability is restored in the request's onFinish, whatever the outcome.
                getVerifyCode(account);
            }
        }
    }
    
    @Click
    void rl_country(){
        iv_arrow.setImageResource(R.drawable.arrow_up); 
        // A new Dialog is built on each click; the arrow points up while it is open and onDismiss
        // turns it back down.
        dialog = new Dialog(this, R.style.register_dialog);
        View view = View.inflate(context, R.layout.listview_activity_register, null);
        ListView lv_register = (ListView) view.findViewById(R.id.lv_register);
        lv_register.setAdapter(new RegisterActivityAdapter(this, areaCodes));
        // Row clicks land in onItemClick, which maps the chosen row to selectedAreaCode.
        lv_register.setOnItemClickListener(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setOnDismissListener(this);
        dialog.show();
    }
    
    
    /**
     * 获取验证码
     * @param account 账号
     */
    protected void getVerifyCode(String account) {
        // Sends the account, current selectedAreaCode and imageCheckCode. On failure errorCode
        // picks the toast: 1 already registered, 2 bad parameters, 3 server error (the response is
        // also saved through App.saveException), 5 the overrun notice, and any other code shows
        // the server's errorMsg.
        BLL.getInstance().getVerifyCodeForRegister(account,selectedAreaCode, imageCheckCode,
                new HttpModelHandler<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse data, Response res) {
                        Kit.logSuccess(res);
                        if (data.isSuccess()) {
                            // 获取验证码成功
                            showToast(R.string.notice_get_verify_code_success);
                            // Only a successful request starts the countdown; a failed one leaves
                            // the button usable right away.
                            startCounter();
                        } else {
                            // 获取验证码失败
                            if (data.errorCode == 1) {
                                // 账号已经注册
                                showToast(R.string.notice_account_registered);
                            } else if (data.errorCode == 2) {
                                // 注册参数错误
                                showToast(R.string.notice_param_incorrect);
                            } else if (data.errorCode == 3) {
                              //服务端异常
                                showToast(R.string.notice_server_lazy);
                                App.getInstance().saveException(res);
                            }else if(data.errorCode == 5){
                                showToast(R.string.notice_invoke_overrun);
                            }else {
                                showToastForError(data.errorMsg);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getVerifyCodeForRegister", res);
                        showToastForNetEx(res);
                    }

                    // Runs for every outcome; during a countdown the button still stays disabled,
                    // because setEnabled(false) is a separate flag from clickable.
                    @Override
                    protected void onFinish() {
                        // 释放点击限制
                        tv_GetVerifyCode.setClickable(true);
                    }
                });
    }

    /**
     * Disables the button, resets the counter to 60 and runs a loop on ThreadPool that requests
     * one refresh per second; the sleeping happens off the UI thread so the screen stays
     * responsive.
     */
    private void startCounter() {
        tv_GetVerifyCode.setEnabled(false);
        getVerifyCodeCounter = Max_VerifyCodeCounter;
        ThreadPool.getInstace().exeRun(new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = Max_VerifyCodeCounter; i >= 0; i--) {
                    // The @UiThread annotation posts each call to the UI thread, so view updates
                    // and counter changes happen there, not on this loop's thread.
                    refreshVerifyCodeCounter();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    @UiThread
    public void refreshVerifyCodeCounter() {
        // Example: at 60 the button shows the format filled with "60" and the counter becomes 59;
        // on the tick where it is 0 the button is re-enabled with the re-get text.
        if (getVerifyCodeCounter <= 0) {
            tv_GetVerifyCode.setEnabled(true);
            tv_GetVerifyCode.setText(R.string.reget_verify_code);
        } else {
            String format = getResources().getString(R.string.reget_verify_code_format);
            tv_GetVerifyCode.setText(String.format(format, "" + getVerifyCodeCounter));
        }
        getVerifyCodeCounter--;
    }

    /**
     * Shows an ImageCodeDialog for the account at 92% of the screen width, truncated to int; a
     * 1080-pixel-wide screen gives (int)(1080 * 0.92f) = 993.
     */
    private void showImageCodeDialog(String account, OnDialogClick onDialogClick) {
        int[] screenSize = SystemUtils.getDisplayScreenResolution(context);
        ImageCodeDialog imageCodeDialog = new ImageCodeDialog(context,account, onDialogClick);
        imageCodeDialog.setWidth((int) (screenSize[0] * 0.92f));
        imageCodeDialog.show();
    }

    @Click
    void tv_Register() {
        // Registering always starts with the verify-code check; register and silentLogin run only
        // along its success path.
        checkVerifyCode();
    }
    private void checkVerifyCode() {
        if (!SystemUtils.isNetworkAvailable(context)) {
            showToast(R.string.notice_net_error);
        } else {
            final String account = et_Account.getText().toString().trim();
            final String verifyCode = et_VerifyCode.getText().toString().trim();
            final String password = et_Password.getText().toString().trim();
            String passwordConfirm = et_ConfirmPassword.getText().toString().trim();

            // Checks run in this order: account, verify code, password non-empty, password length
            // 6 to 16 after trimming, then equality with the confirm field; the first failure
            // shows its toast and sends nothing. For example "12345" fails the length check, and
            // "123456" with confirm "123457" fails the match.
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.notice_account_empty);
            } else if (TextUtils.isEmpty(verifyCode)) {
                showToast(R.string.notice_verify_code_empty);
            } else if (TextUtils.isEmpty(password)) {
                showToast(R.string.notice_password_empty);
            } else if (password.length() < 6 || password.length() > 16) {
                showToast(R.string.notice_password_error);
            } else if (!password.equals(passwordConfirm)) {
                showToast(R.string.notice_password_confirm_error);
            } else {
                // errorCodes for this call: 1 already registered, 2 wrong verify code, 3 bad
                // parameters, 4 server error saved through App.saveException; any other code shows
                // errorMsg.
                BLL.getInstance().verifyCodeForRegister(account, verifyCode,
                        new HttpModelHandler<BooleanResponse>() {
                            @Override
                            protected void onSuccess(BooleanResponse data, Response res) {
                                Kit.logSuccess(res);
                                if (data.isSuccess()) {
                                    // 执行注册请求
                                    register(account, verifyCode, password);
                                } else {
                                    // 校验验证码 请求失败
                                    if (data.errorCode == 1) {
                                        // 账号已经注册
                                        showToast(R.string.notice_account_registered);
                                    } else if (data.errorCode == 2) {
                                        // 验证码错误
                                        showToast(R.string.notice_verify_code_error);
                                    } else if (data.errorCode == 3) {
                                        // 校验参数错误
                                        showToast(R.string.notice_param_incorrect);
                                    } else if (data.errorCode == 4) {
                                        showToast(R.string.notice_server_lazy);
                                        App.getInstance().saveException(res);
                                    } else {
                                        showToastForError(data.errorMsg);
                                    }
                                }
                            }

                            @Override
                            protected void onFailure(HttpException e, Response res) {
                                Kit.logFailure("verifyCodeForRegister", res);
                                showToastForNetEx(res);
                            }
                        });
            }
        }
    }

    private void register(final String account, final String verifyCode, final String password) {
        // Passes the password before the verify code, plus the current area code. errorCodes: 1
        // already registered, 2 wrong verify code, 3 server error saved; others show errorMsg. A
        // failed register keeps the user on this screen.
        BLL.getInstance().register(account, password, verifyCode,selectedAreaCode, new HttpModelHandler<RegisterResponse>() {
            @Override
            protected void onSuccess(RegisterResponse data, Response res) {
                Kit.logSuccess(res);
                if (data.isSuccess()) {
                    // 注册成功
                    showToast(R.string.notice_register_success);
                    // 执行登陆操作
                    silentLogin(account, password);
                } else {
                    // 注册失败
                    if (data.errorCode == 1) {
                        // 账号已经注册
                        showToast(R.string.notice_account_registered);
                    } else if (data.errorCode == 2) {
                        // 验证码错误
                        showToast(R.string.notice_verify_code_error);
                    } else if (data.errorCode == 3) {
                        //服务端异常
                        showToast(R.string.notice_server_lazy);
                        App.getInstance().saveException(res);
                    } else {
                        showToastForError(data.errorMsg);
                    }
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("register", res);
                showToastForNetEx(res);
            }
        });
    }

    /**
     * Logs in with the app version name; on success the response and password go to
     * onLoginSuccess, then this screen closes.
     */
    private void silentLogin(final String account, final String password) {
        String appVersion = Kit.getAppVersionName(context);
        BLL.getInstance().login(account, password, appVersion, new HttpModelHandler<LoginResponse>() {
            @Override
            protected void onSuccess(LoginResponse data, Response res) {
                Kit.logSuccess(res);
                if (data.isSuccess()) {
                    onLoginSuccess(data, password);
                    finish();
                } else {
                    // Login errorCodes: 1 unregistered, 2 bad parameters, 3 wrong password, 4
                    // server error saved through App.saveException; others show errorMsg.
                    if (data.errorCode == 1) {
                        // 账号未注册
                        showToast(R.string.notice_unregistered);
                    } else if (data.errorCode == 2) {
                        // 参数错误
                        showToast(R.string.notice_param_incorrect);
                    } else if (data.errorCode == 3) {
                        // 密码错误
                        showToast(R.string.notice_password_incorrect);
                    } else if (data.errorCode == 4) {
                        //服务端异常
                        showToast(R.string.notice_server_lazy);
                        App.getInstance().saveException(res);
                    } else {
                        // 失败
                        showToastForError(data.errorMsg);
                    }
                    // Every login failure, including the network failure in onFailure, ends on the
                    // login screen, since the account was already registered by this point.
                    toLogin();
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("silentLogin", res);
                showToastForNetEx(res);
                toLogin();
            }
        });
    }

    private void toLogin() {
        // Starts LoginActivity_ and closes this screen, so going back does not return to the
        // registration form.
        LoginActivity_.intent(context).start();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes areaCodes, so the adapter must list entries in the same order;
        // Kit.getAreaCodeValue turns the shown string into the code sent to the server.
        String areacode = areaCodes.get(position);
        selectedAreaCode = Kit.getAreaCodeValue(areacode);
        tv_CourtryCode.setText(areacode);
        // Dismissing also fires onDismiss, which sets the same arrow-down image.
        dialog.dismiss();
        iv_arrow.setImageResource(R.drawable.arrow_down);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers the dialog closing without a row being chosen, where onItemClick never runs.
        iv_arrow.setImageResource(R.drawable.arrow_down);  
    }
}
