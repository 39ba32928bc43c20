/*
 * Walks the doctor area against the test server: finding specialists by place, hospital and name
 * with search history, a doctor's page, the followed-doctor list, text, photo and voice talks, and
 * quick questions. Each test starts from a home screen with one child and opens its first screen
 * directly. The helpers at the end tap list rows through their adapters, read drawable resource
 * ids, collect row items, dispatch raw touches and reach the recorder by reflection. Most checks
 * await loads that finish after a screen opens.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Talk;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.voice.AudioOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The doctor area, each screen opened directly behind the closed-area notice. */
public class DoctorsTest extends AppJob {

	/** Doctors by province, city and hospital, then by name, with the search history. */
	@Test
	public void findSpecialist() {
		homeWithChild("13800000035", "123456", "Lily");
		open(LoadingActivity_.class); // the app's start caches the cities and hospitals
		// The specialist screen is opened only once both entries are in the cache.
		await(() -> App.getInstance().acache.getAsObject("getCity") != null
				&& App.getInstance().acache.getAsObject("getHospital") != null);
		DiagnosisSpecialistActivity_ screen = open(DiagnosisSpecialistActivity_.class);
		ListView doctors = screen.findViewById(R.id.lv_diagnosis_specialist);
		await(() -> names(doctors).size() == 3); // city 1: the first province

		click(screen, R.id.ll_location);
		// The location picker is a popup window; its content holds the province list lv1 and the
		// city list lv2.
		View pane = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
		tap(pane.findViewById(R.id.lv1), 1); // 广东省
		tap(pane.findViewById(R.id.lv2), 0); // 广州市
		// Picking the city reloads the doctors and narrows them to one.
		await(() -> names(doctors).equals(List.of("陈静")));
		click(screen, R.id.ll_hospital);
		ListView hospitals = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_hospital);
		assertEquals(1, hospitals.getAdapter().getCount()); // the city's hospitals only
		tap(hospitals, 0);
		assertEquals("珠江儿童医院", text(screen, R.id.tv_hospital));
		tap(doctors, 0);
		assertEquals("陈静", text(next(screen), R.id.tv_Name));

