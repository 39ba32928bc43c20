/*
 * Shows one day's convulsion records for a child inside HistoryDailyActivity, which supplies the
 * HistoryInfo in onAttach. On resume the records for the 24 hours from timeOfDayStart are fetched
 * until one request succeeds. A non-empty result builds one curve page per record in a ViewPager;
 * an empty one hides the summary and shows an empty message. Selecting a page updates the count
 * and duration and draws cached history for that record, or requests grouped history padded by
 * four hours on each side and caches the reply by the record's begin time.
 */
package com.renmenia.pediatrics.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.HistoryDailyActivity;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.Convulsion;
import com.renmenia.pediatrics.net.model.HistoryInfo;
import com.renmenia.pediatrics.net.response.GetConvulsionResponse;
import com.renmenia.pediatrics.net.response.GetDailyGroupHistoryResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.view.curve.ConvulsionCurve;
import com.renmenia.pediatrics.view.curve.HistoryCurve;

import java.util.ArrayList;
import java.util.TreeMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 抽搐记录
 */
@EFragment(R.layout.fragment_convulsion)
public class ConvulsionFragment extends BaseFragment {

    @ViewById
    TextView tv_fever_day_value, tv_temp_unit, tv_max_temp_value, tv_temp_unit_key;

    @ViewById
    TextView tv_humidity_unit_key,tv_convulsion_begin, tv_convulsion_end, tv_convulsion_count, tv_convulsion_max_temp_value,
            tv_convulsion_duration_time_value, tv_convulsion_fever_day_value,
            tv_data_empty;

    @ViewById
    ViewPager vp_HistoryCurve;

    @ViewById
    LinearLayout ll_convulsion_summary, ll_convulsion_curve;

    @ViewById
    RelativeLayout rl_convulsion_change;

    // 抽搐间隔 4h
    private final long Convulsion_Interval = 4 * 60 * 60 * 1000L;

    /**
     * Runs once views are bound and needs mHistoryInfo from onAttach; before the first fetch the
     * record list is empty, so the count shows 0 and the duration shows the empty text.
     */
    @AfterViews
    protected void initAfterViews() {
        tv_temp_unit_key.setText(R.string.temp_unit_key);
        tv_humidity_unit_key.setText(R.string.humidity_unit_key);
        format_convulsion_count = getString(R.string.convulsion_count_format);
        refreshConvulsion(iConvulsion);
        String unit = App.getInstance().getTempUnit();
        tv_temp_unit.setText(unit);
        // A maximum of zero or less counts as missing and shows the placeholder plus unit;
        // otherwise the Celsius value is converted to Fahrenheit when that unit is chosen.
        double maxTemp = mHistoryInfo.maxTemperature;
        if (maxTemp > 0) {
            if (!App.getInstance().isTempUnitC())
                maxTemp = Kit.c2f(maxTemp);
            tv_convulsion_max_temp_value.setText(maxTemp + unit);
        } else {
            tv_convulsion_max_temp_value.setText(
                    getResources().getString(R.string.temp_empty) + unit);
        }
        if (mHistoryInfo.feveredCount > 0){

            String format = null;
            // In English, counts 1, 2 and 3 each use their own format string and larger counts use
            // the general one; other languages always use the general format.
            if (ConstHttp.Lang=="en"){
                if (mHistoryInfo.feveredCount == 1){
                    format = getResources().getString(R.string.daily_fever_day_value1);
                }
                else if (mHistoryInfo.feveredCount == 2){
                    format = getResources().getString(R.string.daily_fever_day_value2);
                }
                else if (mHistoryInfo.feveredCount == 3){
                    format = getResources().getString(R.string.daily_fever_day_value3);
                }else {
                    format = getResources().getString(R.string.daily_fever_day_value);
                }
            }else {
                format = getResources().getString(R.string.daily_fever_day_value);
            }

            tv_convulsion_fever_day_value.setText(
                    String.format(format,String.valueOf(mHistoryInfo.feveredCount)));
        } else {
            // empty
            tv_convulsion_fever_day_value.setText(R.string.day_empty);
        }
    }

