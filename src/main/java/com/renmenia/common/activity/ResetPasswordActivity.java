/*
 * Lets the user set and confirm a new password for the account and verification code passed in as
 * extras, then sends both to the server. Two text watchers re-check the pair on every keystroke:
 * they make the commit button clickable only when the trimmed new password has 6 to 16 characters
 * and equals the trimmed confirmation, and they show the notice row with the reason otherwise.
 * Clicking commit runs the same checks again. It disables the button while the request runs and
 * re-enables it in onFinish. On success the activity returns RESULT_RESETPASSWORDACTIVITY_SUCCESS
 * with the account in an "account" extra, and the header back button returns
 * RESULT_RESETPASSWORDACTIVITY_BACK.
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

import com.litesuits.android.log.Log;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.R;
import com.renmenia.common.net.BLL;
import com.renmenia.common.net.response.BooleanResponse;
import com.renmenia.common.utilities.Kit;
import com.renmenia.common.utilities.Settings;
import com.renmenia.common.utilities.SystemUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_reset_password")
public class ResetPasswordActivity extends CommonBaseActivity {

    /**
     * Result codes the caller receives through setResult. Only the success code carries an Intent
     * with data.
     */
    public static final int RESULT_RESETPASSWORDACTIVITY_SUCCESS = 2;
    public static final int RESULT_RESETPASSWORDACTIVITY_BACK = 3;
    /**
     * Stays "" when the caller passes no extra. It is sent with the reset request and handed back
     * in the success result.
     */
    @Extra
    String account = "";
    /**
     * Passed to the server unchanged alongside the account.
     */
    @Extra
    String verifyCode = "";
    /**
     * The watchers toggle this row between VISIBLE and INVISIBLE, never GONE, so the layout keeps
     * its space and does not jump while typing.
     */
    @ViewById
    LinearLayout reset_exclamation;
    @ViewById
    TextView reset_exclamation_message;
    @ViewById
    ImageView reset_iv_NewPasswordShow;
    @ViewById
    EditText reset_et_NewPassword;
    @ViewById
    TextView login_tv_title;
    @ViewById
    ImageView reset_iv_ConfirmPasswordShow;
    @ViewById
    EditText reset_et_ConfirmPassword;
    @ViewById
    TextView reset_tv_Commit;
    /**
     * Each flag records whether its field is in plain-text mode. It starts false, so the first tap
     * reveals the text.
     */
    private boolean isNewPasswordShow;
    private boolean isConfirmPasswordShow;

    /**
     * Runs once the views are bound. Commit starts unclickable until a watcher sees a valid,
     * matching pair.
     */
    @AfterViews
    void initAtterViews() {
        login_tv_title.setText(R.string.login_title_reset_password);
        reset_tv_Commit.setClickable(false);
        setAccountWatcher();
    }

    private void setAccountWatcher() {
        // Reacts to edits of the new password, reading the confirmation from its field. An empty
        // new password only hides the notice and leaves the button as it was.
        reset_et_NewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String et_Password = s.toString().trim();
                String comfirmPassword = reset_et_ConfirmPassword.getText().toString().trim();

                if (TextUtils.isEmpty(et_Password)) {
                    reset_exclamation.setVisibility(View.INVISIBLE);
                } else {
                    // The same 6 to 16 bounds are enforced again in resetPassword. For example,
                    // "abc12" (5 characters) shows the length notice and disables commit.
                    if (et_Password.length() < 6 || et_Password.length() > 16) {
                        reset_exclamation.setVisibility(View.VISIBLE);
                        reset_exclamation_message.setText(R.string.login_notice_password_empty);
                        reset_tv_Commit.setBackgroundResource(R.drawable.login_bg_btn_mid);
                        reset_tv_Commit.setClickable(false);

                    } else {
                        // Lengths are compared before content. When they differ, a mismatch is
                        // flagged only if the confirmation already has text, so typing the first
                        // field alone shows no mismatch notice. For example, "abc123" against
                        // "abc12" is flagged, while "abc123" against "" is not.
                        if (et_Password.length() == comfirmPassword.length()) {
                            if (TextUtils.equals(et_Password, comfirmPassword)) {
                                reset_exclamation.setVisibility(View.INVISIBLE);
                                reset_exclamation_message.setText(R.string.login_password_inconformity);
                                reset_tv_Commit.setBackgroundResource(R.drawable.login_bg_btn_deep);
                                reset_tv_Commit.setClickable(true);
                            } else {
                                reset_exclamation.setVisibility(View.VISIBLE);
                                reset_exclamation_message.setText(R.string.login_password_inconformity);
                                reset_tv_Commit.setBackgroundResource(R.drawable.login_bg_btn_mid);
                                reset_tv_Commit.setClickable(false);
                            }
                        } else {
                            if (!TextUtils.isEmpty(comfirmPassword)) {
                                reset_exclamation.setVisibility(View.VISIBLE);
                                reset_exclamation_message.setText(R.string.login_password_inconformity);
                                reset_tv_Commit.setBackgroundResource(R.drawable.login_bg_btn_mid);
                                reset_tv_Commit.setClickable(false);
                            } else {
                                // Hides the notice but does not touch the button's clickability.
                                reset_exclamation.setVisibility(View.INVISIBLE);
                                reset_exclamation_message.setText(R.string.login_password_inconformity);
                            }
                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Mirrors the first watcher but is driven by the confirmation field. The length notice
        // still refers to the new password, even while the user edits the confirmation.
        reset_et_ConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String et_Password = reset_et_NewPassword.getText().toString().trim();
                String comfirmPassword = s.toString().trim();

                if (TextUtils.isEmpty(comfirmPassword)) {
                    reset_exclamation.setVisibility(View.INVISIBLE);
                } else {
                    // With no new password yet, a typed confirmation raises no notice.
                    if (TextUtils.isEmpty(et_Password)) {
                        reset_exclamation.setVisibility(View.INVISIBLE);
                        reset_exclamation_message.setText(R.string.login_password_inconformity);
                    } else {
                        if (et_Password.length() < 6 || et_Password.length() > 16) {
                            reset_exclamation.setVisibility(View.VISIBLE);
                            reset_exclamation_message.setText(R.string.login_notice_password_empty);
                            reset_tv_Commit.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            reset_tv_Commit.setClickable(false);
                        } else {
                            if (et_Password.length() == comfirmPassword.length()) {
                                // Example: new "abc123" and confirmation "abc123" make the button
                                // clickable with the deep background.
                                if (TextUtils.equals(et_Password, comfirmPassword)) {
                                    reset_exclamation.setVisibility(View.INVISIBLE);
                                    reset_exclamation_message.setText(R.string.login_password_inconformity);
                                    reset_tv_Commit.setBackgroundResource(R.drawable.login_bg_btn_deep);
                                    reset_tv_Commit.setClickable(true);
                                } else {
                                    reset_exclamation.setVisibility(View.VISIBLE);
                                    reset_exclamation_message.setText(R.string.login_password_inconformity);
                                    reset_tv_Commit.setBackgroundResource(R.drawable.login_bg_btn_mid);
                                    reset_tv_Commit.setClickable(false);
                                }
                            } else {
                                if (!TextUtils.isEmpty(et_Password)) {
                                    reset_exclamation.setVisibility(View.VISIBLE);
                                    reset_exclamation_message.setText(R.string.login_password_inconformity);
                                    reset_tv_Commit.setBackgroundResource(R.drawable.login_bg_btn_mid);
                                    reset_tv_Commit.setClickable(false);
                                } else {
                                    reset_exclamation.setVisibility(View.INVISIBLE);
                                    reset_exclamation_message.setText(R.string.login_password_inconformity);
                                }
                            }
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
     * The current flag is passed before it is flipped, so a false flag selects the reveal branch
     * in showPassword.
     */
    @Click
    void reset_iv_NewPasswordShow() {
        showPassword(isNewPasswordShow, reset_iv_NewPasswordShow, reset_et_NewPassword);
        isNewPasswordShow = !isNewPasswordShow;
    }

    @Click
    void reset_iv_ConfirmPasswordShow() {
        showPassword(isConfirmPasswordShow, reset_iv_ConfirmPasswordShow, reset_et_ConfirmPassword);
        isConfirmPasswordShow = !isConfirmPasswordShow;
    }

    /**
     * Tapping the root layout dismisses the soft keyboard.
     */
    @Click
    void login_ll_root() {
        hideKeyboard();
    }

    /**
     * A true isShowed means the text is currently visible, so it switches back to the masked input
     * type and the "unshow" icon. A false value switches to the visible-password variation and the
     * "show" icon.
     */
    private void showPassword(boolean isShowed, ImageView imageView, EditText editText) {
        int inputType;
        if (isShowed) {
            imageView.setImageResource(R.drawable.login_unshow);
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            editText.setInputType(inputType);
        } else {
            imageView.setImageResource(R.drawable.login_show);
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            editText.setInputType(inputType);
        }
        //保持输入框光标始终在文字后面
        editText.requestFocus();
        // Setting the selection to the text length, for example 8 for an 8-character entry, puts
        // the cursor after the last character once the input type has changed.
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Click
    void reset_tv_Commit() {
        resetPassword();
    }

    private void resetPassword() {

        // Connectivity is checked first, so an offline user sees only the network notice and no
        // field-validation toasts.
        if (!SystemUtils.isNetworkAvailable(context)) {
            showToast(R.string.login_notice_net_error);
            return;
        }

        String password = reset_et_NewPassword.getText().toString().trim();
        String passwordConfirm = reset_et_ConfirmPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.login_notice_password_empty);
            return;
        }

        // Each check returns after its own toast, so only the first failing rule is reported.
        if (TextUtils.isEmpty(passwordConfirm)) {
            showToast(R.string.login_hint_password_again);
            return;
        }

        if (password.length() < 6 || password.length() > 16) {
            showToast(R.string.login_notice_password_empty);
            return;
        }

        if (!password.equals(passwordConfirm)) {
            showToast(R.string.login_password_inconformity);
            return;
        }
        // Blocks repeated taps while the request is in flight. onFinish makes the button clickable
        // again.
        reset_tv_Commit.setClickable(false);
        // The business-layer instance is obtained with the context and Settings.productName, and
        // it delivers the outcome to the handler below.
        BLL.getInstance(context, Settings.productName).resetPassword(account, verifyCode, password, new HttpModelHandler<BooleanResponse>() {

            @Override
            protected void onSuccess(BooleanResponse data, Response res) {
                Kit.logSuccess(res);
                // On success the account is returned to the caller so the previous screen can
                // prefill it.
                if (data.isSuccess()) {
                    showToast(R.string.login_change_success);
                    Intent intent = new Intent();
                    intent.putExtra("account", account);
                    setResult(RESULT_RESETPASSWORDACTIVITY_SUCCESS, intent);
                    Log.e("tag", "account=" + account);
                    finish();
                } else if (data.errorCode == 1) {
                    showToast(R.string.login_notice_verify_code_error);
                } else if (data.errorCode == 2) {
                    onAccessTokenError();
                } else if (data.errorCode == 4) {
                    showToast(R.string.login_notice_server_lazy);
                } else {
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
                reset_tv_Commit.setClickable(true);
            }
        });
    }

    /**
     * The header's left icon sends the back result with no data.
     */
    @Click(resName = "login_iv_left")
    void btn_cancel() {
        setResult(RESULT_RESETPASSWORDACTIVITY_BACK);
        finish();
    }
}
