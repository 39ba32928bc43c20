/*
 * Builds a quick question about the current child and sends it. The user enters a name and an age,
 * then picks a department and symptoms in SelecteDiseaseActivity, whose result fills deseaseId and
 * the symptoms text. The user can also write a description and add pictures by camera or album
 * through DialogFragmentCamera; each picture becomes a local file in picPaths and a grid cell.
 * Submit checks the required fields, then chains the network steps: upLoadImage sends picPaths one
 * at a time, collecting each answer in picData, and the last step calls upLoadQuestion with the
 * form and picData. The loading dialog stays up from submit until the chain ends or fails.
 */
package com.renmenia.pediatrics.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.fragment.DialogFragmentCamera;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Problem;
import com.renmenia.pediatrics.net.model.RelatedProblems;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.utilities.BitmapUtil;
import com.renmenia.pediatrics.utilities.CompressImageUtil;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.RequestCodeUtil;
import com.renmenia.pediatrics.utilities.ResultCodeUtil;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 快速提问界面：填写姓名、年龄，在 SelecteDiseaseActivity 中选择科室和症状，填写描述，添加图片，
 * 提交时先逐张上传图片，再把问题连同图片地址一起提交。
 */
@EActivity(R.layout.activity_quick_question)
public class QuickQuestionActivity extends BaseActivity implements DialogFragmentCamera.TakeListener,
		DialogFragmentCamera.SelectListener {

	@ViewById
	TextView tv_title;
	@ViewById
	EditText et_writ_name; // 姓名
	@ViewById
	EditText et_writ_age; // 年龄
	@ViewById
	TextView tv_disease; // 选择的科室
	@ViewById
	EditText et_disease; // 症状
	@ViewById
	EditText et_writ_describe; // 描述（可不填）
	@ViewById
	GridView gv_add_image; // 图片，最后一格为添加

	/**
	 * own_id of the department chosen in SelecteDiseaseActivity, sent as desease_id. Empty until one
	 * is chosen.
	 */
	private String deseaseId = "";
	/**
	 * Local files of the added pictures, in the order they were added.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();
	/**
	 * What the server returned for each uploaded picture, in picPaths order; sent as pic_data.
	 */
	private ArrayList<String> picData = new ArrayList<String>();
	/**
	 * Shows picPaths plus the add cell; addPic refreshes it after each new picture.
	 */
	private GridAdapter adapter;
	/**
	 * File name under Settings.DIR_IMG that takePhoto asks the camera to write; the INTENT_TAKE
	 * result reads the photo back from it.
	 */
	private String picName = "";
	/**
	 * Request codes for the camera and the album; onActivityResult tells the two results apart by
	 * them.
	 */
	private final int INTENT_TAKE = 108;
	private final int INTENT_SELECT = 109;

	@AfterViews
	void initAfterViews() {
		tv_title.setText(R.string.quick_question);
		adapter = new GridAdapter();
		gv_add_image.setAdapter(adapter);
		gv_add_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last cell, the add button, reacts.
				if (position == picPaths.size()) {
					hideKeyboard();
					showCameraDialog();
				}
			}
		});
	}

	/**
	 * 选择科室和症状
	 */
	@Click
	void rl_selecte_disease() {
		SelecteDiseaseActivity_.intent(context).startForResult(RequestCodeUtil.REQUESTCODE_50);
	}

	@Click
	void submit() {
		// The remark is optional; BLL leaves it out when empty.
		if (TextUtils.isEmpty(et_writ_name.getText().toString())) {
			showToast(R.string.must_name);
		} else if (TextUtils.isEmpty(et_writ_age.getText().toString())) {
			showToast(R.string.must_age);
		} else if (TextUtils.isEmpty(deseaseId)) {
			showToast(R.string.must_disease);
		} else if (TextUtils.isEmpty(et_disease.getText().toString())) {
			showToast(R.string.must_symptoms);
		} else {
			hideKeyboard();
			showLoadingDialog();
			// A retry after a failed upload starts again from the first picture, so answers from
			// the earlier attempt must not stay in the list.
			picData.clear();
			upLoadImage(0);
		}
	}

	/**
	 * Uploads the pictures one at a time from index on; after the last one the question is sent.
	 */
	private void upLoadImage(final int index) {
		// With no pictures, the question goes out at once with an empty picData. With two
		// pictures, the chain runs index 0, then 1, then 2, which is at least the size, so the
		// question is sent.
		if (index >= picPaths.size()) {
			upLoadQuestion();
			return;
		}
		BLL.getInstance().upLoadImage(new File(picPaths.get(index)), new HttpModelHandler<BaseResponse>() {
			@Override
			protected void onSuccess(BaseResponse data, Response res) {
				Kit.logSuccess(res);
				// A rejected picture stops the chain: the remaining pictures and the question are
				// not sent.
				if (data.isSuccess()) {
					picData.add(getUploadResult(res));
					upLoadImage(index + 1);
				} else {
					// This handler has no onFinish, so the dialog stays up between pictures and
					// must be closed here when the chain ends early.
					cancelDialog();
					showToastForError(data.errorMsg);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("upLoadImage", res);
				cancelDialog();
				showToastForNetEx(res);
			}
		});
	}

	/**
	 * upLoadImage answers with BaseResponse, which has no result field, so the stored picture's
	 * address is read from the "result" of the answer's body.
	 */
	private String getUploadResult(Response res) {
		try {
			// optString gives "" for a missing key, and a parse error also gives "", so picData
			// still holds one entry per picture in picPaths order.
			return new JSONObject(res.getString()).optString("result");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	private void upLoadQuestion() {
		// The question is filed for the app's current child, with the fields as they read now.
		// onFinish closes the dialog for both outcomes. On success the screen closes; otherwise it
		// stays with the entered data so the user can submit again.
		BLL.getInstance().upLoadQuestion(app.getCurrentChildId(), et_writ_name.getText().toString(),
				et_writ_age.getText().toString(), deseaseId, et_disease.getText().toString(),
				et_writ_describe.getText().toString(), picData, new HttpModelHandler<BaseResponse>() {
					@Override
					protected void onSuccess(BaseResponse data, Response res) {
						Kit.logSuccess(res);
						if (data.isSuccess()) {
							finish();
						} else {
							showToastForError(data.errorMsg);
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("upLoadQuestion", res);
						showToastForNetEx(res);
					}

					@Override
					protected void onFinish() {
						super.onFinish();
						cancelDialog();
					}
				});
	}

	/**
	 * The chosen options of each question group as "group:option,option", groups joined by ";".
	 */
	private String getSymptoms(ArrayList<RelatedProblems> problems) {
		StringBuilder symptoms = new StringBuilder();
		if (problems != null) {
			// For example, groups Fever with High and Night checked, Cough with nothing checked,
			// and Rash with Red checked give "Fever:High,Night;Rash:Red". Groups with no checked
			// option are left out, and a null list gives "".
			for (RelatedProblems relatedProblems : problems) {
				String options = "";
				for (Problem problem : relatedProblems.data) {
					if (problem.isItemChicked) {
						options = TextUtils.isEmpty(options) ? problem.option_name : options + "," + problem.option_name;
					}
				}
				if (!TextUtils.isEmpty(options)) {
					if (symptoms.length() > 0) {
						symptoms.append(";");
					}
					symptoms.append(relatedProblems.symptoms_name).append(":").append(options);
				}
			}
		}
		return symptoms.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCodeUtil.REQUESTCODE_50) {
			// SelecteDiseaseActivity's confirm answers with result code 50; leaving it by back
			// keeps the previous choice.
			if (resultCode == ResultCodeUtil.RESULTCODE_50 && data != null) {
				// The department title is shown, its id is kept for submit, and the symptoms field
				// is replaced by the chosen options, overwriting what was typed there.
				tv_disease.setText(data.getStringExtra(SelecteDiseaseActivity.TITLE));
				deseaseId = data.getStringExtra(SelecteDiseaseActivity.OWN_ID);
				et_disease.setText(getSymptoms((ArrayList<RelatedProblems>) data
						.getSerializableExtra(SelecteDiseaseActivity.PROBLEM)));
			}
		} else if (resultCode == RESULT_OK) {
			// Camera and album results count only with RESULT_OK, so a cancelled shot or pick adds
			// nothing.
			switch (requestCode) {
			case INTENT_TAKE:
				// The camera wrote the photo to the file at picName (see takePhoto).
				Bitmap bitmap = BitmapUtil.getBitmapBySD(Settings.DIR_IMG + picName, "");
				BitmapUtil.saveBitmap2file(bitmap, Settings.DIR_IMG + picName);
				addPic(Settings.DIR_IMG + picName);
				break;
			case INTENT_SELECT:
				// The album answers with a content Uri. Compress stores a copy as a local file,
				// because upLoadImage works on files in picPaths.
				if (data != null && data.getData() != null) {
					Compress(data.getData());
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addPic(String path) {
		// Pictures upload in this order, which is also the order of picData.
		picPaths.add(path);
		adapter.notifyDataSetChanged();
	}

	private void Compress(final Uri uri) {
		// Decoding and compressing run off the UI thread; the saved picture is added on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					final String path = Settings.DIR_IMG + UuidName();
					Bitmap bitmap = CompressImageUtil.compressImage(bmp);
					// When saving fails or any step throws, no picture is added and the user sees
					// no message.
					if (BitmapUtil.saveBitmap2file(bitmap, path)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								addPic(path);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 生成 uuid 文件名
	 */
	private String UuidName() {
		// The name is a type-3 UUID made from the current time in milliseconds, with .jpg added.
		String tempTime = String.valueOf(System.currentTimeMillis());
		UUID uuid = UUID.nameUUIDFromBytes(tempTime.getBytes());
		return uuid.toString() + ".jpg";
	}

	private void showCameraDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any camera dialog already open under the tag "dialog" is removed first, so only one is
		// shown; the back stack entry lets Back dismiss it.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragmentCamera photo = DialogFragmentCamera.newInstance();
		photo.show(ft, "dialog");
	}

	/**
	 * 从相册选取
	 */
	private void selectFromAlbum() {
		try {
			Intent intent;
			// Either way the request asks for an image, and the chosen Uri comes back in data
			// under INTENT_SELECT.
			if (Build.VERSION.SDK_INT < 19) {
				intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			} else {
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			intent.setType("image/*");
			startActivityForResult(intent, INTENT_SELECT);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			ToastUtils.show(context, "没有找到所选照片");
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		try {
			File path = new File(Settings.DIR_IMG);
			if (!path.exists()) {
				path.mkdirs();
			}
			// A new name for each shot, set before launching so onActivityResult can find the
			// file.
			picName = UuidName();
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the photo to this file, which is why the
			// INTENT_TAKE case reads the file instead of data.
			it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.DIR_IMG + picName)));
			startActivityForResult(it, INTENT_TAKE);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(context, "拍照异常");
		}
	}

	/**
	 * Called by DialogFragmentCamera when the user chooses the album; ReturnTake below is its
	 * camera choice.
	 */
	@Override
	public void ReturnSelect() {
		selectFromAlbum();
	}

	@Override
	public void ReturnTake() {
		takePhoto();
	}

	/**
	 * 图片适配器：已添加的图片，最后一格为添加按钮。
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell more than the pictures for the add button, so an empty list still shows the
			// add cell at position 0.
			return picPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item.
			return position < picPaths.size() ? picPaths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			if (convertView == null) {
				h = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_published_grida, parent, false);
				h.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			// Recycled cells share one Holder, so each bind sets the image again, switching
			// between the add icon and a picture decoded from its file.
			if (position == picPaths.size()) {
				h.image.setImageResource(R.drawable.add_image);
			} else {
				h.image.setImageBitmap(BitmapFactory.decodeFile(picPaths.get(position)));
			}
			return convertView;
		}

		class Holder {
			ImageView image;
		}
	}
}
