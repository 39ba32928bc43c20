package com.renmenia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Rules of the server stand-in that the app's jobs rest on, driven over HTTP as the app does. */
public class StubServerTest {
	private StubServer server;

	@Before
	public void start() throws IOException {
		server = new StubServer().start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void registerNeedsTheLoggedVerifyCode() throws IOException {
		assertEquals(0, code(call("GET", "/accounts/13900000001/verifyCode/register?internationalCode=86&imageCheckCode=", null)));
		String code = server.lastVerifyCode("13900000001");
		String wrong = code.equals("000000") ? "111111" : "000000";
		String body = "{\"cellphone\":\"13900000001\",\"password\":\"" + md5("pw1child") + "\"}";

		assertEquals(2, code(call("POST", "/accounts?verifyCode=" + wrong + "&internationalCode=86", body)));
		JsonObject ok = call("POST", "/accounts?verifyCode=" + code + "&internationalCode=86", body);
		assertEquals(0, code(ok));
		assertNotEquals(0, ok.getAsJsonObject("result").get("accountId").getAsInt());
	}

	@Test
	public void loginComparesThePasswordHash() throws IOException {
		register("13900000002", "pw2");
		assertEquals(3, code(call("POST", "/accounts/13900000002/login?token=" + md5("wrongchild"), "[]")));
		assertEquals(1, code(call("POST", "/accounts/13900000003/login?token=" + md5("pw2child"), "[]")));
		JsonObject info = call("POST", "/accounts/13900000002/login?token=" + md5("pw2child"), "[]").getAsJsonObject("result");
		assertEquals(32, info.get("accessToken").getAsString().length());
		assertEquals(10, info.get("realTimeMonitRefreshRate").getAsInt());
	}

	@Test
	public void accessTokenMustBelongToTheAccountInThePath() throws IOException {
		JsonObject a = register("13900000004", "pwa");
		JsonObject b = register("13900000005", "pwb");
		int idA = a.getAsJsonObject("account").get("accountId").getAsInt();
		int idB = b.getAsJsonObject("account").get("accountId").getAsInt();
		String tokenA = a.get("accessToken").getAsString();

		assertEquals(0, code(call("GET", "/accounts/" + idA + "/children?accessToken=" + tokenA, null)));
		assertEquals(-1, code(call("GET", "/accounts/" + idB + "/children?accessToken=" + tokenA, null)));

		// after a password change the app sends the new hash as its token
		assertEquals(0, code(call("PUT", "/accounts/" + idA + "/password/" + md5("newchild") + "?accessToken=" + tokenA + "&origPwd=" + md5("pwachild"), null)));
		assertEquals(-1, code(call("GET", "/accounts/" + idA + "/children?accessToken=" + tokenA, null)));
		assertEquals(0, code(call("GET", "/accounts/" + idA + "/children?accessToken=" + md5("newchild"), null)));
	}

	@Test
	public void historyIsComputedFromPostedTemperatures() throws IOException {
		JsonObject login = register("13900000006", "pw6");
		int account = login.getAsJsonObject("account").get("accountId").getAsInt();
		String token = login.get("accessToken").getAsString();
		int child = call("POST", "/accounts/" + account + "/children?accessToken=" + token, "{\"name\":\"A\"}")
				.getAsJsonObject("result").get("childId").getAsInt();
		long day = 1_700_000_000_000L;
		String path = "/temperatures/" + account + "/children/" + child;
		// 0 and 4 min fall in the first 5-minute bucket, 12 min in the third; the second stays empty
		call("POST", path + "?accessToken=" + token, "[{\"measureTime\":" + day + ",\"temperature\":36.9},"
				+ "{\"measureTime\":" + (day + 240_000) + ",\"temperature\":37.8},"
				+ "{\"measureTime\":" + (day + 720_000) + ",\"temperature\":38.4}]");

		JsonArray groups = call("GET", path + "/groupTimeInterval?accessToken=" + token + "&beginTime=" + day
				+ "&endTime=" + (day + 86_399_999) + "&interval=300000", null).getAsJsonArray("result");
		assertEquals(2, groups.size());
		assertEquals(2, groups.get(0).getAsJsonArray().size());
		assertEquals(day + 720_000, groups.get(1).getAsJsonArray().get(0).getAsJsonObject().get("measureTime").getAsLong());

		JsonObject max = call("GET", path + "/maxTemperatureAndHeatInterval?accessToken=" + token + "&beginingTimeOfToday=" + day, null)
				.getAsJsonObject("result");
		assertEquals(38.4, max.get("maxTemp").getAsDouble(), 0.001);
		assertEquals(8, max.get("heatInterval").getAsInt());

		JsonArray history = call("GET", "/histories/" + account + "/children/history?accessToken=" + token
				+ "&startTime=" + (day - 86_400_000L) + "&days=3", null).getAsJsonArray("result");
		assertEquals(1, history.size());
		assertEquals(day, history.get(0).getAsJsonObject().get("timeOfDayStart").getAsLong());
		assertEquals(1, history.get(0).getAsJsonObject().get("fevered").getAsInt());
	}

	/** Registers with the verify code from the server's log and logs in; gives the LoginInfo. */
	private JsonObject register(String phone, String password) throws IOException {
		call("GET", "/accounts/" + phone + "/verifyCode/register?internationalCode=86", null);
		call("POST", "/accounts?verifyCode=" + server.lastVerifyCode(phone) + "&internationalCode=86",
				"{\"cellphone\":\"" + phone + "\",\"password\":\"" + md5(password + "child") + "\"}");
		return call("POST", "/accounts/" + phone + "/login?token=" + md5(password + "child"), "[]").getAsJsonObject("result");
	}

	private static int code(JsonObject answer) {
		return answer.get("errorCode").getAsInt();
	}

	private JsonObject call(String method, String path, String json) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setRequestMethod(method);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		}
	}
}
