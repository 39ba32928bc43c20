package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.ChildAdapter;
import com.renmenia.pediatrics.fragment.BodySamplingFragment;
import com.renmenia.pediatrics.fragment.BodySamplingFragment_;
import com.renmenia.pediatrics.fragment.LeftFragment;
import com.renmenia.pediatrics.fragment.LeftFragment_;
import com.renmenia.pediatrics.interfaces.OnDialogClick;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.model.MissCount;
import com.renmenia.pediatrics.net.model.MissCountResponse;
import com.renmenia.pediatrics.net.response.GetChildrenResponse;
import com.renmenia.pediatrics.net.response.GetConvulsionResponse;
import com.renmenia.pediatrics.utilities.DialogUtil;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.ScreenUtils;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.SystemUtils;
import com.renmenia.pediatrics.utilities.ToastUtils;
import com.renmenia.pediatrics.view.curve.CurveConfig;
import com.renmenia.pediatrics.view.curve.CurveData;
import com.renmenia.pediatrics.view.curve.CurveHandlerData;
import com.renmenia.pediatrics.view.curve.DataStorage;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Main screen. It hosts the body sampling fragment in fl_content and the left drawer fragment in
 * fl_left, and it owns the child selector popup, the message icon and the device-switch dialog.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends FragmentActivity {
    @ViewById
    FrameLayout fl_left;
    @ViewById
    FrameLayout fl_content;
    @ViewById
    LinearLayout ll_content, childLayout;
    @ViewById
    ImageView ivMessage, arrowImg, iv_left, childHeadImg;
    @ViewById
    TextView tv_title, tv_child;
    // 选择孩子弹出框
    PopupWindow popupWindowChild;
    private int totalCount;
    private LeftFragment leftFragment;
    private Fragment showFragment;
    private Handler mHandler = new Handler();// 子线程向主线程发消息,更新消息的状态
    private Context context = null;
    private boolean showLeft = false;
    public BodySamplingFragment bodySamplingFragment;
    ChildAdapter childAapter;
    Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Posts the icon refresh to mHandler so the views are always touched on the main thread. It is
     * registered in initAfterViews and unregistered in onDestroy, so both calls must stay paired.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so this check matches whatever the filter
            // lets through.
            if (intent.getAction().equals("com.renmenia.Action_onMessageReceived")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessageStatus();
                    }
                });
            }
        }
    };

    @AfterViews
    protected void initAfterViews() {
        SystemUtils.setStatusBar(this);
        ScreenUtils.keepBright(this);// 保持屏幕常亮
        // showToast and showToastForError toast through App's mainActivity, so this must be set
        // before any request below can call back.
        App.getInstance().mainActivity = this;
        context = this;
        App.getInstance().saveBLog(101, "",
                SystemUtils.getDevcieId(context));
        // The switch dialog view is inflated once and reused by showDialog. Cancel only dismisses,
        // and confirm gets a new listener for each child picked.
        view = View.inflate(context, R.layout.dialog_swicth_layout, null);
        tipsTv = (TextView) view.findViewById(R.id.tipsTv);
        confirm = (Button) view.findViewById(R.id.confirm);
        cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // initSelectWindow creates childAapter. onResume and getAllChild's success callback both
        // use that adapter, so it must exist before the first response arrives.
        refreshView();
        showSplash();
        initSelectWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renmenia.Action_onMessageReceived");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 显示启动引动画
     */
    private void showSplash() {
        // The guide is shown once per install, because the flag is cleared right after the start.
        boolean firstShowSplash = Settings.isFirstShowSplash();
        if (firstShowSplash) {
            SplashActivity_.intent(context).start();
            Settings.setIsFirstShowSplash(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The child list and unread counts are refetched on every resume, including the first one.
        getAllChild(childAapter);
        getMissMsgCount();
    }

    private void refreshMessageStatus() {

        // The "no news" icon shows only when both App's count and the server total are zero or
        // below. Either one being positive lights it.
        if (App.getInstance().getMessageCount() <= 0 && totalCount <= 0) {
            ivMessage.setImageResource(R.drawable.ic_message_no_news);
        } else {
            ivMessage.setImageResource(R.drawable.ic_message_news);
        }
    }

    /**
     * The body sampling fragment is built once and reused. The content fragment is added and the
     * left fragment is replaced in one commit.
     */
    protected void refreshView() {
        childLayout.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.INVISIBLE);
        if (bodySamplingFragment == null) {
            bodySamplingFragment = BodySamplingFragment_.builder().build();
        }
        showFragment = bodySamplingFragment;

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(fl_content.getId(), showFragment);

        if (leftFragment == null) {
            leftFragment = LeftFragment_.builder().build();
        }
        transaction.replace(fl_left.getId(), leftFragment);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);

        if (App.getInstance().isLogin) {
            App.getInstance().saveBLog(104);
        }
    }

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. A press at t=0 shows the toast, and a second
            // press at t=1500 logs out and finishes. A second press at t=2500 only shows the toast
            // again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.show(this, R.string.notice_press_again_exit);
                exitTime = System.currentTimeMillis();
            } else {
                App.getInstance().logout();// 退出程序
                finish();// 仅仅是关掉主程序
            }
            // Consuming the back press keeps the default finish from running on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示左边
     */
    public void showLeft() {
        // childLayout() reads this flag to ignore popup toggles while the drawer is open.
        showLeft = true;
        fl_left.setVisibility(View.VISIBLE);
        Animation anim_in_left = AnimationUtils.loadAnimation(this,
                R.anim.push_left_in);
        fl_left.startAnimation(anim_in_left);

        // 按钮衔接效果
        Animation anim_in_left_content = AnimationUtils.loadAnimation(this,
                R.anim.push_left_in_content);
        // Fill-after keeps ll_content drawn at the animation's end position. Its real layout does
        // not move.
        anim_in_left_content.setFillAfter(true);
        ll_content.startAnimation(anim_in_left_content);
    }

    /**
     * 隐藏左边
     */
    public void hideLeft() {
        showLeft = false;
        fl_left.setVisibility(View.GONE);
        Animation anim_out_left = AnimationUtils.loadAnimation(this,
                R.anim.push_left_out);
        fl_left.startAnimation(anim_out_left);
        // 按钮衔接效果
        Animation anim_out_left_content = AnimationUtils.loadAnimation(this,
                R.anim.push_left_out_content);
        anim_out_left_content.setFillAfter(true);
        ll_content.startAnimation(anim_out_left_content);
    }

    @Click
    void iv_left() {
        // The child header is disabled while the drawer opens, and any open popup is closed first,
        // so the drawer and popup are never both up.
        childLayout.setClickable(false);
        if (popupWindowChild.isShowing()) {
            popupWindowChild.dismiss();
        }
        showLeft();
        childLayout.setClickable(true);
    }

    @Click
    public void childLayout() {
        // The drawer button is disabled while the popup toggles and is re-enabled in both
        // branches.
        iv_left.setClickable(false);
        if (showLeft) {
            iv_left.setClickable(true);
        } else {
            if (popupWindowChild.isShowing()) {
                popupWindowChild.dismiss();
            } else {
                // 选孩子
                arrowImg.setImageResource(R.drawable.arrow_up);
                popupWindowChild.showAsDropDown(childLayout);
                // The list is refetched each time the popup opens, so it reflects children added
                // elsewhere.
                getAllChild(childAapter);
            }
            iv_left.setClickable(true);
        }
    }

    /**
     * 初始化选择孩子框
     */
    @SuppressLint("InflateParams")
    private void initSelectWindow() {
        if (popupWindowChild == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.select_child_layout, null);
            final ListView listView = (ListView) contentView.findViewById(R.id.listView);
            View item = LayoutInflater.from(this).inflate(R.layout.item_child_layout, null);

            // The list's parent must give RelativeLayout params, otherwise this cast throws.
            // measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural height.
            RelativeLayout.LayoutParams listViewParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            item.measure(0, 0);
            // The list is sized to five rows. For example, a 60 px row gives a 300 px list, and
            // more children scroll.
            listViewParams.height = item.getMeasuredHeight() * 5;
            listView.setLayoutParams(listViewParams);
            childAapter = new ChildAdapter(this);
            listView.setAdapter(childAapter);

            contentView.findViewById(R.id.cancelView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowChild.dismiss();
                }
            });
            // A focusable popup takes touches and lets back or cancelView close it.
            popupWindowChild = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowChild.setTouchable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    final Child child = (Child) listView.getAdapter().getItem(position);
                    // Picking the current child only closes the popup.
                    if (child.childId == App.getInstance().getCurrentChildId()) {// 一样
                        popupWindowChild.dismiss();
                    } else {// 不一样

                        // While a device is connected, switching needs confirmation through the
                        // dialog. Without a device it switches at once.
                        DeviceInfo deviceInfo = App.getInstance().findDevice();
                        if (deviceInfo != null) {// 在连接的状态
                            String content = getString(R.string.select_child_hint);
                            // "xxx" must be replaced before "xx". "xx" is a substring of "xxx", so
                            // reversing the order would leave a stray "x".
                            content = content.replace("xxx", tv_child.getText().toString());
                            content = content.replace("xx", child.name);
                            tipsTv.setText(content);
                            showDialog();

                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Switching order: clear the realtime statistics, store the
                                    // new id, redraw the header, then refresh the maximum
                                    // temperature for the new child.
                                    App.getInstance().clearingRealtimeStatistics();
                                    App.getInstance().setCurrentChildId(child.childId);
                                    refreshChild(child);
                                    bodySamplingFragment.refreshMaxTemp();
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            App.getInstance().clearingRealtimeStatistics();
                            App.getInstance().setCurrentChildId(child.childId);
                            refreshChild(child);
                            bodySamplingFragment.refreshMaxTemp();
                        }

                        // The popup closes in both branches, while the confirm dialog stays up.
                        popupWindowChild.dismiss();
                    }
                }
            });
            // Every dismissal path, including cancelView and back, resets the arrow.
            popupWindowChild.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowImg.setImageResource(R.drawable.arrow_down);
                }
            });
        }
        // Runs even when the popup already exists, so each call reloads the list.
        getAllChild(childAapter);
    }

    /**
     * 得到消息数
     */
    private void getMissMsgCount() {
        BLL.getInstance().getMissMsgCount(App.getInstance().getCurrentChildId(),
                new HttpModelHandler<MissCountResponse>() {
                    @Override
                    protected void onSuccess(MissCountResponse data, Response res) {
                        Kit.logSuccess(res);
                        if (data.isSuccess()) {
                            if (data.result != null) {
                                MissCount missCount = data.result;
                                // Both counts arrive as decimal strings. For example, "2" and "3"
                                // give totalCount 5.
                                int systemMissCount = Integer.parseInt(missCount.system_count);
                                int talkMissCount = Integer.parseInt(missCount.talk_count);
                                totalCount = systemMissCount + talkMissCount;
                                refreshMessageStatus();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getMissMsgCount", res);
                    }
                });
    }

    /**
     * 获取孩子
     *
     * @param childAdapter
     */
    public void getAllChild(final ChildAdapter childAdapter) {
        // 获取所有孩子
        BLL.getInstance().getChildren(App.getInstance().getAccountId(), new HttpModelHandler<GetChildrenResponse>() {
            @Override
            protected void onSuccess(GetChildrenResponse data, Response res) {
                Kit.logSuccess(res);
                if (data.isSuccess()) {
                    if (data.result != null) {
                        // The adapter gets the full list, and showChild picks which child the
                        // header shows.
                        childAdapter.setList(data.result);
                        showChild(data.result);
                    }
                } else {
                    // Codes 1, -1 and 3 map to fixed messages. Only 3 also records the response,
                    // and any other code shows the server's text.
                    if (data.errorCode == 1) {
                        showToast(R.string.notice_no_account);
                    } else if (data.errorCode == -1) {
                        showToast(R.string.illegal_accessToken);
                    } else if (data.errorCode == 3) {
                        // 服务器繁忙，请稍后再试
                        showToast(R.string.notice_server_lazy);
                        App.getInstance().saveException(res);
                    } else {
                        showToastForError(data.errorMsg);
                    }
                }

            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                Kit.logFailure("getChildren", res);
                App.getInstance().showToastForNetEx(res);
            }
        });
    }

    private void showToastForError(String errorMsg) {
        // This toasts through App's stored activity rather than this instance.
        ToastUtils.show(App.getInstance().mainActivity, errorMsg);
    }

    private void showToast(int resId) {
        ToastUtils.show(App.getInstance().mainActivity, resId);
    }

    /**
     * A null or empty list changes nothing. A stored id with no matching child leaves the header
     * as it was.
     */
    public void showChild(ArrayList<Child> list) {
        if (list == null) {
            return;
        }
        int currentChildId = App.getInstance().getCurrentChildId();

        // 存储上一次选的的孩子
        if (currentChildId != 0) {
            for (Child child : list) {
                // 一样
                if (currentChildId == child.childId) {
                    refreshChild(child);
                    break;
                }
            }
        } else {
            // 存储上一次默认选的的第一个孩子
            if (!list.isEmpty()) {
                refreshChild(list.get(0));
                App.getInstance().setCurrentChildId(list.get(0).childId);
            }
        }

    }

    /**
     * 刷新头像
     */
    private void refreshChild(Child child) {
        tv_child.setText(child.name);
        // avatarUrl is appended to the domain as a path. The default image goes in first so the
        // previous child's avatar is not shown while loading.
        String avatarPath = ConstHttp.getDomain() + child.avatarUrl;
        childHeadImg.setImageResource(R.drawable.bg_avatar_default);
        ImageLoader.getInstance().displayImage(avatarPath, childHeadImg);
    }

    @Click
    void ivMessage() {
        SystemMessageActivity_.intent(context).start();
    }

    /**
     * Posting to mHandler lets callers on any thread reach this. The dialog is always built on the
     * main thread, and "ignore" only closes it.
     */
    public void showCloudMonitorConfirm(final String title, final String content,
                                        final int childId) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getAlertDialog(context, title, content, getString(R.string.cloud_alert_view),
                        getString(R.string.cloud_alert_ignore),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 看看
                                CloudMonitorAcitivity_.intent(context)
                                        .childId(childId).start();

                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 忽略

                            }
                        }).show();

            }
        });

    }


    TextView tipsTv;
    Button confirm;
    Button cancel;
    private Dialog dialog;
    private View view;

    /**
     * Toggles the dialog: a second call while it is showing dismisses it. The dialog is not
     * cancelable, so only its buttons close it.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.register_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCancelable(false);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 22 clears kicking-quilt mode whatever resultCode is, then the call passes
        // on to the fragments.
        if (requestCode == 22) {
            Log.e("onActivityResult", "onActivityResult");
            App.getInstance().isKickingQuiltMode = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示数据错误
     */
    public boolean isShowDataError = false;
    /**
     * The flag and the lock keep a second data-error dialog from opening while it is set.
     */
    public synchronized void showDataError() {
        if (!MainActivity.this.isShowDataError) {//如果当前没有在显示
            MainActivity.this.isShowDataError = true;
            App.getInstance().showDialogActivity(R.string.tips, R.string.notice_data_error, 0, R.string.confirm,
                    new OnDialogClick() {

                        @Override
                        public void confirm(String value) {
                            MainActivity.this.isShowDataError = false;
                        }

                        @Override
                        public void cancel() {
                            MainActivity.this.isShowDataError = false;
                        }
                    });
        }
    }

    /**
     * 正在搜索设备
     */
    public boolean isShowWaitingConnect = false;
    public AlertDialog mWaitingConnectDialog = null;
    @UiThread
    public void showWaitingConnect() {
        // The flag is set before the login check. When not logged in, nothing is shown, yet later
        // calls are skipped until the button or hideWaitingConnectDialog clears it.
        if (!isShowWaitingConnect) {
            isShowWaitingConnect = true;
            Log.e("【showWaitingConnect】", "isShowWaitingConnect:true");
            mWaitingConnectDialog = DialogUtil.getAlertDialog(context, R.string.tips, R.string.notice_waiting_connect,
                    R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isShowWaitingConnect = false;
                }
            });
            if (App.getInstance().isLogin) {
                mWaitingConnectDialog.show();
            }
        }
    }

    public void hideWaitingConnectDialog(){
        // Both conditions are needed. The flag alone may be set while no dialog was ever shown,
        // and the dialog may exist after the flag was cleared.
        if (isShowWaitingConnect && mWaitingConnectDialog != null) {
            mWaitingConnectDialog.dismiss();
            isShowWaitingConnect = false;
        }
    }

    @OnActivityResult(10)
    void onRemarkConvulsionFinish(int resultCode) {
        if (resultCode == RESULT_OK) {
            Log.e("MainActivity", "onRemarkConvulsionFinish begin");
            //如果标记完成后重新获取
            long currentTimeMillis = System.currentTimeMillis();//现在时间
            // This is a window of 24 × 3600 × 1000 = 86,400,000 ms, computed as long through the
            // 1000l literal.
            long theDayBeforeCurMillis = currentTimeMillis - 24 * 3600 * 1000l;//昨天这个时间
            getConvulsion(theDayBeforeCurMillis, currentTimeMillis);
        }
    }

    void getConvulsion(final long beginTime, final long endTime) {
        BLL.getInstance().getConvulsion(App.getInstance().getAccountId(), App.getInstance().getCurrentChildId(),
                beginTime, endTime, new HttpModelHandler<GetConvulsionResponse>() {
                    @Override
                    protected void onSuccess(GetConvulsionResponse data, Response res) {
                        Kit.logSuccess(res);
                        if (data.isSuccess()) {
                            // A non-empty result is marked on the curve and pushed as a realtime
                            // redraw. An empty one only shows the no-convulsion toast.
                            if (data.result != null && !data.result.isEmpty()) {
                                // 1、得到实时数据
                                CurveHandlerData.getInstance().findRealJinJuePoint(data.result);
                                CurveData curData = new CurveData();
                                curData.drawMode = CurveConfig.DrawMode.REALTIME;
                                DataStorage.getInstance().product(curData);

                                Log.e("getConvulsion", "size:" + data.result.size());
                            } else {
                                // 今日无惊厥发生
                                App.getInstance().showToast(R.string.notice_daily_convulsion_empty);
                            }
                        } else {
                            App.getInstance().showToast(data.errorMsg);
                            // Only error code 3 also records the response.
                            if (data.errorCode == 3) {
                                App.getInstance().saveException(res);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getConvulsion", res);
                        App.getInstance().showToastForNetEx(res);
                    }
                });
    }
}
