/*
 * Loads the account's history records from the server, orders them, works out running fever-day
 * counts per child, and lists them newest first. The flow is initAfterViews → getHistoryFormServer
 * → onSuccess, which runs sort, then setFeverCount, then copies and reverses the records into
 * mResult before attaching the adapter. Sorting must happen before setFeverCount, because the
 * streak logic compares each record with the previous one of the same child in time order. The
 * item click handler reads mResult by list position, so the list must show records in mResult's
 * newest-first order.
 */
package com.renmenia.pediatrics.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.view.stickylistheaders.StickyListHeadersListView;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.HistoryAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.HistoryInfo;
import com.renmenia.pediatrics.net.response.HistoryResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 历史记录
 */
@EActivity(R.layout.activity_history_2)
public class HistoryActivity extends BaseActivity {

    @ViewById
    StickyListHeadersListView lv_history;
    @ViewById
    TextView tv_title;

    /**
     * Filled once, after a successful load, in newest-first order. It is appended to and never
     * cleared, and the click listener indexes it by list position.
     */
    public ArrayList<HistoryInfo> mResult = new ArrayList<HistoryInfo>();
    private HistoryAdapter historyAdapter;

    public String language;

    @AfterViews
    protected void initAfterViews() {
        tv_title.setText(R.string.title_history);
        getHistoryFormServer();
        // Read after the request has been started; nothing in this class uses it.
        language = getResources().getString(R.string.language);
    }

