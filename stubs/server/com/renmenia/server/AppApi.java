// Stand-in for the app's server, written for this project: the account, children, temperature,
// history, record, alarm and firmware paths (/accounts, /temperatures, /histories, /firmwares),
// with the rules the app relies on: md5 password hashes, verify codes written to the server's
// log, access tokens checked against the account in the path, and histories computed from the
// temperatures the app uploaded.
package com.renmenia.server;

import com.renmenia.server.StubServer.Fail;
import com.renmenia.server.StubServer.Reply;
import com.renmenia.server.StubServer.Req;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import static com.renmenia.server.StubServer.ok;
import static com.renmenia.server.StubServer.tr;

final class AppApi {
	static final long DAY = 24L * 60 * 60 * 1000;
	/** The thermometers' clocks count seconds from 2000-01-01 00:00 UTC+8. */
	static final long DEVICE_EPOCH = 946656000000L;
	/** The app's fever line (FeverAnalyzer.isFever). */
	static final double FEVER = 37.6;
	/** A gap longer than this between two readings ends a run of fever readings. */
	static final long RUN_GAP = 30L * 60 * 1000;
	/** The app shows a 60 s countdown after asking for a code; a new one is refused before that. */
	static final long RESEND_MS = 60L * 1000;
	/** Seconds between two polls of the cloud monitor screen. */
	static final int REFRESH_RATE = 10;
	private static final String HASH = "[0-9a-f]{32}";

	static final class Account {
		final Wire.AccountInfo info = new Wire.AccountInfo();
		final Set<String> tokens = new HashSet<String>();
		String lang = "zh-cn";
		String pushId = "";
		final Map<Integer, Kid> children = new LinkedHashMap<Integer, Kid>();
		final List<Wire.Medicine> medicines = new ArrayList<Wire.Medicine>();
		final List<Wire.PushMessage> pushes = new ArrayList<Wire.PushMessage>();
		final List<String> feedbacks = new ArrayList<String>();
		/** mac -> the firmware version its upgrade was reported with */
		final Map<String, String> firmwares = new LinkedHashMap<String, String>();
	}

	static final class Kid {
		Wire.Child child;
		transient byte[] avatar;
		String avatarType;
		int avatarVersion;
		final TreeMap<Long, Wire.Temperature> temps = new TreeMap<Long, Wire.Temperature>();
		final List<Wire.OfflineData> offline = new ArrayList<Wire.OfflineData>();
		Wire.RealtimeStatistics latest;
		final List<Wire.Mark> marks = new ArrayList<Wire.Mark>();
		final List<Wire.Convulsion> convulsions = new ArrayList<Wire.Convulsion>();
		/** {time, value} of the kicked-quilt and wet-trousers reports. */
		final List<long[]> kickQuilt = new ArrayList<long[]>();
		final List<long[]> wetTrousers = new ArrayList<long[]>();
	}

	/** A firmware release for one hardware version: its version name and both sector images. */
	private static final class Firmware {
		String version;
		byte[] a, b;
	}

	/** What an update token was issued for. */
	private static final class Update {
		String phone, mac, version;
	}

	private static final class Code {
		String code;
		long time;
	}

	private final StubServer server;
	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final Map<String, String> imageCodes = new HashMap<String, String>();
	private final Map<String, Firmware> firmwares = new HashMap<String, Firmware>();
	private final Map<String, Update> updates = new HashMap<String, Update>();
	private final Random random = new SecureRandom();
	private final Wire.KickingQuiltParam kickingQuiltParam = new Wire.KickingQuiltParam();
	private final Wire.UrineTrousersParams urineTrousersParams = new Wire.UrineTrousersParams();
	private int nextAccountId = 10001;
	private int nextChildId = 1;
	private int nextMarkId = 1;
	private int nextMedId = 101;

	AppApi(StubServer server) {
		this.server = server;
	}

