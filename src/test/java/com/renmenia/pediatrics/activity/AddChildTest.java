/*
 * Drives the add-child form through ChildJob's wheel helpers and checks what the server stores. A
 * new account has no child, so logging in lands on this form. One test fills every field and sets
 * a photo through the gallery pick and the crop screen, whose results are fed back by hand.
 * Another checks the refusals that stop a request from being sent. The last checks that a
 * cancelled popup does not disturb the birthday wheels.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.TimeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

public class AddChildTest extends ChildJob {

	/**
	 * The first child of a new account, with every field and a cropped photo, is stored
	 * on the server with its avatar and becomes the monitored child.
	 */
	@Test
	public void addChildWithAvatar() throws Exception {
		signUp("13800001301", "123456");
		Activity add = logIn("13800001301", "123456");
		type(add, R.id.et_name, "Lily");
		// Wheel indexes map to shown values as asserted below: sex 2 is Girl, height 55 is 95cm,
		// weight 10 is 12kg, and 1 and 0 are Yes and No.
		choose(add, R.id.ll_sex, 2);
		// Two years back keeps the date in the past and inside the year wheel, which birthday
		// indexes from 1920.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
		birthday(add, year, 1, 31);
		// The shown date is not zero-padded.
		assertEquals(year + "-1-31", text(add, R.id.tv_birth));
		choose(add, R.id.ll_height, 55);
		choose(add, R.id.ll_weight, 10);
		choose(add, R.id.ll_convulsion_history, 1);
		choose(add, R.id.ll_convulsion_genetic_history, 0);
		assertEquals("Girl 95cm 12kg Yes No", text(add, R.id.tv_sex) + " " + text(add, R.id.tv_height) + " "
				+ text(add, R.id.tv_weight) + " " + text(add, R.id.tv_convulsion_history) + " "
				+ text(add, R.id.tv_convulsion_genetic_history));

		click(add, R.id.iv_icon);
		click(popup().findViewById(R.id.btn_pick_photo));
		// The gallery result, fed back by hand, makes the app start the crop screen next.
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The crop result carries the picture as a bitmap in the data extra, and a 100 px red
		// square is enough for the app to upload an avatar.
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		click(add, R.id.btn_add);
		await(add::isFinishing);
		assertEquals("Child added", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity_.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		// The account's first child is stored under key 1, which is also the current child id
		// checked at the end.
		JsonObject child = server.account("13800001301").getAsJsonObject("children").getAsJsonObject("1").getAsJsonObject("child");
		assertEquals("Lily", child.get("name").getAsString());
		assertEquals(2, child.get("sex").getAsInt());
		assertEquals(TimeUtil.getDateByYMD(year + "-1-31").getTime(), child.get("birthday").getAsLong());
		assertEquals(95, child.get("height").getAsDouble(), 0);
		assertEquals(12, child.get("weight").getAsDouble(), 0);
		assertTrue(child.get("jingJueLishi").getAsBoolean());
		assertEquals(false, child.get("jingJueYiChuanShi").getAsBoolean());
		try (InputStream avatar = new URL(server.url() + child.get("avatarUrl").getAsString()).openStream()) {
			// Only the four-byte PNG signature is compared, not the pixels.
			assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(avatar.readAllBytes(), 4));
		}
		assertEquals(1, App.getInstance().getCurrentChildId());
	}

	/** A name with a space, and a name without a birthday, are refused and nothing is sent. */
	@Test
	public void refusesSpaceAndMissingBirthday() {
		signUp("13800001302", "123456");
		Activity add = logIn("13800001302", "123456");
		type(add, R.id.et_name, "Li ly");
		birthday(add, 2020, 5, 1);
		click(add, R.id.btn_add);
		assertEquals("The nickname may not contain spaces", ShadowToast.getTextOfLatestToast());

		// A fresh form is used so that the birthday picked on the first form cannot satisfy the
		// second check.
		add = open(AddChildrenActivity_.class);
		type(add, R.id.et_name, "Lily");
		click(add, R.id.btn_add);
		assertEquals("Please choose a birthday", ShadowToast.getTextOfLatestToast());
		// Lets any queued request run before checking that the server holds no child.
		idle();
		assertEquals(0, server.account("13800001302").getAsJsonObject("children").size());
	}

	/** A birthday picked after the sex wheel was opened and cancelled is the one shown. */
	@Test
	public void birthdayAfterCancelledWheel() {
		// No login is needed, because the form's popups work without an account.
		Activity add = open(AddChildrenActivity_.class);
		click(add, R.id.ll_sex);
		click(popup().findViewById(R.id.btn_cancel));
		birthday(add, 2022, 6, 1);
		assertEquals("2022-6-1", text(add, R.id.tv_birth));
	}
}
