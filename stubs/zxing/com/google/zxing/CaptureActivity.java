// Stand-in for com.google.zxing.CaptureActivity, the QR-code scanner screen: there is no camera
// here, so the screen opens and closes at once, scanning nothing.
package com.google.zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
