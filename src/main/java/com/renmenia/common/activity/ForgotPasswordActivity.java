/*
 * Password-recovery screen. The user picks a country code, types a phone number and asks the
 * server for a verification code. Two text watchers and checkIsPhoneNumber enable the Get code and
 * Next buttons only when the number fits the selected region's format. Next also needs a code of
 * exactly six characters. A successful code request starts a 60-second countdown on the Get code
 * button. Next checks the code with the server and then opens ResetPasswordActivity_; its result
 * is either passed on to this screen's caller or clears the code field. internationalCode is
 * shared state: the country dialog writes it, and the phone check and the code request read it.
 */
package com.renmenia.common.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.R;
import com.renmenia.common.adapter.ForgotPasswordActivityAdapter;
import com.renmenia.common.inteface.OnDialogClick;
import com.renmenia.common.net.BLL;
import com.renmenia.common.net.response.BooleanResponse;
import com.renmenia.common.utilities.ErrorDialog;
import com.renmenia.common.utilities.ImageCodeDialog;
import com.renmenia.common.utilities.Kit;
import com.renmenia.common.utilities.PhoneFormatCheckUtils;
import com.renmenia.common.utilities.Settings;
import com.renmenia.common.utilities.SystemUtils;
import com.renmenia.common.utilities.ThreadPool;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates the ForgotPasswordActivity_ subclass bound to the layout
 * activity_forgot_password, so that generated class is the one to launch.
 */
