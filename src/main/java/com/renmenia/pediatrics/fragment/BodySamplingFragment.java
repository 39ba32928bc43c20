/*
 * Shows readings from a BLE sampling device on three swipeable pages (temperature, clothing
 * comfort, environment) and drives device search and connection. A broadcast receiver is
 * registered in initAfterViews and unregistered in onDestroy. It turns status broadcasts into
 * refreshUI and throttled sampling or scan broadcasts into refreshBySamplingData. A pull-down
 * calls connectDevice(), which either just collapses the view or starts searchDevices; search
 * results flow through connectDevice(DeviceBroadcast) and changDevice into App's connection.
 * refreshUIWithDeviceStatus maps the stored device's connect status onto hint bars and animations.
 * onAttach must run before initAfterViews, because the widgets and the receiver use mActivity.
 */
package com.renmenia.pediatrics.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmenia.common.blecore.DeviceBroadcast;
import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.common.blecore.model.OnSearchReturn;
import com.renmenia.common.blecore.utils.BKit;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.MainActivity;
import com.renmenia.pediatrics.utilities.DialogUtil;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.view.AlwaysMarqueeTextView;
import com.renmenia.pediatrics.view.PullDownView;
import com.renmenia.pediatrics.widget.ClothingWidget;
import com.renmenia.pediatrics.widget.EnvironWidget;
import com.renmenia.pediatrics.widget.TempAndHumidityWidget;

import java.util.ArrayList;
import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 体温及湿度传输界面
 *
 */
