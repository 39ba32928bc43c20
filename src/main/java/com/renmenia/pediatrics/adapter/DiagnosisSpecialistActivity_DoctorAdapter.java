/*
 * Binds the doctor list of DiagnosisSpecialistActivity, reading doctorOriginalData, selectedItem,
 * context and resources from the activity on each call. Each row shows an avatar, the name, the
 * department with level, the hospital, a verification badge, and up to two specialty chips built
 * at bind time from the comma-separated goodat text. A row whose position is found in selectedItem
 * draws its chips with the selected background and colour, so changing selectedItem needs
 * notifyDataSetChanged to repaint. Views are recycled through the activity's ViewHolder. It also
 * caches views for fans, diagnoses, money and state, which this method looks up but leaves
 * untouched.
 */
package com.renmenia.pediatrics.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.DiagnosisSpecialistActivity;
import com.renmenia.pediatrics.net.model.Doctor;
import com.renmenia.pediatrics.utilities.Kit;

/**
 * 诊断专家页面的医生列表适配器
 */
public class DiagnosisSpecialistActivity_DoctorAdapter extends BaseAdapter{
	
	private final DiagnosisSpecialistActivity diagnosisSpecialistActivity;

	public DiagnosisSpecialistActivity_DoctorAdapter(DiagnosisSpecialistActivity diagnosisSpecialistActivity) {
		this.diagnosisSpecialistActivity = diagnosisSpecialistActivity;
	}

	@Override
	public int getCount() {
		// The row count comes straight from the activity's list. getItem and getItemId below give
		// null and 0 for every position, so the Doctor has to be fetched from doctorOriginalData
		// directly.
		return diagnosisSpecialistActivity.doctorOriginalData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiagnosisSpecialistActivity.ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(diagnosisSpecialistActivity.context, R.layout.item_activity_diagnosis_specialist_doctor_list, null);
			viewHolder = new DiagnosisSpecialistActivity.ViewHolder();
			viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_department = (TextView) convertView.findViewById(R.id.tv_department);
			viewHolder.tv_team = (TextView) convertView.findViewById(R.id.tv_team);
			viewHolder.tv_num_fans = (TextView) convertView.findViewById(R.id.tv_num_fans);
			viewHolder.tv_num_diagnose = (TextView) convertView.findViewById(R.id.tv_num_diagnose);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			viewHolder.ll_speciality = (LinearLayout) convertView.findViewById(R.id.ll_speciality);
			viewHolder.iv_verify = (ImageView) convertView.findViewById(R.id.iv_verify);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DiagnosisSpecialistActivity.ViewHolder) convertView.getTag();
		}
		Doctor doctor = diagnosisSpecialistActivity.doctorOriginalData.get(position);
		// A null or empty tx shows the bundled default avatar. Otherwise tx is passed to the image
		// loader unchanged, as the full image address.
		if (TextUtils.isEmpty(doctor.tx)) {
			viewHolder.iv_avatar.setImageResource(R.drawable.bg_avatar_default);
		} else {
			ImageLoader.getInstance().displayImage(doctor.tx, viewHolder.iv_avatar);
		}
		viewHolder.tv_name.setText(doctor.name);
		// Department and level are joined with no separator; for example, department "A" and level
		// "B" give "AB".
		viewHolder.tv_department.setText(doctor.department_name + doctor.level_name);
		viewHolder.tv_team.setText(doctor.hospital_name);
		// Only "0" and "1" show a badge. Any other value clears the badge.
		if(TextUtils.equals(doctor.true_name, "0")){
			viewHolder.iv_verify.setImageResource(R.drawable.verified_no);
		}else if(TextUtils.equals(doctor.true_name, "1")){
			viewHolder.iv_verify.setImageResource(R.drawable.verified);
		}else{
			viewHolder.iv_verify.setImageDrawable(null);
		}
		
		String goodat = doctor.goodat;
		// Chips are created on every bind, so the ones left in a recycled row must be cleared
		// first or they would pile up.
		viewHolder.ll_speciality.removeAllViews();
		if(TextUtils.isEmpty(goodat)){
			viewHolder.ll_speciality.setVisibility(View.GONE);
		}else if(goodat.contains(",")){//多个擅长的疾病
			viewHolder.ll_speciality.setVisibility(View.VISIBLE);
			// Example: goodat "a,b,c" splits into three parts, but the loop stops after "a" and
			// "b". A trailing comma, as in "a,", is dropped by split, which leaves one chip.
			String[] split = goodat.split(",");
			for(int i = 0; i < Math.min(2, split.length); i++){//擅长项最多显示2条
				// The 5dp padding is converted to pixels through Kit.dp2px with the activity's
				// resources, once per chip.
				int dp2px = Kit.dp2px(5, diagnosisSpecialistActivity.getResources());
				TextView tv = new TextView(diagnosisSpecialistActivity.context);
				tv.setPadding(dp2px, dp2px, dp2px, dp2px); 
				// The position is tested as its decimal string, so row 3 looks for "3". A null
				// selectedItem counts as no selection.
				if(diagnosisSpecialistActivity.selectedItem != null && diagnosisSpecialistActivity.selectedItem.contains(position + "")){//选中
					tv.setBackground(diagnosisSpecialistActivity.getResources().getDrawable(R.drawable.background_diagnosis_specialist_speciality_item_selected));
					tv.setTextColor(diagnosisSpecialistActivity.getResources().getColor(R.color.text_diagnosis_specialist_doctor_list_speciality));
				}else{//没选中
					tv.setBackground(diagnosisSpecialistActivity.getResources().getDrawable(R.drawable.background_diagnosis_specialist_speciality_item_normal));
					tv.setTextColor(diagnosisSpecialistActivity.getResources().getColor(R.color.black_text));
				}
				tv.setText(split[i]);
				
				// Only chips after the first get new layout params with an 8dp left margin. The
				// first chip keeps the default params that LinearLayout supplies on addView.
				if(i > 0){
					int dp2px2 = Kit.dp2px(8, diagnosisSpecialistActivity.getResources());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = dp2px2;
					tv.setLayoutParams(lp);//layout_marginLeft="8dp"
				}
				
				viewHolder.ll_speciality.addView(tv);
			}
		}else{
			// Text with no comma becomes one chip holding the whole goodat string, styled by the
			// same selection rule as the multi-chip branch.
			viewHolder.ll_speciality.setVisibility(View.VISIBLE);
			int dp2px = Kit.dp2px(5, diagnosisSpecialistActivity.getResources());
			TextView tv = new TextView(diagnosisSpecialistActivity.context);
			tv.setPadding(dp2px, dp2px, dp2px, dp2px);
			
			if(diagnosisSpecialistActivity.selectedItem != null && diagnosisSpecialistActivity.selectedItem.contains(position + "")){//选中
				tv.setBackground(diagnosisSpecialistActivity.getResources().getDrawable(R.drawable.background_diagnosis_specialist_speciality_item_selected));
				tv.setTextColor(diagnosisSpecialistActivity.getResources().getColor(R.color.text_diagnosis_specialist_doctor_list_speciality));
			}else{//没选中
				tv.setBackground(diagnosisSpecialistActivity.getResources().getDrawable(R.drawable.background_diagnosis_specialist_speciality_item_normal));
				tv.setTextColor(diagnosisSpecialistActivity.getResources().getColor(R.color.black_text));
			}
			
			tv.setText(goodat);
			viewHolder.ll_speciality.addView(tv);
		}
		return convertView;
	}
}
