/*
 * Loads the event history of one child for one day and shows it as a list. The host
 * HistoryDailyActivity supplies the HistoryInfo when the fragment attaches, which is before the
 * views are injected, so the record is in place when the request is built. The request is keyed by
 * account, child and day start. A successful, non-empty reply fills the list. A missing record, an
 * empty reply or a rejected reply shows the no-entries toast, and a network failure shows the
 * network-error toast.
 */
package com.renmenia.pediatrics.fragment;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.HistoryDailyActivity;
import com.renmenia.pediatrics.adapter.EventAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.HistoryInfo;
import com.renmenia.pediatrics.net.response.GetMarkHistoryResponse;
import com.renmenia.pediatrics.utilities.Kit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_event)
public class EventFragment extends BaseFragment {
	@ViewById ListView lv_event;
	HistoryInfo mHistoryInfo;
	EventAdapter eventAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HistoryDailyActivity, or this cast throws ClassCastException.
		mHistoryInfo = ((HistoryDailyActivity) activity).getHistoryInfo();
	}
	
	/**
	 * Runs once the layout views are injected, so lv_event exists when the reply arrives.
	 */
	@AfterViews
	protected void initAfterViews() {		
		getEvent();
	}
	
	private void getEvent(){
		// With no history record there is nothing to query, so only the toast is shown.
		if(mHistoryInfo==null){
			showToast(R.string.no_entries);
		}else{
			BLL.getInstance().getEventHistory(App.getInstance().getAccountId(), mHistoryInfo.child.childId, mHistoryInfo.timeOfDayStart, new HttpModelHandler<GetMarkHistoryResponse>() {
				@Override
				protected void onSuccess(GetMarkHistoryResponse data, Response res) {
					Kit.logSuccess(res);
					if (data.isSuccess()) {
						// A successful reply with a null or empty list is reported the same way as
						// a missing record.
						if(data.result==null || data.result.isEmpty()){
							showToast(R.string.no_entries);
						}else{
							Log.e("getEventHistory", "size:" + data.result.size());
							if (data.result.size() > 0) {
								// Each reply builds a new adapter over the returned list, which
								// replaces any earlier one.
								eventAdapter = new EventAdapter(mContext, data.result);
								lv_event.setAdapter(eventAdapter);
								eventAdapter.notifyDataSetChanged();
							}
						}
					} else {
						showToast(R.string.no_entries);
						// Only error code 3 also passes the raw response to App.saveException,
						// after the toast.
						if (data.errorCode == 3) {
							App.getInstance().saveException(res);
						}
					}
				}

				@Override
				protected void onFailure(HttpException e, Response res) {
					Kit.logFailure("getEventHistory", res);
					showToastForNetEx(res);
				}
			});
		}
	}
}
