/*
 * Stand-in for the app's backend (the /API/index.aspx?Method=X service): the state it holds, loaded
 * from stubs/server/data/seed.json, and the methods the app calls, answered from that state.
 * Not a product: the reply shapes are the ones the app's callers parse.
 */
package com.fenbevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
	/** A file part of a multipart request. */
	static final class Upload {
		final String field, filename;
		final byte[] data;

		Upload(String field, String filename, byte[] data) {
			this.field = field;
			this.filename = filename;
			this.data = data;
		}
	}

	private final File dir;
	JsonObject db;
	/** Stored files by lower-case name (seeded and uploaded). */
	final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Integer> ups = new HashMap<>(), downs = new HashMap<>();
	private final Set<String> favs = new HashSet<>();
	/** AddImage uploads whose client file name is unknown, bound in order to the next AddNews. */
	private final Deque<String> unclaimed = new ArrayDeque<>();
	final List<JsonObject> outbox = new ArrayList<>();
	private int uploadSeq;

	private Map<String, String> params;
	private List<Upload> uploads;

	Api(File dir) throws IOException {
		this.dir = dir;
		reset();
	}

	/**
	 * Everything the server holds lives in memory: reset drops every change made through call and
	 * reloads seed.json and the files folder, so nothing the app writes outlasts a reset or a
	 * restart.
	 */
	synchronized void reset() throws IOException {
		db = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		files.clear();
		File[] list = new File(dir, "files").listFiles();
		if (list != null)
			for (File f : list)
				files.put(f.getName().toLowerCase(), Files.readAllBytes(f.toPath()));
		ups.clear();
		downs.clear();
		favs.clear();
		unclaimed.clear();
		outbox.clear();
	}

	synchronized byte[] file(String name) {
		return files.get(name.toLowerCase());
	}

	// ---- helpers ----

	private String p(String k) {
		String v = params.get(k);
		return v == null ? "" : v;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static JsonObject o(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	private static JsonObject code(String code, String msg) {
		return o("code", code, "msg", msg);
	}

	private List<JsonObject> rows(String table) {
		List<JsonObject> l = new ArrayList<>();
		JsonArray a = db.getAsJsonArray(table);
		if (a != null)
			for (JsonElement e : a)
				l.add(e.getAsJsonObject());
		return l;
	}

	private List<JsonObject> where(String table, String key, String val) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject r : rows(table))
			if (s(r, key).equals(val))
				l.add(r);
		return l;
	}

	private JsonObject find(String table, String key, String val) {
		List<JsonObject> l = where(table, key, val);
		return val.isEmpty() || l.isEmpty() ? null : l.get(0);
	}

	private void insert(String table, JsonObject r) {
		if (!db.has(table))
			db.add(table, new JsonArray());
		db.getAsJsonArray(table).add(r);
	}

	private String nextId(String table, String key, int min) {
		int n = min;
		for (JsonObject r : rows(table))
			n = Math.max(n, num(s(r, key), 0) + 1);
		return String.valueOf(n);
	}

	/** Newest first: by the given key descending. */
	private static List<JsonObject> desc(List<JsonObject> l, final String key, final boolean numeric) {
		l.sort((a, b) -> numeric ? Integer.compare(num(s(b, key), 0), num(s(a, key), 0)) : s(b, key).compareTo(s(a, key)));
		return l;
	}

	/** 1-based page of numPerpage items; [] past the end. */
	private JsonArray page(List<JsonObject> l) {
		int per = num(p("numPerpage"), 20), no = num(p("pageNum"), 1);
		if (per < 1)
			per = 20;
		if (no < 1)
			no = 1;
		JsonArray a = new JsonArray();
		for (int i = (no - 1) * per; i < l.size() && i < no * per; i++)
			a.add(l.get(i));
		return a;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private JsonObject user(String id) {
		return find("users", "u_id", id);
	}

	private static JsonObject userJson(JsonObject u) {
		return o("u_id", s(u, "u_id"), "u_name", s(u, "u_name"), "u_phone", s(u, "u_phone"), "u_email", s(u, "u_email"),
				"u_photo", s(u, "u_photo"), "Ext_u_birthday", s(u, "u_birthday"), "u_addr", s(u, "u_addr"));
	}

	/** Stores an upload and returns the name it is served under. */
	private String store(Upload f, String name) {
		files.put(name.toLowerCase(), f.data);
		return name;
	}

	/** The client's own file name from the multipart part, or null when it only carries the part key. */
	private static String clientName(Upload f) {
		String n = f.filename == null ? "" : f.filename.replace('\\', '/');
		n = n.substring(n.lastIndexOf('/') + 1).trim();
		return n.indexOf('.') > 0 && !n.equalsIgnoreCase(f.field) ? n : null;
	}

	private static String ext(Upload f, String def) {
		String n = clientName(f);
		return n == null ? def : n.substring(n.lastIndexOf('.'));
	}

	private Upload upload() {
		for (Upload f : uploads)
			if (f.data.length > 0)
				return f;
		return null;
	}

	// ---- rendering ----

	private JsonObject topicJson(JsonObject t) {
		JsonObject o = t.deepCopy();
		String id = s(t, "top_id"), title = s(t, "top_title"), logo = s(t, "top_logo"), desc = s(t, "top_desc");
		String focus = String.valueOf(where("follows", "uf_topid", id).size());
		JsonObject ch = find("channels", "ch_id", s(t, "ch_id"));
		String[] kv = { "ctop_id", id, "ctop_title", title, "ctop_logo", logo, "ctop_bg", s(t, "top_bg"),
				"ctop_iscomm", s(t, "top_iscomm"), "ctop_keyword", s(t, "top_keyword"), "ctop_index", s(t, "top_index"),
				"ctop_focus", focus, "ctop_isopen", "1", "ctop_createdate", s(t, "top_createdate"),
				"ctop_updatetime", s(t, "top_updatetime"), "Ext_ctop_createdate", s(t, "top_createdate"),
				"Ext_ctop_isopen", "1", "Ext_ctop_iscomm", s(t, "top_iscomm"), "Ext_chid", s(t, "ch_id"),
				"Ext_ChannelName", s(ch, "ch_name"), "top_focus", focus, "top_istop", "0", "top_isopen", "1",
				"Ext_type", "0", "Ext_top_createdate", s(t, "top_createdate"), "Ext_top_updatetime", s(t, "top_updatetime"),
				"Ext_top_isopen", "1", "Ext_top_iscomm", s(t, "top_iscomm"),
				"ID", id, "id", id, "Name", title, "name", title, "Img", logo, "img", logo, "Desc", desc, "desc", desc };
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		if (!o.has("top_click"))
			o.addProperty("top_click", "0");
		return o;
	}

	private JsonObject channelJson(JsonObject c) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "ch_id", "ch_name", "ch_logo", "ch_note", "ch_isdelete", "ch_logo1", "ch_liveurl", "ch_liveurl1" })
			o.addProperty(k, s(c, k));
		JsonArray tl = new JsonArray();
		for (JsonObject t : where("topics", "ch_id", s(c, "ch_id")))
			if (tl.size() < 6)
				tl.add(topicJson(t));
		o.add("TopicList", tl);
		return o;
	}

	private JsonObject newsJson(JsonObject n) {
		JsonObject o = n.deepCopy(), u = user(s(n, "News_uid"));
		o.remove("date");
		o.addProperty("Ext_uid", s(u, "u_name"));
		o.addProperty("Ext_photo", s(u, "u_photo"));
		o.addProperty("Ext_News_date", s(n, "date"));
		boolean fav = false;
		for (String f : favs)
			fav |= f.endsWith(":" + s(n, "News_id"));
		o.addProperty("IsFovous", fav);
		return o;
	}

	private JsonObject followJson(JsonObject f) {
		JsonObject t = find("topics", "top_id", s(f, "uf_topid"));
		return o("uf_id", s(f, "uf_id"), "uf_uid", s(f, "uf_uid"),
				"uf_topid", s(f, "uf_topid"), "uf_createtime", s(f, "createtime"),
				"Ext_uf_uid", s(user(s(f, "uf_uid")), "u_name"), "Ext_uf_topid", s(t, "top_title"),
				"Ext_top_desc", s(t, "top_desc"), "Ext_top_logo", s(t, "top_logo"), "Ext_uf_createtime", s(f, "createtime"));
	}

	/** A channel's programmes for one day, generated from the daily template; md_id = chid + yyyyMMdd + slot. */
	private List<JsonObject> schedule(String chid, Date day) {
		// The guide is not stored per day: every date gets the same template rows, so any valid
		// date gives a full day of programmes.
		String key = new SimpleDateFormat("yyyyMMdd").format(day), date = new SimpleDateFormat("yyyy-MM-dd").format(day);
		List<JsonObject> l = new ArrayList<>();
		List<JsonObject> tpl = rows("schedule");
		for (int i = 0; i < tpl.size(); i++) {
			JsonObject t = tpl.get(i);
			String id = chid + key + String.format("%02d", i);
			l.add(o("md_id", id, "md_chid", chid, "md_date", date, "md_name", s(t, "name"), "md_anchor", s(t, "anchor"),
					"md_stime", s(t, "stime"), "md_etime", s(t, "etime"), "Ext_md_stime", s(t, "stime"), "Ext_md_etime", s(t, "etime"),
					"md_up", String.valueOf(num(s(t, "up"), 0) + ups.getOrDefault(id, 0)),
					"md_down", String.valueOf(num(s(t, "down"), 0) + downs.getOrDefault(id, 0)), "currstr", s(t, "currstr")));
		}
		return l;
	}

	private static final Pattern MID = Pattern.compile("(.+)(\\d{8})(\\d{2})");

	private boolean validProgramme(String mid) {
		Matcher m = MID.matcher(mid);
		if (!m.matches() || find("channels", "ch_id", m.group(1)) == null || num(m.group(3), 99) >= rows("schedule").size())
			return false;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			f.setLenient(false);
			f.parse(m.group(2));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static final Pattern IMG = Pattern.compile("(?i)src=\"file/([^\"]+)\"");

	// ---- methods ----

	/** Answers one Method=X call: a JsonElement for JSON replies, a String for plain-text replies. */
	synchronized Object call(String method, Map<String, String> params, List<Upload> uploads) {
		this.params = params;
		this.uploads = uploads;
		JsonArray arr = new JsonArray();
		switch (method.toLowerCase()) {
		case "getadvs":
			return db.getAsJsonArray("ads");
		case "getversion": {
			JsonObject v = db.getAsJsonObject("version");
			return v != null && v.has("au_url") ? v : code("200", "已是最新版本");
		}
		case "openbbs":
			return o("code", s(db, "openbbs"));
		case "disword": {
			StringBuilder w = new StringBuilder();
			for (String x : s(db, "diswords").split(","))
				if (!x.trim().isEmpty())
					w.append(w.length() > 0 ? "," : "").append(x.trim());
			if (w.length() > 0)
				arr.add(o("code", w.toString()));
			return arr;
		}
		case "act_pic":
			return db.getAsJsonArray("banner");
		case "getuserextion":
			return db.getAsJsonArray("links");
		case "other":
			return s(db.getAsJsonObject("other"), p("types"));
		case "gettopictype": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : rows("types")) {
				JsonArray tl = new JsonArray();
				for (JsonObject x : where("topics", "tt_id", s(t, "tt_id")))
					tl.add(topicJson(x));
				JsonObject o = o("tt_id", s(t, "tt_id"), "tt_name", s(t, "tt_name"));
				o.add("TopicList", tl);
				o.add("topicList", tl);
				l.add(o);
			}
			return page(l);
		}
		case "uptopic":
		case "gettopicupd":
		case "gettopicindex": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : method.equalsIgnoreCase("UpTopic") ? where("topics", "tt_id", p("typeid")) : rows("topics"))
				l.add(topicJson(t));
			if (method.equalsIgnoreCase("GetTopicUPD"))
				desc(l, "top_updatetime", false);
			else
				l.sort((a, b) -> Integer.compare(num(s(a, "top_index"), 0), num(s(b, "top_index"), 0)));
			return page(l);
		}
		case "gettopicdetail": {
			JsonObject t = find("topics", "top_id", p("id"));
			if (t == null)
				return code("404", "专辑不存在");
			t.addProperty("top_click", String.valueOf(num(s(t, "top_click"), 0) + 1));
			return topicJson(t);
		}
		case "getchanneltopicdetaillist":
			return page(desc(where("episodes", "top_id", p("id")), "ctd_Createtime", false));
		case "gettopiccomm": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : desc(where("comments", "top_id", p("id")), "tc_id", true)) {
				JsonObject u = user(s(c, "tc_uid"));
				l.add(o("tc_id", s(c, "tc_id"), "tc_topid", s(c, "top_id"), "tc_uid", s(c, "tc_uid"), "tc_title", s(c, "tc_title"),
						"tc_content", s(c, "tc_title"), "Ext_tc_date", s(c, "date"), "Ext_tc_uid", s(u, "u_name"), "Ext_photo", s(u, "u_photo")));
			}
			return page(l);
		}
		case "addcomm": {
			String text = p("title").trim().isEmpty() ? p("content").trim() : p("title").trim();
			if (user(p("id")) == null || find("topics", "top_id", p("top_id")) == null || text.isEmpty())
				return code("500", "评论失败");
			insert("comments", o("tc_id", nextId("comments", "tc_id", 1), "top_id", p("top_id"), "tc_uid", p("id"), "tc_title", text, "date", now()));
			return code("200", "评论成功");
		}
		case "userfocus":
			for (JsonObject f : where("follows", "uf_uid", p("id")))
				if (s(f, "uf_topid").equals(p("topid")))
					return code("200", "已关注");
			return code("404", "未关注");
		case "adduserfocus": {
			if (user(p("id")) == null || find("topics", "top_id", p("top_id")) == null)
				return code("500", "关注失败");
			for (JsonObject f : where("follows", "uf_uid", p("id")))
				if (s(f, "uf_topid").equals(p("top_id")))
					return code("200", "已关注");
			insert("follows", o("uf_id", nextId("follows", "uf_id", 10001), "uf_uid", p("id"), "uf_topid", p("top_id"), "createtime", now()));
			return code("200", "关注成功");
		}
		case "deluserfocus": {
			// id is the follow record's id (我的关注 list) or the user's id (topic page).
			boolean gone = false;
			for (Iterator<JsonElement> it = db.getAsJsonArray("follows").iterator(); it.hasNext();) {
				JsonObject f = it.next().getAsJsonObject();
				if (s(f, "uf_topid").equals(p("top_id")) && (s(f, "uf_id").equals(p("id")) || s(f, "uf_uid").equals(p("id")))) {
					it.remove();
					gone = true;
				}
			}
			return gone ? code("200", "取消关注成功") : code("404", "未关注");
		}
		case "getuserfocus": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : desc(where("follows", "uf_uid", p("id")), "uf_id", true))
				l.add(followJson(f));
			return page(l);
		}
		case "live":
			for (JsonObject c : rows("channels"))
				arr.add(channelJson(c));
			return arr;
		case "getchannel": {
			JsonObject c = find("channels", "ch_id", p("chid"));
			return c == null ? code("404", "频道不存在") : channelJson(c);
		}
		case "activedet": {
			JsonObject c = find("channels", "ch_id", p("chid"));
			return c == null ? code("404", "暂无活动") : o("set_id", s(c, "set_id"), "set_title", s(c, "set_title"), "set_content1", s(c, "set_content1"));
		}
		case "nowlive": {
			if (find("channels", "ch_id", p("chid")) == null)
				return arr;
			Date day = new Date();
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				f.setLenient(false);
				day = f.parse(p("nowtime").trim());
			} catch (Exception e) {
			}
			for (JsonObject m : schedule(p("chid"), day))
				arr.add(m);
			return arr;
		}
		case "templive": {
			if (find("channels", "ch_id", p("chid")) == null)
				return code("404", "频道不存在");
			String t = new SimpleDateFormat("HH:mm:ss").format(new Date());
			JsonObject cur = null;
			for (JsonObject m : schedule(p("chid"), new Date()))
				if (cur == null || s(m, "md_stime").compareTo(t) <= 0)
					cur = m;
			if (cur == null)
				return code("404", "暂无节目");
			return o("id", s(cur, "md_id"), "title", s(cur, "md_name"), "anchor", s(cur, "md_anchor"),
					"times", s(cur, "md_stime").substring(0, 5) + "-" + s(cur, "md_etime").substring(0, 5),
					"up", s(cur, "md_up"), "down", s(cur, "md_down"), "currstr", s(cur, "currstr"));
		}
		case "menuup":
		case "menudown": {
			if (!validProgramme(p("mid")))
				return "error";
			boolean up = method.equalsIgnoreCase("MenuUp");
			(up ? ups : downs).merge(p("mid"), 1, Integer::sum);
			return up ? "1,0" : "0,1";
		}
		case "pubmessage": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : desc(where("messages", "msg_chid", p("chid")), "mes_id", true)) {
				JsonObject o = m.deepCopy(), u = user(s(m, "mes_uid"));
				o.remove("date");
				o.addProperty("Ext_mes_date", s(m, "date"));
				o.addProperty("Ext_mes_uid", s(u, "u_name"));
				o.addProperty("Ext_mes_pic", s(u, "u_photo"));
				l.add(o);
			}
			return page(l);
		}
		case "sendmessage": {
			String type = p("type").trim().isEmpty() ? "1" : p("type").trim();
			Upload f = upload();
			if (user(p("id")) == null || find("channels", "ch_id", p("chid")) == null
					|| (type.equals("1") ? p("title").trim().isEmpty() : f == null))
				return code("500", "发送失败");
			String id = nextId("messages", "mes_id", 1);
			String url = f == null || type.equals("1") ? "" : store(f, "mes" + id + ext(f, type.equals("3") ? ".mp3" : ".jpg"));
			insert("messages", o("mes_id", id, "msg_chid", p("chid"), "mes_uid", p("id"), "mes_type", type, "mes_title", p("title"),
					"mes_content", p("content"), "mes_url", url, "mes_length", String.valueOf(num(p("length"), 0)), "date", now()));
			return code("200", "发送成功");
		}
		case "news": {
			String t = p("new_type").trim();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject n : desc(rows("news"), "News_id", true)) {
				String nt = s(n, "News_type");
				// Community posts written in the app (types=2) belong to the community list (new_type=1).
				if (t.isEmpty() || nt.equals(t) || (t.equals("1") && nt.equals("2")))
					l.add(newsJson(n));
			}
			return page(l);
		}
		case "newsdet": {
			JsonObject n = find("news", "News_id", p("news_id"));
			return n == null ? code("404", "内容不存在") : newsJson(n);
		}
		case "newsup": {
			JsonObject n = find("news", "News_id", p("newsid"));
			if (n == null)
				return code("404", "内容不存在");
			n.addProperty("News_up", String.valueOf(num(s(n, "News_up"), 0) + 1));
			return code("200", "点赞成功");
		}
		case "setfavous": {
			if (user(p("uid")) == null || find("news", "News_id", p("newid")) == null || p("ctype").isEmpty())
				return code("500", "收藏失败");
			String k = p("uid") + ":" + p("newid");
			if (p("ctype").trim().toLowerCase().startsWith("del"))
				favs.remove(k);
			else
				favs.add(k);
			return code("200", "收藏成功");
		}
		case "addimage": {
			Upload f = upload();
			if (f == null)
				return code("500", "没有图片");
			String name = clientName(f);
			if (name == null) {
				name = "AD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++uploadSeq) + ".jpg";
				unclaimed.add(name);
			}
			return code("200", store(f, name));
		}
		case "addnews": {
			JsonObject u = user(p("uid"));
			String title = p("title").trim(), content = p("content").trim();
			if (u == null || title.isEmpty() || content.isEmpty())
				return code("500", "添加失败");
			String img = "";
			Matcher m = IMG.matcher(content);
			while (m.find()) {
				String n = m.group(1);
				if (!files.containsKey(n.toLowerCase()) && !unclaimed.isEmpty())
					files.put(n.toLowerCase(), files.get(unclaimed.poll().toLowerCase()));
				if (img.isEmpty() && files.containsKey(n.toLowerCase()))
					img = n;
			}
			insert("news", o("News_id", nextId("news", "News_id", 1), "News_type", p("types").trim().isEmpty() ? "1" : p("types").trim(),
					"News_title", title, "News_content", content, "News_img", img, "News_uid", p("uid"), "News_up", "0", "News_down", "0", "date", now()));
			return code("200", "添加成功");
		}
		case "userreg": {
			String name = p("username").trim(), pwd = p("pwd");
			if (name.isEmpty() || pwd.isEmpty())
				return o("u_id", "", "code", "500", "msg", "资料填写不完整");
			for (JsonObject u : rows("users"))
				if (s(u, "u_name").equalsIgnoreCase(name))
					return o("u_id", "", "code", "500", "msg", "用户名已存在");
			JsonObject u = o("u_id", nextId("users", "u_id", 1), "u_name", name, "u_pwd", pwd, "u_phone", p("phone").trim(),
					"u_email", "", "u_photo", "", "u_birthday", "", "u_addr", "");
			insert("users", u);
			return userJson(u);
		}
		case "userlogin": {
			String name = p("username").trim();
			for (JsonObject u : rows("users"))
				if (!name.isEmpty() && (s(u, "u_name").equals(name) || s(u, "u_phone").equals(name)) && s(u, "u_pwd").equals(p("pwd")))
					return userJson(u);
			return code("500", "用户名或密码错误");
		}
		case "userupdate": {
			JsonObject u = user(p("id"));
			if (u == null)
				return code("500", "用户不存在");
			for (String[] k : new String[][] { { "phone", "u_phone" }, { "pwd", "u_pwd" }, { "email", "u_email" },
					{ "addr", "u_addr" }, { "birthday", "u_birthday" } })
				if (!p(k[0]).trim().isEmpty())
					u.addProperty(k[1], p(k[0]).trim());
			Upload f = upload();
			if (f != null) {
				String n = p("img").trim();
				n = n.indexOf('.') > 0 && !n.contains("/") ? n : "u" + s(u, "u_id") + "_" + (++uploadSeq) + ext(f, ".jpg");
				u.addProperty("u_photo", store(f, n));
			}
			return userJson(u);
		}
		case "getpwd":
			for (JsonObject u : rows("users"))
				if (!p("name").trim().isEmpty() && s(u, "u_name").equals(p("name").trim()) && s(u, "u_phone").equals(p("phone").trim()))
					return o("status", "success", "id", s(u, "u_id"));
			return o("status", "fail", "msg", "用户名或手机号不正确");
		case "sendmsg": {
			if (p("phone").trim().isEmpty())
				return o("status", "fail", "msg", "手机号为空");
			// No text message leaves this process: it is only queued in outbox and printed to
			// standard output.
			outbox.add(o("phone", p("phone").trim(), "context", p("context"), "time", now()));
			System.out.println("[StubServer] SMS to " + p("phone").trim() + ": " + p("context"));
			return o("status", "success");
		}
		case "updatepwd": {
			JsonObject u = user(p("id"));
			if (u == null || p("pwd").isEmpty())
				return o("status", "fail", "msg", "修改失败");
			u.addProperty("u_pwd", p("pwd"));
			return o("status", "success");
		}
		case "emaillist":
			return page(desc(where("emails", "receiveid", p("uid")), "id", true));
		case "delemail":
			for (Iterator<JsonElement> it = db.getAsJsonArray("emails").iterator(); it.hasNext();)
				if (s(it.next().getAsJsonObject(), "id").equals(p("id"))) {
					it.remove();
					return code("200", "删除成功");
				}
			return code("404", "邮件不存在");
		case "getapptype":
			// Columns as category groups, each with one child listing its albums.
			for (JsonObject t : rows("types")) {
				List<String> ids = new ArrayList<>();
				String img = "";
				for (JsonObject x : where("topics", "tt_id", s(t, "tt_id"))) {
					ids.add(s(x, "top_id"));
					img = img.isEmpty() ? s(x, "top_logo") : img;
				}
				JsonObject g = o("aft_id", s(t, "tt_id"), "aft_name", s(t, "tt_name"), "aft_img", img, "aft_type", "1", "aft_index", s(t, "tt_id"));
				JsonArray ch = new JsonArray();
				ch.add(o("at_id", s(t, "tt_id"), "at_fid", s(t, "tt_id"), "at_name", s(t, "tt_name"), "at_img", img, "at_type", "1",
						"at_ctype", "专辑", "at_content", String.join(",", ids)));
				g.add("ChList", ch);
				arr.add(g);
			}
			return arr;
		case "getapptypelist": {
			String ct = p("CType").trim();
			for (String id : p("IDList").split(",")) {
				id = id.trim();
				if (ct.equals("新闻")) {
					JsonObject n = find("news", "News_id", id);
					if (n != null)
						arr.add(newsJson(n));
				} else if (ct.equals("专辑")) {
					JsonObject t = find("topics", "top_id", id);
					if (t != null)
						arr.add(topicJson(t));
				} else {
					JsonObject c = find("channels", "ch_id", id);
					if (c != null)
						arr.add(channelJson(c));
				}
			}
			return arr;
		}
		default:
			return code("404", "未知的接口: " + method);
		}
	}
}
