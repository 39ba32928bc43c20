/*
 * Shows the disease list loaded from the server and, after a tap, a panel of that disease's
 * related questions. The panel is built row by row in code: single-choice questions become a
 * RadioGroup and multiple-choice questions become CheckBoxes. Taps on the options write the
 * isItemChicked flag straight into the Problem objects held in problemsData. Confirm returns the
 * chosen disease and those same Problem objects to the caller under result code 50. The back key
 * and the left title icon first close the panel and only then close the screen.
 */
package com.renmenia.pediatrics.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.SelecteDiseaseActivityAdapter;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Problem;
import com.renmenia.pediatrics.net.model.RelatedProblems;
import com.renmenia.pediatrics.net.model.SelecteDisease;
import com.renmenia.pediatrics.net.response.GetSelecteDiseaseResponse;
import com.renmenia.pediatrics.net.response.RelatedProblemsResponse;
import com.renmenia.pediatrics.utilities.Kit;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_selecte_disease)
public class SelecteDiseaseActivity extends BaseActivity {
	/**
	 * Extra keys of the result Intent built in confirm(); the caller reads the disease name, its
	 * own_id and the answered question list under these keys.
	 */
	public static final String TITLE = "title";
	public static final String OWN_ID = "own_id";
	public static final String PROBLEM = "problem";
	@ViewById
	Button confirm;
	@ViewById
	LinearLayout ll_set_problems, ll_related_problems;
	@ViewById
	ListView lv_selecte_disease;
	/**
	 * Disease rows from the server, cleared and refilled by getSelecteDisease; list positions
	 * index into it.
	 */
	public ArrayList<SelecteDisease> diseaseData = new ArrayList<SelecteDisease>();
	/**
	 * Question groups for the disease tapped last; a group's index here is the tag on its
	 * RadioGroup or CheckBoxes, which is how the listeners find it again.
	 */
	ArrayList<RelatedProblems> problemsData = new ArrayList<RelatedProblems>();

	@ViewById
	TextView tv_title;
	/**
	 * Holds only the RadioGroup created last; setLine with -1 receives it but does not use it.
	 */
	private RadioGroup rg;
	/**
	 * List position of the disease tapped last; it stays 0 until a tap and picks the row that
	 * confirm() returns.
	 */
	private int selectedItem = 0;
	/**
	 * Counts question requests; only the response to the latest one fills the panel.
	 */
	private int problemsRequest = 0;

	@AfterViews
	void initAfterViews() {
		initView();
		initData();
		initListener();
	}

	private void initListener() {

	}

	private void initView() {
		tv_title.setText(R.string.title_selecte_disease);
	}

	private void initData() {
		getSelecteDisease();
	}

	@Click
	void confirm() {
		Intent data = new Intent();
		// selectedItem is set only in the item-click listener, so the returned row is the one
		// whose questions are on screen.
		data.putExtra(TITLE, diseaseData.get(selectedItem).department_name);
		data.putExtra(OWN_ID, diseaseData.get(selectedItem).own_id);
		// The list goes out with the isItemChicked flags the option listeners have set, so these
		// flags are the user's answers.
		data.putExtra(PROBLEM, problemsData);
		setResult(50, data);
		finish();
	}