		// tv_right opens search; typing alone starts the search, as no submit is clicked.
		click(screen, R.id.tv_right);
		Activity search = next(screen);
		type(search, R.id.et_search, "李芳");
		ListView found = search.findViewById(R.id.lv_search);
		await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		tap(found, 0);
		Activity detail = next(search);
		await(() -> text(detail, R.id.tv_Name).equals("李芳"));
		// A new search screen shows the history saved by the search above, with the clear-history
		// row appended last.
		search = open(SearchActivity_.class);
		ListView history = search.findViewById(R.id.lv_history);
		assertEquals(List.of("李芳", "清除搜索历史"), items(history));
		tap(history, 0);
		Activity again = next(search);
		await(() -> text(again, R.id.tv_Hospital).equals("江汉儿童医院"));
		// Row 1 is the clear-history row; tapping it empties the stored history.
		tap(history, 1);
		assertTrue(App.getInstance().dataManager.getSearchHistoryDatas().isEmpty());
	}

	/** A doctor's page: verified mark, follow and unfollow, schedule, notices, apply as patient. */
	@Test
	public void doctorDetail() {
		homeWithChild("13800000036", "123456", "Lily");
		Activity detail = doctor(1);
		assertEquals(R.drawable.verified, mark(detail)); // 张明 is verified, 王强 not
		assertEquals(R.drawable.verified_no, mark(doctor(3)));
		String follow = detail.getString(R.string.my_doctor_follow), unfollow = detail.getString(R.string.my_doctor_cancel_follow);
		assertEquals(follow, text(detail, R.id.tv_IsFollowed));
		click(detail, R.id.tv_IsFollowed);
		await(() -> text(detail, R.id.tv_IsFollowed).equals(unfollow));
		// A freshly fetched page for doctor 1 shows the new state, so the follow reached the
		// server, not just the button.
		assertEquals(unfollow, text(doctor(1), R.id.tv_IsFollowed)); // as the server has it now
		click(detail, R.id.tv_IsFollowed);
		await(() -> text(detail, R.id.tv_IsFollowed).equals(follow));
		assertEquals(follow, text(doctor(1), R.id.tv_IsFollowed));

		click(detail, R.id.iv_Schedule);
		Activity schedule = next(detail);
		View friday = schedule.findViewById(R.id.cell_5_1); // 张明: value 3 on Friday morning
		// The cell's background resource id stands for its value; it is awaited because the
		// schedule loads after the screen opens.
		await(() -> shadowOf(friday.getBackground()).getCreatedFromResId() == R.drawable.bg_schedule_cell_value_3);
		click(detail, R.id.iv_Notification);
		ListView notices = next(detail).findViewById(R.id.lv_Result);
		assertTrue(notices.getAdapter().getCount() > 0);

		ListView groups = groups(detail);
		assertEquals(List.of("发热患儿", "复诊患儿"), items(groups));
		// A first application succeeds; applying again, even to another group, gets the
		// already-applied message.
		assertEquals(detail.getString(R.string.apply_patient_success), apply(groups, 0));
		assertEquals(detail.getString(R.string.applied), apply(groups(detail), 1)); // the server kept the first
		groups = groups(detail);
		// server.url now points at an unreachable local port, so the requests that follow fail
		// with the network-error message.
		System.setProperty("server.url", "http://127.0.0.1:1"); // the server out of reach
		assertEquals(detail.getString(R.string.notice_net_error), apply(groups, 1));

		// a page that could not be fetched takes taps without a doctor to open
		int toasts = ShadowToast.shownToastCount();
		Activity unfetched = Robolectric.buildActivity(DoctorDetailActivity_.class,
				DoctorDetailActivity_.intent(App.getInstance()).doctorId(1).isSearch(true).get()).setup().get();
		// The toast count taken before building the page shows that the failed fetch raised a new
		// toast.
		await(() -> ShadowToast.shownToastCount() > toasts);
		click(unfetched, R.id.iv_Schedule);
		click(unfetched, R.id.tv_IsFollowed);
		// Neither tap may crash or close the page, though no doctor was loaded.
		assertFalse(unfetched.isFinishing());
	}

	/** My doctors lists the followed doctor and opens his page; the scanner screen opens. */
	@Test
	public void myDoctors() {
		homeWithChild("13800000037", "123456", "Lily");
		// Doctor 4 is followed straight through BLL, so My doctors has one entry; its row opens
		// 陈静's page.
		call((HttpModelHandler<BaseResponse> h) -> BLL.getInstance().follow(App.getInstance().getCurrentChildId(), 4, 1, h));
		MyDoctorActivity_ screen = open(MyDoctorActivity_.class);
		// The closed-area notice shows as soon as the screen opens; the list loads behind it.
		assertEquals(screen.getString(R.string.notice_closed_area), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ListView doctors = screen.findViewById(R.id.lv_MyDoctor);
		await(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 1);
		tap(doctors, 0);
		assertEquals("陈静", text(next(screen), R.id.tv_Name));
		click(screen, R.id.iv_ScanQRCode);
		Activity scanner = next(screen);
		assertEquals("com.google.zxing.CaptureActivity", scanner.getClass().getName());
	}

	/**
	 * The talks: from the consultation hub to the doctor's talk, a text and a photo sent
	 * and shown, the photo previewed, a voice message recorded.
	 */
	@Test
	public void consultation() throws Exception {
		homeWithChild("13800000038", "123456", "Lily");
		// A talk is added through BLL first, so the temporary consult list has one doctor and the
		// talk opens with one message.
		call((HttpModelHandler<BaseResponse> h) -> BLL.getInstance().addTalk(App.getInstance().getCurrentChildId(), 2, 1, null, "孩子咳嗽三天了", h));
		ConsultMessageActivity_ hub = open(ConsultMessageActivity_.class);
		click(hub, R.id.ll_temp);
		Activity list = next(hub);
		ListView doctors = list.findViewById(R.id.lv_temp);
		await(() -> doctors.getAdapter() != null);
		tap(doctors, 0);
		TalkDetailActivity talk = (TalkDetailActivity) next(list);
		ListView talks = talk.findViewById(R.id.lv_talk_detail);
		await(() -> talks.getAdapter().getCount() == 1);
		assertEquals("与李芳对话", text(talk, R.id.tv_title));

		type(talk, R.id.et_content, "今天体温 38.5");
		click(talk, R.id.tv_send);
		await(() -> talks.getAdapter().getCount() == 2);
		assertEquals("今天体温 38.5", ((Talk) talks.getAdapter().getItem(1)).content);

		click(talk, R.id.iv_send_pic);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take));
		// The camera intent carries its output Uri in EXTRA_OUTPUT; the test writes a 40 by 30
		// JPEG there itself, then replays RESULT_OK with no data.
		Intent camera = shadowOf(talk).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) { // what the camera writes
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(talk).receiveResult(camera, Activity.RESULT_OK, null);
		await(() -> talks.getAdapter().getCount() == 3);
		Talk picture = (Talk) talks.getAdapter().getItem(2);
		// A type of "2" marks this row as a picture, unlike the two text messages before it.
		assertEquals("2", picture.type);
		// The row is built through the adapter so its photo view can be clicked.
		View row = talks.getAdapter().getView(2, null, talks);
		click(row.findViewById(R.id.iv_ask));
		PicPreviewActivity preview = (PicPreviewActivity) next(talk);
		// The preview receives a list holding only this photo's content.
		assertEquals(List.of(picture.content), preview.list);

		// modeImg switches input to voice and shows the hold-to-talk button.
		click(talk, R.id.modeImg);
		View voice = talk.findViewById(R.id.voiceBtn);
		assertEquals(View.VISIBLE, voice.getVisibility());
		// Pressing down opens the recording dialog and starts the recorder in the app's audio
		// folder; lifting up releases it and dismisses the dialog.
		touch(voice, MotionEvent.ACTION_DOWN);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ShadowMediaRecorder recorder = shadowOf(recorder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertTrue(recorder.getOutputPath().startsWith(App.getInstance().audioOperation.fileAudio.getOutAudioFolder()));
		touch(voice, MotionEvent.ACTION_UP);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertFalse(dialog.isShowing());
	}

	/** A quick question with its department and answers sent, then read in its messages. */
	@Test
	public void quickQuestion() {
		homeWithChild("13800000039", "123456", "Lily");
		QuickQuestionActivity_ ask = open(QuickQuestionActivity_.class);
		type(ask, R.id.et_writ_name, "Lily");
		type(ask, R.id.et_writ_age, "1岁");
		click(ask, R.id.rl_selecte_disease);
		// The intent is peeked, not taken, so next(ask) still finds it, and it serves as the
		// request intent for receiveResult below.
		Intent started = shadowOf(ask).peekNextStartedActivity();
		Activity select = next(ask);
		ListView departments = select.findViewById(R.id.lv_selecte_disease);
		await(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 4);
		tap(departments, 0); // 小儿内科
		ViewGroup questions = select.findViewById(R.id.ll_set_problems);
		await(() -> questions.getChildCount() > 0);
		// The indexes are positions in ll_set_problems as the screen lays it out: child 1 is a
		// question group whose first view is the answer, child 3 an option.
		click(((ViewGroup) questions.getChildAt(1)).getChildAt(0)); // 发热多久了？ 不到一天
		click(questions.getChildAt(3)); // 伴随症状: 咳嗽
		click(select, R.id.confirm);
		shadowOf(ask).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("小儿内科", text(ask, R.id.tv_disease));
		// The answers are joined as question:answer pairs separated by ";", e.g.
		// "发热多久了？:不到一天;伴随症状:咳嗽".
		assertEquals("发热多久了？:不到一天;伴随症状:咳嗽", text(ask, R.id.et_disease));
		type(ask, R.id.et_writ_describe, "夜里烧到 39 度");
		click(ask, R.id.submit);
		await(ask::isFinishing);

		QuickQuestionMessageActivity_ messages = open(QuickQuestionMessageActivity_.class);
		ListView list = messages.findViewById(R.id.lv_message);
		await(() -> list.getAdapter().getCount() == 1);
		tap(list, 0);
		// The message body joins department, answers and description with full-width "：" and "；".
		await(() -> text(messages, R.id.tv_content).contains("小儿内科：发热多久了？:不到一天;伴随症状:咳嗽；夜里烧到 39 度"));
		click(messages, R.id.btn_delete);
		// Deleting the opened message leaves the list empty.
		await(() -> list.getAdapter().getCount() == 0);
	}

	/** The doctor's page as search opens it: fetched from the server. */
	private static Activity doctor(int id) {
		// isSearch(true) makes the page fetch doctor id from the server.
		Activity detail = Robolectric.buildActivity(DoctorDetailActivity_.class,
				DoctorDetailActivity_.intent(App.getInstance()).doctorId(id).isSearch(true).get()).setup().get();
		// A non-empty name marks the fetch as done.
		await(() -> !text(detail, R.id.tv_Name).isEmpty());
		return detail;
	}

	private static int mark(Activity detail) {
		// Returns the resource id the verify icon's drawable was created from, so tests compare
		// marks by id.
		return shadowOf(((ImageView) detail.findViewById(R.id.iv_verify)).getDrawable()).getCreatedFromResId();
	}

	/** The apply-as-patient screen opened from the doctor's page: its list of the doctor's groups. */
	private static ListView groups(Activity detail) {
		click(detail, R.id.tv_RequestingHelp);
		ListView groups = next(detail).findViewById(R.id.lv_disease);
		await(() -> groups.getAdapter() != null);
		return groups;
	}

	/** A tap on one of the groups: the toast the apply screen closes with. */
	private static String apply(ListView groups, int row) {
		tap(groups, row);
		// The apply screen, the list's context, finishes after its request whether it succeeds or
		// fails; its toast is read only then.
		await(((Activity) groups.getContext())::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A tap on a row, with the row view its adapter makes. */
	private static void tap(ListView list, int position) {
		Adapter adapter = list.getAdapter();
		// performItemClick calls the item listener with a row view made by the adapter, and idle
		// runs the work the click posts.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		idle();
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		// The adapter is read again on each pass; while it is null the loop stops at once and the
		// list stays empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return items;
	}

	private static List<String> names(ListView doctors) {
		List<String> names = new ArrayList<String>();
		// Names are read from the screen's doctorOriginalData by index, up to the adapter's count.
		DiagnosisSpecialistActivity screen = (DiagnosisSpecialistActivity) doctors.getContext();
		for (int i = 0; doctors.getAdapter() != null && i < doctors.getAdapter().getCount(); i++) {
			names.add(screen.doctorOriginalData.get(i).name);
		}
		return names;
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// obtain(downTime, eventTime, action, x, y, metaState) with both times now and position
		// (0, 0); idle then runs what the touch posts.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
		idle();
	}

	/** The app's one recorder (AudioOperation holds it in its AudioRecord). */
	private static MediaRecorder recorder() throws Exception {
		// Two private fields are read by reflection: AudioOperation's audioRecord, then that
		// object's mediaRecorder.
		Field record = AudioOperation.class.getDeclaredField("audioRecord");
		record.setAccessible(true);
		Object audioRecord = record.get(App.getInstance().audioOperation);
		Field media = audioRecord.getClass().getDeclaredField("mediaRecorder");
		media.setAccessible(true);
		return (MediaRecorder) media.get(audioRecord);
	}
}