    /**
     * 获取历史记录
     */
    private void getHistoryFormServer() {
        showLoadingDialog();

        // The span of 1825 and the offset of -1824 differ by one, so if countDate shifts by whole
        // days, the range ends with today as its last day.
        int days = 1825;
        Date startTime = TimeUtil.countDate(
                TimeUtil.getTodayStartTime(),
                -1824);

        BLL.getInstance().getHistory(
                app.getAccountId(),
                app.getPassword(),
                startTime.getTime(),
                days,
                new HttpModelHandler<HistoryResponse>() {

                    @Override
                    protected void onSuccess(HistoryResponse data, Response res) {
                        Kit.logSuccess(res);

                        // Both a success flag and a non-null result are needed to count as
                        // success. An empty result only shows a toast and leaves the list unset.
                        if (data.isSuccess() && data.result != null) {
                            if(data.result.isEmpty()) {
                                showToast(R.string.history_empty);
                            } else {
                                // Sort oldest first so setFeverCount can follow each child's days
                                // in order. The list is then reversed so the newest record shows
                                // at the top.
                                sort(data);
                                setFeverCount(data);
                                mResult.addAll(data.result);
                                Collections.reverse(mResult);

                                // The adapter is created once and reused if this path runs again.
                                if (null == historyAdapter) {
                                    historyAdapter = new HistoryAdapter(HistoryActivity.this);
                                }
                                // 去除分割线
                                lv_history.setDivider(null);
                                lv_history.setDividerHeight(0);
                                lv_history.setAdapter(historyAdapter);
                                lv_history.setOnItemClickListener(onItemClickListener);
                            }
                        } else {
                            // Server error codes: -1 triggers the access-token handler, and 1, 2
                            // and 3 map to fixed messages. Code 3 also hands the response to
                            // saveException. Any other code shows the server's own message.
                            if (data.errorCode == -1) {
                                onAccessTokenError();
                            } else if(data.errorCode == 1) {
                                showToast(R.string.notice_no_account);
                            } else if(data.errorCode == 2) {
                                showToast(R.string.notice_param_incorrect);
                            } else if(data.errorCode == 3) {
                                showToast(R.string.notice_server_lazy);
                                App.getInstance().saveException(res);
                            } else {
                                showToastForError(data.errorMsg);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getHistory", res);
                        showToastForNetEx(res);
                    }

                    @Override
                    protected void onFinish() {
                        // Closes the loading dialog opened at the start of getHistoryFormServer.
                        super.onFinish();
                        cancelDialog();
                    }
                }
        );
    }

    /**
     * 排序
     */
    private void sort(HistoryResponse data) {
        Collections.sort(data.result, new Comparator<HistoryInfo>() {

            @Override
            public int compare(HistoryInfo 左, HistoryInfo 右) {
                // Timestamps are in milliseconds, and dividing by 10000 coarsens them so the int
                // cast fits: 1,400,000,000,000 ms becomes 140,000,000, well under
                // Integer.MAX_VALUE. Records within the same 10-second step compare equal.
                int left = (int) (左.timeOfDayStart / (10000));
                int right = (int) (右.timeOfDayStart / (10000));
                return left - right;
            }
        });
    }

    /**
     * 算发烧天数
     */
    private void setFeverCount(HistoryResponse data) {
        // Keyed by childId. Each value is a separate tracker object, not a list element, holding
        // that child's last processed timestamp, fever flag and count.
        TreeMap<Integer, HistoryInfo> feverMap = new TreeMap<Integer, HistoryInfo>();

        for (HistoryInfo currentInfo : data.result) {
            if (feverMap.containsKey(currentInfo.child.childId)) {
                HistoryInfo lastInfo = feverMap.get(currentInfo.child.childId);

                Date lastDate = new Date(lastInfo.timeOfDayStart);
                Date currentDate = new Date(currentInfo.timeOfDayStart);

                // A day span of exactly 1 continues a streak: the count becomes last+1 if both
                // days fevered, 1 if only the current one did, and 0 otherwise. Any other span
                // restarts the count at 1 or 0. For example, one child with fevers on days 1, 2
                // and 3, none on day 4, and a fever on day 6 gets the counts 1, 2, 3, 0, 1. Any
                // non-zero fevered value counts as a fever.
                if (TimeUtil.getDaySpan(lastDate, currentDate) == 1) {
                    if (lastInfo.fevered != 0) {
                        if (currentInfo.fevered != 0) {
                            currentInfo.feveredCount = lastInfo.feveredCount + 1;
                        } else {
                            currentInfo.feveredCount = 0;
                        }
                    } else {
                        if (currentInfo.fevered != 0) {
                            currentInfo.feveredCount = 1;
                        } else {
                            currentInfo.feveredCount = 0;
                        }
                    }
                } else {
                    if (currentInfo.fevered != 0) {
                        currentInfo.feveredCount = 1;
                    } else {
                        currentInfo.feveredCount = 0;
                    }
                }

                // Moves the tracker onto the current record so the next record of this child is
                // compared with it.
                lastInfo.timeOfDayStart = currentInfo.timeOfDayStart;
                lastInfo.fevered = currentInfo.fevered;
                lastInfo.feveredCount = currentInfo.feveredCount;
            } else {
                if (currentInfo.fevered != 0) {
                    currentInfo.feveredCount = 1;
                } else {
                    currentInfo.feveredCount = 0;
                }

                // The tracker's child is written to right away, so a new HistoryInfo must come
                // with a non-null child.
                HistoryInfo lastInfo = new HistoryInfo();
                lastInfo.child.childId = currentInfo.child.childId;
                lastInfo.timeOfDayStart = currentInfo.timeOfDayStart;
                lastInfo.fevered = currentInfo.fevered;
                lastInfo.feveredCount = currentInfo.feveredCount;

                feverMap.put(currentInfo.child.childId, lastInfo);
            }
        }
    }


    //点击事件
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps straight into mResult, whose order matches the newest-first list.
            // The chosen record is passed to the daily detail screen.
            HistoryInfo historyInfo = mResult.get(position);
            HistoryDailyActivity_.intent(context)
                    .historyInfo(historyInfo)
                    .start();
        }
    };

    /**
     * Divides by the screen density and adds 0.5 so the int cast rounds to the nearest value, e.g.
     * 45 px at density 2.0 gives 22.5 + 0.5 = 23.
     */
    public int px2dip(int pxValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Holds the views of one history row. It has no logic of its own.
     */
    public static class ViewHolder {
        public TextView tv_title;
        public TextView tv_day;
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_templete;
        public TextView tv_line;
        public ImageView tv_thermometer_two;
        public TextView tv_data;
        public TextView tv_jingJue;
        public RelativeLayout rl_all;
    }
}