    /**
     * Day summary from the host; onAttach casts the activity, so this fragment must be attached to
     * a HistoryDailyActivity.
     */
    HistoryInfo mHistoryInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mHistoryInfo = ((HistoryDailyActivity) activity).getHistoryInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshDataView();
    }

    @Click
    void tv_convulsion_prev() {
        // Requests beyond the first or last page are left to ViewPager, which clamps the index.
        vp_HistoryCurve.setCurrentItem(vp_HistoryCurve.getCurrentItem() - 1);
    }

    @Click
    void tv_convulsion_next() {
        vp_HistoryCurve.setCurrentItem(vp_HistoryCurve.getCurrentItem() + 1);
    }

    private void refreshDataView() {
        // Requests stop once one reply has a successful status; after that a resume only logs the
        // size of the list already held.
        if (!isGetSuccess) {
            getConvulsion();
        } else {
            Log.e("showConvulsion", "size:" + convulsions.size());
        }
    }

    void getConvulsion() {
        long begin = mHistoryInfo.timeOfDayStart;
        // 86400000 ms is exactly 24 hours after the day's start.
        long end = begin + 86400000L; // 24h
        // 获取抽搐记录
        BLL.getInstance().getConvulsion(App.getInstance().getAccountId(), mHistoryInfo.child.childId, begin, end, new HttpModelHandler<GetConvulsionResponse>() {


            @Override
            protected void onSuccess(GetConvulsionResponse data, Response res) {
                Kit.logSuccess(res);
                // A successful status marks the fetch done even when the result is empty, so later
                // resumes do not ask again.
                if (data.isSuccess()) {
                    isGetSuccess = true;
                    if (data.result != null && !data.result.isEmpty()) {
                        convulsions.clear();
                        convulsions.addAll(data.result);
                        Log.e("getConvulsion", "size:" + convulsions.size());
                        initViewPage();
                    } else {
                        showDataEmpty();
                    }

                } else {
                    onBusinessResponseError(data, res);
                }
            }

            @Override
            protected void onFailure(HttpException e, Response res) {
                // isGetSuccess stays false on failure, so the next onResume tries again.
                Kit.logFailure("getConvulsion", res);
                showToastForNetEx(res);
            }

        });
    }

    ConvulsionHistoryCurveAdapter mAdapter = null;

    /**
     * Page holders keyed by record index as a long; filled in initViewPage and read by the
     * adapter, refreshConvulsion and the history callback.
     */
    TreeMap<Long, HistoryCurveHolder> viewHolderMap = new TreeMap<Long, HistoryCurveHolder>();

    /**
     * History replies keyed by a record's beginTime in ms, so a page shown again draws from here
     * instead of fetching; records with the same begin time share one entry.
     */
    TreeMap<Long, GetDailyGroupHistoryResponse> tempDataMap = new TreeMap<Long, GetDailyGroupHistoryResponse>();

    HistoryCurve hc_convulsion;

    /**
     * Must run after convulsions is filled, since the adapter's count comes from that list and
     * every index needs its holder before the pager asks for it.
     */
    private void initViewPage() {
        // view holder
        for (int it = 0; it < convulsions.size(); it++) {
            // One page view per record, keyed by its index in the list.
            HistoryCurveHolder mHolder = new HistoryCurveHolder(View.inflate(mContext,
                    R.layout.item_convulsion_history_curve, null));
            viewHolderMap.put((long) it, mHolder);
        }
        mAdapter = new ConvulsionHistoryCurveAdapter(mContext);
        vp_HistoryCurve.setAdapter(mAdapter);
        vp_HistoryCurve.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshConvulsion(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The listener is set after the adapter, so the first page's summary and curve are shown
        // by this explicit call.
        refreshConvulsion(0);
    }

    /**
     * Format for the record counter, set in initAfterViews; it receives the one-based index, or 0
     * when there are no records.
     */
    String format_convulsion_count = "";

    /**
     * Index of the record shown; it survives view recreation and is read by getDailyGroupHistory
     * to key its reply.
     */
    private int iConvulsion = 0;

    /**
     * With a non-empty list, an index outside 0 to size minus 1 changes nothing.
     */
    private void refreshConvulsion(int index) {

        if (convulsions.size() == 0) {
            tv_convulsion_count.setText(String.format(format_convulsion_count, 0));
            tv_convulsion_duration_time_value.setText(R.string.time_empty);
        } else if (index >= 0 && index <= convulsions.size() - 1) {
            iConvulsion = index;
            tv_convulsion_count.setText(String.format(format_convulsion_count, iConvulsion + 1));
            Convulsion mConvulsion = convulsions.get(iConvulsion);
            // Duration in ms; zero or less shows the empty time text and skips the curve.
            long duration = mConvulsion.endTime - mConvulsion.beginTime;
            if (duration > 0) {
                // Example: 3,725,000 ms gives 3725 s, split into 1 hour, 2 minutes and 5 seconds;
                // a unit whose value is 0 is left out, so 3600 s shows only the hour.
                duration = duration / 1000;
                String time = "";
                //时
                int hour = (int) (duration / 3600);
                //秒
                int second = (int) (duration % 60);
                //分
                int minute = (int) (duration % 3600 / 60);
                // 组装时间字串
                if (hour > 0) {
                    time += hour + getString(R.string.convulsion_duration_unit_h);
                }
                if (minute > 0) {
                    time += minute + getString(R.string.convulsion_duration_unit_m);
                }
                if (second > 0) {
                    time += second + getString(R.string.convulsion_duration_unit_s);
                }
                tv_convulsion_duration_time_value.setText(time);
                // Cached history is drawn at once; the holder lookup relies on initViewPage having
                // built a page for this index.
                if (tempDataMap.containsKey(mConvulsion.beginTime)) {
                    viewHolderMap.get((long) iConvulsion).hc_convulsion.handJijueData(tempDataMap.get(mConvulsion.beginTime).result, mConvulsion);
                } else {
                    // Five minutes in ms, the same grouping step that getDailyGroupHistory sends.
                    long timeSpan = 300000;
                    // 获取历史数据
                    long beginTime = mConvulsion.beginTime - Convulsion_Interval;
                    long endTime = mConvulsion.endTime + Convulsion_Interval;
                    // 对齐
                    beginTime = beginTime / timeSpan * timeSpan;
                    // Integer division rounds both bounds down to a five-minute boundary; for
                    // example 1,000,123,456 becomes 3333 × 300000 = 999,900,000.
                    endTime = endTime / timeSpan * timeSpan;
                    getDailyGroupHistory(beginTime, endTime, mConvulsion);
                }

            } else {
                tv_convulsion_duration_time_value.setText(R.string.time_empty);
            }
        }
    }

    ArrayList<Convulsion> convulsions = new ArrayList<Convulsion>();

    /**
     * 是否查询过抽搐数据，如果没查询过才去请求数据
     */
    boolean isGetSuccess = false;

    // 无抽搐数据
    private void showDataEmpty() {
        // Hides the curve, the summary and the change area together and shows only the empty
        // message.
        ll_convulsion_curve.setVisibility(View.GONE);
        ll_convulsion_summary.setVisibility(View.GONE);
        rl_convulsion_change.setVisibility(View.GONE);
        tv_data_empty.setVisibility(View.VISIBLE);
    }

    private void getDailyGroupHistory(long beginTime, long endTime, final Convulsion convulsion) {
        // The index is taken now, not when the reply arrives, so the reply is drawn on the page
        // that asked for it even after the user has swiped away.
        final long key = iConvulsion;
        BLL.getInstance().getDailyGroupHistory(App.getInstance().getAccountId(),
                mHistoryInfo.child.childId, beginTime, endTime, 300000,
                new HttpModelHandler<GetDailyGroupHistoryResponse>() {

                    @Override
                    protected void onSuccess(GetDailyGroupHistoryResponse data, Response res) {
                        Kit.logSuccess(res);
                        if (data.isSuccess()) {
                            // A successful reply with a null or empty result draws nothing and is
                            // not cached, so showing that record again sends a new request.
                            if (data.result != null) {

                                Log.e("getDailyGroupHistory", "size:" + data.result.size() + " beginTime:" + convulsion.beginTime + " endTime:" + convulsion.endTime);

                                if (data.result.size() > 0) {
                                    // The result is cached and drawn only if a page exists for
                                    // this record. A non-empty result is needed for both.
                                    if (viewHolderMap.containsKey(key)) {

                                        tempDataMap.put(convulsion.beginTime, data);

                                        viewHolderMap.get(key).hc_convulsion.handJijueData(data.result, convulsion);
                                    }

                                }
                            }
                        } else {
                            onBusinessResponseError(data, res);
                        }
                    }

                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        Kit.logFailure("getDailyGroupHistory", res);
                        showToastForNetEx(res);
                    }

                    @Override
                    protected void onFinish() {
                        // Runs after success and after failure, so the page's loading indicator is
                        // hidden either way.
                        if (viewHolderMap.containsKey(key)) {
                            viewHolderMap.get(key).ll_loading.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /**
     * Pages are the prebuilt holder roots from viewHolderMap; destroyItem only detaches a root,
     * which stays in the map and is added again when its page returns.
     */
    public class ConvulsionHistoryCurveAdapter extends PagerAdapter {

        private final Context mContext;

        public ConvulsionHistoryCurveAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return convulsions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // 判断页面视图是否就是instantiateItem返回的对象
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = null;

            // With no records nothing is added and null is returned.
            if (convulsions.size() == 0)
                return root;
            Log.e("instantiateItem", "position:" + position);
            if (position >= 0 || position < convulsions.size()) {
                // A position with no holder adds no view and returns null.
                if (viewHolderMap.containsKey((long) position)) {
                    container.addView(viewHolderMap.get((long) position).root);
                    root = viewHolderMap.get((long) position).root;
                }
            }
            return root;
        }
    }

    /**
     * 单条抽搐记录的曲线页面组件
     */
    public class HistoryCurveHolder {

        /**
         * Curve drawn from one record together with the history around it.
         */
        ConvulsionCurve hc_convulsion;

        View root;
        /**
         * Loading indicator, hidden by onFinish of that page's history request.
         */
        LinearLayout ll_loading;

        /**
         * Views are looked up inside this page's own root, so every page has its own curve and
         * loading view.
         */
        public HistoryCurveHolder(View convertView) {
            root = convertView;
            hc_convulsion = (ConvulsionCurve) convertView.findViewById(R.id.hc_convulsion);
            ll_loading = (LinearLayout) convertView.findViewById(R.id.ll_loading);
        }
    }
}