	@Override
	public void onBackClick(View view) {
		// Only the left title icon is handled; clicks on any other view id do nothing here.
		switch (view.getId()) {
		case R.id.iv_left:
			int visibility_ll = ll_related_problems.getVisibility();
			int visibility_list = lv_selecte_disease.getVisibility();
			// When the question panel is showing, back returns to the disease list and restores
			// its title instead of leaving the screen.
			if (visibility_ll == View.VISIBLE) {
				ll_related_problems.setVisibility(View.GONE);
				lv_selecte_disease.setVisibility(View.VISIBLE);
				tv_title.setText(R.string.title_selecte_disease);
			} else if (visibility_list == View.VISIBLE) {
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, so holding the key does not skip
		// from the panel straight out of the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			int visibility_ll = ll_related_problems.getVisibility();
			int visibility_list = lv_selecte_disease.getVisibility();
			if (visibility_ll == View.VISIBLE) {
				ll_related_problems.setVisibility(View.GONE);
				lv_selecte_disease.setVisibility(View.VISIBLE);
				tv_title.setText(R.string.title_selecte_disease);
				// Returning true consumes the key so the default back handling does not also
				// finish the activity.
				return true;
			} else if (visibility_list == View.VISIBLE) {
				finish();
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_right_out);
				return true;
			}
		}
		// Other keys, and back when neither view is visible, fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void getSelecteDisease() {
		// The old rows are dropped before the request, so a failed request leaves an empty list
		// rather than stale rows.
		diseaseData.clear();
		BLL.getInstance().getSelecteDisease(0,
				new HttpModelHandler<GetSelecteDiseaseResponse>() {

					protected void onSuccess(GetSelecteDiseaseResponse data,
							Response res) {

						if (data.isSuccess()) {
							if (data.result != null && data.result.size() > 0) {
								diseaseData.addAll(data.result);
							}
						} else {
							showToastForError(data.errorMsg);
						}
					}

					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("getSelecteDisease", res);
						showToastForNetEx(res);
					}

					// onFinish runs after success and after failure alike, so the list gets a new
					// adapter and click listener whatever the outcome.
					protected void onFinish() {
						super.onFinish();
						refreshList();
					}
				});
	}

	private void refreshList() {
		// A new adapter is built on each refresh; it receives this activity rather than a copy of
		// the rows.
		lv_selecte_disease
				.setAdapter(new SelecteDiseaseActivityAdapter(this));
		lv_selecte_disease
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Recorded before the request so confirm() later pairs this row with the
						// questions that load.
						selectedItem = position;
						SelecteDisease disease = diseaseData.get(position);
						getRelatedProblems(disease.own_id);
					}
				});
	}

	private void getRelatedProblems(String own_id) {
		// Old answers and option views are cleared before the request goes out, so a second tap
		// never mixes two diseases' questions.
		problemsData.clear();
		ll_set_problems.removeAllViews();
		// Each tap gets a new number. Example: tap A gets 1, tap B gets 2. If A's reply then
		// arrives, 1 != 2, so its data is ignored and its onFinish builds nothing.
		final int request = ++problemsRequest;
		BLL.getInstance().getRelatedProblems(own_id,
				new HttpModelHandler<RelatedProblemsResponse>() {

					protected void onSuccess(RelatedProblemsResponse data,
							Response res) {
						if (request != problemsRequest) {
							return;
						}

						if (data.isSuccess()) {
							if (data.result != null && data.result.size() > 0) {
								Log.e("getRelatedProblems", data.result
										.toString());
								problemsData.addAll(data.result);

							}
						} else {
							showToastForError(data.errorMsg);
						}
					}

					protected void onFailure(HttpException e, Response res) {
						// A reply to an older request still shows its network error toast, because
						// only onSuccess and onFinish check the request number.
						Kit.logFailure("getSelecteDisease", res);
						showToastForNetEx(res);
					}

					protected void onFinish() {
						super.onFinish();
						// After a failure for the latest request the panel still replaces the
						// list, holding only what was cleared before, i.e. no rows.
						if (request == problemsRequest) {
							setRelatedProblemShowing();
						}
					}
				});
	}

	private void setRelatedProblemShowing() {
		lv_selecte_disease.setVisibility(View.GONE);
		ll_related_problems.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.title_related_problems);
		// Group index i becomes the tag on that group's views. choose_type 1 builds a RadioGroup,
		// 2 builds loose CheckBoxes, and any other value adds only the title.
		for (int i = 0; i < problemsData.size(); i++) {
			RelatedProblems problems = problemsData.get(i);
			ArrayList<Problem> data = problems.data;
			Log.e("data", data.size() + "");
			setTitle(problems);
			if (problems.choose_type == 1) {
				rg = crateRadioGroup(i);

				for (int j = 0; j < data.size(); j++) {
					setRadioButton(rg, data, j);
					// Separators go only between options. Example: 3 options give button, line,
					// button, line, button.
					if (j != data.size() - 1) {
						setLine(rg,1);
					}
					
				}
			} else if (problems.choose_type == 2) {
				for (int j = 0; j < data.size(); j++) {
					
					setCheckBox(data, i, j);
					
					if (j != data.size()-1) {
						// With -1 the separator goes straight into the panel between checkboxes,
						// because these are not wrapped in a group.
						setLine(rg,-1);
					}
				}
			}
		}
	}

	private void setLine(RadioGroup rg,int i) {
		TextView tv_line = new TextView(context);
		// A view 1 px high stretched to full width acts as a divider line. It keeps the default
		// id, which the radio listener uses to skip it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		tv_line.setLayoutParams(lp);
		tv_line.setBackgroundColor(getResources().getColor(R.color.black));
		// 1 puts the line in the given RadioGroup and -1 puts it in the panel; any other value
		// builds the view but adds it nowhere.
		if (i == 1) {
			rg.addView(tv_line);
		}else if(i==-1){
			ll_set_problems.addView(tv_line);
		}
	}

	private RadioGroup crateRadioGroup(int i) {
		RadioGroup rg = new RadioGroup(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rg.setLayoutParams(lp);
		rg.setBackgroundColor(getResources().getColor(R.color.bg_checkbox));
		rg.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());
		// The tag is the group's index in problemsData, so the checked-change listener can find
		// its options.
		rg.setTag(i);
		// The group is added to the panel before its buttons, so it sits directly under its title
		// row.
		ll_set_problems.addView(rg);
		return rg;

	}

	private void setRadioButton(RadioGroup rg, ArrayList<Problem> data, int j) {
		RadioButton rbt = new RadioButton(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rbt.setLayoutParams(lp);
		// The standard round indicator is hidden with a transparent drawable; the state image is
		// drawn on the right instead.
		rbt.setButtonDrawable(getResources().getDrawable(
				android.R.color.transparent));
		Drawable drawable = getResources().getDrawable(
				R.drawable.background_checkbox_selecte_disease);
		drawable
				.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rbt.setCompoundDrawables(null, null, drawable, null);
		int padding = Kit.dp2px(10, getResources());
		rbt.setPadding(padding, padding, padding, padding);
		Problem pro = data.get(j);
		rbt.setText(pro.option_name);
		rbt.setTextColor(getResources().getColor(R.color.black_text));
		rbt.setTextSize(16);
		// The id is the option's index in data; the group's listener uses it to reach the matching
		// Problem.
		rbt.setId(j);
		rg.addView(rbt);
	}

	private void setCheckBox(ArrayList<Problem> data, int i, int j) {
		 CheckBox box = new CheckBox(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		box.setLayoutParams(lp);
		 box.setBackgroundColor(getResources().getColor(R.color.bg_checkbox));
		 box.setButtonDrawable(getResources().getDrawable(
		 android.R.color.transparent));
		 Drawable drawable = getResources().getDrawable(
		 R.drawable.background_checkbox_selecte_disease);
		 drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		
		 box.setCompoundDrawables(null, null, drawable, null);
		 int padding = Kit.dp2px(10, getResources());
		 box.setPadding(padding, padding, padding, padding);
		 Problem pro = data.get(j);
		 box.setText(pro.option_name);
		 box.setTextColor(getResources().getColor(R.color.black_text));
		 box.setTextSize(16);
		 box.setOnCheckedChangeListener(new CheckBoxOnCheckedChangeListener());
		 // The id j (option index) and the tag i (group index) together address
		 // problemsData.get(i).data.get(j) in the checkbox listener.
		 box.setId(j);
		 box.setTag(i);
		 ll_set_problems.addView(box);
	}

	private void setTitle(RelatedProblems problems) {
		// A local view that shadows the field of the same name; it becomes the bold symptom
		// heading above each group's options.
		TextView tv_title = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_title.setLayoutParams(lp);
		tv_title.setBackgroundColor(getResources().getColor(R.color.bg_white));
		int padding = Kit.dp2px(10, getResources());
		tv_title.setPadding(padding, padding, padding, padding);
		tv_title.setText(problems.symptoms_name);
		tv_title.setTextColor(getResources().getColor(R.color.black_text));
		tv_title.setTextSize(18);
		tv_title.getPaint().setFakeBoldText(true);
		ll_set_problems.addView(tv_title);
	}

	private class RadioGroupOnCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int tag = (Integer) group.getTag();
			RelatedProblems relatedProblems = problemsData.get(tag);
			ArrayList<Problem> data = relatedProblems.data;
			// Every child is visited so that exactly one option in the group keeps its flag set.
			// Example: picking option 2 in a 3-option group sets true on 2 and false on 0 and 1.
			for (int i = 0; i < group.getChildCount(); i++) {
				int id = group.getChildAt(i).getId();
				// separator lines carry no id
				if (id != -1) {
					Problem problem = data.get(id);
					if (id == checkedId) {
						problem.isItemChicked = true;
					} else {
						problem.isItemChicked = false;
					}
				}
			}
		}

	}

	private class CheckBoxOnCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int tag = (Integer) buttonView.getTag();
			int id = buttonView.getId();
			RelatedProblems relatedProblems = problemsData.get(tag);
			ArrayList<Problem> data = relatedProblems.data;
			Problem problem = data.get(id);
			// Each checkbox sets only its own option's flag, so several options in one group can
			// be set at once.
			problem.isItemChicked = isChecked;
		}
	}
}
