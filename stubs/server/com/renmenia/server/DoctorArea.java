// Stand-in for the app's server, written for this project: the doctor area (the app's PHP
// paths /public, /patient and /doctor) over the made-up cities, hospitals, departments and
// doctors of doctors.json: search, follow, apply as patient, schedules, symptom questions,
// talks with text and images, messages with their unread counts, and quick questions.
// user_id in these paths is a child id, as the app sends it.
package com.renmenia.server;

import com.renmenia.server.StubServer.Fail;
import com.renmenia.server.StubServer.Part;
import com.renmenia.server.StubServer.Reply;
import com.renmenia.server.StubServer.Req;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.renmenia.server.StubServer.ok;

/**
 * Answers each request from doctors.json, which is read once when this object is built, and from
 * state held in memory by this object: follows, applications and system messages per child, talks
 * under "child/doctor" keys, and uploaded files under generated names. route splits the path into
 * area, action and name/value pairs, then dispatches on the method plus area/action. apply and
 * quickQuestion add system messages, which get_msg then lists.
 */
final class DoctorArea {
	/** doctors.json as read. */
	private static final class Data {
		List<Wire.GetCity> cities;
		List<Wire.Hospital> hospitals;
		List<Wire.SelecteDisease> departments;
		Map<String, List<Symptom>> symptoms;
		List<DoctorEntry> doctors;
	}

	private static final class Symptom {
		String own_id;
		String symptoms_name;
		int choose_type;
		List<String> options;
	}

	private static final class DoctorEntry {
		String doctor_id, name, gender, level_name, hospital_id, department_id, good_at, remark;
		boolean verified;
		List<Wire.DoctorGroup> groups;
		int[][] schedule;
	}

	private static final class TalkEntry {
		String author, type, content;
		boolean read;
	}

	private final StubServer server;
	private final Data data;
	private final Map<Integer, Set<String>> follows = new HashMap<Integer, Set<String>>();
	/** child -> doctor -> group applied for */
	private final Map<Integer, Map<String, String>> applications = new HashMap<Integer, Map<String, String>>();
	/** child/doctor -> messages in order */
	private final Map<String, List<TalkEntry>> talks = new LinkedHashMap<String, List<TalkEntry>>();
	private final Map<Integer, List<Wire.Msg>> messages = new HashMap<Integer, List<Wire.Msg>>();
	private final List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextFile = 1;
	private int nextMsg = 1;

	DoctorArea(StubServer server) {
		this.server = server;
		try (Reader in = new InputStreamReader(DoctorArea.class.getResourceAsStream("doctors.json"), StandardCharsets.UTF_8)) {
			data = StubServer.GSON.fromJson(in, Data.class);
		} catch (Exception e) {
			throw new IllegalStateException("doctors.json not on the class path", e);
		}
	}