	Reply route(Req r) {
		String m = r.method;
		int n = r.seg.length;
		switch (r.seg(0)) {
		case "accounts":
			if (n == 1 && m.equals("POST")) {
				return register(r);
			}
			if (n == 2 && m.equals("GET") && r.seg(1).equals("helpContent")) {
				return helpContent(r);
			}
			if (n == 2 && m.equals("PUT")) {
				return changeAccount(r);
			}
			switch (r.seg(2)) {
			case "login":
				if (n == 3 && m.equals("POST")) {
					return login(r);
				}
				if (n == 3 && m.equals("DELETE")) {
					return logout(r);
				}
				break;
			case "imageCheckCode":
				if (n == 3 && m.equals("GET")) {
					return imageCheckCode(r);
				}
				break;
			case "validition":
				if (n == 5 && m.equals("GET") && r.seg(3).equals("imageCheckCode")) {
					String expected = imageCodes.get(r.seg(1));
					return ok(expected != null && expected.equals(r.seg(4)) ? 1 : 0);
				}
				break;
			case "verifyCode":
				if (n == 4 && m.equals("GET")) {
					return sendVerifyCode(r);
				}
				break;
			case "checkVerifyCode":
				if (n == 5 && m.equals("GET")) {
					return checkVerifyCode(r);
				}
				break;
			case "forgetPassword":
				if (n == 4 && m.equals("PUT")) {
					return resetPassword(r);
				}
				break;
			case "password":
				if (n == 4 && m.equals("PUT")) {
					return changePassword(r);
				}
				break;
			case "servertime":
				if (n == 3 && m.equals("GET")) {
					return serverTime(r);
				}
				break;
			case "pushInfo":
				if (n == 4 && m.equals("POST")) {
					auth(r).pushId = r.seg(3);
					return ok(true);
				}
				break;
			case "medicines":
				return medicines(r);
			case "feedbacks":
				if (n == 3 && m.equals("POST")) {
					Account a = auth(r);
					Wire.Feedback f = r.json(Wire.Feedback.class);
					if (f.content == null || f.content.trim().isEmpty()) {
						throw new Fail(2, "empty feedback");
					}
					a.feedbacks.add(a.info.cellphone + ": " + f.content);
					server.log("feedback from " + a.info.cellphone);
					return ok(true);
				}
				break;
			case "monitoringChildren":
				if (n == 3 && m.equals("GET")) {
					return ok(measuring(auth(r)));
				}
				break;
			case "children":
				return children(r);
			default:
				break;
			}
			break;
		case "temperatures":
			if (n == 2 && m.equals("GET") && r.seg(1).equals("urineTrousersParams")) {
				byToken(r);
				return ok(urineTrousersParams);
			}
			if (n >= 4 && r.seg(2).equals("children")) {
				return temperatures(r);
			}
			break;
		case "histories":
			if (n >= 4 && r.seg(2).equals("children")) {
				return histories(r);
			}
			break;
		case "firmwares":
			return firmware(r);
		default:
			break;
		}
		return StubServer.notFound(r);
	}

	// ---- accounts

