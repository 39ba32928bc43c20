/*
 * Lists doctors filtered by a city and a hospital, with one drop-down window whose content shows
 * either a two-level city picker or a hospital picker. At start, cached city and hospital lists
 * are turned into name lists for the pickers and name-to-id maps, and a first doctor request is
 * sent with the default ids. Picking an entry looks up its id, stores it in city_id or hospital_id
 * and requests doctors again; a successful response replaces doctorOriginalData and refreshes the
 * list. Two flags record which header owns the window and whether it was just closed; the header
 * clicks, showPopupWindow and onDismiss all read and change them. Tapping a doctor row opens that
 * doctor's detail screen.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.DiagnosisSpecialistActivityAdapter;
import com.renmenia.pediatrics.adapter.DiagnosisSpecialistActivity_DoctorAdapter;
import com.renmenia.pediatrics.adapter.DiagnosisSpecialistActivity_HospitalAdapter;
import com.renmenia.pediatrics.adapter.SubAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.City;
import com.renmenia.pediatrics.net.model.Doctor;
import com.renmenia.pediatrics.net.model.GetCity;
import com.renmenia.pediatrics.net.model.Hospital;
import com.renmenia.pediatrics.net.response.SearchDoctorResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_diagnosis_specialist)
public class DiagnosisSpecialistActivity extends BaseActivity implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {
	public ArrayList<String>	selectedItem	= new ArrayList<String>();

	/**
	 * onItemClick casts each tapped row's tag to this holder and walks ll_speciality, so doctor
	 * rows need this tag with ll_speciality set.
	 */
	public static class ViewHolder {
		public ImageView	iv_avatar;
		public ImageView	iv_verify;
		public TextView		tv;
		public TextView		tv_name;
		public TextView		tv_department;
		public TextView		tv_team;
		public TextView		tv_state;
		public TextView		tv_money;
		public TextView		tv_num_diagnose;
		public TextView		tv_num_fans;
		public LinearLayout	ll_speciality;
	}

	@ViewById
	TextView												tv_title;
	@ViewById
	TextView												tv_right;
	@ViewById
	ListView												lv_diagnosis_specialist;
	@ViewById
	LinearLayout											ll_location;
	@ViewById
	LinearLayout											ll_hospital;
	@ViewById
	ImageView												iv_location;
	@ViewById
	ImageView												iv_hospital;
	@ViewById
	TextView												tv_location;
	@ViewById
	TextView												tv_hospital;
	private PopupWindow										popupWindow;
	private DiagnosisSpecialistActivityAdapter				adapter;
	private SubAdapter										subAdapter;
	private DiagnosisSpecialistActivity_DoctorAdapter		adapter_doctor;
	/**
	 * True while the location pane is the window's current pane, false for the hospital pane.
	 */
	private boolean											isLocationPopupWindowShow	= true;
	/**
	 * Set once the window has closed, so the next header tap reopens it instead of trying to close
	 * it again.
	 */
	private boolean											isDismissPopupWindow		= false;
	/**
	 * Index i here and index i in childLocation come from the same cached entry, so a position in
	 * lv1 picks the matching child list.
	 */
	private ArrayList<String>								parentLocation				= new ArrayList<String>();
	private ArrayList<ArrayList<String>>					childLocation				= new ArrayList<ArrayList<String>>();
	/**
	 * Maps a city name to its id string; a repeated name keeps the id of the last entry read.
	 */
	private HashMap<String, String>							locationMap					= new HashMap<String, String>();
	private ListView										lv1;
	private ListView										lv2;
	private ArrayList<GetCity>								locationOriginalData;
	private LinearLayout									ll_pop_location;
	private LinearLayout									ll_pop_hospital;
	public ArrayList<Doctor>								doctorOriginalData;
	private ArrayList<Hospital>								hospitalOriginalData;
	public ArrayList<String>								data_Hospital				= new ArrayList<String>();
	private ListView										lv_hospital;
	/**
	 * Hospital name to own_id for every cached hospital; it is built once and not narrowed when a
	 * city is picked, unlike data_Hospital.
	 */
	private HashMap<String, String>							hospitalMap					= new HashMap<String, String>();
	/**
	 * Defaults sent with the first doctor request from initData; the pickers overwrite them.
	 */
	private int												city_id						= 1;
	private int												hospital_id					= 0;

	@AfterViews
	void initAfterViews() {
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		lv_diagnosis_specialist.setOnItemClickListener(this);
	}

	/**
	 * The doctor adapter is created on the first successful response only; later responses only
	 * notify it.
	 */
	private void initListView() {
		if (adapter_doctor == null) {
			adapter_doctor = new DiagnosisSpecialistActivity_DoctorAdapter(this);
			lv_diagnosis_specialist.setAdapter(adapter_doctor);
		}
		adapter_doctor.notifyDataSetChanged();
	}

	private void initView() {
		tv_title.setText(R.string.diagnosis_specialist);
		Drawable drawable = getResources().getDrawable(R.drawable.search);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_right.setCompoundDrawables(null, null, drawable, null);
		// The cast requires tv_right to sit inside a LinearLayout; the 30 dp margin is converted
		// to pixels for the current screen.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_right.getLayoutParams();
		layoutParams.leftMargin = Kit.dp2px(30, getResources());
		tv_right.setLayoutParams(layoutParams);
	}

	private void initData() {
		initCity();
		initHospital();
		getDoctor(city_id, hospital_id);
	}

	@SuppressWarnings("unchecked")
	private void initHospital() {
		// With nothing cached the result is null, so data_Hospital and hospitalMap stay empty;
		// repeated names are all kept in data_Hospital.
		hospitalOriginalData = (ArrayList<Hospital>) app.acache.getAsObject("getHospital");
		if (hospitalOriginalData != null) {
			Log.e("initHospital", hospitalOriginalData.toString());
			for (int i = 0; i < hospitalOriginalData.size(); i++) {
				Hospital hospital = hospitalOriginalData.get(i);
				String hospital_name = hospital.hospital_name;
				String own_id = hospital.own_id;
				data_Hospital.add(hospital_name);
				Log.e("initHospital", "hospital_name=" + hospital_name + " own_id=" + own_id);
				hospitalMap.put(hospital_name, own_id);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void initCity() {
		// Each cached entry adds one parent name and one child list built from its area, which
		// must not be null.
		locationOriginalData = (ArrayList<GetCity>) app.acache.getAsObject("getCity");
		if (locationOriginalData != null) {
			Log.e("initCity", locationOriginalData.toString());
			for (int i = 0; i < locationOriginalData.size(); i++) {
				parentLocation.add(locationOriginalData.get(i).name);
				ArrayList<City> area = locationOriginalData.get(i).area;
				ArrayList<String> list = new ArrayList<String>();
				for (int j = 0; j < area.size(); j++) {
					City city = area.get(j);
					String name = city.name;
					locationMap.put(city.name, city.city_id);
					list.add(name);
				}
				childLocation.add(list);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closing the window here runs onDismiss, so the open header's arrow and colour are reset
		// when the screen comes back.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void getDoctor(int city_id, int hospital_id) {
		Log.e("hehe", "city_id=" + city_id + " hospital_id=" + hospital_id);
		// On success only a flagged-success response with a non-null result replaces the list;
		// otherwise, and on failure, the previous doctors stay shown and the failure is only
		// logged.
		BLL.getInstance().getDoctor(city_id, hospital_id, app.getCurrentChildId(), new HttpModelHandler<SearchDoctorResponse>() {
			@Override
			protected void onSuccess(SearchDoctorResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess()) {
					if (data.result != null) {
						doctorOriginalData = data.result;
						initListView();
					}
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getDoctor", res);
			}
		});
	}

	@SuppressLint("InflateParams")
	@Click
	void ll_location() {
		// Closes the window only when the location pane owns it and it is still open. Dismissing
		// also runs onDismiss, which sets the same two flag values as the next lines, so the
		// following tap takes the else branch and reopens.
		if (isLocationPopupWindowShow && popupWindow != null && !isDismissPopupWindow) {
			popupWindow.dismiss();
			isLocationPopupWindowShow = false;
			isDismissPopupWindow = true;
		} else {
			isDismissPopupWindow = false;
			isLocationPopupWindowShow = true;
			iv_location.setImageDrawable(getResources().getDrawable(R.drawable.up));
			tv_location.setTextColor(getResources().getColor(R.color.text_diagnosis_specialist));
			iv_hospital.setImageDrawable(getResources().getDrawable(R.drawable.down));
			tv_hospital.setTextColor(getResources().getColor(R.color.black_text));
			// A closed window is rebuilt by showPopupWindow, which replaces popupWindow and both
			// pane fields; an open window, for example showing the hospital pane, only swaps panes
			// in place.
			if (popupWindow != null) {
				if (!popupWindow.isShowing()) {
					showPopupWindow(ll_location, isLocationPopupWindowShow);
					ll_pop_location.setVisibility(View.VISIBLE);
					ll_pop_hospital.setVisibility(View.GONE);
				} else {
					ll_pop_location.setVisibility(View.VISIBLE);
					ll_pop_hospital.setVisibility(View.GONE);
				}
			} else {
				showPopupWindow(ll_location, isLocationPopupWindowShow);
			}
		}
	}

	@Click
	void ll_hospital() {
		// Mirror of ll_location: closes only when the hospital pane owns an open window, otherwise
		// switches to or opens the hospital pane.
		if (!isLocationPopupWindowShow && popupWindow != null && !isDismissPopupWindow) {
			popupWindow.dismiss();
			isDismissPopupWindow = true;
			isLocationPopupWindowShow = true;
		} else {
			isDismissPopupWindow = false;
			isLocationPopupWindowShow = false;
			iv_hospital.setImageDrawable(getResources().getDrawable(R.drawable.up));
			tv_hospital.setTextColor(getResources().getColor(R.color.text_diagnosis_specialist));
			iv_location.setImageDrawable(getResources().getDrawable(R.drawable.down));
			tv_location.setTextColor(getResources().getColor(R.color.black_text));
			if (popupWindow != null) {
				if (!popupWindow.isShowing()) {
					showPopupWindow(ll_hospital, isLocationPopupWindowShow);
					ll_pop_location.setVisibility(View.GONE);
					ll_pop_hospital.setVisibility(View.VISIBLE);
				} else {
					ll_pop_location.setVisibility(View.GONE);
					ll_pop_hospital.setVisibility(View.VISIBLE);
				}
			} else {
				showPopupWindow(ll_hospital, isLocationPopupWindowShow);
			}
		}
	}

	@Override
	public void onDismiss() {
		if (isLocationPopupWindowShow) {
			iv_location.setImageDrawable(getResources().getDrawable(R.drawable.down));
			tv_location.setTextColor(getResources().getColor(R.color.black_text));
			isLocationPopupWindowShow = false;
			isDismissPopupWindow = true;
		} else {
			iv_hospital.setImageDrawable(getResources().getDrawable(R.drawable.down));
			tv_hospital.setTextColor(getResources().getColor(R.color.black_text));
			isLocationPopupWindowShow = true;
			isDismissPopupWindow = true;
		}
	}

	@Click
	void tv_right() {
		SearchActivity_.intent(context).start();
	}

	@SuppressLint("InflateParams")
	public void showPopupWindow(LinearLayout anchor, boolean isLocationPopupWindowShow) {
		// Every call builds a new window and content view and rebinds lv1, lv2, lv_hospital and
		// their adapters; the earlier window object is dropped.
		popupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		View contentView = LayoutInflater.from(this).inflate(R.layout.windows_popupwindow, null);
		ll_pop_location = (LinearLayout) contentView.findViewById(R.id.ll_pop_location);
		ll_pop_hospital = (LinearLayout) contentView.findViewById(R.id.ll_pop_hospital);
		if (isLocationPopupWindowShow) {
			ll_pop_location.setVisibility(View.VISIBLE);
			ll_pop_hospital.setVisibility(View.GONE);
		} else {
			ll_pop_location.setVisibility(View.GONE);
			ll_pop_hospital.setVisibility(View.VISIBLE);
		}
		lv1 = (ListView) contentView.findViewById(R.id.lv1);
		lv2 = (ListView) contentView.findViewById(R.id.lv2);
		lv_hospital = (ListView) contentView.findViewById(R.id.lv_hospital);
		View back = contentView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		adapter = new DiagnosisSpecialistActivityAdapter(this, parentLocation);
		lv1.setAdapter(adapter);
		// Tapping a parent row marks it and swaps lv2 to that row's child list; lv2 keeps its
		// click listener because only its adapter changes.
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
				if (parent.getAdapter() instanceof DiagnosisSpecialistActivityAdapter) {
					adapter.setSelectItem(childPosition);
					adapter.notifyDataSetChanged();
					subAdapter = new SubAdapter(getApplicationContext(), childLocation.get(childPosition));
					lv2.setAdapter(subAdapter);
					subAdapter.notifyDataSetChanged();
				}
			}
		});
		// The first parent is marked and its children fill lv2 when the window opens.
		adapter.setSelectItem(0);
		Log.e("childLocation.size()", childLocation.size() + "");
		// Without cached cities the window is created but never shown: a toast appears and the
		// tapped header is reset as on a dismiss.
		if (childLocation.size() > 0) {
			subAdapter = new SubAdapter(getApplicationContext(), childLocation.get(0));
			lv2.setAdapter(subAdapter);
			subAdapter.notifyDataSetChanged();
			lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row text is the city name, which onItemSelected turns into city_id
					// through locationMap.
					String text = (String) ((Adapter) parent.getAdapter()).getItem(position);
					onItemSelected(text);
					popupWindow.dismiss();
					subAdapter = null;
				}
			});
			// Clicks read data_Hospital by the tapped position, so hospital rows are expected in
			// data_Hospital order.
			DiagnosisSpecialistActivity_HospitalAdapter adapter = new DiagnosisSpecialistActivity_HospitalAdapter(this);
			lv_hospital.setAdapter(adapter);
			lv_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String hospital_name = data_Hospital.get(position);
					tv_hospital.setText(hospital_name);
					boolean containsKey = hospitalMap.containsKey(hospital_name);
					// The name must be a key in hospitalMap, since parsing a null id throws
					// NumberFormatException.
					String own_id = hospitalMap.get(hospital_name);
					Log.e("hospitalClick", "hospital_name=" + hospital_name + " own_id=" + own_id + " containsKey=" + containsKey);
					hospital_id = Integer.parseInt(own_id);
					// The new hospital is combined with the city already chosen.
					getDoctor(city_id, hospital_id);
					Log.e("hospitalClick", "city_id=" + city_id + " hospital_id=" + hospital_id);
					Log.e("hospitalClick", "hospital_name=" + hospital_name + " hospital_id=" + own_id);
					popupWindow.dismiss();
				}
			});
			setPopupWindow(anchor, contentView);
		} else {
			ToastUtils.show(context, getResources().getString(R.string.load_location));
			onDismiss();
		}
	}

	/**
	 * The activity becomes the dismiss listener so header styling follows closes. A non-focusable
	 * window that ignores outside touches lets taps reach the headers below, so it closes through
	 * the back view, a pick, a header tap or onResume; it appears 2 pixels below the tapped
	 * header.
	 */
	private void setPopupWindow(View anchor, View contentView) {
		popupWindow.setOnDismissListener(this);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_translucence));
		popupWindow.showAsDropDown(anchor, 0, 2);
	}

	/**
	 * Picking a city sets city_id, then rebuilds data_Hospital with only the hospitals whose
	 * city_id parses to the same number, then requests doctors. Example: a city mapped to "3"
	 * keeps only hospitals with city_id "3"; hospital_id keeps its last value.
	 */
	private void onItemSelected(String text) {
		tv_location.setText(text);
		String cityId = locationMap.get(text);
		city_id = Integer.parseInt(cityId);
		data_Hospital.clear();
		// Copying into a local list lets the loop run on an empty list when no hospitals are
		// cached.
		ArrayList<Hospital> list = new ArrayList<Hospital>();
		if (hospitalOriginalData != null) {
			list.addAll(hospitalOriginalData);
		}
		for (int i = 0; i < list.size(); i++) {
			Hospital hospital = list.get(i);
			String id = hospital.city_id;
			int parseInt = Integer.parseInt(id);
			if (parseInt == city_id) {
				String hospital_name = hospital.hospital_name;
				data_Hospital.add(hospital_name);
			}
		}
		getDoctor(city_id, hospital_id);
		Log.e("hospitalClick", "city_id=" + city_id + " 医院id=" + hospital_id);
		Log.e("city_id", city_id + "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedItem.add(position + "");
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		final int childCount = viewHolder.ll_speciality.getChildCount();
		for (int i = 0; i < childCount; i++) {
			TextView textView = (TextView) viewHolder.ll_speciality.getChildAt(i);
			textView.setBackground(getResources().getDrawable(R.drawable.background_diagnosis_specialist_speciality_item_selected));
			textView.setTextColor(getResources().getColor(R.color.text_diagnosis_specialist_doctor_list_speciality));
		}
		Doctor doctor = doctorOriginalData.get(position);
		DoctorDetailActivity_.intent(context).doctor(doctor).start();
	}
}