	Reply route(Req r) {
		// /{area}/{action}/name/value/name/value...
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 2; i + 1 < r.seg.length; i += 2) {
			p.put(r.seg[i], r.seg[i + 1]);
		}
		int user = id(p.get("user_id"));
		switch (r.method + " " + r.seg(0) + "/" + r.seg(1)) {
		case "GET public/get_hospital":
			return ok(data.hospitals);
		case "GET public/get_city":
			return ok(data.cities);
		case "GET patient/get_doctor":
			return ok(findDoctors(p, user));
		case "GET patient/get_doctor_info":
			List<Wire.Doctor> one = new ArrayList<Wire.Doctor>();
			one.add(view(doctor(p.get("doctor_id")), user));
			return ok(one);
		case "GET patient/focus_doctor":
			return follow(p, user);
		case "GET patient/my_focus_doctor":
			List<Wire.Doctor> mine = new ArrayList<Wire.Doctor>();
			for (String id : follows.getOrDefault(user, new LinkedHashSet<String>())) {
				mine.add(view(doctor(id), user));
			}
			return ok(mine);
		case "GET doctor/get_doctor_group":
			return ok(doctor(p.get("doctor_id")).groups);
		case "GET patient/apply_patient":
			return apply(p, user);
		case "GET public/get_service_table":
			return ok(doctor(p.get("doctor_id")).schedule);
		case "GET public/get_disease_type":
			List<Wire.SelecteDisease> departments = new ArrayList<Wire.SelecteDisease>();
			for (Wire.SelecteDisease d : data.departments) {
				if (d.parent_id.equals(String.valueOf(id(p.get("department_id"))))) {
					departments.add(d);
				}
			}
			return ok(departments);
		case "GET patient/get_symptoms":
			return ok(symptoms(p.get("department_id")));
		case "GET public/get_talk_list":
			return ok(talkList(user));
		case "GET public/get_talk_info":
			return ok(talkInfo(user, doctor(p.get("doctor_id")), p.get("author")));
		case "POST public/add_talk":
			return addTalk(r.multipart());
		case "GET public/get_miss_msg_count":
			Wire.MissCount count = new Wire.MissCount();
			count.system_count = String.valueOf(unreadMessages(user));
			count.talk_count = String.valueOf(unreadTalks(user, null));
			return ok(count);
		case "GET public/get_msg":
			return ok(StubServer.reversed(messages.getOrDefault(user, new ArrayList<Wire.Msg>())));
		case "GET public/show_msg":
			Wire.Msg msg = message(user, p.get("msg_id"));
			msg.status = "1";
			List<Wire.Msg> shown = new ArrayList<Wire.Msg>();
			shown.add(msg);
			return ok(shown);
		case "GET public/del_msg":
			Wire.Msg gone = message(user, p.get("msg_id"));
			messages.get(user).remove(gone);
			return StubServer.ok();
		case "POST public/set_file":
			Part file = r.multipart().get("file0");
			if (file == null || file.data.length == 0) {
				throw new Fail(1, "no file0 part");
			}
			return ok(store(file));
		case "POST patient/fast_question":
			return quickQuestion(r.form());
		case "GET public/file":
			byte[] bytes = files.get(r.seg(2));
			if (bytes == null) {
				return StubServer.notFound(r);
			}
			return new Reply(200, r.seg(2).endsWith(".png") ? "image/png" : "image/jpeg", bytes);
		default:
			return StubServer.notFound(r);
		}
	}

	private static int id(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private DoctorEntry doctor(String id) {
		for (DoctorEntry d : data.doctors) {
			if (d.doctor_id.equals(id)) {
				return d;
			}
		}
		throw new Fail(1, "no doctor " + id);
	}

	private Wire.Hospital hospital(String id) {
		for (Wire.Hospital h : data.hospitals) {
			if (h.own_id.equals(id)) {
				return h;
			}
		}
		throw new IllegalStateException("doctors.json: no hospital " + id);
	}

	private String departmentName(String id) {
		for (Wire.SelecteDisease d : data.departments) {
			if (d.own_id.equals(id)) {
				return d.department_name;
			}
		}
		return null;
	}

	/** The doctor as the child sees him: is_focus 1/0, or -1 for an unknown child. */
	private Wire.Doctor view(DoctorEntry d, int user) {
		Wire.Hospital h = hospital(d.hospital_id);
		Wire.Doctor v = new Wire.Doctor();
		v.doctor_id = d.doctor_id;
		v.name = d.name;
		v.true_name = d.verified ? "1" : "0";
		v.gender = d.gender;
		v.level_name = d.level_name;
		v.remark = d.remark;
		v.good_at = d.good_at;
		v.goodat = d.good_at;
		v.department_id = d.department_id;
		v.department_name = departmentName(d.department_id);
		v.hospital_name = h.hospital_name;
		v.shen_id = h.shen_id;
		v.city_id = h.city_id;
		if (server.api().findChild(user) == null) {
			v.is_focus = "-1";
		} else {
			v.is_focus = follows.getOrDefault(user, new LinkedHashSet<String>()).contains(d.doctor_id) ? "1" : "0";
		}
		// only a doctor can take a child on as patient, and none answers here: applications stay pending
		v.is_patient = "0";
		return v;
	}

	/** By key (name, hospital, department or speciality), else by city or province and hospital (0: any). */
	private List<Wire.Doctor> findDoctors(Map<String, String> p, int user) {
		List<Wire.Doctor> found = new ArrayList<Wire.Doctor>();
		String key = p.get("key");
		for (DoctorEntry d : data.doctors) {
			Wire.Doctor v = view(d, user);
			boolean match;
			if (key != null) {
				match = (v.name + " " + v.hospital_name + " " + v.department_name + " " + v.good_at).contains(key.trim());
			} else {
				String city = String.valueOf(id(p.get("city_id")));
				int hospitalId = id(p.get("hospital_id"));
				match = (v.city_id.equals(city) || v.shen_id.equals(city))
						&& (hospitalId == 0 || d.hospital_id.equals(String.valueOf(hospitalId)));
			}
			if (match) {
				found.add(v);
			}
		}
		return found;
	}

	private Reply follow(Map<String, String> p, int user) {
		DoctorEntry d = doctor(p.get("doctor_id"));
		if (server.api().findChild(user) == null) {
			throw new Fail(1, "no user " + p.get("user_id"));
		}
		Set<String> mine = follows.computeIfAbsent(user, u -> new LinkedHashSet<String>());
		switch (p.getOrDefault("type", "")) {
		case "1":
			mine.add(d.doctor_id);
			break;
		case "2":
			mine.remove(d.doctor_id);
			break;
		default:
			throw new Fail(1, "type must be 1 (follow) or 2 (unfollow)");
		}
		return StubServer.ok();
	}

	/** Applies for one of the doctor's groups; a second application to the same doctor gets 2. */
	private Reply apply(Map<String, String> p, int user) {
		DoctorEntry d = doctor(p.get("doctor_id"));
		Wire.DoctorGroup group = null;
		for (Wire.DoctorGroup g : d.groups) {
			if (g.own_id.equals(p.get("group_id"))) {
				group = g;
			}
		}
		if (group == null || server.api().findChild(user) == null) {
			throw new Fail(1, "no such group or user");
		}
		Map<String, String> mine = applications.computeIfAbsent(user, u -> new HashMap<String, String>());
		if (mine.containsKey(d.doctor_id)) {
			throw new Fail(2, "已申请，等待医生确认");
		}
		mine.put(d.doctor_id, group.own_id);
		addMessage(user, d.doctor_id, "患者申请已提交", "已向" + d.name + "医生申请加入「" + group.group_name + "」，等待医生确认。");
		return ok(true);
	}

	private List<Wire.RelatedProblems> symptoms(String departmentId) {
		List<Wire.RelatedProblems> list = new ArrayList<Wire.RelatedProblems>();
		for (Symptom s : data.symptoms.getOrDefault(departmentId, new ArrayList<Symptom>())) {
			Wire.RelatedProblems rp = new Wire.RelatedProblems();
			rp.own_id = s.own_id;
			rp.symptoms_name = s.symptoms_name;
			rp.choose_type = s.choose_type;
			for (String option : s.options) {
				Wire.Problem problem = new Wire.Problem();
				problem.option_name = option;
				rp.data.add(problem);
			}
			list.add(rp);
		}
		return list;
	}

	// ---- talks: author 1 is the child's side, 2 the doctor's

	private int unreadTalks(int user, String doctorId) {
		int n = 0;
		for (Map.Entry<String, List<TalkEntry>> e : talks.entrySet()) {
			if (e.getKey().startsWith(user + "/") && (doctorId == null || e.getKey().equals(user + "/" + doctorId))) {
				for (TalkEntry t : e.getValue()) {
					n += t.author.equals("2") && !t.read ? 1 : 0;
				}
			}
		}
		return n;
	}

	private List<Wire.TalkList> talkList(int user) {
		List<Wire.TalkList> list = new ArrayList<Wire.TalkList>();
		for (String key : talks.keySet()) {
			if (key.startsWith(user + "/")) {
				Wire.Doctor d = view(doctor(key.substring(key.indexOf('/') + 1)), user);
				Wire.TalkList t = new Wire.TalkList();
				t.doctor_id = d.doctor_id;
				t.name = d.name;
				t.tx = d.tx;
				t.user_id = String.valueOf(user);
				t.hospital_name = d.hospital_name;
				t.department_name = d.department_name;
				t.miss_show_count = String.valueOf(unreadTalks(user, d.doctor_id));
				list.add(t);
			}
		}
		return list;
	}

	/** The talk in order; what the other side wrote is read from now on. */
	private List<Wire.Talk> talkInfo(int user, DoctorEntry d, String reader) {
		Wire.Child child = server.api().findChild(user);
		List<Wire.Talk> list = new ArrayList<Wire.Talk>();
		for (TalkEntry e : talks.getOrDefault(user + "/" + d.doctor_id, new ArrayList<TalkEntry>())) {
			if (!e.author.equals(reader)) {
				e.read = true;
			}
			Wire.Talk t = new Wire.Talk();
			t.author = e.author;
			t.type = e.type;
			t.content = e.content;
			t.doctor_id = d.doctor_id;
			t.doctor_name = d.name;
			t.user_id = String.valueOf(user);
			if (child != null) {
				t.user_name = child.name;
				t.avatar = child.avatarUrl.isEmpty() ? "" : server.url() + child.avatarUrl;
			}
			list.add(t);
		}
		return list;
	}

	private Reply addTalk(Map<String, Part> parts) {
		int user = id(text(parts, "user_id"));
		DoctorEntry d = doctor(text(parts, "doctor_id"));
		String author = text(parts, "author");
		String type = text(parts, "type");
		if (server.api().findChild(user) == null || !(author.equals("1") || author.equals("2"))) {
			throw new Fail(1, "no such user or author");
		}
		TalkEntry e = new TalkEntry();
		e.author = author;
		e.type = type;
		if (type.equals("1")) {
			e.content = text(parts, "content");
			if (e.content.isEmpty()) {
				throw new Fail(1, "empty message");
			}
		} else if (type.equals("2")) {
			Part file = parts.get("file");
			if (file == null || file.data.length == 0) {
				throw new Fail(1, "no image in part file");
			}
			e.content = store(file);
		} else {
			throw new Fail(1, "type must be 1 (text) or 2 (image)");
		}
		talks.computeIfAbsent(user + "/" + d.doctor_id, k -> new ArrayList<TalkEntry>()).add(e);
		return StubServer.ok();
	}

	private static String text(Map<String, Part> parts, String name) {
		Part part = parts.get(name);
		return part == null ? "" : part.text();
	}

	/** Keeps an uploaded image and gives its address on this server. */
	private String store(Part file) {
		String name = String.valueOf(nextFile++) + (file.fileName != null && file.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		files.put(name, file.data);
		return server.url() + "/public/file/" + name;
	}

	// ---- messages and quick questions

	private void addMessage(int user, String releaseId, String title, String content) {
		Wire.Msg msg = new Wire.Msg();
		msg.own_id = String.valueOf(nextMsg++);
		msg.type = "system";
		msg.release_id = releaseId;
		msg.title = title;
		msg.content = content;
		msg.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		messages.computeIfAbsent(user, u -> new ArrayList<Wire.Msg>()).add(msg);
	}

	private int unreadMessages(int user) {
		int n = 0;
		for (Wire.Msg msg : messages.getOrDefault(user, new ArrayList<Wire.Msg>())) {
			n += msg.status.equals("0") ? 1 : 0;
		}
		return n;
	}

	private Wire.Msg message(int user, String msgId) {
		for (Wire.Msg msg : messages.getOrDefault(user, new ArrayList<Wire.Msg>())) {
			if (msg.own_id.equals(msgId)) {
				return msg;
			}
		}
		throw new Fail(1, "no message " + msgId);
	}

	private Reply quickQuestion(Map<String, String> form) {
		int user = id(form.get("user_id"));
		String department = departmentName(form.get("desease_id"));
		if (server.api().findChild(user) == null || department == null
				|| form.getOrDefault("name", "").trim().isEmpty() || form.getOrDefault("symptoms", "").trim().isEmpty()) {
			throw new Fail(1, "user_id, name, desease_id and symptoms are needed");
		}
		questions.add(form);
		String remark = form.getOrDefault("remark", "");
		addMessage(user, String.valueOf(questions.size()), "快速提问已提交",
				form.get("name") + "（" + form.getOrDefault("age", "") + "）" + department + "：" + form.get("symptoms")
						+ (remark.isEmpty() ? "" : "；" + remark));
		server.log("quick question " + questions.size() + " from child " + user + " to " + department);
		return StubServer.ok();
	}
}
