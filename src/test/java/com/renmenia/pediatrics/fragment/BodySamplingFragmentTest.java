package com.renmenia.pediatrics.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renmenia.device.Thermometer;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.ThermometerJob;
import com.renmenia.pediatrics.activity.MainActivity;

import org.junit.Test;

public class BodySamplingFragmentTest extends ThermometerJob {

	@Test
	public void explore() throws Exception {
		MainActivity main = (MainActivity) logInWithChild("13800000016", "pass1616");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		BodySamplingFragment fragment = main.bodySamplingFragment;
		idle();
		System.out.println("XX pulldown " + fragment.pullDownView);
		swipeDown(fragment.pullDownView);
		await(() -> {
			thermometer.advertise();
			return App.getInstance().findDevice() != null && App.getInstance().findDevice().isUnobstructed();
		}, 30000);
		System.out.println("XX connected");
		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		for (int i = 0; i < 3; i++) {
			thermometer.sendSample(37.5, 50, 25);
			idle();
			Thread.sleep(1000);
		}
		TextView temp = (TextView) fragment.tempWidget.findViewById(R.id.currentTempTv);
		await(() -> temp.getText().toString().startsWith("37"), 15000);
		System.out.println("XX temp " + temp.getText());
		Thread.sleep(1000);
		System.out.println("XX account " + server.account("13800000016"));
	}

	private static void swipeDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 500; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		idle();
	}
}
