/*
 * Searches doctors by keyword as the user types and shows either the saved search history or live
 * results in two lists. History comes from the app's data manager; it is cut to ten entries,
 * reversed, and followed by a clear-history row. Each change to non-empty text fires a search
 * request. A response is shown only if its key still equals the field text, and showing it hides
 * the history list. Tapping a result saves it to history and opens the doctor detail screen;
 * tapping a history row opens the stored doctor or clears everything.
 */
package com.renmenia.pediatrics.activity;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.SearchActivity_SearchAdapter;
import com.renmenia.pediatrics.model.SearchHistoryInfo;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Doctor;
import com.renmenia.pediatrics.net.response.SearchDoctorResponse;
import com.renmenia.pediatrics.utilities.Kit;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 关键字搜索
 *
 */
@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements View.OnClickListener{
	@ViewById
	Button btn_cancel;
	@ViewById
	EditText et_search;
	@ViewById
	ListView lv_search;
	@ViewById
	ListView lv_history;
	private SearchActivity_HistoryAdapter historyAdapter;
	private SearchActivity_SearchAdapter searchAdapter;
	/**
	 * Labels shown by the history list, in the same order as historyInfo. When any history exists,
	 * a clear row is added at the end.
	 */
	ArrayList<String> historyData = new ArrayList<String>();
	/**
	 * Doctor names from the latest shown result. The search adapter reads this list, so it must
	 * stay in step with originalData.
	 */
	public ArrayList<String> searchData = new ArrayList<String>();
	private ArrayList<SearchHistoryInfo> historyInfo;
	private ArrayList<SearchHistoryInfo> searchHistoryDatas;
	/**
	 * Result list from the latest accepted response. The search click listener looks up the tapped
	 * doctor here by row position.
	 */
	private ArrayList<Doctor> originalData;
	
	@AfterViews
	void initAfterViews(){
		initHistoryData();
		initListener();
		
		// Created after initHistoryData has run, so the first layout already shows the loaded
		// entries.
		historyAdapter = new SearchActivity_HistoryAdapter();
		lv_history.setAdapter(historyAdapter);
	}



	private void initHistoryData() {
		searchHistoryDatas = app.dataManager.getSearchHistoryDatas();
		historyInfo = new ArrayList<SearchHistoryInfo>();
		// Entries are copied into a new list, so the trimming and reversing below do not change
		// the list returned by the data manager.
		historyInfo.addAll(searchHistoryDatas);
		// Removes from index 0 until ten entries remain; for example, with 14 stored entries the
		// first four are dropped.
		while(historyInfo.size()>10){
		historyInfo.remove(0);
		}
		// After reversal, row i of the history list maps to historyInfo.get(i), which the history
		// click listener relies on.
		Collections.reverse(historyInfo);
		for (int i = 0; i <historyInfo.size(); i++) {
			historyData.add(historyInfo.get(i).history);
		}
		// The clear row is added only when at least one entry exists, so an empty history shows an
		// empty list.
		if(historyData.size()>0){
		historyData.add("清除搜索历史");
		}
	}

	private void initListener() {
		et_search.addTextChangedListener(textWatcher);
		btn_cancel.setOnClickListener(this);
		lv_history.setOnItemClickListener(new  OnList_HistoryItemClickListener());
		lv_search.setOnItemClickListener(new OnList_SearchItemClickListener());
	}
	
	/*根据相关信息获得搜索结果*/
	private void getSearch(final String key){
		BLL.getInstance().getSearch(key, app.getCurrentChildId(),
				new HttpModelHandler<SearchDoctorResponse>() {
					@Override
					protected void onSuccess(SearchDoctorResponse data,
							Response res) {
						Kit.logSuccess(res);
						// Responses can arrive out of order. Comparing the key with the current
						// text drops results for an old query, for example a reply for "ab" that
						// arrives after the user has typed "abc".
						if (data.isSuccess() && data.result != null
								&& key.equals(et_search.getText().toString())) {
								Log.e("heh", data.result.toString());
								searchData.clear();
                                lv_history.setVisibility(View.GONE);
                                lv_search.setVisibility(View.VISIBLE);
								originalData = data.result;
								for(int i =0;i<originalData.size();i++){
								 searchData.add(originalData.get(i).name);
								}
								// The adapter is created on the first accepted response and reused
								// afterwards; later responses only refresh it.
								if (searchAdapter == null) {
									searchAdapter = new SearchActivity_SearchAdapter(SearchActivity.this);
									lv_search.setAdapter(searchAdapter);
								}
								searchAdapter.notifyDataSetChanged();
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("getSearch", res);
					}
				});
		
	}
	
	private TextWatcher textWatcher  = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int cunt) {
			String key = s.toString();
			Log.e("getSearch", "key= "+key +" childId"+app.getCurrentChildId());
			// An empty field sends no request and leaves the last results on screen.
			if (!TextUtils.isEmpty(key)) {
				getSearch(key);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int cunt,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	/*搜索历史的适配器*/
	public class SearchActivity_HistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return historyData.size() ;
		}

		@Override
		public Object getItem(int position) {
			return historyData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int padding = Kit.dp2px(10, getResources());
			// Each row gets a newly built TextView; convertView is not reused.
			TextView tv = new TextView(context);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(p);
			tv.setTextColor(getResources().getColor(R.color.black_text));
			tv.setTextSize(18);
			tv.setText((CharSequence) getItem(position));
			tv.setPadding(padding, padding, padding, padding);
            // The last row is the clear entry: it is centred and has no clock icon, while every
            // other row shows the clock drawable on its left.
            if(position == historyData.size()-1){
                tv.setGravity(Gravity.CENTER);
            } else {
                tv.setGravity(Gravity.CENTER_VERTICAL);

                Drawable d = getResources().getDrawable(R.drawable.clock);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                tv.setCompoundDrawables(d, null, null, null);
                tv.setCompoundDrawablePadding(padding);
            }

			return tv;
		}
	}
	public class OnList_HistoryItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Tapping the last position, the clear row, empties both the in-memory labels and the
			// stored history.
			if(position == historyData.size()-1){
				historyData.clear();
				historyAdapter.notifyDataSetChanged();
				app.dataManager.clearSearchHistoryData();
			}else {
				// Other positions map straight to historyInfo because both lists share the same
				// order.
				DoctorDetailActivity_.intent(context).doctorId(historyInfo.get(position).doctorId).isSearch(true).start();
			}
		}

	}
	
	public class OnList_SearchItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Doctor doctor =  originalData.get(position);
			String text = doctor.name;
            // doctor_id arrives as a string and is parsed here; a non-numeric value throws
            // NumberFormatException.
            int doctorId = Integer.parseInt(doctor.doctor_id);
			Log.e("SearchItemClick", "text= "+text+" doctorId= "+doctorId);
			// Duplicates are detected by doctor name against the shown labels, so a name already
			// in the list is not saved again.
			if (!TextUtils.isEmpty(text)&&!historyData.contains(text)) {
				historyData.add(text);
				app.dataManager.saveSearchHistoryData(text,doctorId);
			}
			DoctorDetailActivity_.intent(context).doctorId(Integer.parseInt(originalData.get(position).doctor_id)).isSearch(true).start();
		}
		
	}

	/*取消搜索*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		default:
			break;
		}
	}
}
