package com.renmenia.pediatrics.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class CompressImageUtil {

	/** Target size of the compressed JPEG. */
	private static final int MaxBytes = 100 * 1024;

	/**
	 * Re-encodes the bitmap as JPEG, lowering the quality in steps of 10 (not below 10) until it
	 * fits in 100 KB, and returns the decoded result.
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MaxBytes && quality > 10) {
			quality -= 10;
			out.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
