/*
 * Shows one history record, passed in as an intent extra: a header with the child's name, date and
 * avatar, and four tabs (overview, fever, convulsion, event). Each tab's fragment is built and
 * committed into its own container only the first time that tab is chosen. After that, switching
 * tabs only toggles visibility so that just the chosen container shows and earlier fragments are
 * kept.
 */
package com.renmenia.pediatrics.activity;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.fragment.ConvulsionFragment;
import com.renmenia.pediatrics.fragment.ConvulsionFragment_;
import com.renmenia.pediatrics.fragment.EventFragment;
import com.renmenia.pediatrics.fragment.EventFragment_;
import com.renmenia.pediatrics.fragment.FeverFragment;
import com.renmenia.pediatrics.fragment.FeverFragment_;
import com.renmenia.pediatrics.fragment.OverviewFragment;
import com.renmenia.pediatrics.fragment.OverviewFragment_;
import com.renmenia.pediatrics.net.ConstHttp;
import com.renmenia.pediatrics.net.model.HistoryInfo;
import com.renmenia.pediatrics.utilities.TimeUtil;
import com.renmenia.pediatrics.view.RoundImageView;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 历史记录详情（概览，发烧，惊厥，事件）
 */
@EActivity(R.layout.activity_history_daily)
public class HistoryDailyActivity extends BaseActivity {

    @ViewById
    RoundImageView iv_avatar;
    @ViewById
    TextView tv_name;
    @ViewById
    TextView tv_day;
    @ViewById
    RadioButton btn_overview;
    @ViewById
    LinearLayout ll_overview;
    @ViewById
    LinearLayout ll_fever;
    @ViewById
    LinearLayout ll_convulsion;
    @ViewById
    LinearLayout ll_event;
    /**
     * Injected from the launching intent by the generated subclass before initAfterViews runs.
     */
    @Extra
    HistoryInfo historyInfo;

    /**
     * Stays null until its tab is first selected. A non-null value means the fragment is already
     * committed, so replace runs at most once per container.
     */
    OverviewFragment mOverviewFragment = null;
    FeverFragment mFeverFragment = null;
    ConvulsionFragment mConvulsionFragment = null;
    EventFragment mEventFragment = null;

    @AfterViews
    protected void initAfterViews() {
        updateView();
        // Opens on the overview tab by sending its button through the same click handler.
        onViewChanged(btn_overview);
    }

    /**
     * 更新显示
     */
    private void updateView() {
        // Needs historyInfo and its child to be present, since both are dereferenced without
        // checks.
        tv_name.setText(getHistoryInfo().child.name);

        String day = TimeUtil.getDateStringByDotYMD(new Date(getHistoryInfo().timeOfDayStart));
        tv_day.setText(day);

        // The avatar path is relative and is appended to the server domain.
        String url = ConstHttp.getDomain() + getHistoryInfo().child.avatarUrl;
        ImageLoader.getInstance().displayImage(url, iv_avatar);
    }

    /**
     * 菜单变化
     *
     * @param btn 相应选择项
     */
    @Click({
            R.id.btn_overview,
            R.id.btn_fever,
            R.id.btn_convulsion,
            R.id.btn_event
    })
    void onViewChanged(View btn) {
        // With no record, a click does nothing.
        if (getHistoryInfo() == null) {
        } else {
            switch (btn.getId()) {
                case R.id.btn_overview://概览
                    if (null == mOverviewFragment) {
                        mOverviewFragment = OverviewFragment_.builder().build();
                        // Commits into the container's own id, so each tab keeps its fragment in a
                        // separate layout.
                        getSupportFragmentManager().beginTransaction().replace(ll_overview.getId(), mOverviewFragment).commit();
                    }
                    // Shows this container and hides the other three. The hidden fragments stay
                    // attached, so switching back does not rebuild them.
                    ll_overview.setVisibility(View.VISIBLE);
                    ll_fever.setVisibility(View.GONE);
                    ll_convulsion.setVisibility(View.GONE);
                    ll_event.setVisibility(View.GONE);
                    break;
                case R.id.btn_fever://发烧
                    if (null == mFeverFragment) {
                        mFeverFragment = FeverFragment_.builder().build();
                        getSupportFragmentManager().beginTransaction().replace(ll_fever.getId(), mFeverFragment).commit();
                    }
                    ll_overview.setVisibility(View.GONE);
                    ll_fever.setVisibility(View.VISIBLE);
                    ll_convulsion.setVisibility(View.GONE);
                    ll_event.setVisibility(View.GONE);
                    break;
                case R.id.btn_convulsion://惊厥
                    if (null == mConvulsionFragment) {
                        mConvulsionFragment = ConvulsionFragment_.builder().build();
                        getSupportFragmentManager().beginTransaction().replace(ll_convulsion.getId(), mConvulsionFragment).commit();
                    }
                    ll_overview.setVisibility(View.GONE);
                    ll_fever.setVisibility(View.GONE);
                    ll_convulsion.setVisibility(View.VISIBLE);
                    ll_event.setVisibility(View.GONE);
                    break;
                case R.id.btn_event://事件
                    if (null == mEventFragment) {
                        mEventFragment = EventFragment_.builder().build();
                        getSupportFragmentManager().beginTransaction().replace(ll_event.getId(), mEventFragment).commit();
                    }
                    ll_overview.setVisibility(View.GONE);
                    ll_fever.setVisibility(View.GONE);
                    ll_convulsion.setVisibility(View.GONE);
                    ll_event.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
            // Logs the clicked button id at error level after every handled click.
            Log.e("setMenu", "end " + btn.getId());
        }
    }

    //疾病咨询
    @Click
    void iv_advisory() {
        AdvisoryActivity_.intent(context).start();
    }

    public HistoryInfo getHistoryInfo() {
        return historyInfo;
    }

    public void setHistoryInfo(HistoryInfo historyInfo) {
        this.historyInfo = historyInfo;
    }
}
