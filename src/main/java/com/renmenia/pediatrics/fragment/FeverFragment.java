/*
 * Loads one child's fever records for one day and lists them. The host HistoryDailyActivity
 * supplies the HistoryInfo on attach, before views are injected. After injection, the request is
 * sent with the account, child and day start. A non-empty successful reply gets a FeverAdapter. A
 * missing record, an empty reply or a rejected reply shows the no-fever toast, and a transport
 * failure shows the network-error toast.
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
import com.renmenia.pediatrics.adapter.FeverAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.HistoryInfo;
import com.renmenia.pediatrics.net.response.GetFeverHistoryResponse;
import com.renmenia.pediatrics.utilities.Kit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_fever)
public class FeverFragment extends BaseFragment {
	@ViewById ListView lv_fever;
	HistoryInfo mHistoryInfo;
	FeverAdapter feverAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting ties this fragment to HistoryDailyActivity hosts; any other host throws here.
		mHistoryInfo = ((HistoryDailyActivity) activity).getHistoryInfo();
	}
	
	@AfterViews
	protected void initAfterViews() {		
		getFever();
	}
	
	private void getFever(){
		// A null record skips the request and only shows the toast.
		if(mHistoryInfo==null){
			showToast(R.string.no_fever);
		}else{
			BLL.getInstance().getFeverHistory(App.getInstance().getAccountId(), mHistoryInfo.child.childId, mHistoryInfo.timeOfDayStart, new HttpModelHandler<GetFeverHistoryResponse>() {
				@Override
				protected void onSuccess(GetFeverHistoryResponse data, Response res) {
					Kit.logSuccess(res);
					if (data.isSuccess()) {
						// A null and an empty list are treated alike: the toast is shown and the
						// list stays unset.
						if(data.result==null || data.result.isEmpty()){
							showToast(R.string.no_fever);
						}else{
							Log.e("getFeverHistory", "size:" + data.result.size());
							if (data.result.size() > 0) {
								// A fresh adapter is built per reply and replaces whatever the
								// list showed before.
								feverAdapter = new FeverAdapter(mContext, data.result);
								lv_fever.setAdapter(feverAdapter);
								feverAdapter.notifyDataSetChanged();
							}
						}
					} else {
						// Unlike the event list, a rejected reply here only shows the toast, with
						// no error-code check.
						showToast(R.string.no_fever);
					}
				}

				@Override
				protected void onFailure(HttpException e, Response res) {
					Kit.logFailure("getFeverHistory", res);
					showToastForNetEx(res);
				}
			});
		}
	}
}
