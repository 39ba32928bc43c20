/*
 * Chat screen between the current child and the doctor given by the doctorId extra. It loads the
 * whole talk list from the server and sends text (type 1) or an image (type 2) through ask, then
 * reloads the whole list after each successful send. Images come through the camera dialog
 * fragment, whose take/select callbacks start the camera or gallery. onActivityResult then writes
 * the picture under Settings.DIR_IMG using picName, a field shared between takePhoto, Compress and
 * ask. Voice input is driven by a touch listener on voiceBtn that starts and stops recording on
 * the app's AudioOperation, while the record callbacks update or close the VoiceDialog.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.OnCustomListener;
import com.renmenia.pediatrics.adapter.TalkDetailAdapter;
import com.renmenia.pediatrics.fragment.DialogFragmentCamera;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Talk;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.net.response.TalkInfoResponse;
import com.renmenia.pediatrics.utilities.BitmapUtil;
import com.renmenia.pediatrics.utilities.CompressImageUtil;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.ToastUtils;
import com.renmenia.pediatrics.voice.AudioOperation;
import com.renmenia.pediatrics.voice.AudioRecord;
import com.renmenia.pediatrics.voice.VoiceDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_talk_detail)
public class TalkDetailActivity extends BaseActivity implements AudioRecord.OnRecordListener, View.OnClickListener,
		DialogFragmentCamera.TakeListener, DialogFragmentCamera.SelectListener {
	/**
	 * Holds the most recently created instance; it is assigned in initAfterViews and cleared when
	 * that instance is destroyed.
	 */
	public static TalkDetailActivity talkDetailActivity;
	@Extra
	int doctorId;
	@ViewById
	ListView lv_talk_detail;
	private TalkDetailAdapter adapter;
	@ViewById
	ImageView modeImg;
	@ViewById
	EditText et_content;
	@ViewById
	LinearLayout ll_bottom;
	@ViewById
	Button voiceBtn;
	@ViewById
	TextView tv_send;
	@ViewById
	TextView tv_title;
	@ViewById
	ImageView iv_send_pic;
	AudioOperation audioOperation;
	VoiceDialog voiceDialog;
	private boolean inputMode = false;
	/**
	 * Refilled with the button's window coordinates on each touch; index 1, its top y, decides in
	 * ACTION_MOVE whether the finger has been dragged above the button.
	 */
	int[] location = new int[2];// 获取录音按钮位置
	@ViewById
	RelativeLayout rl_root;
	/**
	 * Time of the last touch event handled by voiceTouch; a press within 500 ms of it is treated
	 * as a rapid repeat, not a new recording.
	 */
	private long firstTime = 0;
	/**
	 * True only between onResume and onPause of this instance.
	 */
	public boolean active = false;
	private ArrayList<Talk> mList;
	/**
	 * File name under Settings.DIR_IMG of the image to upload; ask builds its upload File from it
	 * for every message type, text included.
	 */
	private String picName = "";
	/**
	 * Request codes matched against requestCode in onActivityResult.
	 */
	private final int INTENT_TAKE = 108;
	private final int INTENT_SELECT = 109;
	private final int INTENT_CUT = 110;

	@AfterViews
	void initAfterViews() {
		talkDetailActivity = this;
		getData();
		findView();
		refreshView();
	}

	protected void getData() {
		getTalkList();
	}

	public void findView() {
		voiceDialog = new VoiceDialog(this);
		audioOperation = app.audioOperation;
		// Routes recording callbacks (micDb, recordStop, recordError, error) to this activity;
		// onDestroy detaches the listener again.
		audioOperation.setOnRecordListener(this);
		iv_send_pic.setOnClickListener(this);
		et_content.addTextChangedListener(textWatcher);
		tv_send.setOnClickListener(this);
		modeImg.setOnClickListener(modeOnClick);
		voiceBtn.setOnTouchListener(voiceTouch);
		mList = new ArrayList<Talk>();
		adapter = new TalkDetailAdapter(this, mList);
		lv_talk_detail.setAdapter(adapter);

		lv_talk_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideKeyboard();
			}
		});
		// Opens the image preview. It collects the content of every type "2" talk and finds the
		// index of the tapped item's content among them. For talks [text, imgA, text, imgB],
		// tapping imgB gives data [imgA, imgB] and selectedIndex 1. Duplicate URLs resolve to the
		// last match, and a content not found leaves the index at 0.
		adapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				String url = mList.get(position).content;
				ArrayList<String> data = new ArrayList<String>();
				int selectedIndex = 0;
				for (int i = 0; i < mList.size(); i++) {
					Talk talk = mList.get(i);
					if (TextUtils.equals(talk.type, "2")) {
						data.add(talk.content);
					}
				}
				for (int i = 0; i < data.size(); i++) {
					String item = data.get(i);
					if (TextUtils.equals(url, item)) {
						selectedIndex = i;
					}
				}
				PicPreviewActivity_.intent(context).position(selectedIndex).list(data).start();
			}
		});

	}

	@Click
	void tv_image() {
		// Any existing "dialog" fragment is removed first so only one camera dialog is shown, and
		// the transaction goes on the back stack so back dismisses it; playback is stopped as
		// well.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragmentCamera photo = DialogFragmentCamera.newInstance();
		photo.show(ft, "dialog");
		if (audioOperation != null) {
			audioOperation.stopAudio();
		}
	}

	public void refreshView() {

	}

	private void getTalkList() {
		BLL.getInstance().getTalkList(app.getCurrentChildId(), doctorId, new HttpModelHandler<TalkInfoResponse>() {
			@Override
			protected void onSuccess(TalkInfoResponse data, Response res) {
				Kit.logSuccess(res);
				if (data.isSuccess()) {
					if (data != null) {
						// The server result replaces the whole list rather than being merged into
						// it.
						mList.clear();
						if (!data.result.isEmpty()) {
							// The title is taken from the first talk's doctor_name and is left
							// unchanged when the result is empty.
							String doctorName = data.result.get(0).doctor_name;
							tv_title.setText("与" + doctorName + "对话");
						}
						mList.addAll(data.result);
						adapter.notifyDataSetChanged();
						// Scrolls to the newest entry, the last one in the list.
						lv_talk_detail.setSelection(mList.size() - 1);
					}
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getTalkList", res);
			}

			@Override
			protected void onFinish() {
				super.onFinish();
				hideKeyboard();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			Log.e("发送", "tv_send");
			// Empty text only shows a toast. Otherwise it is sent as type 1 and the field is
			// cleared, which makes the TextWatcher swap the picture button back in.
			String content = et_content.getText().toString();
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				ToastUtils.show(context, "请输入内容");
			} else {
				ask(1, content);
				et_content.setText("");
				hideKeyboard();
			}
			break;
		case R.id.iv_send_pic:
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			DialogFragmentCamera photo = DialogFragmentCamera.newInstance();
			photo.show(ft, "dialog");
			if (audioOperation != null) {
				audioOperation.stopAudio();
			}
			break;
		case R.id.ll_left:
			hideKeyboard();
			finishUpdate();
			break;
		}
	}

	private void ask(int type, String content) {
		// The file is built from the current picName even for text, so a text message carries
		// whatever image name was last set.
		File upload = new File(Settings.DIR_IMG + picName);// 图片转file
		Log.e("Path", Settings.DIR_IMG + picName);
		BLL.getInstance().addTalk(app.getCurrentChildId(), doctorId, type, upload, content,
				new HttpModelHandler<BaseResponse>() {
					@Override
					protected void onSuccess(BaseResponse data, Response res) {
						Kit.logSuccess(res);
						// On success the full list is refetched instead of appending the new talk;
						// failures are only logged.
						getTalkList();
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("addTalk", res);
					}
				});
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The send button and the picture button swap places. tv_send keeps its space when
			// hidden (INVISIBLE), while iv_send_pic collapses (GONE).
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				tv_send.setVisibility(View.INVISIBLE);
				iv_send_pic.setVisibility(View.VISIBLE);
			} else {
				tv_send.setVisibility(View.VISIBLE);
				iv_send_pic.setVisibility(View.GONE);

			}
		}
	};
	View.OnClickListener modeOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When inputMode is false the text field is showing. Each tap swaps the field and the
			// hold-to-talk button, changes the icon and flips the flag; switching to voice also
			// hides the keyboard.
			if (inputMode) {
				modeImg.setImageResource(R.drawable.voice_icon);
				et_content.setVisibility(View.VISIBLE);
				voiceBtn.setVisibility(View.GONE);
			} else {
				modeImg.setImageResource(R.drawable.key_icon);
				et_content.setVisibility(View.GONE);
				voiceBtn.setVisibility(View.VISIBLE);
				TalkDetailActivity.HideKeyboard(et_content);
			}
			inputMode = !inputMode;
		}
	};

	private void finishUpdate() {
	}

	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
		// The hide request is made only while the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public void micDb(int db) {
		// 可以改为自己想要显示的图片
		if (db > 0 && db <= 7) {
			voiceDialog.setVoiceState(R.drawable.mic1);
		} else if (db > 7 && db <= 14) {
			voiceDialog.setVoiceState(R.drawable.mic2);
		} else if (db > 14 && db <= 28) {
			voiceDialog.setVoiceState(R.drawable.mic3);
		} else if (db > 28) {
			voiceDialog.setVoiceState(R.drawable.mic4);
		}
	}

	@Override
	public void recordStop() {
		voiceDialog.cancelDialog();
	}

	@Override
	public void recordStart() {
	}

	@Override
	public void recordError() {
		voiceBtn.setBackgroundResource(R.drawable.voice_down);
		voiceDialog.cancelDialog();
	}

	@Override
	public void error() {
		voiceBtn.setBackgroundResource(R.drawable.voice_down);
		voiceDialog.cancelDialog();
	}

	View.OnTouchListener voiceTouch = new View.OnTouchListener() {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			voiceBtn.getLocationInWindow(location); // 获取录音按钮的位置
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press more than 500 ms after the previous event stops playback, shows the
				// dialog and starts recording. A quicker press stops any recording and returns
				// early, so firstTime is not updated for that press.
				if (System.currentTimeMillis() - firstTime > 500) {
					voiceBtn.setBackgroundResource(R.drawable.voice_up);
					audioOperation.stopAudio();
					voiceDialog.showVoiceDialog();
					audioOperation.startRecord();
				} else {
					voiceBtn.setBackgroundResource(R.drawable.voice_down);
					if (voiceDialog.isCancel()) {
						voiceDialog.cancelDialog();
					}
					audioOperation.stopRecord();
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release stops recording; the dialog is closed here only when
				// voiceDialog.isCancel() reports true.
				voiceBtn.setBackgroundResource(R.drawable.voice_down);
				if (voiceDialog.isCancel()) {
					voiceDialog.cancelDialog();
				}
				audioOperation.stopRecord();
				break;
			case MotionEvent.ACTION_MOVE:// 录音取消
				// Dragging above the button's top edge marks the recording as cancelled and shows
				// the cancel icon; moving back down clears that mark.
				if (event.getRawY() < location[1]) {
					audioOperation.setCancle(true);
					voiceDialog.setVoiceState(R.drawable.voice_cancle);
				} else {
					audioOperation.setCancle(false);
					voiceDialog.setVoiceState(R.drawable.mic1);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				voiceBtn.setBackgroundResource(R.drawable.voice_down);
				if (voiceDialog.isCancel()) {
					voiceDialog.cancelDialog();
				}
				audioOperation.stopRecord();
				break;
			}
			// Updated on every handled event, moves included, so the 500 ms gap counts from the
			// last event of any kind.
			firstTime = System.currentTimeMillis();
			return false;
		}
	};

	@Override
	public void audioInfo(String audioName, int audioTime) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is stopped whenever the screen stops being visible.
		if (audioOperation != null) {
			audioOperation.stopAudio();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is detached before release so no callback reaches this destroyed activity.
		if (audioOperation != null) {
			audioOperation.setOnRecordListener(null);
			audioOperation.release();
		}
		// The static field is cleared only if it still points at this instance, so a newer
		// instance that replaced it keeps its reference.
		if (talkDetailActivity == this) {
			talkDetailActivity = null;
		}
		if (adapter != null) {
			adapter.clearList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. A camera result is read back from DIR_IMG +
		// picName, saved over the same path and sent as type 2. A gallery result is compressed off
		// the UI thread before sending.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTENT_TAKE:
				Bitmap bitmap = BitmapUtil.getBitmapBySD(Settings.DIR_IMG + picName, "");
				BitmapUtil.saveBitmap2file(bitmap, Settings.DIR_IMG + picName);
				ask(2, "");
				break;
			case INTENT_SELECT:
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					Compress(uri);
				}
				break;

			default:
				break;
			}

		}
	}

	private void Compress(Uri uri) {
		// Decoding and compressing run off the UI thread. ask is posted back to the UI thread
		// after the try block, only if it succeeded.
		new Thread(new Runnable() {
			// Decoding and saving run on this worker thread, which also assigns picName; ask later
			// reads it on the UI thread.
			public void run() {
				try {
					Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					picName = UuidName();
					Bitmap bitmap = CompressImageUtil.compressImage(bmp);
					if (!BitmapUtil.saveBitmap2file(bitmap, Settings.DIR_IMG + picName)) {
						return;
					}
				} catch (Throwable e) {
					e.printStackTrace();
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ask(2, "");
					}
				});
			}
		}).start();
	}

	/**
	 * 生成 uuid 文件名
	 */
	private String UuidName() {
		String tempTime = String.valueOf(System.currentTimeMillis());
		// A name-based UUID made from the millisecond string, so two calls in the same millisecond
		// produce the same file name.
		UUID uuid = UUID.nameUUIDFromBytes(tempTime.getBytes());
		return uuid.toString() + ".jpg";
	}

	// 压缩
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// mkdir creates only the last directory level; the bitmap is written as JPEG at quality
		// 80.
		File dirFile = new File(Settings.DIR_IMG);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(Settings.DIR_IMG + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 从相册选取
	 */
	private void selectFromAlbum() {
		try {
			Intent intent;
			if (Build.VERSION.SDK_INT < 19) {
				intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			} else {
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			/** 创建显示图片格式 */
			intent.setType("image/*");
			/** 开启显示图片Activity */
			startActivityForResult(intent, INTENT_SELECT);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			ToastUtils.show(context, "没有找到所选照片");
		}
	}

	/**
	 * 拍照时获取uri
	 */
	private void takePhoto() {
		try {
			File path = new File(Settings.DIR_IMG);
			if (!path.exists()) {
				path.mkdirs();
			}
			// picName is set before launching, so onActivityResult reads the same file the camera
			// was told to write through EXTRA_OUTPUT.
			picName = UuidName();
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.DIR_IMG + picName)));
			startActivityForResult(it, INTENT_TAKE);
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(context, "拍照异常");
		}
	}

	/**
	 * 裁切图片
	 */
	protected void startCrop(Uri uri, Uri uri2) {
		try {
			// Requests a 1:1 crop with the result written to uri2; any exception while launching
			// is silently ignored.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);// 裁剪框比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("output", uri2);

			startActivityForResult(intent, INTENT_CUT);
		} catch (Exception e) {
		}
	}

	@Override
	public void ReturnSelect() {
		selectFromAlbum();
	}

	@Override
	public void ReturnTake() {
		takePhoto();

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the default back handling is replaced by
		// finishUpdate.
		finishUpdate();
	}
}
