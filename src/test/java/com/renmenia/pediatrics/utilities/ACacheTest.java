/*
 * Checks ACache, the key-value store used by Settings and App, on a plain Robolectric Application.
 * The tests cover reads of absent keys, round trips of float, int, boolean and String values, and
 * a null String clearing its key. They also cover JSON storage of a non-Serializable object
 * through setObject and getObject, and a Serializable object written here and read back through
 * the library's class of the same name.
 */
package com.renmenia.pediatrics.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.model.KickingQuiltParam;
import com.renmenia.pediatrics.net.model.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ACacheTest {

	/**
	 * Each call asks ACache.get for the cache of the current Robolectric application.
	 */
	private static ACache cache() {
		return ACache.get(RuntimeEnvironment.getApplication());
	}

	/** Settings and App read missing keys as 0, false, null (Settings.getFeverAlertTemp). */
	@Test
	public void missingKeysReadAsEmpty() {
		ACache cache = cache();
		assertEquals(0, cache.getAsFloat("FeverAlertTemp"), 0);
		assertEquals(0, cache.getAsInterger("CurrentChildId"));
		// The overload with a default returns it, 3 here, when the key is absent.
		assertEquals(3, cache.getAsInterger("Language", 3));
		assertFalse(cache.getAsBoolean("IsGuideShowed"));
		assertNull(cache.getAsString("PushId"));
		assertNull(cache.getAsObject("getHospital"));
	}

	/** App.savePushId stores a null old id on the first registration. */
	@Test
	public void primitivesRoundTripAndNullStringClears() {
		ACache cache = cache();
		cache.put("FeverAlertTemp", 38.5f);
		cache.put("CurrentChildId", 7);
		cache.put("IsTempUnitC", false);
		cache.put("PushId", "abc");
		assertEquals(38.5f, cache.getAsFloat("FeverAlertTemp"), 0);
		assertEquals(7, cache.getAsInterger("CurrentChildId"));
		// The stored false is returned over the default true, so the default applies only to
		// missing keys.
		assertFalse(cache.getAsBoolean("IsTempUnitC", true));
		assertEquals("abc", cache.getAsString("PushId"));
		// The cast selects the String overload of put; a bare null would match several overloads.
		cache.put("PushId", (String) null);
		assertNull(cache.getAsString("PushId"));
	}

	/** LoginInfo is not Serializable; App keeps it with setObject and clears it on logout. */
	@Test
	public void objectsRoundTripAsJsonAndNullClears() {
		ACache cache = cache();
		LoginInfo info = new LoginInfo();
		info.account.cellphone = "13800138000";
		info.accessToken = "token";
		Child child = new Child();
		child.childId = 5;
		info.children.add(child);
		cache.setObject("LoginInfo", info);

		// getObject takes a fallback instance, which is returned when nothing is stored.
		LoginInfo read = cache.getObject("LoginInfo", new LoginInfo());
		assertEquals("13800138000", read.account.cellphone);
		assertEquals("token", read.accessToken);
		assertEquals(5, read.children.get(0).childId);

		cache.setObject("LoginInfo", null);
		LoginInfo empty = new LoginInfo();
		// After a null is stored, the very same fallback instance comes back, not a copy.
		assertSame(empty, cache.getObject("LoginInfo", empty));
	}

	/** Alert parameters go in as Serializable; the library's name reads the same files. */
	@Test
	public void serializableRoundTripSharedWithLibraryName() {
		KickingQuiltParam param = new KickingQuiltParam();
		param.param1 = 3;
		param.param5 = 1.5;
		cache().put("KickQuiltInfo", param);

		// The fully qualified name is needed because this package has its own ACache; both must
		// read the same stored entry.
		KickingQuiltParam read = (KickingQuiltParam) com.renmenia.common.utilities.ACache.get(RuntimeEnvironment.getApplication())
				.getAsObject("KickQuiltInfo");
		assertEquals(3, read.param1);
		assertEquals(1.5, read.param5, 0);
	}
}
