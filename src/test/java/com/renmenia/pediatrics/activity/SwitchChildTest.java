package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SwitchChildTest extends ChildJob {

	/**
	 * The child picked in the main screen's picker becomes the monitored child: the
	 * header, a newly opened main screen and the children screen's delete rule follow it.
	 */
	@Test
	public void switchChild() {
		signUp("13800001501", "123456");
		addChild(logIn("13800001501", "123456"), "Lily");
		Activity children = open(ChildrenActivity_.class);
		click(children, R.id.iv_addbaby);
		addChild(next(children), "Tom");
		Activity main = logIn("13800001501", "123456");
		await(() -> text(main, R.id.tv_child).equals("Lily"));
		// the screen has been drawn once, as on a phone, before the user taps
		View decor = main.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));

		click(main, R.id.childLayout);
		ListView list = popup().findViewById(R.id.listView);
		await(() -> list.getCount() == 2);
		shadowOf(list).clickFirstItemContainingText("Tom");
		assertEquals("Tom", text(main, R.id.tv_child));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(2, App.getInstance().getCurrentChildId());

		Activity again = open(MainActivity_.class);
		await(() -> text(again, R.id.tv_child).equals("Tom"));
		children = open(ChildrenActivity_.class);
		ListView kids = children.findViewById(R.id.lv_children);
		await(() -> kids.getCount() == 2);
		shadowOf(kids).clickFirstItemContainingText("Tom");
		click(next(children), R.id.btn_delete);
		assertEquals("The child being monitored cannot be deleted", ShadowToast.getTextOfLatestToast());
	}
}
