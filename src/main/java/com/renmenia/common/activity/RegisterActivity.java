/*
 * Runs a two-step phone registration screen. In the first step the user picks a country code,
 * enters a phone number, requests an SMS code and has the server check it. In the second step the
 * user sets and confirms a password and registers. Text watchers on the four inputs recompute the
 * warnings and the clickability of the get-code, next and finish buttons on every keystroke, and
 * they share internationalCode through isPhoneNumber. A successful register leads into
 * silentLogin, which either finishes the screen or opens the login screen. Both steps live in one
 * layout, swapped by toggling the visibility of login_ll_verify and login_ll_password.
 */
package com.renmenia.common.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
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
import com.renmenia.common.R;
import com.renmenia.common.adapter.RegisterActivityAdapter;
import com.renmenia.common.inteface.OnDialogClick;
import com.renmenia.common.net.BLL;
import com.renmenia.common.net.response.BaseResponse;
import com.renmenia.common.net.response.BooleanResponse;
import com.renmenia.common.net.response.LoginResponse;
import com.renmenia.common.net.response.RegisterResponse;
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

@EActivity(resName = "activity_register")
public class RegisterActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    /**
     * Root container; clicking empty space on it hides the soft keyboard.
     */
    @ViewById
    LinearLayout login_ll_root;
    /** 标题 */
    @ViewById
    TextView login_tv_title;
    /** 输入手机号 */
    @ViewById
    EditText login_et_Account;
    /** 用户名后面 显示选择区号 */
    @ViewById
    RelativeLayout login_rl_country;
    /** 用户名后面 显示区号.如中国 +86 */
    @ViewById
    TextView login_tv_CourtryCode;
	
	/**
	 * Arrow beside the country code; it points up while the country dialog is open and down after
	 * it closes.
	 */
	@ViewById
	ImageView login_iv_arrow;
    /** 注册时验证码的父布局, 用于显示和隐藏 */
    @ViewById
    LinearLayout login_ll_verify;
    /** 注册时 验证码 */
    @ViewById
    EditText login_et_VerifyCode;
    /** 注册时 下一步按钮 */
    @ViewById
    TextView login_tv_Register_verify;

    /** 注册时输入密码的父布局, 用于显示和隐藏 */
    @ViewById
    LinearLayout login_ll_password;
    /** 注册时输入密码 */
    @ViewById
    EditText login_et_Password;
    /** 注册时重新输入密码 */
    @ViewById
    EditText login_et_ConfirmPassword;
    /** 注册时 完成注册按钮 */
    @ViewById
    TextView login_tv_Register_password;

    /** 注册时输入用户名后面 获取验证码按钮 */
    @ViewById
    TextView login_tv_GetVerifyCode;
    /** 注册时用户名清空按钮 */
    @ViewById
    ImageView login_iv_AccountClear;
    /** 注册时输入手机号后面 提示信息, 输入有误时显示. */
    @ViewById
    LinearLayout login_exclamation_verify;
    /**
     * Text of the first-step warning; the watchers switch it between the phone-number and code
     * messages.
     */
    @ViewById
    TextView login_exclamation_message_verify;
    /** 注册时验证码后后面 清空按钮 */
    @ViewById
    ImageView login_iv_verifyClear;
    /** 注册时密码界面 密码后面 显示密码按钮 */
    @ViewById
    ImageView login_iv_PasswordShow;
    /**
     * Toggle that shows or masks the confirm-password field, tracked by isConfirmPasswordShow.
     */
    @ViewById
    ImageView login_iv_ConfirmPasswordShow;

    /**
     * Second-step warning row, shown when the password is out of range or the two entries differ.
     */
    @ViewById
    LinearLayout login_exclamation_password;
    /**
     * Text of the second-step warning, switched between the length notice and the mismatch notice.
     */
    @ViewById
    TextView login_exclamation_message_password;

    /**
     * Country calling code sent with the SMS request and the registration; initAfterViews sets it
     * to "86", and the dialog's confirm button replaces it.
     */
    String internationalCode = "";
    /**
     * Image check code passed with the SMS request; none of the code here assigns it a new value.
     */
    String imageCheckCode = "";
    /**
     * True while the password field shows plain text; login_iv_PasswordShow flips it on each
     * click.
     */
    boolean isPasswordShow = false;
    boolean isConfirmPasswordShow = false;
    /**
     * Labels of the selectable countries; onItemClick reads them by position, so the list rows
     * must follow the order of this list.
     */
    public ArrayList<String> data;
    /**
     * Country picker dialog; login_rl_country builds a new one on every click.
     */
    private Dialog dialog;
	private RegisterActivityAdapter adapter;
    /**
     * Country label chosen in the dialog. onShow resets it to the China label, a row click sets
     * it, and the confirm button parses the code out of it.
     */
    private String country;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the countdown thread run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Length of the resend countdown in one-second steps.
     */
    final int Max_VerifyCodeCounter = 60;
    // 获取验证码计数器
    int getVerifyCodeCounter = Max_VerifyCodeCounter;

    /**
     * Creates the list that initAfterViews fills with the country labels.
     */
    public RegisterActivity(){
        this.data = new ArrayList<String>();
    }

    /**
     * Runs after the views are injected, so the bound fields are non-null here.
     */
    @AfterViews
    protected void initAfterViews() {

        login_tv_title.setText(R.string.login_title_register);
        // All three action buttons start unclickable; the text watchers enable them once the
        // inputs are valid.
        login_tv_Register_verify.setClickable(false);
        login_tv_Register_password.setClickable(false);
        login_tv_GetVerifyCode.setClickable(false);
        login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_text_clickablefalse));
        // Attaches the watchers before any text is typed, so every later edit keeps the button
        // states in step with the input.
        setAccountWatcher();

        try {
        	// Default code; isPhoneNumber checks code 86 with isChinaPhoneLegal.
        	internationalCode = "86";
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Order matters: index 0 is the China label and index 1 the Hong Kong label, matching the
        // positions onItemClick receives.
        data.add(getResources().getString(R.string.login_china));
        data.add(getResources().getString(R.string.login_hongkong));
    }

    /**
     * 监听用户名 手机号输入时 实时检查
     */
    private void setAccountWatcher() {

        // Phone-number watcher. It runs on every change and decides the get-code button state, and
        // it also re-evaluates the next button because the code check depends on a valid number.
        login_et_Account.addTextChangedListener(new TextWatcher() {

            // The result depends on the current text of the code field, which is read directly
            // rather than passed in.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String account = s.toString();
                if (TextUtils.isEmpty(account)) {
                    login_iv_AccountClear.setVisibility(View.INVISIBLE);
                    login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                    login_exclamation_verify.setVisibility(View.INVISIBLE);
                } else {
                    login_iv_AccountClear.setVisibility(View.VISIBLE);
                    String verifyCode = login_et_VerifyCode.getText().toString().trim();
                    // The condition holds for any non-empty code whose length is not exactly 6.
                    // For example, a 4-digit code shows the code warning and locks the next
                    // button, while the get-code button still follows the number check.
                    if (!TextUtils.isEmpty(verifyCode) && (verifyCode.length() < 6 || verifyCode.length() > 6)) {
                        login_exclamation_message_verify.setText(R.string.login_enter_correct_password);
                        login_exclamation_verify.setVisibility(View.VISIBLE);
                        login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_mid);
                        login_tv_Register_verify.setClickable(false);
                        boolean validNum = isPhoneNumber(account);
                        login_tv_GetVerifyCode.setClickable(validNum);
                        login_tv_GetVerifyCode.setTextColor(getResources().getColor(validNum ? R.color.login_bg_login_unusable : R.color.login_text_clickablefalse));
                    } else {
                        // 验证输入的手机号 是否正确
                        boolean isPhoneNum = isPhoneNumber(account);
                        // 判断是否为合法的电话号码
                        if (isPhoneNum) {
                            //手机号正确,可以发送验证码
                            login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                            // A valid number clears the warning and enables the get-code button.
                            // The next button depends on the code: a 6-character code enables it,
                            // any other length disables it.
                            login_exclamation_verify.setVisibility(View.INVISIBLE);
                            login_tv_GetVerifyCode.setClickable(true);
                            login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_bg_login_unusable));
                            if (verifyCode.length() == 6) {
                                login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_deep);
                                login_tv_Register_verify.setClickable(true);
                            } else {
                                login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_mid);
                                login_tv_Register_verify.setClickable(false);
                            }
                        } else {
                            // 手机号不准确
                            login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                            // An invalid number shows the warning and disables both the next and
                            // get-code buttons, whatever the code field holds.
                            login_exclamation_verify.setVisibility(View.VISIBLE);
                            login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Register_verify.setClickable(false);
                            login_tv_GetVerifyCode.setClickable(false);
                            login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_text_clickablefalse));
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Code watcher. It re-validates the phone number too, because the next button needs both a
        // valid number and a 6-character code.
        login_et_VerifyCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String verifyCode = s.toString();
                // Empty code only hides the warning row; the button state is left as it was.
                if (TextUtils.isEmpty(verifyCode)) {
                    login_exclamation_message_verify.setText(R.string.login_enter_correct_password);
                    login_exclamation_verify.setVisibility(View.INVISIBLE);
                } else {
                    // Any typed code reveals the clear icon for the code field.
                    login_iv_verifyClear.setVisibility(View.VISIBLE);
                    String account = login_et_Account.getText().toString().trim();
                    // 验证输入的手机号 是否正确
                    boolean isPhoneNum = isPhoneNumber(account);
                    // 判断是否为合法的电话号码
                    if (isPhoneNum) {
                        // Both bounds are 6, so only a code of exactly 6 characters enables the
                        // next button; for example, "12345" shows the warning and "123456" enables
                        // the button.
                        if (verifyCode.length() >= 6 && verifyCode.length() <= 6) {
                            login_exclamation_message_verify.setText(R.string.login_enter_correct_password);
                            login_exclamation_verify.setVisibility(View.INVISIBLE);
                            login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_deep);
                            login_tv_Register_verify.setClickable(true);
                        } else {
                            login_exclamation_message_verify.setText(R.string.login_enter_correct_password);
                            login_exclamation_verify.setVisibility(View.VISIBLE);
                            login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Register_verify.setClickable(false);
                        }
                    } else {
                        // 手机号不准确
                        login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                        // With a bad phone number the warning shows the number message, not the
                        // code message, and the next button stays locked.
                        login_exclamation_verify.setVisibility(View.VISIBLE);
                        login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_mid);
                        login_tv_Register_verify.setClickable(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Password watcher. It compares the trimmed password with the trimmed confirmation so the
        // finish button enables only for matching passwords of 6 to 16 characters.
        login_et_Password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means leading and trailing spaces do not count toward the 6 to 16
                // range, and registe trims the same way.
                String et_Password = s.toString().trim();
                String comfirmPassword = login_et_ConfirmPassword.getText().toString().trim();
                // Empty password hides the warning without touching the finish button.
                if (TextUtils.isEmpty(et_Password)) {
                    login_exclamation_password.setVisibility(View.INVISIBLE);
                } else if (et_Password.length() < 6 || et_Password.length() > 16) {
                    // Out-of-range length, e.g. 5 or 17 characters, shows the length notice and
                    // locks the finish button.
                    login_exclamation_password.setVisibility(View.VISIBLE);
                    login_exclamation_message_password.setText(R.string.login_notice_password_empty);
                    login_tv_Register_password.setBackgroundResource(R.drawable.login_bg_btn_mid);
                    login_tv_Register_password.setClickable(false);
                } else {
                    // Equal lengths are compared by content. For example, "abcdef" against
                    // "abcdef" enables the button, and "abcdef" against "abcdeg" shows the
                    // mismatch notice.
                    if (et_Password.length() == comfirmPassword.length()) {
                        if (TextUtils.equals(et_Password, comfirmPassword)) {
                            login_exclamation_password.setVisibility(View.INVISIBLE);
                            login_exclamation_message_password.setText(R.string.login_password_inconformity);
                            login_tv_Register_password.setBackgroundResource(R.drawable.login_bg_btn_deep);
                            login_tv_Register_password.setClickable(true);
                        } else {
                            login_exclamation_password.setVisibility(View.VISIBLE);
                            login_exclamation_message_password.setText(R.string.login_password_inconformity);
                            login_tv_Register_password.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Register_password.setClickable(false);
                        }
                    } else {
                        // Different lengths count as a mismatch only once the confirmation has
                        // text; e.g. "abcdef" against "abc" warns, while an empty confirmation
                        // stays quiet.
                        if (!TextUtils.isEmpty(comfirmPassword)) {
                            login_exclamation_password.setVisibility(View.VISIBLE);
                            login_exclamation_message_password.setText(R.string.login_password_inconformity);
                            login_tv_Register_password.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Register_password.setClickable(false);
                        } else {
                            // The text is preset to the mismatch notice even while the row is
                            // hidden, so it is ready once the row shows.
                            login_exclamation_password.setVisibility(View.INVISIBLE);
                            login_exclamation_message_password.setText(R.string.login_password_inconformity);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Confirm-password watcher, mirroring the password watcher with the roles of the two
        // fields swapped.
        login_et_ConfirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String et_Password = login_et_Password.getText().toString().trim();
                String comfirmPassword = s.toString().trim();
                // Clearing the confirmation hides the warning only; the button keeps its last
                // state.
                if (TextUtils.isEmpty(comfirmPassword)) {
                    login_exclamation_password.setVisibility(View.INVISIBLE);
                } else if (!TextUtils.isEmpty(et_Password) && (et_Password.length() < 6 || et_Password.length() > 16)) {
                    // The range check applies only when a password has been typed; with an empty
                    // password the code falls through to the length comparison.
                    login_exclamation_password.setVisibility(View.VISIBLE);
                    login_exclamation_message_password.setText(R.string.login_notice_password_empty);
                    login_tv_Register_password.setBackgroundResource(R.drawable.login_bg_btn_mid);
                    login_tv_Register_password.setClickable(false);
                } else {
                    // Same comparison as the password watcher: equal lengths with equal content
                    // enable the finish button, and unequal content warns.
                    if (et_Password.length() == comfirmPassword.length()) {
                        if (TextUtils.equals(et_Password, comfirmPassword)) {
                            login_exclamation_password.setVisibility(View.INVISIBLE);
                            login_exclamation_message_password.setText(R.string.login_password_inconformity);
                            login_tv_Register_password.setBackgroundResource(R.drawable.login_bg_btn_deep);
                            login_tv_Register_password.setClickable(true);
                        } else {
                            login_exclamation_password.setVisibility(View.VISIBLE);
                            login_exclamation_message_password.setText(R.string.login_password_inconformity);
                            login_tv_Register_password.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Register_password.setClickable(false);
                        }
                    } else {
                        // Different lengths warn only if a password exists; with an empty password
                        // the row stays hidden.
                        if (!TextUtils.isEmpty(et_Password)) {
                            login_exclamation_password.setVisibility(View.VISIBLE);
                            login_exclamation_message_password.setText(R.string.login_password_inconformity);
                            login_tv_Register_password.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Register_password.setClickable(false);
                        } else {
                            login_exclamation_password.setVisibility(View.INVISIBLE);
                            login_exclamation_message_password.setText(R.string.login_password_inconformity);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 重置 用户名输入框为初始状态
     */
    @Click
    void login_iv_AccountClear() {
        // Setting empty text fires the phone watcher's empty branch, which hides the clear icon
        // and the warning.
        login_et_Account.setText("");
        login_et_Account.requestFocus();
        // The get-code button is also disabled here, because the empty branch of the watcher does
        // not change it.
        login_tv_GetVerifyCode.setClickable(false);
        login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_text_clickablefalse));
    }

    @Click
    void login_iv_verifyClear() {
        login_et_VerifyCode.setText("");
        login_et_VerifyCode.requestFocus();
    }

    /**
     * 显示或隐藏密码
     */
    @Click
    void login_iv_PasswordShow() {
        // The flag still holds the old state here: when it is true the field is masked again,
        // otherwise it switches to visible text.
        if (isPasswordShow) {
            login_iv_PasswordShow.setImageResource(R.drawable.login_unshow);
            login_et_Password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            login_iv_PasswordShow.setImageResource(R.drawable.login_show);
            login_et_Password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Flipped after the input type is set, so the next click takes the other branch.
        isPasswordShow = !isPasswordShow;
        login_et_Password.requestFocus();
        // Changing the input type can move the cursor, so it is placed after the last character to
        // keep typing at the end.
        CharSequence signCode = login_et_Password.getText();
        if (signCode instanceof Spannable) {
            Spannable spanText = (Spannable) signCode;
            Selection.setSelection(spanText, signCode.length());
        }
    }

    /**
     * 显示或隐藏密码
     */
    @Click
    void login_iv_ConfirmPasswordShow() {
        // Same toggle as login_iv_PasswordShow, applied to the confirmation field and its own
        // flag.
        if (isConfirmPasswordShow) {
            login_iv_ConfirmPasswordShow.setImageResource(R.drawable.login_unshow);
            login_et_ConfirmPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            login_iv_ConfirmPasswordShow.setImageResource(R.drawable.login_show);
            login_et_ConfirmPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Flipped after applying the type so the next click takes the other branch.
        isConfirmPasswordShow = !isConfirmPasswordShow;
        login_et_ConfirmPassword.requestFocus();
        CharSequence signCode = login_et_ConfirmPassword.getText();
        if (signCode instanceof Spannable) {
            Spannable spanText = (Spannable) signCode;
            Selection.setSelection(spanText, signCode.length());
        }
    }

    /**
     * 获取 验证码
     */
    @Click
    void login_tv_GetVerifyCode() {
        // Checked before reading any input, so an offline device gets the network toast even when
        // the number is empty.
        if (!SystemUtils.isNetworkAvailable(context)) {
            showToast(R.string.login_notice_net_error);
            return;
        }
        // Only emptiness is checked here; the format check runs in the watcher, which gates
        // whether this button is clickable at all.
        String account = login_et_Account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.login_enter_correct_number);
            return;
        }
        // Sends the request with the current internationalCode and imageCheckCode.
        getVerifyCode(account);
    }

    /**
     * 选择国家区号
     */
    @Click
    void login_rl_country() {
    	// Arrow points up while the picker is open; the cancel and confirm buttons and onDismiss
    	// turn it back down.
    	login_iv_arrow.setImageResource(R.drawable.login_arrow_up);
		// A fresh dialog and adapter are built on each click, so the row highlighted in the
		// adapter starts anew every time.
		dialog = new Dialog(this, R.style.login_register_dialog);
		View view = View.inflate(context, R.layout.listview_activity_register, null);
		ListView lv_register = (ListView) view.findViewById(R.id.lv_register);
		// Cancel closes the dialog without touching internationalCode or the shown code.
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				login_iv_arrow.setImageResource(R.drawable.login_arrow_down);
			}
		});
		// Confirm applies the selected label: it stores the parsed code, shows the label, and
		// re-runs the phone check under the new code.
		view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the part after the first "+" and strips ")". For example, a label of the
				// form "name(+852)" gives "852". It relies on every label containing a "+".
				String replace = country.split("\\+")[1].replace(")", "");
				internationalCode = replace;
				login_tv_CourtryCode.setText(country);
				dialog.dismiss();
				login_iv_arrow.setImageResource(R.drawable.login_arrow_down);
				// Re-validates the typed number because isPhoneNumber depends on
				// internationalCode, which has just changed.
				checkIsPhoneNumber();
			}
		});
		// Copies the shown label back into country when the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				country = login_tv_CourtryCode.getText().toString().trim();
			}
		});
		// Each time the dialog opens, country is reset to the China label; pressing confirm
		// without tapping a row therefore selects China.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Reads the same resource string as data index 0.
				country = getResources().getString(R.string.login_china);
			}
		});
		// Row clicks go to this activity's onItemClick, which updates both country and the adapter
		// highlight.
		adapter = new RegisterActivityAdapter(this);
		lv_register.setAdapter(adapter);
		lv_register.setOnItemClickListener(this);
		// Must be requested before setContentView, as Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Registers the activity's onDismiss, which turns the arrow back down whichever way the
		// dialog closes.
		dialog.setOnDismissListener(this);
		// Shows the dialog, which fires the show listener and resets country.
		dialog.show();
    }

    /**
     * 点击空白处隐藏键盘
     */
    @Click
    void login_ll_root() {
        // hideKeyboard comes from the base activity.
        hideKeyboard();
    }

    /**
     * Requests an SMS code for the number. Only a successful reply starts the resend countdown;
     * each error code maps to its own message.
     */
    protected void getVerifyCode(final String account) {
        // BLL is fetched per call with Settings.productName, and the reply arrives through the
        // handler's onSuccess or onFailure.
        BLL.getInstance(context, Settings.productName).getVerifyCodeForRegister(account, internationalCode, imageCheckCode,
                new HttpModelHandler<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse data, Response res) {
                        Kit.logSuccess(res);
                        // A reply can arrive normally and still report failure; isSuccess
                        // separates the two before errorCode is read.
                        if (data.isSuccess()) {
                            // 发送短信验证码成功
                            showToast(R.string.login_scend_success);
                            // 开始计数器 倒数
                            startCounter();
                        } else {
                            // For this request, code 1 means the number is already registered and
                            // 3 means the server is busy; any other code shows the server's
                            // errorMsg.
                            if (data.errorCode == 1) {
                                // 此帐号已经注册
                                String message = getResources().getString(R.string.login_notice_account_registered);
                                ErrorDialog errorDialog = new ErrorDialog(RegisterActivity.this, message, 1);
                                errorDialog.show();
                            } else if (data.errorCode == 3) {
                                // 服务器繁忙,请稍后
                                showToast(R.string.login_notice_server_lazy);
                            }else {
                                //服务器内部错误
                                showToastForError(data.errorMsg);
                            }
                        }
                    }

                    // Network or HTTP-level failure; nothing is retried and the countdown does not
                    // start.
                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getVerifyCodeForRegister", res);
                        // showToastForNetEx builds the message from the response; it is defined in
                        // the base activity.
                        showToastForNetEx(res);
                    }
                });
    }

    /**
     * 开始 计数器
     */
    private void startCounter() {
        // 倒数期间 禁用获取验证码的控件
        login_tv_GetVerifyCode.setEnabled(false);
        // 计数器倒数
        getVerifyCodeCounter = Max_VerifyCodeCounter;
        // The countdown runs on a pool thread so that sleeping does not block the UI; views are
        // touched only through the handler.
        ThreadPool.getInstace().exeRun(new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting at 60, the loop posts 61 updates, from "60S" down to "1S" and then the
                // resend text at 0, about one second apart.
                while (getVerifyCodeCounter >= 0) {
                    // Copies the counter into a final local so the posted runnable can capture the
                    // value for this step.
                    final int shownCounter = getVerifyCodeCounter;
                    // 在ui线程中 更新 按钮文字
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This shows the counter as it was when posted, not the value the
                            // pool thread has counted down to since.
                            if (shownCounter <= 0) {
                                // 倒数结束 恢复获取验证码的控件
                                login_tv_GetVerifyCode.setEnabled(true);
                                login_tv_GetVerifyCode.setText(R.string.login_reget_verify_code);
                            } else {
                                login_tv_GetVerifyCode.setText(shownCounter + "S");
                            }
                        }
                    });
                    // The counter is decremented only on the pool thread.
                    getVerifyCodeCounter--;
                    try {
                        // An interrupt only prints the stack trace; the loop goes on to the next
                        // step.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }

    /**
     * 显示图形验证码对话框
     * 
     * @param account
     */
    private void showImageCodeDialog(String account, OnDialogClick onDialogClick) {
        // The dialog width is 92% of the first value from getDisplayScreenResolution; for example,
        // 1080 gives (int) 993.6 = 993.
        int[] screenSize = SystemUtils.getDisplayScreenResolution(context);
        ImageCodeDialog imageCodeDialog = new ImageCodeDialog(context, account, onDialogClick);
        // The cast truncates toward zero.
        imageCodeDialog.setWidth((int) (screenSize[0] * 0.92f));
        imageCodeDialog.show();
    }

    /**
     * 验证 验证码
     */
    @Click
    void login_tv_Register_verify() {
        // The watchers make this button clickable only with a valid number and a 6-character code,
        // but checkVerifyCode still checks the network and empty fields.
        checkVerifyCode();
    }

    /**
     * 完成 注册
     */
    @Click
    void login_tv_Register_password() {
        // Reached only from the password step; registe validates the fields before any request.
        registe();
    }

    /**
     * 先验证码 服务器端验证
     */
    private void checkVerifyCode() {

        // Offline devices get a toast and no request is made.
        if (!SystemUtils.isNetworkAvailable(context)) {
            showToast(R.string.login_notice_net_error);
            return;
        }
        // final so the handler callbacks could read it.
        final String account = login_et_Account.getText().toString().trim();
        String verifyCode = login_et_VerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.login_enter_correct_number);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showToast(R.string.login_notice_verify_code_empty);
            return;
        }
        
        // Asks the server to confirm the SMS code for this number; moving to the password step
        // depends on this reply.
        BLL.getInstance(context, Settings.productName).verifyCodeForRegister(account, verifyCode,
                new HttpModelHandler<BooleanResponse>() {
                    @Override
                    protected void onSuccess(BooleanResponse data, Response res) {
                        Kit.logSuccess(res);
                        // On success the screen switches to the password step with the finish
                        // button locked until the password watchers unlock it.
                        if (data.isSuccess()) {
                            // The title uses login_title_reset_password for this step.
                            login_tv_title.setText(R.string.login_title_reset_password);
                            login_ll_verify.setVisibility(View.GONE);
                            login_ll_password.setVisibility(View.VISIBLE);
                            // The finish button is locked here again because a return through
                            // btn_cancel can leave it enabled from an earlier pass.
                            login_tv_Register_password.setBackgroundResource(R.drawable.login_bg_btn_mid);
                            login_tv_Register_password.setClickable(false);
                        } else if (data.errorCode == 1) {
                            // 此帐号已经注册
                            String message = getResources().getString(R.string.login_notice_account_registered);
                            ErrorDialog errorDialog = new ErrorDialog(RegisterActivity.this, message, 1);
                            errorDialog.show();
                        } else if (data.errorCode == 2) {
                            // 验证码错误
                            showToast(R.string.login_notice_verify_code_error);
                        } else if (data.errorCode == 4) {
                            // 服务器繁忙,请稍后
                            showToast(R.string.login_notice_server_lazy);
                        }else{
                            //服务器内部错误
                            showToastForError(data.errorMsg);
                        }
                    }

                    // Failure leaves the screen on the code step.
                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("verifyCodeForRegister", res);
                        showToastForNetEx(res);
                    }
                });
    }

    /**
     * 注册
     */
    private void registe() {
        // Reads the account and code fields even though they are hidden, so the number and code
        // confirmed in the first step are sent again.
        final String account = login_et_Account.getText().toString().trim();
        String verifyCode = login_et_VerifyCode.getText().toString().trim();
        final String password = login_et_Password.getText().toString().trim();
        String passwordConfirm = login_et_ConfirmPassword.getText().toString().trim();

        // The checks run in order (code, then empty password, then length, then match), and the
        // first failure shows its toast and stops.
        if (TextUtils.isEmpty(verifyCode)) {
            showToast(R.string.login_notice_verify_code_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.login_notice_password_empty);
            return;
        }

        // Same 6 to 16 range as the watchers; e.g. a 20-character password is rejected here even
        // if the button was clicked.
        if (password.length() < 6 || password.length() > 16) {
            showToast(R.string.login_notice_password_empty);
            return;
        }
        // Exact match of the trimmed strings; the confirmation cannot be null because
        // getText().toString() returns a string.
        if (!password.equals(passwordConfirm)) {
            showToast(R.string.login_password_inconformity);
            return;
        }

        // The account is not checked again here; it comes from the first step.
        register(account, verifyCode, password);
    }

    /**
     * 完成注册
     * 
     * @param account
     * @param verifyCode
     * @param password
     */
    private void register(final String account, String verifyCode, final String password) {
        // The code and internationalCode are sent again along with the password.
        BLL.getInstance(context, Settings.productName).register(account, password, verifyCode,internationalCode,
                new HttpModelHandler<RegisterResponse>() {
                    @Override
                    protected void onSuccess(RegisterResponse data, Response res) {
                        Kit.logSuccess(res);
                        // A successful registration logs in at once with the same credentials, so
                        // the user does not type them again.
                        if (data.isSuccess()) {
                            // 注册成功
                            showToast(R.string.login_registe_success);
                            // 使用手机号和密码 登录
                            silentLogin(account, password);
                        } else if (data.errorCode == 1) {
                            // 此帐号已经注册
                            String message = getResources().getString(R.string.login_notice_account_registered);
                            ErrorDialog errorDialog = new ErrorDialog(RegisterActivity.this, message, 1);
                            errorDialog.show();
                        } else if (data.errorCode == 2) {
                            // 验证码错误
                            showToast(R.string.login_notice_verify_code_error);
                        } else if (data.errorCode == 3) {
                            // 服务器繁忙,请稍后
                            showToast(R.string.login_notice_server_lazy);
                        }else{
                            //服务器内部错误
                            showToastForError(data.errorMsg);
                        }
                    }

                    // Registration failure keeps the user on the password step with the inputs
                    // intact.
                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("register", res);
                        showToastForNetEx(res);
                    }
                });
    }

    /**
     * 完成注册后, 自动登录
     * 
     * @param account
     * @param password
     */
    private void silentLogin(final String account, final String password) {
        // The app version name goes along with the login request.
        String appVersion = Kit.getAppVersionName(context);
        // Automatic login after registering; on any failure the user is sent to the login screen.
        BLL.getInstance(context, Settings.productName).login(account, password, appVersion,
                new HttpModelHandler<LoginResponse>() {
                    @Override
                    protected void onSuccess(LoginResponse data, Response res) {
                        Kit.logSuccess(res);
                        // On success the base activity's onLoginSuccess gets the reply and the raw
                        // password, and this screen then closes.
                        if (data.isSuccess()) {
                            // 登录成功
                            onLoginSuccess(data, password);
                            // Runs after onLoginSuccess so its work is done before the activity
                            // finishes.
                            finish();
                        } else {
                            // For login, 1 means not registered, 3 a wrong password and 4 a busy
                            // server; these differ from the meanings used for the SMS request.
                            if (data.errorCode == 1) {
                                // 未注册
                                String message = getResources().getString(R.string.login_notice_unregistered);
                                ErrorDialog errorDialog = new ErrorDialog(RegisterActivity.this, message, 0);
                                errorDialog.show();
                            } else if (data.errorCode == 3) {
                                // 密码错误
                                showToast(R.string.login_notice_password_incorrect);
                            } else if (data.errorCode == 4) {
                                // 服务器繁忙,请稍后
                                showToast(R.string.login_notice_server_lazy);
                            }else {
                                //服务器内部错误
                                showToastForError(data.errorMsg);
                            }
                            // 跳转到登录页面
                            toLogin();

                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("silentLogin", res);
                        showToastForNetEx(res);
                        // A network failure also leads to the login screen, since the account
                        // exists by now.
                        toLogin();
                    }
                });
    }

    /**
     * Opens the login screen and closes this one, so back does not return to the registration.
     */
    private void toLogin() {
        // 服务器自动登录失败 跳转到登录页面
        LoginActivity_.intent(context).start();
        // Finishing here removes the registration screen from the back stack.
        finish();
    }

    /**
     * Holds the label and selection mark of one country row.
     */
    public static class ViewHolder {
        public TextView tv_country;
        public ImageView tv_choose;
    }

	/**
	 * 选中相应的项
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes data directly, so the adapter's rows must be in the same order as data.
		country = data.get(position);
		// Marks the tapped row and refreshes the list so the mark moves to it.
		adapter.setSelecteItem(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Registered last on the dialog, so this listener runs when the dialog closes and turns the
	 * arrow back down.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// dialog消失时改成向下的箭头
		login_iv_arrow.setImageResource(R.drawable.login_arrow_down);
	}

    /**
     * Back button in the title bar, bound by resource name because the method name differs from
     * the view id.
     */
    @Click(resName = "login_iv_left")
    void btn_cancel() {
        // In the code step, back closes the screen.
        if (login_ll_verify.getVisibility() == View.VISIBLE) {
            finish();
        } else if (login_ll_password.getVisibility() == View.VISIBLE) {
            // In the password step, back returns to the code step; the typed password fields stay
            // as they are.
            login_ll_verify.setVisibility(View.VISIBLE);
            login_ll_password.setVisibility(View.GONE);
            // Clearing the code fires the code watcher's empty branch, so the user must enter and
            // verify a code again.
            login_et_VerifyCode.setText("");
        }
    }

    /**
     * Checks the number against the format rule for the selected code; code 86 uses
     * isChinaPhoneLegal and 852 uses isHKPhoneLegal.
     */
    private boolean isPhoneNumber(String account) {
        boolean flag = false;
        // Comparison is exact on the stored digits, with no "+" sign.
        if (TextUtils.equals(internationalCode, "86")) {
            flag = PhoneFormatCheckUtils.isChinaPhoneLegal(account);
        } else if (TextUtils.equals(internationalCode, "852")) {
            flag = PhoneFormatCheckUtils.isHKPhoneLegal(account);
        }

        // Any code other than 86 or 852, including the empty initial value, gives false, so the
        // get-code button stays disabled.
        return flag;
    }

    private void checkIsPhoneNumber() {
        // Same checks as the phone watcher, run after the country changes, when no keystroke has
        // fired the watcher.
        String account = login_et_Account.getText().toString().trim();
        if (!TextUtils.isEmpty(account)) {
            // 验证输入的手机号 是否正确
            boolean isPhoneNum = isPhoneNumber(account);
            // 判断是否为合法的电话号码
            if (isPhoneNum) {
                // 手机号正确,可以发送验证码
                login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                login_exclamation_verify.setVisibility(View.INVISIBLE);
                // A valid number under the new code unlocks the get-code button.
                login_tv_GetVerifyCode.setClickable(true);
                login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_bg_login_unusable));
                String verifyCode = login_et_VerifyCode.getText().toString().trim();
                // The next button also needs a code of exactly 6 characters, as in the watchers.
                if (verifyCode.length() == 6) {
                    login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_deep);
                    login_tv_Register_verify.setClickable(true);
                } else {
                    login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_mid);
                    login_tv_Register_verify.setClickable(false);
                }
            } else {
                // 手机号不准确
                login_exclamation_message_verify.setText(R.string.login_enter_correct_number);
                // A number invalid under the new code locks both buttons; e.g. a number valid for
                // 86 can fail once 852 is chosen.
                login_exclamation_verify.setVisibility(View.VISIBLE);
                login_tv_Register_verify.setBackgroundResource(R.drawable.login_bg_btn_mid);
                login_tv_Register_verify.setClickable(false);
                login_tv_GetVerifyCode.setClickable(false);
                login_tv_GetVerifyCode.setTextColor(getResources().getColor(R.color.login_text_clickablefalse));
            }
        }
    }
}
