/*
 * Lets the user choose between intelligent and manual alert modes, both opened through
 * IntelligentAlertActivity. When the views are ready, it fetches kick-quilt parameters into the
 * app cache. Choosing a mode first resets that mode's state on the app object. When a new intent
 * arrives with the BeginIntelligentAlertActivity action, a dialog that cannot be cancelled asks
 * whether the quilt is open or closed, and the answer is sent to the server. Leaving by the back
 * icon or the back key sets result 1 before finishing.
 */
package com.renmenia.pediatrics.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.net.response.KickingQuiltParamResponse;
import com.renmenia.pediatrics.utilities.Kit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

//选择模式报警的Activity（个人选择或智能报警）
@EActivity(R.layout.activity_selectalertmethod)
public class SelectAlertMethodActivity extends BaseActivity implements View.OnClickListener {

    @ViewById
    ImageView iv_intelligent;

    @ViewById
    ImageView iv_left;

    @ViewById
    ImageView iv_manual;

    @ViewById
    TextView tv_title;
    /**
     * These buttons are looked up from the dialog layout in showDelog rather than bound by
     * annotation, so they stay null until a dialog has been shown.
     */
    Button btn_quilt_close;
    Button btn_quilt_open;
    /**
     * The last answer sent to the server: -1 before any choice, then 1 for open or 0 for close.
     */
    private int value = -1;
    private Dialog dialog;
    @ViewById
    ImageView question_mark;

    @AfterViews
    protected void initAfterViews() {
        tv_title.setText(R.string.title_selectalertmethod);
        // Runs during view setup, and the result is cached only when the server reports success.
        getKickQuiltInfo();
    }

    @Click
    void iv_intelligent() {
        IntelligentAlertActivity_.intent(context).start();
        // App-wide intelligent-mode state is reset, so that mode starts without earlier sampling
        // data.
        app.isSteady_Intelligent = false;
        app.maxSamplingData = null;
    }

    /*是否为手动阈值开关*/
    @Click
    void iv_manual() {
        // Passing mode type 2 starts the manual path in the same activity that iv_intelligent
        // opens without a mode type.
        IntelligentAlertActivity_.intent(context).modeType(2).start();
        app.isSteady_Hand = false;
        app.steadyData = null;
    }

    @Click
    void iv_left() {
        setResult(1);
        finish();
    }

    /**
     * 监听返回键，返回结果并关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before finish, so pressing back gives the caller 1, the same as
            // the back icon.
            setResult(1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Click
    void question_mark() {
        // This screen's name is passed as the action when the notice screen starts.
        KickLanketsNotice_.intent(context).action("SelectAlertMethod").start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            // The check dialog appears only for this action. A new dialog is built for each such
            // intent unless the previous one is still showing.
            if ("BeginIntelligentAlertActivity".equals(action)) {
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new Dialog(this, R.style.register_dialog);
                    showDelog();
                }
            }
            super.onNewIntent(intent);
        }
    }

    /**
     * 显示是否核对开关是否一致的Dialog
     */
    private void showDelog() {
        // Each dialog inflates its own layout, so the button fields are reassigned here and both
        // buttons report clicks to this activity's onClick.
        View delogView = View.inflate(context,R.layout.delog_select_alert_method_layout, null);
        btn_quilt_close = (Button) delogView.findViewById(R.id.btn_quilt_close);
        btn_quilt_open = (Button) delogView.findViewById(R.id.btn_quilt_open);
        btn_quilt_close.setOnClickListener(this);
        btn_quilt_open.setOnClickListener(this);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(delogView);
        // The dialog cannot be cancelled, so only one of its two buttons can close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quilt_open:
                dialog.dismiss();
                value = 1;
                //告诉服务器现在的状态
                whetherKickQuilt(value);
                break;
            case R.id.btn_quilt_close:
                dialog.dismiss();
                value = 0;
                //告诉服务器现在的状态
                whetherKickQuilt(value);
                break;

            default:
                break;
        }

    }

    /**
     * 告诉服务器是否踢被协议(0为关，1为开)
     *
     * @param value 现在的时候踢没踢被子
     */
    public void whetherKickQuilt(int value) {
        // Both buttons stay disabled until onFinish, so a second state report cannot start while
        // one is in flight.
        btn_quilt_open.setClickable(false);
        btn_quilt_close.setClickable(false);
        BLL.getInstance().getWhetherKickQuilt(app.getAccountId(),
                app.getCurrentChildId(), value,
                new HttpModelHandler<BooleanResponse>() {
                    @Override
                    protected void onSuccess(BooleanResponse response,
                                             Response res) {
                        Kit.logSuccess(res);
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getServerInfo", res);
                        showToastForNetEx(res);
                    }

                    @Override
                    protected void onFinish() {
                        btn_quilt_open.setClickable(true);
                        btn_quilt_close.setClickable(true);
                        super.onFinish();
                    }
                });
    }

    /**
     * 获取踢被子的相关信息
     */
    private void getKickQuiltInfo() {
        BLL.getInstance().getKickingQuiltParam(app.getAccountId(),
                app.getCurrentChildId(),
                new HttpModelHandler<KickingQuiltParamResponse>() {

                    @Override
                    protected void onSuccess(KickingQuiltParamResponse data,
                                             Response res) {
                        Kit.logSuccess(res);
                        if (data.isSuccess()) {
                            // Stored under the key KickQuiltInfo. If the request fails or the
                            // server reports an error, the cache keeps what it held before.
                            app.acache.put("KickQuiltInfo", data.result);
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getKickQuiltInfo", res);
                        showToastForNetEx(res);
                    }
                });

    }

}
