/*
 * Lets the user pick Celsius or Fahrenheit as the temperature unit, or cancel. Picking the unit
 * already in use only closes the screen. Picking the other one switches the unit flag and converts
 * the stored fever-alert threshold, calls changeAccount, then restores both old values straight
 * away; the new values are applied again only when the server reports success, after which the
 * screen closes. The tapped option stays unclickable until the request finishes.
 */
package com.renmenia.pediatrics.activity;

import android.os.Bundle;
import android.view.View;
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
import com.renmenia.pediatrics.utilities.Settings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ChangeTempUnitActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Set in initView from the layout; onCreate runs that before initListener attaches click
     * handlers.
     */
    private TextView mTv_sswd;
    private TextView mTv_hswd;
    private ImageView mIv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks the views up.
        setContentView(R.layout.activity_change_temp_unit);
        initView();
        initListener();
    }

    private void initView() {
        mTv_sswd = (TextView) findViewById(R.id.tv_sswd);
        mTv_hswd = (TextView) findViewById(R.id.tv_hswd);
        mIv_cancel = (ImageView) findViewById(R.id.iv_cancel);

    }

    private void initListener() {
        mTv_sswd.setOnClickListener(this);
        mTv_hswd.setOnClickListener(this);
        mIv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all three views, dispatching on view id.
        switch (v.getId()) {
            case R.id.iv_cancel:
                this.finish();
                break;
            case R.id.tv_sswd:
                // Only switches when the current unit is Fahrenheit; tapping Celsius while already
                // in Celsius just closes.
                if (!app.isTempUnitC()) {
                    // Blocks repeated taps until onFinish re-enables it.
                    mTv_sswd.setClickable(false);
                    // changeAccount reads the unit and threshold when called: it is called with
                    // the new ones, and the old ones stay until the server has accepted them.
                    float oldTemp = Settings.getFeverAlertTemp();
                    app.setIsTempUnitC(true);
                    // Converts the stored threshold to Celsius, e.g. 100.4 becomes 38.0.
                    f2c();
                    BLL.getInstance().changeAccount(new HttpModelHandler<BooleanResponse>() {
                        @Override
                        protected void onSuccess(BooleanResponse data, Response res) {
                            Kit.logSuccess(res);
                            if (data.isSuccess()) {
                                // The unit and threshold were put back after changeAccount
                                // returned, so they are switched and converted again here; f2c
                                // runs on the restored Fahrenheit value.
                                app.setIsTempUnitC(true);
                                f2c();
                                showToast(R.string.updated_successful);
                                finish();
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

                        @Override
                        protected void onFailure(HttpException e, Response res) {
                            Kit.logFailure("ChangeTempUnit", res);
                            showToastForNetEx(res);
                        }

                        @Override
                        protected void onFinish() {
                            mTv_sswd.setClickable(true);
                        }
                    });
                    // Restores Fahrenheit and the saved threshold, so a failed or rejected request
                    // leaves both as they were.
                    app.setIsTempUnitC(false);
                    Settings.setFeverAlertTemp(oldTemp);
                } else {
                    finish();
                }

                break;
            case R.id.tv_hswd:
                // Only switches when the current unit is Celsius; otherwise the tap just closes.
                if (app.isTempUnitC()) {
                    mTv_hswd.setClickable(false);
                    // changeAccount reads the unit and threshold when called: it is called with
                    // the new ones, and the old ones stay until the server has accepted them.
                    float oldTemp = Settings.getFeverAlertTemp();
                    app.setIsTempUnitC(false);
                    // Converts the stored threshold to Fahrenheit, e.g. 38.0 becomes 100.4.
                    c2f();
                    BLL.getInstance().changeAccount(new HttpModelHandler<BooleanResponse>() {
                        @Override
                        protected void onSuccess(BooleanResponse data, Response res) {
                            Kit.logSuccess(res);
                            // Unlike the Celsius branch, success here also requires data.result to
                            // be true; otherwise the error codes are checked.
                            if (data.isSuccess() && data.result) {
                                // As in the Celsius branch, the values restored after the call are
                                // switched and converted again.
                                app.setIsTempUnitC(false);
                                c2f();
                                showToast(R.string.updated_successful);
                                finish();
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

                        @Override
                        protected void onFailure(HttpException e, Response res) {
                            Kit.logFailure("ChangeTempUnit", res);
                            showToastForNetEx(res);
                        }

                        @Override
                        protected void onFinish() {
                            mTv_hswd.setClickable(true);
                        }
                    });
                    // Restores Celsius and the saved threshold until the server confirms.
                    app.setIsTempUnitC(true);
                    Settings.setFeverAlertTemp(oldTemp);
                } else {
                    finish();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Applies (F - 32) / 1.8, formats with at most one decimal using US symbols, and parses back,
     * so the stored value is rounded to a tenth: 101 gives 38.333… then "38.3", and 102.2 gives
     * "39" then 39.0.
     */
    private void f2c() {
        float shTem = (float) ((Settings.getFeverAlertTemp() - 32.0) / 1.8);
        // Locale-independent so that Float.parseFloat can read the result
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        String format = df.format(shTem);
        float parseFloat = Float.parseFloat(format);
        Settings.setFeverAlertTemp(parseFloat);
    }

    /**
     * Applies 32 + C × 1.8 and rounds to a tenth the same way: 37.5 gives 99.5, and 38.3 gives
     * 100.94 then 100.9. Converting back and forth can therefore shift the value by a tenth, as
     * 101 becomes 38.3 and then 100.9.
     */
    private void c2f() {
        double feverAlertTemp = Settings.getFeverAlertTemp();
        float hsTem = (float) (32 + feverAlertTemp * 1.8);
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        String format = df.format(hsTem);
        float parseFloat = Float.parseFloat(format);
        Settings.setFeverAlertTemp(parseFloat);
    }

}