	Account byPhone(String phone) {
		for (Account a : accounts.values()) {
			if (a.info.cellphone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	/** The account in the path, if the query's accessToken is one of its tokens. */
	private Account auth(Req r, int tokenError) {
		Account a = accounts.get(id(r.seg(1)));
		if (a == null) {
			throw new Fail(1, "no account " + r.seg(1));
		}
		if (!a.tokens.contains(r.q("accessToken"))) {
			throw new Fail(tokenError, "access token invalid");
		}
		return a;
	}

	private Account auth(Req r) {
		return auth(r, -1);
	}

	private Account byToken(Req r) {
		for (Account a : accounts.values()) {
			if (a.tokens.contains(r.q("accessToken"))) {
				return a;
			}
		}
		throw new Fail(-1, "access token invalid");
	}

	private static int id(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private Reply sendVerifyCode(Req r) {
		String phone = r.seg(1);
		String purpose = r.seg(3);
		boolean register = purpose.equals("register");
		if (!register && !purpose.equals("forgetPassword")) {
			return StubServer.notFound(r);
		}
		if (!phone.matches("\\d{5,20}")) {
			throw new Fail(register ? 2 : 1, "phone number incorrect");
		}
		boolean known = byPhone(phone) != null;
		if (register && known) {
			throw new Fail(1, "account already registered");
		}
		if (!register && !known) {
			throw new Fail(2, "account not registered");
		}
		String key = phone + "/" + purpose;
		Code last = codes.get(key);
		long now = System.currentTimeMillis();
		if (last != null && now - last.time < RESEND_MS) {
			throw new Fail(5, "verify code asked for too often, wait a minute");
		}
		Code code = new Code();
		code.code = String.format("%06d", random.nextInt(1000000));
		code.time = now;
		codes.put(key, code);
		server.log("verify code for " + phone + " (" + purpose + "): " + code.code);
		// register reads errorCode, forgetPassword reads result: both are sent
		return ok(true);
	}

	private boolean codeMatches(String phone, String purpose, String code) {
		Code c = codes.get(phone + "/" + purpose);
		return c != null && c.code.equals(code);
	}

	private Reply checkVerifyCode(Req r) {
		String phone = r.seg(1);
		String purpose = r.seg(3);
		boolean known = byPhone(phone) != null;
		if (purpose.equals("register") && known) {
			throw new Fail(1, "account already registered");
		}
		if (purpose.equals("forgetPassword") && !known) {
			throw new Fail(1, "account not registered");
		}
		if (!codeMatches(phone, purpose, r.seg(4))) {
			throw new Fail(2, "verify code incorrect");
		}
		return ok(true);
	}

	private Reply register(Req r) {
		Wire.AccountInfo body = r.json(Wire.AccountInfo.class);
		String phone = body.cellphone == null ? "" : body.cellphone;
		if (byPhone(phone) != null) {
			throw new Fail(1, "account already registered");
		}
		if (!codeMatches(phone, "register", r.q("verifyCode"))) {
			throw new Fail(2, "verify code incorrect");
		}
		if (body.password == null || !body.password.matches(HASH)) {
			throw new Fail(4, "password missing");
		}
		codes.remove(phone + "/register");
		Account a = new Account();
		a.info.accountId = nextAccountId++;
		a.info.cellphone = phone;
		a.info.password = body.password;
		a.info.temperatureUnit = body.temperatureUnit;
		a.info.highTemperatureAlarm = body.highTemperatureAlarm;
		a.info.highTemperatureThreshold = body.highTemperatureThreshold;
		if (!r.q("lang").isEmpty()) {
			a.lang = r.q("lang");
		}
		accounts.put(a.info.accountId, a);
		server.log("account " + a.info.accountId + " registered for " + phone);
		return ok(a.info);
	}

	private Reply login(Req r) {
		Account a = byPhone(r.seg(1));
		if (a == null) {
			throw new Fail(1, "account not registered");
		}
		String token = r.q("token");
		if (token.isEmpty()) {
			throw new Fail(2, "token missing");
		}
		if (!token.equals(a.info.password)) {
			throw new Fail(3, "password incorrect");
		}
		Wire.LoginInfo info = new Wire.LoginInfo();
		info.account = a.info;
		info.accessToken = UUID.randomUUID().toString().replace("-", "");
		a.tokens.add(info.accessToken);
		for (Kid k : a.children.values()) {
			info.children.add(k.child);
		}
		info.measuring.addAll(measuring(a));
		info.realTimeMonitRefreshRate = REFRESH_RATE;
		if (!r.q("lang").isEmpty()) {
			a.lang = r.q("lang");
		}
		server.log("login " + a.info.cellphone + " (account " + a.info.accountId + ")");
		return ok(info);
	}

	private Reply logout(Req r) {
		Account a = auth(r);
		a.tokens.remove(r.q("accessToken"));
		if (a.pushId.equals(r.q("pushId"))) {
			a.pushId = "";
		}
		server.log("logout " + a.info.cellphone);
		return ok(true);
	}

	private Reply resetPassword(Req r) {
		Account a = byPhone(r.seg(1));
		if (a == null || !r.seg(3).matches(HASH)) {
			throw new Fail(3, "parameter incorrect");
		}
		if (!codeMatches(r.seg(1), "forgetPassword", r.q("verifyCode"))) {
			throw new Fail(1, "verify code incorrect");
		}
		codes.remove(r.seg(1) + "/forgetPassword");
		a.info.password = r.seg(3);
		server.log("password reset for " + a.info.cellphone);
		return ok(true);
	}

	/** After a change the app uses the new hash as its token, so the caller's token becomes it. */
	private Reply changePassword(Req r) {
		Account a = auth(r, 2);
		if (!r.seg(3).matches(HASH)) {
			throw new Fail(3, "parameter incorrect");
		}
		if (!r.q("origPwd").equals(a.info.password)) {
			throw new Fail(4, "original password incorrect");
		}
		a.info.password = r.seg(3);
		a.tokens.remove(r.q("accessToken"));
		a.tokens.add(r.seg(3));
		server.log("password changed for " + a.info.cellphone);
		return ok(true);
	}

	private Reply changeAccount(Req r) {
		Account a = auth(r, 2);
		Wire.AccountInfo body = r.json(Wire.AccountInfo.class);
		if (!a.info.password.equals(body.password)) {
			throw new Fail(4, "password incorrect");
		}
		if ((body.temperatureUnit != 0 && body.temperatureUnit != 1)
				|| (body.highTemperatureAlarm != 0 && body.highTemperatureAlarm != 1)) {
			throw new Fail(3, "parameter incorrect");
		}
		a.info.temperatureUnit = body.temperatureUnit;
		a.info.highTemperatureAlarm = body.highTemperatureAlarm;
		a.info.highTemperatureThreshold = body.highTemperatureThreshold;
		server.log("settings of " + a.info.cellphone + ": unit " + body.temperatureUnit + ", fever alarm "
				+ body.highTemperatureAlarm + " at " + body.highTemperatureThreshold);
		return ok(true);
	}

	/** The app reads result without checking errorCode, so the time goes with every answer. */
	private Reply serverTime(Req r) {
		long now = System.currentTimeMillis();
		try {
			auth(r);
		} catch (Fail f) {
			return StubServer.answer(f.code, f.getMessage(), now);
		}
		return ok(now);
	}

	private Reply imageCheckCode(Req r) {
		String code = String.format("%04d", random.nextInt(10000));
		imageCodes.put(r.seg(1), code);
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
		g.drawString(code, 18, 29);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Reply(200, "image/png", png.toByteArray());
	}

	private Reply helpContent(Req r) {
		Account a = byToken(r);
		String lang = r.q("lang").isEmpty() ? a.lang : r.q("lang");
		switch (r.q("helpType")) {
		case "1":
			return ok(tr(lang,
					"体温达到 38.5℃ 以上且孩子不适时，可按医嘱或说明书服用退热药（如对乙酰氨基酚、布洛芬），两次用药间隔不少于 4~6 小时，24 小时内不超过 4 次。服药后请记录药名和时间，半小时到一小时后复测体温。",
					"體溫達到 38.5℃ 以上且孩子不適時，可按醫囑或說明書服用退熱藥（如對乙酰氨基酚、布洛芬），兩次用藥間隔不少於 4~6 小時，24 小時內不超過 4 次。服藥後請記錄藥名和時間，半小時到一小時後複測體溫。",
					"When the temperature is above 38.5°C and the child is unwell, give a fever medicine (such as paracetamol or ibuprofen) as the doctor or the leaflet says, at least 4 to 6 hours apart and no more than 4 times in 24 hours. Record the medicine and the time, and measure again 30 to 60 minutes later."));
		case "2":
			return ok(tr(lang,
					"物理降温：减少衣物、保持室内通风，室温 24~26℃ 为宜；用温水（32~34℃）擦拭颈部、腋下、腹股沟等处；多喝水。不要用酒精或冰水擦身。降温后半小时复测体温。",
					"物理降溫：減少衣物、保持室內通風，室溫 24~26℃ 為宜；用溫水（32~34℃）擦拭頸部、腋下、腹股溝等處；多喝水。不要用酒精或冰水擦身。降溫後半小時複測體溫。",
					"Physical cooling: take off extra clothes and keep the room aired at 24 to 26°C; sponge the neck, armpits and groin with lukewarm water (32 to 34°C); give plenty to drink. Do not use alcohol or ice water. Measure again 30 minutes later."));
		default:
			throw new Fail(2, "unknown helpType " + r.q("helpType"));
		}
	}

	private Reply medicines(Req r) {
		Account a = auth(r);
		if (r.seg.length == 3 && r.method.equals("GET")) {
			List<Wire.Medicine> all = builtInMedicines(r.q("lang").isEmpty() ? a.lang : r.q("lang"));
			all.addAll(a.medicines);
			return ok(all);
		}
		if (r.seg.length == 3 && r.method.equals("POST")) {
			Wire.Medicine body = r.json(Wire.Medicine.class);
			if (body.name == null || body.name.trim().isEmpty()) {
				throw new Fail(2, "medicine name missing");
			}
			Wire.Medicine med = new Wire.Medicine();
			med.medId = nextMedId++;
			med.name = body.name.trim();
			a.medicines.add(med);
			return ok(med);
		}
		if (r.seg.length == 4 && r.method.equals("DELETE")) {
			int medId = id(r.seg(3));
			for (Wire.Medicine builtIn : builtInMedicines(a.lang)) {
				if (builtIn.medId == medId) {
					throw new Fail(2, "a built-in medicine cannot be deleted");
				}
			}
			if (!a.medicines.removeIf(med -> med.medId == medId)) {
				throw new Fail(2, "no medicine " + r.seg(3));
			}
			return ok(true);
		}
		return StubServer.notFound(r);
	}

	private static List<Wire.Medicine> builtInMedicines(String lang) {
		String[] names = {
				tr(lang, "对乙酰氨基酚", "對乙酰氨基酚", "Paracetamol"),
				tr(lang, "布洛芬", "布洛芬", "Ibuprofen"),
				tr(lang, "退热贴", "退熱貼", "Cooling patch")};
		List<Wire.Medicine> list = new ArrayList<Wire.Medicine>();
		for (int i = 0; i < names.length; i++) {
			Wire.Medicine med = new Wire.Medicine();
			med.medId = i + 1;
			med.name = names[i];
			med.buildIn = 1;
			list.add(med);
		}
		return list;
	}

	List<String> feedbacks() {
		List<String> all = new ArrayList<String>();
		for (Account a : accounts.values()) {
			all.addAll(a.feedbacks);
		}
		return all;
	}

	// ---- children

	/** A child by id, whatever its account (the doctor area names children by id alone). */
	Wire.Child findChild(int childId) {
		for (Account a : accounts.values()) {
			Kid k = a.children.get(childId);
			if (k != null) {
				return k.child;
			}
		}
		return null;
	}

	private static Kid kid(Account a, String seg, int code) {
		Kid k = a.children.get(id(seg));
		if (k == null) {
			throw new Fail(code, "no child " + seg + " on this account");
		}
		return k;
	}

	private Reply children(Req r) {
		String m = r.method;
		int n = r.seg.length;
		if (n == 5 && m.equals("GET") && r.seg(4).equals("avatar")) {
			// fetched by the image loader, which sends no token
			Account owner = accounts.get(id(r.seg(1)));
			Kid k = owner == null ? null : owner.children.get(id(r.seg(3)));
			if (k == null || k.avatar == null) {
				return StubServer.notFound(r);
			}
			return new Reply(200, k.avatarType, k.avatar);
		}
		Account a = auth(r);
		if (n == 3 && m.equals("GET")) {
			List<Wire.Child> list = new ArrayList<Wire.Child>();
			for (Kid k : a.children.values()) {
				list.add(k.child);
			}
			return ok(list);
		}
		if (n == 3 && m.equals("POST")) {
			Wire.Child body = r.json(Wire.Child.class);
			if (body.name == null || body.name.trim().isEmpty()) {
				throw new Fail(3, "child's name missing");
			}
			Kid k = new Kid();
			k.child = body;
			body.childId = nextChildId++;
			body.avatarUrl = "";
			a.children.put(body.childId, k);
			server.log("child " + body.childId + " (" + body.name + ") added to account " + a.info.accountId);
			return ok(body);
		}
		if (n == 4 && m.equals("PUT")) {
			Kid k = kid(a, r.seg(3), 4);
			Wire.Child body = r.json(Wire.Child.class);
			if (body.name == null || body.name.trim().isEmpty()) {
				throw new Fail(3, "child's name missing");
			}
			body.childId = k.child.childId;
			body.avatarUrl = k.child.avatarUrl;
			k.child = body;
			return ok(true);
		}
		if (n == 4 && m.equals("DELETE")) {
			kid(a, r.seg(3), 3);
			a.children.remove(id(r.seg(3)));
			server.log("child " + r.seg(3) + " deleted from account " + a.info.accountId);
			return ok(true);
		}
		if (n == 6 && m.equals("POST") && r.seg(4).equals("new") && r.seg(5).equals("avatar")) {
			Kid k = kid(a, r.seg(3), 3);
			if (r.body.length == 0) {
				throw new Fail(3, "no image");
			}
			String name = r.fileName == null ? "" : r.fileName.toLowerCase();
			k.avatar = r.body;
			k.avatarType = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png";
			k.avatarVersion++;
			k.child.avatarUrl = "/accounts/" + a.info.accountId + "/children/" + k.child.childId + "/avatar?v=" + k.avatarVersion;
			return ok(true);
		}
		if (n == 5 && r.seg(4).equals("marks")) {
			Kid k = kid(a, r.seg(3), 2);
			if (m.equals("POST")) {
				Wire.Mark mark = r.json(Wire.Mark.class);
				if (mark.type < 1 || mark.type > 3) {
					throw new Fail(2, "mark type " + mark.type + " unknown");
				}
				mark.markId = nextMarkId++;
				k.marks.add(mark);
				return ok(mark);
			}
			if (m.equals("GET")) {
				long start = r.ql("startTime");
				List<Wire.Mark> day = new ArrayList<Wire.Mark>();
				for (Wire.Mark mark : k.marks) {
					if (mark.time >= start && mark.time < start + DAY) {
						day.add(mark);
					}
				}
				day.sort((x, y) -> Long.compare(x.time, y.time));
				return ok(day);
			}
		}
		if (n == 5 && r.seg(4).equals("jingjue")) {
			Kid k = kid(a, r.seg(3), 2);
			long begin = r.ql("beginTime");
			long end = r.ql("endTime");
			if (m.equals("POST")) {
				if (end <= begin) {
					throw new Fail(2, "a convulsion must end after it begins");
				}
				Wire.Convulsion c = new Wire.Convulsion();
				c.beginTime = begin;
				c.endTime = end;
				k.convulsions.add(c);
				return ok(true);
			}
			if (m.equals("GET")) {
				List<Wire.Convulsion> within = new ArrayList<Wire.Convulsion>();
				for (Wire.Convulsion c : k.convulsions) {
					if (c.endTime >= begin && c.beginTime <= end) {
						within.add(c);
					}
				}
				within.sort((x, y) -> Long.compare(x.beginTime, y.beginTime));
				return ok(within);
			}
		}
		return StubServer.notFound(r);
	}

	/** The latest statistics of each child of the account, with the child filled in. */
	private List<Wire.RealtimeStatistics> measuring(Account a) {
		List<Wire.RealtimeStatistics> list = new ArrayList<Wire.RealtimeStatistics>();
		for (Kid k : a.children.values()) {
			if (k.latest != null) {
				k.latest.child = k.child;
				list.add(k.latest);
			}
		}
		return list;
	}

	// ---- temperatures, alarms, parameters

	private Reply temperatures(Req r) {
		Account a = auth(r);
		Kid k = kid(a, r.seg(3), 2);
		String m = r.method;
		if (r.seg.length == 4 && m.equals("POST")) {
			Wire.Temperature[] list = r.json(Wire.Temperature[].class);
			for (Wire.Temperature t : list) {
				k.temps.put(t.measureTime, t);
			}
			return ok(true);
		}
		if (r.seg.length == 4 && m.equals("GET")) {
			List<Wire.BriefTemperature> list = new ArrayList<Wire.BriefTemperature>();
			for (Wire.Temperature t : k.temps.subMap(r.ql("beginTime"), true, r.ql("endTime"), true).values()) {
				list.add(brief(t));
			}
			return ok(list);
		}
		if (r.seg.length != 5) {
			return StubServer.notFound(r);
		}
		String what = r.seg(4);
		if (m.equals("GET")) {
			switch (what) {
			case "maxTemperatureAndHeatInterval":
				return ok(maxAndHeatInterval(k, r.ql("beginingTimeOfToday")));
			case "groupTimeInterval":
				return ok(groups(k, r.ql("beginTime"), r.ql("endTime"), r.ql("interval")));
			case "kickingQuiltParams":
				return ok(kickingQuiltParam);
			default:
				return StubServer.notFound(r);
			}
		}
		if (!m.equals("POST")) {
			return StubServer.notFound(r);
		}
		switch (what) {
		case "offlineData":
			Wire.OfflineData data = r.json(Wire.OfflineData.class);
			byte[] raw;
			try {
				raw = Base64.getMimeDecoder().decode(data.base64RawData);
			} catch (IllegalArgumentException e) {
				throw new Fail(2, "base64RawData is not base64");
			}
			data.childId = k.child.childId;
			data.hardwareProduct = r.q("hardwareProduct");
			data.dataLength = (int) r.ql("dataLength");
			data.beginingTimeOfToday = r.q("beginingTimeOfToday").isEmpty() ? 0 : r.ql("beginingTimeOfToday");
			data.receivedTime = System.currentTimeMillis();
			List<Wire.Temperature> readings = offlineReadings(data, raw);
			for (Wire.Temperature t : readings) {
				k.temps.put(t.measureTime, t);
			}
			k.offline.add(data);
			server.log("offline data for child " + k.child.childId + ": " + readings.size() + " reading(s) from " + data.mac);
			return ok(true);
		case "realTimeStatistics":
			Wire.RealtimeStatistics stat = r.json(Wire.RealtimeStatistics.class);
			stat.id = k.child.childId;
			if (stat.measureTime == 0) {
				stat.measureTime = System.currentTimeMillis();
			}
			k.latest = stat;
			return ok(true);
		case "alarm":
		case "alarmDeviceDisconnecting":
		case "alarmForKickingQuilt":
		case "alarmForUriningTrousers":
			push(a, k, what);
			return ok(true);
		case "kickingQuilt":
		case "recordUriningTrousers":
			long value = r.ql("value");
			if (value != 0 && value != 1) {
				throw new Fail(2, "value must be 0 or 1");
			}
			(what.equals("kickingQuilt") ? k.kickQuilt : k.wetTrousers).add(new long[] {System.currentTimeMillis(), value});
			return ok(true);
		default:
			return StubServer.notFound(r);
		}
	}

	/**
	 * The readings of an offline packet: records of dataLength bytes as the thermometer keeps its
	 * history, seconds counted from 2000-01-01 00:00 UTC+8. 70: seconds LE, sensor count LE; 80:
	 * the same, then humidity and (from 10 bytes) room temperature LE; 90: status (0 valid), 0,
	 * hundredths BE, seconds BE. Records of 0xFF (never written) are skipped.
	 */
	static List<Wire.Temperature> offlineReadings(Wire.OfflineData data, byte[] raw) {
		String product = data.hardwareProduct;
		int size = data.dataLength;
		int least = product.equals("70") ? 6 : product.equals("80") || product.equals("90") ? 8 : Integer.MAX_VALUE;
		if (size < least || raw.length == 0 || raw.length % size != 0) {
			throw new Fail(2, "offline data of hardware '" + product + "' (" + raw.length + " bytes, records of " + size + ") can't be read");
		}
		boolean mh90n = product.equals("90");
		List<Wire.Temperature> list = new ArrayList<Wire.Temperature>();
		for (int at = 0; at < raw.length; at += size) {
			long seconds = mh90n ? be(raw, at + 4, 4) : le(raw, at, 4);
			if (seconds == 0xFFFFFFFFL || mh90n && raw[at] != 0) {
				continue;
			}
			Wire.Temperature t = new Wire.Temperature();
			t.mac = data.mac;
			t.sinario = data.sinario;
			t.measureTime = DEVICE_EPOCH + seconds * 1000;
			double x = le(raw, at + 4, 2);
			if (mh90n) {
				t.temperature = be(raw, at + 2, 2) / 100.0;
			} else if (product.equals("70")) {
				t.temperature = round2(-5.7117E-10 * x * x * x + 3.7949E-6 * x * x - 0.015284 * x + 44.491);
			} else {
				t.temperature = round2(-2.0013E-10 * x * x * x + 1.6283E-6 * x * x - 0.012402 * x + 45.537);
				t.humidity = round2((le(raw, at + 6, 2) & 0xFFFC) * 0.0019073486328125 - 6);
				if (size >= 10) {
					t.roomTemperature = round2((le(raw, at + 8, 2) & 0xFFFC) * 0.0026812744140625 - 46.85);
				}
			}
			t.showTemperature = t.temperature;
			list.add(t);
		}
		return list;
	}

	private static long le(byte[] bytes, int from, int n) {
		long value = 0;
		for (int i = n - 1; i >= 0; i--) {
			value = value << 8 | bytes[from + i] & 0xFF;
		}
		return value;
	}

	private static long be(byte[] bytes, int from, int n) {
		long value = 0;
		for (int i = 0; i < n; i++) {
			value = value << 8 | bytes[from + i] & 0xFF;
		}
		return value;
	}

	private static double round2(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static Wire.BriefTemperature brief(Wire.Temperature t) {
		Wire.BriefTemperature b = new Wire.BriefTemperature();
		b.measureTime = t.measureTime;
		b.temperature = t.temperature;
		b.oldTemperature = t.temperature;
		b.humidity = t.humidity;
		return b;
	}

	/** Readings in [begin, end] grouped by interval from begin; empty groups are left out. */
	static List<List<Wire.BriefTemperature>> groups(Kid k, long begin, long end, long interval) {
		if (interval <= 0 || end < begin) {
			throw new Fail(2, "interval or time range incorrect");
		}
		Map<Long, List<Wire.BriefTemperature>> buckets = new LinkedHashMap<Long, List<Wire.BriefTemperature>>();
		for (Wire.Temperature t : k.temps.subMap(begin, true, end, true).values()) {
			buckets.computeIfAbsent((t.measureTime - begin) / interval, x -> new ArrayList<Wire.BriefTemperature>()).add(brief(t));
		}
		return new ArrayList<List<Wire.BriefTemperature>>(buckets.values());
	}

	/** Runs of fever readings in time order; a reading under the line or a long gap ends a run. */
	static List<List<Wire.Temperature>> feverRuns(Collection<Wire.Temperature> temps) {
		List<List<Wire.Temperature>> runs = new ArrayList<List<Wire.Temperature>>();
		List<Wire.Temperature> run = null;
		long last = 0;
		for (Wire.Temperature t : temps) {
			if (t.temperature < FEVER) {
				run = null;
			} else {
				if (run == null || t.measureTime - last > RUN_GAP) {
					run = new ArrayList<Wire.Temperature>();
					runs.add(run);
				}
				run.add(t);
			}
			last = t.measureTime;
		}
		return runs;
	}

	/** The day's highest reading, and the minutes of fever up to its latest reading. */
	static Wire.MaxTempAndHeatInterval maxAndHeatInterval(Kid k, long dayStart) {
		Collection<Wire.Temperature> day = k.temps.subMap(dayStart, true, dayStart + DAY, false).values();
		Wire.MaxTempAndHeatInterval result = new Wire.MaxTempAndHeatInterval();
		Wire.Temperature latest = null;
		for (Wire.Temperature t : day) {
			result.maxTemp = Math.max(result.maxTemp, t.temperature);
			latest = t;
		}
		List<List<Wire.Temperature>> runs = feverRuns(day);
		if (!runs.isEmpty()) {
			List<Wire.Temperature> run = runs.get(runs.size() - 1);
			if (run.get(run.size() - 1) == latest) {
				result.heatInterval = (int) ((latest.measureTime - run.get(0).measureTime) / 60000);
			}
		}
		return result;
	}

	private void push(Account a, Kid k, String kind) {
		String lang = a.lang;
		String name = k.child.name;
		Wire.PushMessage msg = new Wire.PushMessage();
		msg.pushTime = System.currentTimeMillis();
		switch (kind) {
		case "alarm":
			msg.title = tr(lang, "发烧提醒", "發燒提醒", "Fever alert");
			// the newest reading, uploaded or in the latest statistics
			Map.Entry<Long, Wire.Temperature> last = k.temps.lastEntry();
			double temp = last != null ? last.getValue().temperature : 0;
			if (k.latest != null && (last == null || k.latest.measureTime > last.getKey())) {
				temp = k.latest.temperature;
			}
			double threshold = a.info.highTemperatureThreshold > 0 ? a.info.highTemperatureThreshold : 38.0;
			String unit = "℃";
			if (a.info.temperatureUnit == 1) {
				temp = temp * 9 / 5 + 32;
				threshold = threshold * 9 / 5 + 32;
				unit = "℉";
			}
			msg.content = String.format(tr(lang, "%s 的体温达到了提醒温度 %.1f%s", "%s 的體溫達到了提醒溫度 %.1f%s",
					"%s's temperature reached the alert line of %.1f%s"), name, threshold, unit);
			if (temp > 0) {
				msg.content += String.format(tr(lang, "（最近读数 %.1f%s）", "（最近讀數 %.1f%s）", " (latest reading %.1f%s)"), temp, unit);
			}
			break;
		case "alarmDeviceDisconnecting":
			msg.title = tr(lang, "设备断开", "設備斷開", "Thermometer disconnected");
			msg.content = String.format(tr(lang, "%s 的体温计已断开连接", "%s 的體溫計已斷開連接", "%s's thermometer has disconnected"), name);
			break;
		case "alarmForKickingQuilt":
			msg.title = tr(lang, "踢被提醒", "踢被提醒", "Quilt alert");
			msg.content = String.format(tr(lang, "%s 可能踢开了被子", "%s 可能踢開了被子", "%s may have kicked off the quilt"), name);
			break;
		default:
			msg.title = tr(lang, "尿湿提醒", "尿濕提醒", "Wet alert");
			msg.content = String.format(tr(lang, "%s 的尿布可能湿了", "%s 的尿布可能濕了", "%s's nappy may be wet"), name);
			break;
		}
		a.pushes.add(msg);
		server.log("push to " + a.info.cellphone + ": " + msg.title + " - " + msg.content);
	}

	// ---- histories

	private Reply histories(Req r) {
		Account a = auth(r);
		String m = r.method;
		if (r.seg.length == 4 && r.seg(3).equals("pushHistories")) {
			if (m.equals("GET")) {
				long start = r.ql("startTime");
				long end = start + r.ql("days") * DAY;
				List<Wire.PushMessage> list = new ArrayList<Wire.PushMessage>();
				for (Wire.PushMessage p : a.pushes) {
					if (p.pushTime >= start && p.pushTime < end) {
						list.add(p);
					}
				}
				return ok(list);
			}
			if (m.equals("DELETE")) {
				a.pushes.clear();
				return ok(true);
			}
		}
		if (r.seg.length == 4 && r.seg(3).equals("history") && m.equals("GET")) {
			return ok(history(a, r.ql("startTime"), (int) r.ql("days")));
		}
		if (r.seg.length == 5 && r.seg(4).equals("feverHistory") && m.equals("GET")) {
			Kid k = kid(a, r.seg(3), 2);
			long start = r.ql("startTime");
			List<List<Wire.FeverTemperature>> groups = new ArrayList<List<Wire.FeverTemperature>>();
			for (List<Wire.Temperature> run : feverRuns(k.temps.subMap(start, true, start + DAY, false).values())) {
				List<Wire.FeverTemperature> group = new ArrayList<Wire.FeverTemperature>();
				for (Wire.Temperature t : run) {
					Wire.FeverTemperature f = new Wire.FeverTemperature();
					f.measureTime = t.measureTime;
					f.temperature = t.temperature;
					group.add(f);
				}
				groups.add(group);
			}
			return ok(groups);
		}
		return StubServer.notFound(r);
	}

	/** One entry per child and day (days counted from startTime) that has readings, marks or convulsions. */
	static List<Wire.HistoryInfo> history(Account a, long start, int days) {
		if (days <= 0) {
			throw new Fail(2, "days must be above 0");
		}
		long end = start + days * DAY;
		List<Wire.HistoryInfo> list = new ArrayList<Wire.HistoryInfo>();
		for (Kid k : a.children.values()) {
			TreeMap<Long, Wire.HistoryInfo> byDay = new TreeMap<Long, Wire.HistoryInfo>();
			for (Wire.Temperature t : k.temps.subMap(start, true, end, false).values()) {
				Wire.HistoryInfo info = day(byDay, k, start, t.measureTime);
				info.maxTemperature = Math.max(info.maxTemperature, t.temperature);
			}
			for (Wire.Mark mark : k.marks) {
				if (mark.time >= start && mark.time < end) {
					day(byDay, k, start, mark.time).hasMarks = 1;
				}
			}
			for (Wire.Convulsion c : k.convulsions) {
				if (c.beginTime >= start && c.beginTime < end) {
					day(byDay, k, start, c.beginTime).jingJue = true;
				}
			}
			for (Wire.HistoryInfo info : byDay.values()) {
				info.fevered = info.maxTemperature >= FEVER ? 1 : 0;
				info.feveredCount = info.fevered;
				list.add(info);
			}
		}
		return list;
	}

	private static Wire.HistoryInfo day(TreeMap<Long, Wire.HistoryInfo> byDay, Kid k, long start, long time) {
		long dayStart = start + (time - start) / DAY * DAY;
		return byDay.computeIfAbsent(dayStart, d -> {
			Wire.HistoryInfo info = new Wire.HistoryInfo();
			info.child = k.child;
			info.timeOfDayStart = d;
			return info;
		});
	}

	// ---- firmware: the images the server was given, per hardware version

	void firmware(String hardware, String version, byte[] a, byte[] b) {
		Firmware f = new Firmware();
		f.version = version;
		f.a = a;
		f.b = b;
		firmwares.put(hardware, f);
		server.log("firmware " + version + " for hardware " + hardware + ": A " + a.length + " bytes, B " + b.length + " bytes");
	}

	private Reply firmware(Req r) {
		Account a = byPhone(r.seg(1));
		if (a == null) {
			throw new Fail(1, "account not registered");
		}
		Firmware f = firmwares.get(r.q(r.seg.length == 2 ? "hardwareVersion" : "clientHardware"));
		if (r.seg.length == 3 && r.seg(2).equals("queryUpdate") && r.method.equals("GET")) {
			Wire.CheckFirmware check = new Wire.CheckFirmware();
			check.latestFirmwareVersion = r.q("clientFirmware");
			if (f != null && StubServer.compareVersions(f.version, r.q("clientFirmware")) > 0) {
				check.mustUpdate = true;
				check.latestFirmwareVersion = f.version;
				check.aSectorMD5 = StubServer.md5(f.a);
				check.bSectorMD5 = StubServer.md5(f.b);
				check.updateToken = UUID.randomUUID().toString().replace("-", "");
				Update u = new Update();
				u.phone = a.info.cellphone;
				u.mac = r.q("mac");
				u.version = f.version;
				updates.put(check.updateToken, u);
			}
			return ok(check);
		}
		if (r.seg.length == 2 && r.method.equals("GET")) {
			Update u = updates.get(r.q("updateToken"));
			if (u == null || f == null || !f.version.equals(r.q("firmwareVersion")) || !u.version.equals(f.version)) {
				throw new Fail(1, "no firmware " + r.q("firmwareVersion") + " for hardware " + r.q("hardwareVersion") + " under this update token");
			}
			byte[] image = r.q("part").equals("a") ? f.a : r.q("part").equals("b") ? f.b : null;
			if (image == null) {
				throw new Fail(2, "part must be a or b");
			}
			return new Reply(200, "application/octet-stream", image);
		}
		if (r.seg.length == 3 && r.seg(2).equals("updateSuccess") && r.method.equals("PUT")) {
			Update u = updates.get(r.q("updateToken"));
			if (u == null || !u.phone.equals(a.info.cellphone)) {
				throw new Fail(1, "update token " + r.q("updateToken") + " was not issued");
			}
			updates.remove(r.q("updateToken"));
			a.firmwares.put(u.mac, u.version);
			server.log("firmware of " + u.mac + " upgraded to " + u.version);
			return ok(true);
		}
		return StubServer.notFound(r);
	}
}
