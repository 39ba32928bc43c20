/*
 * Pins down the phone checks with sample numbers: mainland numbers through isChinaPhoneLegal, Hong
 * Kong numbers through isHKPhoneLegal, and isPhoneLegal accepting either.
 */
package com.renmenia.common.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneFormatCheckUtilsTest {

	@Test
	public void chinaMobileNumbers() {
		assertTrue(PhoneFormatCheckUtils.isChinaPhoneLegal("13800138000"));
		assertTrue(PhoneFormatCheckUtils.isChinaPhoneLegal("19912345678"));
		// A second digit of 2 is rejected, as are ten digits and a +86 prefix.
		assertFalse(PhoneFormatCheckUtils.isChinaPhoneLegal("12800138000"));
		assertFalse(PhoneFormatCheckUtils.isChinaPhoneLegal("1380013800"));
		assertFalse(PhoneFormatCheckUtils.isChinaPhoneLegal("+8613800138000"));
	}

	@Test
	public void hongKongMobileNumbers() {
		assertTrue(PhoneFormatCheckUtils.isHKPhoneLegal("91234567"));
		// Eight digits starting with 9 pass; a leading 2 or a ninth digit fails.
		assertFalse(PhoneFormatCheckUtils.isHKPhoneLegal("21234567"));
		assertFalse(PhoneFormatCheckUtils.isHKPhoneLegal("912345678"));
	}

	/** The login screen accepts a number legal in either area. */
	@Test
	public void phoneLegalInEitherArea() {
		assertTrue(PhoneFormatCheckUtils.isPhoneLegal("13800138000"));
		// This eight-digit number can pass only as a Hong Kong one.
		assertTrue(PhoneFormatCheckUtils.isPhoneLegal("61234567"));
		assertFalse(PhoneFormatCheckUtils.isPhoneLegal("abc"));
		assertFalse(PhoneFormatCheckUtils.isPhoneLegal(""));
	}
}
