/*
 * Subclass of BodySamplingFragment that supplies its view binding, click wiring and main-thread
 * dispatch. During onCreate it makes its own OnViewChangedNotifier current and registers itself
 * with it. onViewCreated later fires that notifier, which reaches onViewChanged; that method fills
 * the parent's view fields, attaches click listeners and ends by calling initAfterViews. The
 * UI-refresh overrides post the parent's versions through a main-looper Handler, and the nested
 * builder creates instances of this subclass with their arguments set.
 */
package com.renmenia.pediatrics.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenia.common.blecore.DeviceBroadcast;
import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.view.AlwaysMarqueeTextView;
import com.renmenia.pediatrics.view.PullDownView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BodySamplingFragment_
    extends BodySamplingFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; findViewById searches only inside it, so lookups return null
     * before the view exists and after onDestroyView clears it.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance; it is current only while init_ runs, so registration lands
     * on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Handler on the main looper; the parent's methods posted through it run on the UI thread
     * whatever thread called the override, and always after the override has returned.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this instance's notifier is
        // swapped in first and the previous one is kept to restore afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the stored root rather than the fragment's own view, so the result is
        // null whenever no root is held.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply a view; the default layout is inflated only
        // when it returns null, and it is not attached to container because the fragment manager
        // adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_body_sampling, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent handles the new view first; then the listener registered in init_ is
        // notified, which binds the fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through hasViews and so through this fragment's findViewById; an id
        // missing from the layout leaves its field null, and a view of another type makes the cast
        // throw.
        this.fl_connect_status_hint = ((FrameLayout) hasViews.findViewById(R.id.fl_connect_status_hint));
        this.connectStateTv = ((TextView) hasViews.findViewById(R.id.connectStateTv));
        this.imgScan2 = ((ImageView) hasViews.findViewById(R.id.imgScan2));
        this.pagerLine = hasViews.findViewById(R.id.pagerLine);
        this.clothingComfortTv = ((TextView) hasViews.findViewById(R.id.clothingComfortTv));
        this.tv_connect_status = ((TextView) hasViews.findViewById(R.id.tv_connect_status));
        this.pullTv = ((TextView) hasViews.findViewById(R.id.pullTv));
        this.envTempHumidityTv = ((TextView) hasViews.findViewById(R.id.envTempHumidityTv));
        this.pullDownView = ((PullDownView) hasViews.findViewById(R.id.pullDownView));
        this.rl_device_type_hint = ((RelativeLayout) hasViews.findViewById(R.id.rl_device_type_hint));
        this.imgScan1 = ((ImageView) hasViews.findViewById(R.id.imgScan1));
        this.tv_device_type_hint = ((AlwaysMarqueeTextView) hasViews.findViewById(R.id.tv_device_type_hint));
        this.iv_clean_connect_status_hint = ((ImageView) hasViews.findViewById(R.id.iv_clean_connect_status_hint));
        this.imgConnecting = ((ImageView) hasViews.findViewById(R.id.imgConnecting));
        this.viewPager = ((ViewPager) hasViews.findViewById(R.id.viewPager));
        this.textLayout = ((LinearLayout) hasViews.findViewById(R.id.textLayout));
        this.tempAndHumidityTv = ((TextView) hasViews.findViewById(R.id.tempAndHumidityTv));
        // Listeners are attached only to views that were found; each forwards to the parent's
        // handler of the same name, passing the clicked view where that handler takes one.
        if (this.clothingComfortTv != null) {
            this.clothingComfortTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BodySamplingFragment_.this.clothingComfortTv(view);
                }

            }
            );
        }
        if (this.iv_clean_connect_status_hint != null) {
            this.iv_clean_connect_status_hint.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BodySamplingFragment_.this.iv_clean_connect_status_hint();
                }

            }
            );
        }
        // This view is looked up only to attach its listener and is not kept in a field.
        View view = hasViews.findViewById(R.id.iv_clean_device_type_hint);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BodySamplingFragment_.this.iv_clean_device_type_hint();
                }

            }
            );
        }
        if (this.tempAndHumidityTv!= null) {
            this.tempAndHumidityTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BodySamplingFragment_.this.tempAndHumidityTv(view);
                }

            }
            );
        }
        if (this.envTempHumidityTv!= null) {
            this.envTempHumidityTv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BodySamplingFragment_.this.envTempHumidityTv(view);
                }

            }
            );
        }
        // Called last, so the parent's setup sees every bound field and listener already in place.
        initAfterViews();
    }

    @Override
    public void connectAnim() {
        // The parent's connectAnim does not run before this method returns but later on the main
        // thread, even when this is called from the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BodySamplingFragment_.super.connectAnim();
            }

        }
        );
    }

    @Override
    public void changeDeviceConfirm(final DeviceBroadcast deviceBroadcast) {
        // The final parameter is captured by the Runnable and passed unchanged to the parent when
        // it runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BodySamplingFragment_.super.changeDeviceConfirm(deviceBroadcast);
            }

        }
        );
    }

    @Override
    public void refreshBySamplingData(final ISamplingData samplingData) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BodySamplingFragment_.super.refreshBySamplingData(samplingData);
            }

        }
        );
    }

    @Override
    public void refreshUIForConnectDevice() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BodySamplingFragment_.super.refreshUIForConnectDevice();
            }

        }
        );
    }

    @Override
    public void refreshUI() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BodySamplingFragment_.super.refreshUI();
            }

        }
        );
    }

    @Override
    public void refreshUIForStopScan() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BodySamplingFragment_.super.refreshUIForStopScan();
            }

        }
        );
    }

    @Override
    public void changDevice(final DeviceBroadcast device) {
        // Unlike the other overrides, this waits 100 ms on the main looper before the parent's
        // changDevice runs.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                BodySamplingFragment_.super.changDevice(device);
            }

        }
        , 100);
    }

    @Override
    public void showSearchDeviceFailure(final int searchResult) {
        // The search result code is passed through unchanged once the Runnable runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BodySamplingFragment_.super.showSearchDeviceFailure(searchResult);
            }

        }
        );
    }

    /**
     * build returns the subclass, so instances get the binding and main-thread dispatch above; the
     * arguments gathered by the inherited builder are set before the fragment is returned.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BodySamplingFragment>
    {


        @Override
        public BodySamplingFragment build() {
            BodySamplingFragment_ fragment_ = new BodySamplingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
