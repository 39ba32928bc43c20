package com.renmenia.common.utilities;

import java.util.regex.Pattern;

/**
 * Mobile number formats of the two area codes the login screens offer: mainland China (+86) and
 * Hong Kong (+852). The number is checked without its area code.
 */
public class PhoneFormatCheckUtils {

	/** Mainland mobile: 11 digits, 1 then 3 to 9. */
	private static final Pattern China = Pattern.compile("^1[3-9]\\d{9}$");

	/** Hong Kong mobile: 8 digits starting with 5, 6, 7, 8 or 9. */
	private static final Pattern HK = Pattern.compile("^[5-9]\\d{7}$");

	/**
	 * Legal under either area's rules.
	 */
	public static boolean isPhoneLegal(String str) {
		return isChinaPhoneLegal(str) || isHKPhoneLegal(str);
	}

	public static boolean isChinaPhoneLegal(String str) {
		return str != null && China.matcher(str).matches();
	}

	public static boolean isHKPhoneLegal(String str) {
		return str != null && HK.matcher(str).matches();
	}
}