@EActivity(resName = "activity_forgot_password")
public class ForgotPasswordActivity extends CommonBaseActivity
        implements AdapterView.OnItemClickListener ,DialogInterface.OnDismissListener{

    /**
     * Each field below is bound to the view whose id matches the field name, so renaming a field
     * means renaming the id in the layout.
     */
    @ViewById
    EditText login_et_Account;
    @ViewById
    EditText login_et_VerifyCode;
    @ViewById
    ImageView login_iv_AccountClear;
    @ViewById
    ImageView login_iv_verifyClear;
    @ViewById
    TextView login_tv_title;
    @ViewById
    TextView login_tv_Next;
    @ViewById
    TextView login_tv_GetVerifyCode;
    @ViewById
    TextView login_tv_CourtryCode;
    @ViewById
    LinearLayout login_exclamation_verify;
    @ViewById
    TextView login_exclamation_message_verify;
    @ViewById
    ImageView login_iv_arrow;

    /**
     * Kept as a field so the button listeners created inside login_rl_country can dismiss the same
     * dialog.
     */
    private Dialog dialog;
    /**
     * Selects the phone-format rule in isPhoneNumber and is sent with the code request; the
     * country dialog replaces it with the digits after "+".
     */
    String internationalCode = "";
    String imageCheckCode = "";

    @AfterViews
    protected void initAfterViews() {
        // The clear icon stays hidden until the account field has text.
        login_iv_AccountClear.setVisibility(View.INVISIBLE);
        login_tv_title.setText(R.string.login_find_password);

        // Both buttons start disabled. The text colour of Get code is switched together with its
        // clickable state throughout this class, so the colour shows whether a tap will work.
        login_tv_Next.setClickable(false);
        login_tv_GetVerifyCode.setClickable(false);
        login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_text_clickablefalse));
        setAccountWatcher();
        try {
            // The mainland code is the starting region, so numbers are checked with the China rule
            // until another country is confirmed.
            internationalCode = "86";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order of these entries must match the list rows, because onItemClick reads
        // data.get(position) for the tapped row.
        data.add(getResources().getString(R.string.login_china));
        data.add(getResources().getString(R.string.login_hongkong));
    }

    /**
     * Returned to this activity's caller when ResetPasswordActivity_ reports success.
     */
    public static final int RESULTCODE_FORGOTPASSWORDACTIVITY = 10;

    private void setAccountWatcher() {
        login_et_Account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The account watcher sets both buttons from the current number and code, since
                // either field may have changed last.
                String account = s.toString();
                // An empty account only hides the clear icon and the warning; the clear button
                // handler disables the buttons itself.
                if (TextUtils.isEmpty(account)) {
                    login_iv_AccountClear.setVisibility(View.INVISIBLE);
                    login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                    login_exclamation_verify.setVisibility(View.INVISIBLE);
                } else {
                    login_iv_AccountClear.setVisibility(View.VISIBLE);
                    String verifyCode = login_et_VerifyCode.getText().toString().trim();
                    // A partly typed code takes priority. With a code such as "1234", the code
                    // warning shows and Next stays off, while Get code still follows the phone
                    // check so a new code can be requested.
                    if (!TextUtils.isEmpty(verifyCode)) {
                        if (verifyCode.length() < 6 || verifyCode.length() > 6) {
                            login_exclamation_message_verify.setText(R.string.login_enter_correct_password);
                            login_exclamation_verify.setVisibility(View.VISIBLE);
                            login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Next.setClickable(false);
                            boolean validNum = isPhoneNumber(account);
                            login_tv_GetVerifyCode.setClickable(validNum);
                            login_tv_GetVerifyCode.setTextColor(getResources().getColor(validNum ? R.color.login_bg_login_unusable : R.color.login_text_clickablefalse));
                            return;
                        }
                    }

                    // With the code empty or six characters long, the phone check decides. A valid
                    // number enables Get code, and Next is enabled only if the code is exactly six
                    // characters.
                    boolean isPhoneNum = isPhoneNumber(account);
                    if (isPhoneNum) {
                        login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                        login_exclamation_verify.setVisibility(View.INVISIBLE);
                        login_tv_GetVerifyCode.setClickable(true);
                        login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_bg_login_unusable));
                        if (verifyCode.length() == 6) {
                            login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_deep);
                            login_tv_Next.setClickable(true);
                        } else {
                            login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Next.setClickable(false);
                        }
                    } else {
                        login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                        login_exclamation_verify.setVisibility(View.VISIBLE);
                        login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_mid);
                        login_tv_Next.setClickable(false);
                        login_tv_GetVerifyCode.setClickable(false);
                        login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_text_clickablefalse));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        login_et_VerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The code watcher needs a valid number in the account field before judging the
                // code, so a wrong number always shows the number warning first.
                String str = s.toString();
                if (TextUtils.isEmpty(str)) {
                    login_exclamation_message_verify.setText(R.string.login_enter_correct_password);
                    login_exclamation_verify.setVisibility(View.INVISIBLE);
                } else {
                    login_iv_verifyClear.setVisibility(View.VISIBLE);
                    String account = login_et_Account.getText().toString().trim();
                    boolean isPhoneNum = isPhoneNumber(account);
                    if (isPhoneNum) {
                        // Only an exact length of six enables Next. For example, "12345" shows the
                        // warning and "123456" enables the button.
                        if (str.length() < 6 || str.length() > 6) {
                            login_exclamation_message_verify.setText(R.string.login_enter_correct_password);
                            login_exclamation_verify.setVisibility(View.VISIBLE);
                            login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Next.setClickable(false);
                        } else {
                            login_exclamation_message_verify.setText(R.string.login_enter_correct_password);
                            login_exclamation_verify.setVisibility(View.INVISIBLE);
                            login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_deep);
                            login_tv_Next.setClickable(true);
                        }
                    } else {
                        login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                        login_exclamation_verify.setVisibility(View.VISIBLE);
                        login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_mid);
                        login_tv_Next.setClickable(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Click
    void login_iv_AccountClear() {
        // Clearing the text fires the account watcher's empty branch, which hides the icon and the
        // warning but leaves the buttons alone, so they are disabled here.
        login_et_Account.setText("");
        login_et_Account.requestFocus();
        login_tv_GetVerifyCode.setClickable(false);
        login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_text_clickablefalse));
        login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_mid);
        login_tv_Next.setClickable(false);
    }

    @Click
    void login_iv_verifyClear() {
        // The code watcher's empty branch does not touch Next either, so it is disabled explicitly
        // after clearing.
        login_et_VerifyCode.setText("");
        login_et_VerifyCode.requestFocus();
        login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_mid);
        login_tv_Next.setClickable(false);
    }

    @Click
    void login_tv_GetVerifyCode() {
        // The network is checked first; the account is then only checked for emptiness, because
        // its format was already enforced through the button's clickable state.
        if (!SystemUtils.isNetworkAvailable(context)) {
            showToast(R.string.login_notice_net_error);
        } else {
            final String account = login_et_Account.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.login_enter_correct_number);
            } else {
                getVerifyCodeForForgotPassword(account);
            }
        }
    }

    @Click
    void login_ll_root() {
        hideKeyboard();
    }

    /**
     * 显示图形验证码对话框
     *
     * @param account
     * @param onDialogClick
     */
    private void showImageCodeDialog(String account, OnDialogClick onDialogClick) {
        // The dialog is 92% of the first value from getDisplayScreenResolution; for 1080 that is
        // 993.6, truncated to 993 by the int cast.
        int[] screenSize = SystemUtils.getDisplayScreenResolution(context);
        ImageCodeDialog imageCodeDialog = new ImageCodeDialog(context, account, onDialogClick);
        imageCodeDialog.setWidth((int) (screenSize[0] * 0.92f));
        imageCodeDialog.show();
    }

    /**
     * 忘记密码——获取验证码
     */
    protected void getVerifyCodeForForgotPassword(String account) {
        // Sends the account, the selected country code and imageCheckCode. The error codes this
        // endpoint uses differ from those of verifyCodeForForgotPassword below, so each handler
        // maps them separately.
        BLL.getInstance(context, Settings.productName).getVerifyCodeForForgotPassword(account,
                internationalCode, imageCheckCode, new HttpModelHandler<BooleanResponse>() {

                    @Override
                    protected void onSuccess(BooleanResponse res,
                                             com.litesuits.http.response.Response response) {
                        Kit.logSuccess(response);
                        if (res.isSuccess()) {
                            showToast(R.string.login_scend_success);
                            // The countdown starts only when the server confirms the code was
                            // sent; rejected requests leave the button usable.
                            startCounter();
                        } else if (res.errorCode == 2) {
                            String message = getResources().getString(R.string.login_notice_unregistered);
                            ErrorDialog errorDialog = new ErrorDialog(ForgotPasswordActivity.this, message, 0);
                            errorDialog.show();
                        } else if (res.errorCode == 3) {
                            showToast(R.string.login_notice_verify_code_error);
                        } else if (res.errorCode == 4) {
                            showToast(R.string.login_notice_server_lazy);
                        }else {
                            showToastForError(res.errorMsg);
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e,
                                             com.litesuits.http.response.Response res) {
                        Kit.logFailure("getVerifyCodeForForgotPassword", res);
                        // Shows the network error toast and also writes the response text to the
                        // business log through the base class.
                        showToastForNetEx(res);

                    }
                });
    }

    /**
     * Created while the activity is built, so posts to it run on the UI thread, where the
     * countdown may change the button.
     */
    Handler handler = new Handler();
    final int Max_VerifyCodeCounter = 60;
    int getVerifyCodeCounter = Max_VerifyCodeCounter;

    private void startCounter() {
        // Disabling the button blocks taps during the countdown independently of the clickable
        // flag that the watchers toggle.
        login_tv_GetVerifyCode.setEnabled(false);
        getVerifyCodeCounter = Max_VerifyCodeCounter;
        ThreadPool.getInstace().exeRun(new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop runs from 60 down to 0 inclusive, so it makes 61 posts about a second
                // apart: "60S" first, then the re-get text after 60 sleeps.
                while (getVerifyCodeCounter >= 0) {
                    // The value is copied because the counter is decremented before the posted
                    // runnable runs; reading the field there would show a lower number.
                    final int shownCounter = getVerifyCodeCounter;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Zero ends the countdown by re-enabling the button and showing the
                            // re-get text instead of "0S".
                            if (shownCounter <= 0) {
                                login_tv_GetVerifyCode.setEnabled(true);
                                login_tv_GetVerifyCode.setText(R.string.login_reget_verify_code);
                            } else {
                                login_tv_GetVerifyCode.setText(shownCounter + "S");
                            }
                        }
                    });
                    getVerifyCodeCounter--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));

    }

    @Click
    void login_tv_Next() {
        checkVerifyCode();
    }

    @Click
    void login_rl_country() {
        // The arrow points up while the dialog is open, and each close path sets it back down.
        login_iv_arrow.setImageResource(R.drawable.login_arrow_up);
        dialog = new Dialog(this, R.style.login_register_dialog);
        View view = View.inflate(context, R.layout.listview_activity_register, null);
        ListView lv_register = (ListView) view.findViewById(R.id.lv_register);
        View tv_cancle = view.findViewById(R.id.tv_cancel);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                login_iv_arrow.setImageResource(R.drawable.login_arrow_down);
            }
        });
        View tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the text after "+" and drops ")", so an entry such as "Name(+852)" yields
                // "852". The chosen country text must contain "+" followed by the code.
                String split = country.split("\\+")[1].replace(")", "");
                internationalCode = split;
                login_tv_CourtryCode.setText(country);
                dialog.dismiss();
                login_iv_arrow.setImageResource(R.drawable.login_arrow_down);

                // The watchers fire only on text edits, so the current number is re-checked here
                // against the newly chosen region.
                checkIsPhoneNumber();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                country = login_tv_CourtryCode.getText().toString().trim();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each time the dialog opens, the pending choice resets to the China entry, so
                // confirming without tapping a row selects China.
                country = getResources().getString(R.string.login_china);
            }
        });
        adapter = new ForgotPasswordActivityAdapter(this);
        lv_register.setAdapter(adapter);
        lv_register.setOnItemClickListener(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Registered last, so the activity's onDismiss runs for every way the dialog closes,
        // including the back key.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /**
     * Runs the same number check as the account watcher but ignores a partly typed code, and does
     * nothing when the account is empty.
     */
    private void checkIsPhoneNumber() {
        final String account = login_et_Account.getText().toString().trim();
        if (!TextUtils.isEmpty(account)) {
            boolean isPhoneNum = isPhoneNumber(account);
            if (isPhoneNum) {
                login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                login_exclamation_verify.setVisibility(View.INVISIBLE);
                login_tv_GetVerifyCode.setClickable(true);
                login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_bg_login_unusable));
                String verifyCode = login_et_VerifyCode.getText().toString().trim();
                if (verifyCode.length() == 6) {
                    login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_deep);
                    login_tv_Next.setClickable(true);
                } else {
                    login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_mid);
                    login_tv_Next.setClickable(false);
                }
            } else {
                login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                login_exclamation_verify.setVisibility(View.VISIBLE);
                login_tv_Next.setBackgroundResource(R.drawable.login_bg_btn_mid);
                login_tv_Next.setClickable(false);
                login_tv_GetVerifyCode.setClickable(false);
                login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_text_clickablefalse));
            }
        }
    }

    private void checkVerifyCode() {
        if (!SystemUtils.isNetworkAvailable(context)) {
            showToast(R.string.login_notice_net_error);
        } else {
            final String account = login_et_Account.getText().toString().trim();
            final String verifyCode = login_et_VerifyCode.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.login_enter_correct_number);
            } else if (TextUtils.isEmpty(verifyCode)) {
                showToast(R.string.login_notice_verify_code_empty);
            } else {
                // On success, ResetPasswordActivity_ opens with the account and the accepted code.
                // Code 1 means unregistered and gets a dialog, 2 means a wrong code, 3 means the
                // server is busy, and others show errorMsg.
                BLL bll = BLL.getInstance(context, Settings.productName);
                bll.verifyCodeForForgotPassword(account, verifyCode, new HttpModelHandler<BooleanResponse>() {

                    @Override
                    protected void onSuccess(BooleanResponse res,
                                             com.litesuits.http.response.Response response) {
                        Kit.logSuccess(response);
                        if (res.isSuccess()) {
                            resetPassword(account, verifyCode);
                        } else if (res.errorCode == 1) {
                            String message = getResources().getString(R.string.login_notice_unregistered);
                            ErrorDialog errorDialog = new ErrorDialog(ForgotPasswordActivity.this, message, 0);
                            errorDialog.show();
                        } else if (res.errorCode == 2) {
                            showToast(R.string.login_notice_verify_code_error);
                        } else if (res.errorCode == 3) {
                            showToast(R.string.login_notice_server_lazy);
                        } else {
                            showToastForError(res.errorMsg);
                        }

                    }

                    @Override
                    protected void onFailure(HttpException e,
                                             com.litesuits.http.response.Response res) {
                        Kit.logFailure("checkVerifyCodeForForgotPassword", res);
                        showToastForNetEx(res);

                    }
                });
            }
        }
    }

    protected void resetPassword(String account, String verifyCode) {
        // Started with request code 2. onActivityResult does not check the request code and acts
        // only on the result code and whether data is present.
        ResetPasswordActivity_.intent(context)
                .account(account)
                .verifyCode(verifyCode)
                .startForResult(2);
    }

    /**
     * Row labels for the country dialog, filled in initAfterViews; onItemClick reads them by list
     * position.
     */
    public ArrayList<String> data = new ArrayList<String>();
    private ForgotPasswordActivityAdapter adapter;
    /**
     * The country picked but not yet confirmed; tapping a row sets it, and the confirm button
     * parses it.
     */
    private String country;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the pending choice and the highlighted row change here; internationalCode is
        // updated when the user confirms.
        country = data.get(position);
        adapter.setSelecteItem(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        login_iv_arrow.setImageResource(R.drawable.login_arrow_down);
    }

    @Click(resName = "login_iv_left")
    void btn_cancel() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 3 without data clears the code field, which fires the code watcher's empty
        // branch. Result 2 with data hands the data to this screen's caller as
        // RESULTCODE_FORGOTPASSWORDACTIVITY and closes this screen.
        if (data == null) {
            if (resultCode == 3) {
                login_et_VerifyCode.setText("");
            }
        } else {
            if (resultCode == 2) {
                setResult(RESULTCODE_FORGOTPASSWORDACTIVITY, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isPhoneNumber(String account) {
        boolean flag = false;
        // Only "86" and "852" have a format rule, so any other code makes every number invalid and
        // keeps both buttons disabled.
        if (TextUtils.equals(internationalCode, "86")) {
            flag = PhoneFormatCheckUtils.isChinaPhoneLegal(account);
        } else if (TextUtils.equals(internationalCode, "852")) {
            flag = PhoneFormatCheckUtils.isHKPhoneLegal(account);
        }
        return flag;
    }
}