@EFragment(R.layout.fragment_body_sampling)
public class BodySamplingFragment extends Fragment implements
        PullDownView.OnRefreshListener {

    /**
     * Set in onAttach by casting the host, so this fragment only works inside MainActivity;
     * widgets, receiver registration and dialogs all go through it.
     */
    private MainActivity mActivity;
    @ViewById
    TextView pullTv;
    // 设备连接状态
    @ViewById
    FrameLayout fl_connect_status_hint;
    @ViewById
    TextView tv_connect_status;
    @ViewById
    ImageView imgConnecting;
    @ViewById
    ImageView imgScan1;
    @ViewById
    ImageView imgScan2;
    @ViewById
    TextView connectStateTv;
    @ViewById
    ImageView iv_clean_connect_status_hint;

    // 设备型号提示框
    @ViewById
    RelativeLayout rl_device_type_hint;
    @ViewById
    AlwaysMarqueeTextView tv_device_type_hint;

    @ViewById
    public ViewPager viewPager;
    /**
     * Page views in tab order: 0 temperature, 1 clothing, 2 environment. SwitchPager hands out
     * these same instances, so each widget keeps its state across swipes.
     */
    View[] pagers = null;
    ClothingWidget clothingWidget;
    EnvironWidget environWidget;
    TempAndHumidityWidget tempWidget;
    /**
     * Indexed like pagers, so onPageSelected can find the tab label that matches a page position.
     */
    TextView[] tabVies;
    /**
     * Screen position of the last selected tab, used as the starting x of the next underline
     * slide; it starts at 0.
     */
    int[] pagerLocation = new int[2];
    /**
     * Index of the page currently shown; switchPager compares against it to skip a redundant
     * setCurrentItem.
     */
    int pagerIndex = 0;

    @ViewById
    TextView tempAndHumidityTv;
    @ViewById
    TextView clothingComfortTv;
    @ViewById
    TextView envTempHumidityTv;
    @ViewById
    View pagerLine;

    @ViewById
    PullDownView pullDownView;
    @ViewById
    LinearLayout textLayout;

    /**
     * Set by refreshUIWithDeviceStatus: true for statuses 2, 3 and 4, and false for 0, 1, a
     * missing DeviceInfo or no bonded device. connectDevice() reads it to choose between
     * collapsing the pull view and reconnecting.
     */
    boolean isDeviceConnected = false;

    /**
     * Time in ms of the last sampling or scan broadcast that was handled. Both actions share it,
     * so one throttle window covers them together.
     */
    long lastOnScanTime = 0;
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals("com.renmenia.common.blecore.Action_StatusChanged")) {
                // The status value is only logged; refreshUI reads the current state from App
                // again.
                int status = intent.getIntExtra(
                        "com.renmenia.common.blecore.Extra_Status", 0);
                Log.e("【fragment】", "StatusChanged:" + status);
                refreshUI();
            } else if (action
                    .equals("com.renmenia.common.blecore.Action_onNotify_SamplingData")
                    || action.equals("com.renmenia.common.blecore.Action_onScan")) {
                // Handles at most one sampling or scan broadcast per 4500 ms (1500 * 3). With
                // lastOnScanTime at 10000, a broadcast at 13000 is dropped, while one at 14500 is
                // handled and moves the window to 14500.
                if (lastOnScanTime + 1500 * 3 <= System.currentTimeMillis()) {
                    lastOnScanTime = System.currentTimeMillis();
                    boolean isSamplingData = action
                            .equals("com.renmenia.common.blecore.Action_onNotify_SamplingData");
                    ISamplingData data;
                    // When isDevice70 is true, the extra is a list, stored under Extra_Datas for
                    // sampling and Extra_Data for scan, and only its first entry is shown. An
                    // empty list returns without any update. Otherwise the single object under
                    // Extra_Data is used.
                    if (App.getInstance().isDevice70()) {
                        ArrayList<ISamplingData> samplingDatas = (ArrayList<ISamplingData>) intent
                                .getSerializableExtra(isSamplingData ? "com.renmenia.common.blecore.Extra_Datas"
                                        : "com.renmenia.common.blecore.Extra_Data");
                        if (samplingDatas.size() > 1) {
                            data = samplingDatas.get(0);
                        } else if (samplingDatas.size() == 1) {
                            data = samplingDatas.get(0);
                        } else {
                            Log.e("【parseRealtimeData】", "samplingDatas.size() == 0");
                            return;
                        }
                    } else {
                        data = (ISamplingData) intent
                                .getSerializableExtra("com.renmenia.common.blecore.Extra_Data");
                    }
                    refreshBySamplingData(data);
                }
            }
        }
    };

    @AfterViews
    protected void initAfterViews() {

        // Runs after view injection. tabVies and pagers must be filled before the adapter and page
        // listener index into them.
        tabVies = new TextView[]{tempAndHumidityTv, clothingComfortTv,
                envTempHumidityTv};
        context = getActivity();
        pullDownView.setOnRefreshListener(this);

        environWidget = new EnvironWidget(mActivity);
        clothingWidget = new ClothingWidget(mActivity);
        tempWidget = new TempAndHumidityWidget(mActivity);

        pagers = new View[]{tempWidget, clothingWidget, environWidget};

        // A limit of 3 covers all three pages, so none is destroyed and re-added while the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new SwitchPager());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe goes through the same underline and colour path as a tab click, keeping
                // the tab bar in step with the page.
                switchPager(tabVies[position], position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        IntentFilter intentFilter = new IntentFilter(
                "com.renmenia.common.blecore.Action_StatusChanged");
        intentFilter
                .addAction("com.renmenia.common.blecore.Action_onNotify_SamplingData");
        intentFilter
                .addAction("com.renmenia.common.blecore.Action_onScan");
        // Registered on the activity, not the fragment; onDestroy must unregister it from the same
        // activity.
        mActivity.registerReceiver(mReceiver, intentFilter);

        mActivity.isShowDataError = false;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume this rereads the connection state and pushes the current temperature-unit
        // setting into all three widgets. It passes false to getMaxTempAndHeatInterval, whereas
        // refreshMaxTemp passes true.
        refreshUI();
        environWidget.update(App.getInstance().isTempUnitC());
        clothingWidget.update(App.getInstance().isTempUnitC());
        tempWidget.setTempUnit();
        tempWidget.getMaxTempAndHeatInterval(false);
    }

    @Click
    public void iv_clean_connect_status_hint() {
        fl_connect_status_hint.setVisibility(View.GONE);
    }

    @Click
    public void iv_clean_device_type_hint() {
        rl_device_type_hint.setVisibility(View.GONE);
    }


    @Click
    public void tempAndHumidityTv(View v) {
        switchPager(v, 0);
    }

    @Click
    public void clothingComfortTv(View v) {
        switchPager(v, 1);
    }

    @Click
    public void envTempHumidityTv(View v) {
        switchPager(v, 2);
    }

    /**
     * 子View被点击时交换数据
     *
     * @param v
     * @param index
     */
    private void switchPager(View v, int index) {
        //-----view 移动
        int[] location = new int[2];
        // The underline slides from the previous tab's screen x to this tab's x, and fillAfter
        // keeps it there. For example, moving from x=0 to a tab at x=360 slides 360 px over 300
        // ms, and 360 becomes the next start.
        v.getLocationOnScreen(location);
        TranslateAnimation animation = new TranslateAnimation(pagerLocation[0],
                location[0], 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        pagerLine.startAnimation(animation);
        pagerLocation = location;

        // The page only changes when the index differs and lies within the adapter count. Tapping
        // the current tab again still replays the animation and recolours the tabs.
        if (pagerIndex != index && index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index, false);
            pagerIndex = index;
            mActivity.isShowDataError = false;

        }

        changeTextColor(textLayout, v);
    }

    /**
     * Walks the tab layout recursively, including nested groups. The TextView that is the same
     * object as v gets the highlight colour, and every other TextView gets the normal colour.
     */
    private void changeTextColor(ViewGroup viewGroup, View v) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                changeTextColor((ViewGroup) childView, v);
            } else if (childView instanceof TextView) {
                TextView tv = (TextView) childView;
                if (tv == v) {
                    tv.setTextColor(0xfff27b6e);
                } else {
                    tv.setTextColor(0xff5e6b7b);
                }
            }
        }

    }

    /**
     * 体温界面数据更新
     */
    public void refreshMaxTemp() {
        // Public entry for other screens; passes true, unlike the false used in onResume.
        tempWidget.getMaxTempAndHeatInterval(true);
    }


    @UiThread
    void refreshUI() {
        // Does nothing when not logged in; otherwise this fragment's status views update first,
        // then the two widgets'. @UiThread posts calls from the receiver and search callbacks onto
        // the main thread.
        if (App.getInstance().isLogin) {
            refreshUIWithDeviceStatus();
            clothingWidget.refreshUIWithDeviceStatus();
            environWidget.refreshUIWithDeviceStatus();
        }
    }

    /**
     * 界面数据更新
     *
     * @param data
     */
    @UiThread
    void refreshBySamplingData(ISamplingData data) {
        // Only the clothing and environment widgets receive sampling data on this path; the
        // temperature widget is refreshed through its own methods.
        clothingWidget.refreshBySamplingData(data);
        environWidget.refreshBySamplingData(data);
    }

    /**
     * True from the start of App.searchDevices until a search callback runs onSearchStop;
     * searchDevices, connectAnim and connectDevice() check it to avoid overlapping searches.
     */
    private boolean isScanning = false;

    public synchronized void searchDevices() {
        // Clears the previously chosen broadcast, then does nothing when App reports a connected
        // device. Without a BLE manager it only shows a toast. With Bluetooth off it logs, asks
        // the user to enable it and collapses the pull view. Otherwise it calls stopDisScan and
        // starts a search unless one is already running.
        deviceBroadcast = null;
        if (!App.getInstance().checkDeviceConnected()) {
            if (App.getInstance().bleManager == null) {
                showToastForBServiceNull();
            } else if (!App.getInstance().bleManager.isEnable()) {
                App.getInstance().saveBLog(201);
                showOpenBLE();

                pullDownView.pullDown();
            } else {
                App.getInstance().saveBLog(200);
                App.getInstance().bleManager.stopDisScan();

                if (!isScanning) {
                    isScanning = true;
                    // A found bonded device is connected directly, and new devices lead to the one
                    // BKit.getHighRssiDevice picks. If no bonded device is found, the user is
                    // asked about the picked device, and a failure shows its code. Each callback
                    // first clears isScanning and refreshes the UI.
                    App.getInstance().searchDevices(new OnSearchReturn() {
                        @Override
                        public void onFoundBond(DeviceBroadcast deviceBroadcasts) {
                            onSearchStop();
                            connectDevice(deviceBroadcasts);
                        }

                        @Override
                        public void onFoundNew(Collection<DeviceBroadcast> deviceBroadcasts) {
                            onSearchStop();
                            connectDevice(BKit.getHighRssiDevice(deviceBroadcasts));
                        }

                        @Override
                        public void onNoFoundBond(Collection<DeviceBroadcast> deviceBroadcasts) {
                            onSearchStop();
                            changeDeviceConfirm(BKit.getHighRssiDevice(deviceBroadcasts));
                        }

                        @Override
                        public void onFailure(int code) {
                            onSearchStop();
                            showSearchDeviceFailure(code);
                        }

                        private void onSearchStop() {
                            isScanning = false;
                            refreshUI();
                        }
                    });
                }
            }
        }
    }

    /**
     * 连接失败
     */
    @UiThread
    void showSearchDeviceFailure(int code) {
        String errorMessage;
        // Codes 0 to 2 have fixed messages, and code 0 also asks to enable Bluetooth. Any other
        // code shows, for example, "Unknown code:7". The status views then switch to the failed
        // state.
        switch (code) {
            case 0:
                errorMessage = "Bluetooth disable";
                showOpenBLE();
                break;
            case 1:
                errorMessage = "Now scanning";
                break;
            case 2:
                errorMessage = "Not found device";
                break;
            default:
                errorMessage = "Unknown code:" + code;
                break;
        }
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        refreshUIForStopScan();
    }

    private void showOpenBLE() {
        Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(mIntent, 1);// 此为设置完成后的返回到获取界面
    }

    public void showToastForBServiceNull() {
        Toast.makeText(mActivity, "蓝牙服务已被清空，请重启APP", Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void changeDeviceConfirm(final DeviceBroadcast deviceBroadcasts) {
        // Rechecked on the UI thread, so no dialog appears if a device connected meanwhile. The
        // first listener connects to the offered device, and the second restarts searchDevices.
        // Any exception while building or showing the dialog is printed and ignored.
        if (!App.getInstance().checkDeviceConnected()) {
            try {
                DialogUtil
                        .getAlertDialog(mActivity, R.string.tips,
                                R.string.notice_find_new_device,
                                R.string.notice_connect_new_device, R.string.notice_connect_pre_device,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        connectDevice(deviceBroadcasts);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        searchDevices();
                                    }
                                }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Latches to true on the first call, so the requirement dialog shows at most once per fragment
     * instance. Its button records the showing for the current account in Settings.
     */
    boolean showProductRequirement = false;

    private synchronized void showProductRequirement() {
        if (!showProductRequirement) {
            showProductRequirement = true;
            DialogUtil
                    .getAlertDialog(mActivity, R.string.tips_product_requirement,
                            R.string.notice_product_requirement,
                            R.string.got_it,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Settings.setIsProductRequirementShowed(
                                            App.getInstance().getAccount(), true);
                                }
                            }).show();
        }
    }

    /**
     * Set from getActivity() in initAfterViews and used for the failure toast.
     */
    private Context context;

    /**
     * The broadcast chosen for connection, set in changDevice and cleared at the start of each
     * searchDevices.
     */
    DeviceBroadcast deviceBroadcast = null;

    @UiThread
    void connectDevice(DeviceBroadcast device) {
        // Requires a non-null device, because its name is read before anything else. Only when
        // logged in and that name is not already connected does it hide the status hint, show the
        // activity's waiting state and queue changDevice.
        if (App.getInstance().isLogin) {
            String deviceName = device.getName();
            //如果没有已经连接的就开始连接
            if (!App.getInstance().checkDeviceConnected(deviceName)) {

                iv_clean_connect_status_hint();
                mActivity.showWaitingConnect();

                changDevice(device);
            }
        }
    }

    /**
     * Runs on the UI thread 100 ms after being called.
     */
    @UiThread(delay = 100)
    void changDevice(DeviceBroadcast device) {
        deviceBroadcast = device;
        // 连接时若携带上次数据立即刷新界面。
        if (deviceBroadcast != null) {
            ISamplingData data;
            // Cached data on the broadcast may be a single ISamplingData or a list; from a list
            // only the first entry is used, and a null or empty list yields nothing. The data is
            // parsed into App before App.connectDevice is called.
            if (deviceBroadcast.getSamplingData() instanceof ISamplingData) {
                data = (ISamplingData) deviceBroadcast.getSamplingData();
            } else {
                @SuppressWarnings("unchecked")
                ArrayList<ISamplingData> samplingDatas = (ArrayList<ISamplingData>) deviceBroadcast
                        .getSamplingData();
                data = samplingDatas == null || samplingDatas.isEmpty() ? null : samplingDatas.get(0);
            }
            if (data != null) {
                App.getInstance().parseSamplingData(data,
                        deviceBroadcast.getAddress(), false);
                refreshBySamplingData(data);
            }
        }
        App.getInstance().connectDevice(device);
        refreshUIForConnectDevice();
    }

    /**
     * 根据连接设备的状态刷新界面
     */
    private synchronized void refreshUIWithDeviceStatus() {
        // Per-status handling only happens for a bonded device whose DeviceInfo exists. No bond or
        // no info shows the scanning animation with the device-type hint hidden.
        if (App.getInstance().isBondDevice()) {
            DeviceInfo info = App.getInstance().findDevice();

            if (info != null) {
                switch (info.getConnectStatus()) {
                    case 0:// 未连接
                        // Status 0 starts the scanning animation. It shows the connect hint unless
                        // the activity already shows its waiting indicator, and stops the
                        // temperature widget's device polling.
                        isDeviceConnected = false;
                        connectingAlim();
                        Log.e("【refreshUI】", "isShowWaitingConnect:" + mActivity.isShowWaitingConnect);
                        if (!mActivity.isShowWaitingConnect) {
                            fl_connect_status_hint.setVisibility(View.VISIBLE);
                        }
                        rl_device_type_hint.setVisibility(View.GONE);
                        // 断开连接时取消获取设备获取状态
                        if (tempWidget != null) {
                            tempWidget.disconnect();
                        }
                        break;
                    case 1:// 连接中
                        isDeviceConnected = false;
                        // Status 1 pulses the connecting icon, stops both scan rotations and also
                        // stops the temperature widget's polling.
                        connectStateTv.setText(R.string.device_connecting);
                        imgConnecting.setVisibility(View.VISIBLE);
                        // 动画
                        imgConnecting.startAnimation(AnimationUtils
                                .loadAnimation(getActivity(), R.anim.scale_img));
                        imgScan2.setImageResource(R.drawable.ic_device_status_scan2);
                        imgScan1.setAnimation(null);
                        imgScan2.setAnimation(null);
                        // 断开连接时取消获取设备获取状态
                        if (tempWidget != null) {
                            tempWidget.disconnect();
                        }
                        break;
                    case 2:// 已连接-传输中
                        // Statuses 2 and 3 only mark the device connected and leave every view as
                        // it was.
                        isDeviceConnected = true;
                        break;
                    case 3:// 已连接-未传输
                        isDeviceConnected = true;
                        break;
                    case 4:// 已连接
                        isDeviceConnected = true;
                        // Status 4 hides the connect hint and marks the temperature widget
                        // connected. It shows the type hint only for MH70N, switches to the
                        // connected icon and collapses the pull view.
                        fl_connect_status_hint.setVisibility(View.GONE);
                        if (tempWidget != null) {
                            tempWidget.isConnect = true;
                        }

                        if (info.getDeviceType() == DeviceType.MH70N) {
                            rl_device_type_hint.setVisibility(View.VISIBLE);
                            tv_device_type_hint.setText(R.string.notice_connected_device_mh70n);
                        } else {
                            rl_device_type_hint.setVisibility(View.GONE);
                        }
                        imgConnecting.setVisibility(View.GONE);
                        imgConnecting.setAnimation(null);
                        connectStateTv.setText(R.string.device_connect_succeed);
                        imgScan2.setAnimation(null);
                        imgScan2.setImageResource(R.drawable.ic_device_status_connected);
                        pullDownView.pullDown();
                        break;
                    default:
                        break;
                }
            } else {
                rl_device_type_hint.setVisibility(View.GONE);
                isDeviceConnected = false;
                connectingAlim();
            }
        } else {
            rl_device_type_hint.setVisibility(View.GONE);
            isDeviceConnected = false;
            connectingAlim();
        }
    }

    /**
     * Serves the prebuilt views: instantiateItem adds the view and returns it as its own key, so
     * isViewFromObject is an identity check. The count is 0 until pagers is set.
     */
    class SwitchPager extends PagerAdapter {

        @Override
        public int getCount() {
            return pagers == null ? 0 : pagers.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pagers[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pagers[position];
            container.addView(view);
            return view;
        }

    }

    @Override
    public void showRefreshTxt(boolean isShow) {
        // Showing the pull text hides both hint bars; hiding the text does not bring them back,
        // and later status refreshes decide that.
        if (isShow) {
            fl_connect_status_hint.setVisibility(View.GONE);
            rl_device_type_hint.setVisibility(View.GONE);
            pullTv.setVisibility(View.VISIBLE);
        } else {
            pullTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void connectDevice() {
        // When connected, this only collapses the pull view, and with no DeviceInfo it starts a
        // search. For status 0 or 1 it searches when no device is bonded. When one is bonded and
        // no search runs, it disconnects first and then searches. Other statuses do nothing.
        if (isDeviceConnected) {
            pullDownView.pullDown();
        } else {
            DeviceInfo info = App.getInstance().findDevice();
            if (info == null) {
                connectAnim();
            } else {
                switch (info.getConnectStatus()) {
                    case 0: // 未连接
                    case 1: // 连接中
                        // 如果没有处于绑定中以及扫描中，则重新连接设备
                        if (!App.getInstance().isBondDevice()) {
                            connectAnim();
                        } else if (!isScanning) {
                            App.getInstance().disconnectDevice();
                            connectAnim();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @UiThread
    public void connectAnim() {
        // Skips entirely while a search runs, so repeated pulls do not restart the animation or
        // start a second search.
        if (!isScanning) {
            searchDevices();
            connectingAlim();
        }
    }

    private void connectingAlim() {
        // Only when logged in. It spins the two scan images in opposite directions with a linear
        // interpolator, so the rotation speed stays constant. Exceptions are printed and ignored.
        if (App.getInstance().isLogin) {
            try {
                connectStateTv.setText(R.string.in_connecting_device);
                imgScan2.setImageResource(R.drawable.ic_device_status_scan2);
                imgConnecting.setVisibility(View.INVISIBLE);
                imgConnecting.setAnimation(null);

                Animation animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.rotate_left);
                animation.setInterpolator(new LinearInterpolator());
                imgScan1.startAnimation(animation);

                Animation animation1 = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.rotate_right);
                animation1.setInterpolator(new LinearInterpolator());
                imgScan2.startAnimation(animation1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @UiThread
    void refreshUIForConnectDevice() {
        // Connecting state with both scan rotations stopped, unlike connectingAlim, which spins
        // them.
        pullDownView.pullDown();
        connectStateTv.setText(R.string.in_connecting_device);
        imgScan2.setImageResource(R.drawable.ic_device_status_scan2);
        imgConnecting.setVisibility(View.INVISIBLE);
        imgConnecting.setAnimation(null);
        imgScan1.setAnimation(null);
        imgScan2.setAnimation(null);
    }

    @UiThread
    void refreshUIForStopScan() {
        // Failed state after a search error: the disconnect icon with every animation cleared.
        pullDownView.pullDown();
        connectStateTv.setText(R.string.device_connect_fail);
        imgScan2.setImageResource(R.drawable.ic_device_status_disconnect);
        imgConnecting.setVisibility(View.INVISIBLE);
        imgConnecting.setAnimation(null);
        imgScan1.setAnimation(null);
        imgScan2.setAnimation(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the temperature widget's timer, then unregisters the receiver that initAfterViews
        // registered on the activity.
        if (tempWidget != null) {
            tempWidget.stopTimer();
        }
        mActivity.unregisterReceiver(mReceiver);
    }
}
