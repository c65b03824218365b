// Stands in for the campus-forum backend that can't be had: its data and the work of every api call.
package forumserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 论坛的内存数据和全部接口。学校、地区、分类、等级和版本来自 forum-data.txt，
 * 其余（用户、帖子、好友、活动、日志、相册、上传的文件）都在运行时产生。
 */
class Forum {

	/** 请求里的一个部分：文本部分 filename 为 null。 */
	static class Part {
		String name, filename;
		byte[] data;
	}

	/** 一次请求的全部部分，按名字取。 */
	static class Req {
		final Map<String, List<Part>> parts;

		Req(Map<String, List<Part>> parts) {
			this.parts = parts;
		}

		/** 文本部分（UTF-8），没有时为 ""。 */
		String s(String name) {
			List<Part> l = parts.get(name);
			return l == null ? "" : new String(l.get(0).data, StandardCharsets.UTF_8);
		}

		List<Part> files(String name) {
			List<Part> l = parts.getOrDefault(name, new ArrayList<>());
			return l.stream().filter(p -> p.filename != null && p.data.length > 0).collect(Collectors.toList());
		}
	}

	static class User {
		String id, username, pwd, email, header = "", sex = "", birthday = "", belongCollege = "", ancestral = "", lat = "", lng = "";
		int credits, access;
	}

	static class College {
		String fid, azid, name, icon, banner, description;
		final Set<String> followers = new LinkedHashSet<>();
	}

	static class Post {
		String pid, fid, cid, uid, subject, message, htuname = "";
		long dateline;
		int praise, browse;
		final List<String> img = new ArrayList<>();
		final Set<String> praisedBy = new HashSet<>();
		final List<Comment> comments = new ArrayList<>();
	}

	/** 帖子的评论（replies 为 {uid, 内容}），也用作活动的评论。 */
	static class Comment {
		String id, uid, text;
		Post post;
		long dateline;
		final List<String[]> replies = new ArrayList<>();
	}

	static class Meeting {
		String id, uid, title, type, peopleNum, cost, address, detail, time, lat, lng, campaignType;
		final List<Apply> applies = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>();
	}

	static class Apply {
		String id, uid, state = "0";
		Meeting meeting;
		long dateline;
	}

	static class Log {
		String id, uid, title, content;
		long dateline;
	}

	static class Picture {
		String id, uid, file;
		long dateline;
	}

	/** 消息队列里的一条好友请求：from 发给 to。 */
	static class News {
		String id, to, from;
	}

	// 服务器自带的数据
	String version = "", apkName = "";
	byte[] apk;
	final List<String[]> zones = new ArrayList<>();
	final Map<String, College> colleges = new LinkedHashMap<>();
	final Map<String, String> categories = new HashMap<>();
	final TreeMap<Integer, String> levels = new TreeMap<>();

	// 运行时的数据
	final Map<String, byte[]> images = new HashMap<>(), imagesC = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Post> posts = new LinkedHashMap<>();
	final Map<String, Comment> comments = new HashMap<>();
	final Map<String, Meeting> meetings = new LinkedHashMap<>();
	final Map<String, Apply> applies = new LinkedHashMap<>();
	final Map<String, Log> logs = new LinkedHashMap<>();
	final Map<String, Picture> pictures = new LinkedHashMap<>();
	final Map<String, News> news = new LinkedHashMap<>();
	final Set<String> requests = new HashSet<>();
	final Map<String, Set<String>> friends = new HashMap<>();
	final List<String[]> feedback = new ArrayList<>();
	private final Map<String, Integer> counters = new HashMap<>();
	private final String base;

	/** base 是服务器的地址，如 http://127.0.0.1:8080/university/ */
	Forum(String base) throws IOException {
		this.base = base;
		try (InputStream in = Forum.class.getResourceAsStream("/forumserver/forum-data.txt")) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#")) continue;
				String[] f = line.split("\t");
				switch (f[0]) {
				case "version": version = f[1]; apkName = f[2]; break;
				case "zone": zones.add(new String[] { f[1], f[2] }); break;
				case "category": categories.put(f[1], f[2]); break;
				case "level": levels.put(Integer.parseInt(f[1]), f[2]); break;
				case "college":
					College c = new College();
					c.fid = f[1]; c.azid = f[2]; c.name = f[3]; c.icon = f[4]; c.banner = f[5]; c.description = f[6];
					colleges.put(c.fid, c);
					break;
				default: throw new IOException("forum-data.txt: " + line);
				}
			}
		}
		// The update package built here is a zip holding only README.txt, unlike a package Android
		// could install, which needs an AndroidManifest.xml and code.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("校园论坛 " + version + " 安装包（由替代服务器生成）\n").getBytes(StandardCharsets.UTF_8));
		}
		apk = out.toByteArray();
		counters.put("user", 1); // uid "1" 是客户端未登录时用的身份，真实用户从 2 开始
	}

	synchronized Map<String, Object> call(Req q) {
		switch (q.s("api")) {
		case "user_register": return userRegister(q);
		case "user_login": return userLogin(q);
		case "user_quit": return user(q.s("uid")) == null ? fail("用户不存在") : ok(new ArrayList<>());
		case "user_info": return userInfo(q);
		case "user_update": return userUpdate(q);
		case "update_lat_long": return updateLatLong(q);
		case "user_feedback": return userFeedback(q);
		case "set_jurisdiction": return setJurisdiction(q);
		case "versions_update": return ok(obj("versions", version, "url", base + "download/" + apkName));
		case "all_college_list": return allCollegeList(q);
		case "all_areaZone_list": return ok(zones.stream().map(z -> obj("id", z[0], "info", z[1])).collect(Collectors.toList()));
		case "attention_college": return attentionCollege(q, true);
		case "cancel_college": return attentionCollege(q, false);
		case "attention_college_list": return ok(collegesOf(q.s("uid")).stream().map(c -> college(c, q.s("uid"))).collect(Collectors.toList()));
		case "verify_attention_college": return verifyAttentionCollege(q);
		case "attention_college_person": return attentionCollegePerson(q);
		case "publish_post": return publishPost(q);
		case "college_post_list": return postList(q, p -> p.fid.equals(q.s("fid")), HOT);
		case "college_class_post": return postList(q, p -> (q.s("fid").isEmpty() || p.fid.equals(q.s("fid"))) && p.cid.equals(q.s("cid")), NEWEST);
		case "my_post": return postList(q, p -> p.uid.equals(q.s("uid")), NEWEST);
		case "ten_hot": return ok(posts.values().stream().sorted(HOT).limit(10).map(this::postItem).collect(Collectors.toList()));
		case "post_details": return postDetails(q);
		case "post_num": return postNum(q);
		case "del_post": return delPost(q);
		case "insert_comment": return insertComment(q);
		case "post_comment_list": return commentList(q, false);
		case "comment_reply_list": return commentList(q, true);
		case "insert_reply": return insertReply(q);
		case "reply_list": return replyList(q);
		case "my_comment_list": return myCommentList(q);
		case "add_friend": return addFriend(q);
		case "del_friend": return delFriend(q);
		case "friend_list": return ok(friendsOf(q.s("uid")).stream().map(this::user).map(u -> obj("uid", u.id, "username", u.username,
				"sex", u.sex, "header", u.header, "birthday", u.birthday)).collect(Collectors.toList()));
		case "attention_person": return people(q, u -> u.username.contains(q.s("username").trim()));
		case "nearby_person": return nearbyPerson(q);
		case "estimate_friend": return estimateFriend(q);
		case "get_news_queue": return newsQueue(q);
		case "cancel_news": return news.remove(q.s("id")) == null ? fail("消息不存在") : ok(new ArrayList<>());
		case "insert_activity": return insertActivity(q);
		case "search_activity": return searchActivity(q);
		case "activity_detail": return activityDetail(q);
		case "insert_apply": return insertApply(q);
		case "apply_list": return applyList(q);
		case "set_apply_state": return setApplyState(q);
		case "my_activity": return myActivity(q);
		case "my_ap_activity": return myApActivity(q);
		case "del_activity": return delActivity(q);
		case "insert_activity_com": return insertActivityCom(q);
		case "activity_com_list": return activityComList(q);
		case "insert_log": return insertLog(q);
		case "update_log": return updateLog(q);
		case "del_log": return logs.remove(q.s("id")) == null ? fail("日志不存在") : ok(new ArrayList<>());
		case "log_details": return logDetails(q);
		case "my_log_list": return paged(q, newest(logs.values().stream().filter(l -> l.uid.equals(q.s("uid"))), l -> l.id),
				l -> obj("id", l.id, "uid", l.uid, "title", l.title, "content", l.content, "dateline", str(l.dateline)));
		case "insert_picture": return insertPicture(q);
		case "del_picture": return delPicture(q);
		case "my_picture_list": return paged(q, newest(pictures.values().stream().filter(p -> p.uid.equals(q.s("uid"))), p -> p.id),
				p -> obj("id", p.id, "picture", p.file, "dateline", str(p.dateline)));
		default: return fail("未知的接口");
		}
	}

	// ---------------------------------------------------------------- 用户

	private Map<String, Object> userRegister(Req q) {
		String name = q.s("username");
		if (name.isBlank()) return fail("用户名不能为空");
		if (q.s("pwd0").isEmpty()) return fail("密码不能为空");
		if (users.values().stream().anyMatch(u -> u.username.equals(name))) return fail("用户名已存在");
		User u = new User();
		u.id = next("user");
		u.username = name;
		u.pwd = q.s("pwd0");
		u.email = q.s("email");
		setPosition(u, q);
		for (Part f : q.files("upfile")) u.header = save(images, "h" + u.id, f);
		users.put(u.id, u);
		Map<String, Object> r = ok(new ArrayList<>());
		r.put("uid", u.id);
		return r;
	}

	private Map<String, Object> userLogin(Req q) {
		User u = users.values().stream().filter(x -> x.username.equals(q.s("username"))).findFirst().orElse(null);
		if (u == null || !u.pwd.equals(q.s("pwd"))) return fail("用户名或密码错误");
		setPosition(u, q);
		Map<String, Object> r = ok(new ArrayList<>());
		r.put("uid", u.id);
		return r;
	}

	private Map<String, Object> userInfo(Req q) {
		User u = user(q.s("uid"));
		if (u == null) return fail("用户不存在", obj());
		return ok(obj("uid", u.id, "username", u.username, "email", u.email, "header", u.header, "sex", u.sex,
				"birthday", u.birthday, "grouptitle", levels.floorEntry(u.credits).getValue(), "credits", str(u.credits),
				"belong_college", u.belongCollege, "ancestral", u.ancestral));
	}

	private Map<String, Object> userUpdate(Req q) {
		User u = user(q.s("uid"));
		if (u == null) return fail("用户不存在");
		String name = q.s("username");
		if (name.isBlank()) return fail("用户名不能为空");
		if (users.values().stream().anyMatch(x -> x != u && x.username.equals(name))) return fail("用户名已存在");
		u.username = name;
		u.sex = q.s("sex");
		u.belongCollege = q.s("belong_college");
		u.ancestral = q.s("ancestral");
		u.birthday = q.s("birthday");
		for (Part f : q.files("upfile")) u.header = save(images, "h" + u.id, f);
		Map<String, Object> r = ok(new ArrayList<>());
		r.put("header", u.header);
		return r;
	}

	private Map<String, Object> updateLatLong(Req q) {
		User u = user(q.s("uid"));
		if (u == null) return fail("用户不存在");
		setPosition(u, q);
		return ok(new ArrayList<>());
	}

	private Map<String, Object> userFeedback(Req q) {
		if (q.s("content").isBlank()) return fail("反馈内容不能为空");
		feedback.add(new String[] { q.s("username"), q.s("content"), str(now()) });
		return ok(new ArrayList<>());
	}

	private Map<String, Object> setJurisdiction(Req q) {
		User u = user(q.s("uid"));
		if (u == null) return fail("用户不存在");
		if (!List.of("0", "1", "2").contains(q.s("state"))) return fail("访问权限设置无效");
		u.access = Integer.parseInt(q.s("state"));
		return ok(new ArrayList<>());
	}

	/** lat 与 long 都有值时才记下位置（定位之前客户端发空串）。 */
	private static void setPosition(User u, Req q) {
		if (!q.s("lat").isBlank() && !q.s("long").isBlank()) {
			u.lat = q.s("lat");
			u.lng = q.s("long");
		}
	}

	// ---------------------------------------------------------------- 学校

	private Map<String, Object> college(College c, String uid) {
		return obj("fid", c.fid, "name", c.name, "description", c.description, "icon", c.icon, "banner", c.banner,
				"attention_num", str(c.followers.size()), "is_attention", c.followers.contains(uid) ? 1 : 0);
	}

	private List<College> collegesOf(String uid) {
		return colleges.values().stream().filter(c -> c.followers.contains(uid)).collect(Collectors.toList());
	}

	private Map<String, Object> allCollegeList(Req q) {
		String azid = q.s("azid");
		return paged(q, colleges.values().stream().filter(c -> c.name.contains(q.s("college")) && (azid.isEmpty() || azid.equals(c.azid)))
				.collect(Collectors.toList()), c -> college(c, q.s("uid")));
	}

	private Map<String, Object> attentionCollege(Req q, boolean follow) {
		College c = colleges.get(q.s("fid"));
		if (user(q.s("uid")) == null) return fail("请先登录");
		if (c == null) return fail("学校不存在");
		if (follow) c.followers.add(q.s("uid"));
		else c.followers.remove(q.s("uid"));
		return ok(new ArrayList<>());
	}

	private Map<String, Object> verifyAttentionCollege(Req q) {
		College c = colleges.get(q.s("fid"));
		if (c == null) return fail("学校不存在");
		Map<String, Object> r = ok(new ArrayList<>());
		r.put("e", c.followers.contains(q.s("uid")) ? "1" : "0");
		return r;
	}

	/** 关注了某学校的人；college 可以是 fid 或学校名。 */
	private Map<String, Object> attentionCollegePerson(Req q) {
		College c = colleges.values().stream().filter(x -> x.fid.equals(q.s("college")) || x.name.equals(q.s("college")))
				.findFirst().orElse(null);
		if (c == null) return fail("学校不存在");
		return people(q, u -> c.followers.contains(u.id));
	}

	// ---------------------------------------------------------------- 帖子

	private static final Comparator<Post> NEWEST = Comparator.comparingInt((Post p) -> -Integer.parseInt(p.pid));
	/** 热度：赞数与评论数之和，相同则浏览数多的在前，再相同则新的在前。 */
	private static final Comparator<Post> HOT = Comparator.comparingInt((Post p) -> -(p.praise + p.comments.size()))
			.thenComparingInt(p -> -p.browse).thenComparing(NEWEST);

	private Map<String, Object> postItem(Post p) {
		User a = users.get(p.uid);
		String college = colleges.get(p.fid).name, category = categories.get(p.cid);
		return obj("pid", p.pid, "fid", p.fid, "cid", p.cid, "subject", p.subject, "message", p.message,
				"dateline", str(p.dateline), "praise_num", str(p.praise), "comment_num", str(p.comments.size()),
				"browse_num", str(p.browse), "authorid", a.id, "authorname", a.username, "authorheader", a.header,
				"htuname", p.htuname, "img", p.img, "grouptitle", college, "name", college, "co_name", college,
				"cname", category, "typename", category);
	}

	private Map<String, Object> postList(Req q, Predicate<Post> which, Comparator<Post> order) {
		return paged(q, posts.values().stream().filter(which).sorted(order).collect(Collectors.toList()), this::postItem);
	}

	private Map<String, Object> publishPost(Req q) {
		User u = user(q.s("uid"));
		if (u == null) return fail("请先登录");
		if (!colleges.containsKey(q.s("fid"))) return fail("学校不存在");
		if (!categories.containsKey(q.s("cid"))) return fail("请选择帖子分类");
		if (q.s("subject").isBlank()) return fail("标题不能为空");
		Post p = new Post();
		p.pid = next("post");
		p.uid = u.id;
		p.fid = q.s("fid");
		p.cid = q.s("cid");
		p.subject = q.s("subject");
		p.message = q.s("message");
		p.dateline = now();
		for (Part f : q.files("pic[]")) p.img.add(save(imagesC, "p" + p.pid, f));
		posts.put(p.pid, p);
		u.credits += 2;
		return ok(new ArrayList<>());
	}

	private Map<String, Object> postDetails(Req q) {
		Post p = posts.get(q.s("pid"));
		if (p == null) return fail("帖子不存在", obj());
		User a = users.get(p.uid);
		return ok(obj("pid", p.pid, "subject", p.subject, "message", p.message, "dateline", str(p.dateline),
				"praise_num", str(p.praise), "comment_num", str(p.comments.size()), "browse_num", str(p.browse),
				"uid", a.id, "username", a.username, "header", a.header, "sex", a.sex, "birthday", a.birthday, "img", p.img));
	}

	/** stati：browse（或 1）浏览数加一；praise（或 2）赞加一，每人一次。 */
	private Map<String, Object> postNum(Req q) {
		Post p = posts.get(q.s("pid"));
		if (p == null) return fail("帖子不存在");
		String stati = q.s("stati");
		if (stati.equals("browse") || stati.equals("1")) {
			p.browse++;
		} else if (stati.equals("praise") || stati.equals("2")) {
			User u = user(q.s("uid"));
			if (u == null) return fail("请先登录");
			if (!p.praisedBy.add(u.id)) return fail("你已经赞过了");
			p.praise++;
			p.htuname = u.username;
		} else {
			return fail("未知的操作");
		}
		return ok(new ArrayList<>());
	}

	private Map<String, Object> delPost(Req q) {
		Post p = posts.remove(q.s("pid"));
		if (p == null) return fail("帖子不存在");
		p.comments.forEach(c -> comments.remove(c.id));
		p.img.forEach(imagesC::remove);
		return ok(new ArrayList<>());
	}

	private Map<String, Object> insertComment(Req q) {
		User u = user(q.s("uid"));
		Post p = posts.get(q.s("pid"));
		if (u == null) return fail("请先登录");
		if (p == null) return fail("帖子不存在");
		if (q.s("comment").isBlank()) return fail("评论不能为空");
		Comment c = comment(u, q.s("comment"));
		c.post = p;
		p.comments.add(c);
		comments.put(c.id, c);
		p.htuname = u.username;
		u.credits++;
		return ok(new ArrayList<>());
	}

	private Map<String, Object> commentList(Req q, boolean withReplies) {
		Post p = posts.get(q.s("pid"));
		if (p == null) return fail("帖子不存在");
		List<Object> l = new ArrayList<>();
		for (Comment c : p.comments) {
			User u = users.get(c.uid);
			Map<String, Object> m = obj("id", c.id, "uid", u.id, "comment", c.text, "dateline", str(c.dateline),
					"username", u.username, "header", u.header, "sex", u.sex, "birthday", u.birthday);
			if (withReplies) m.put("reply", replies(c));
			l.add(m);
		}
		return ok(l);
	}

	private List<Object> replies(Comment c) {
		return c.replies.stream().map(r -> obj("uid", r[0], "username", users.get(r[0]).username, "content", r[1]))
				.collect(Collectors.toList());
	}

	private Map<String, Object> insertReply(Req q) {
		User u = user(q.s("uid"));
		Comment c = comments.get(q.s("cid"));
		if (u == null) return fail("请先登录");
		if (c == null) return fail("评论不存在");
		if (q.s("content").isBlank()) return fail("回复不能为空");
		c.replies.add(new String[] { u.id, q.s("content") });
		return ok(new ArrayList<>());
	}

	private Map<String, Object> replyList(Req q) {
		Comment c = comments.get(q.s("cid"));
		return c == null ? fail("评论不存在") : ok(replies(c));
	}

	/** 用户评论过的帖子，最近评论的在前；comment 是他在该帖的各条评论。 */
	private Map<String, Object> myCommentList(Req q) {
		Map<Post, List<Object>> mine = new LinkedHashMap<>();
		comments.values().stream().filter(c -> c.uid.equals(q.s("uid")))
				.sorted(Comparator.comparingInt((Comment c) -> -Integer.parseInt(c.id)))
				.forEach(c -> mine.computeIfAbsent(c.post, p -> new ArrayList<>()).add(0, obj("comment", c.text)));
		List<Object> l = new ArrayList<>();
		mine.forEach((p, texts) -> l.add(obj("pid", p.pid, "subject", p.subject, "dateline", str(p.dateline),
				"name", colleges.get(p.fid).name, "comment_num", str(p.comments.size()), "browse_num", str(p.browse),
				"praise_num", str(p.praise), "comment", texts)));
		return ok(l);
	}

	// ---------------------------------------------------------------- 好友

	private Set<String> friendsOf(String uid) {
		return friends.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	/** 0 无关系，1 a 已向 b 发请求，2 b 已向 a 发请求，3 双向好友。 */
	private int relation(String a, String b) {
		if (friendsOf(a).contains(b)) return 3;
		if (requests.contains(a + ">" + b)) return 1;
		return requests.contains(b + ">" + a) ? 2 : 0;
	}

	/** 搜索或附近的人的一行；meter 为到 uid 的距离（米），算不出时为 ""。 */
	private Map<String, Object> person(User u, User me) {
		return obj("uid", u.id, "username", u.username, "header", u.header, "sex", u.sex, "name", u.belongCollege,
				"birthday", u.birthday, "lat", u.lat, "long", u.lng, "meter", me == null || meter(me.lat, me.lng, u.lat, u.lng) < 0 ? "" : meter(me.lat, me.lng, u.lat, u.lng),
				"state", me == null ? 0 : relation(me.id, u.id));
	}

	private Map<String, Object> people(Req q, Predicate<User> which) {
		User me = user(q.s("uid"));
		return ok(users.values().stream().filter(u -> !u.id.equals(q.s("uid")) && which.test(u)).map(u -> person(u, me))
				.collect(Collectors.toList()));
	}

	/** 有位置的其他用户，由近到远。 */
	private Map<String, Object> nearbyPerson(Req q) {
		User me = user(q.s("uid"));
		if (me == null) return fail("用户不存在");
		return ok(users.values().stream().filter(u -> u != me && meter(me.lat, me.lng, u.lat, u.lng) >= 0)
				.sorted(Comparator.comparingDouble(u -> meter(me.lat, me.lng, u.lat, u.lng))).map(u -> person(u, me))
				.collect(Collectors.toList()));
	}

	private Map<String, Object> addFriend(Req q) {
		String uid = q.s("uid"), fuid = q.s("fuid");
		if (user(uid) == null || user(fuid) == null) return fail("用户不存在");
		switch (q.s("state")) {
		case "1":
			if (uid.equals(fuid)) return fail("不能添加自己为好友");
			int rel = relation(uid, fuid);
			if (rel == 3) return fail("你们已经是好友");
			if (rel == 1) return fail("已发送过好友请求");
			requests.add(uid + ">" + fuid);
			News n = new News();
			n.id = next("news");
			n.to = fuid;
			n.from = uid;
			news.put(n.id, n);
			return ok(new ArrayList<>());
		case "2":
			if (!requests.remove(fuid + ">" + uid) && relation(uid, fuid) != 3) return fail("没有这条好友请求");
			requests.remove(uid + ">" + fuid);
			friendsOf(uid).add(fuid);
			friendsOf(fuid).add(uid);
			return ok(new ArrayList<>());
		case "0":
			requests.remove(fuid + ">" + uid);
			return ok(new ArrayList<>());
		default:
			return fail("未知的操作");
		}
	}

	private Map<String, Object> delFriend(Req q) {
		String uid = q.s("uid"), fuid = q.s("fuid");
		if (!friendsOf(uid).remove(fuid)) return fail("你们还不是好友");
		friendsOf(fuid).remove(uid);
		return ok(new ArrayList<>());
	}

	/**
	 * 自己看自己时总可浏览（state 3，权限 0）。客户端不看 s，只读 state 和 jurisdiction，
	 * 所以用户不存在时也带上这两项，按私密（1）回答，资料页便提示没有权限而不是反复重发。
	 */
	private Map<String, Object> estimateFriend(Req q) {
		String uid = q.s("uid"), fuid = q.s("fuid");
		User f = user(fuid);
		Map<String, Object> r = f == null ? fail("用户不存在") : ok(new ArrayList<>());
		r.put("state", uid.equals(fuid) ? 3 : relation(uid, fuid));
		r.put("jurisdiction", f == null ? 1 : uid.equals(fuid) ? 0 : f.access);
		return r;
	}

	private Map<String, Object> newsQueue(Req q) {
		return ok(news.values().stream().filter(n -> n.to.equals(q.s("uid"))).map(n -> {
			User u = users.get(n.from);
			return obj("id", n.id, "send_uid", u.id, "username", u.username, "header", u.header, "sex", u.sex, "birthday", u.birthday);
		}).collect(Collectors.toList()));
	}

	// ---------------------------------------------------------------- 活动

	/** 活动回复里发布者的性别写成“男”/“女”（活动列表和详情按文字比较）。 */
	private Map<String, Object> meeting(Meeting m) {
		User u = users.get(m.uid);
		return obj("id", m.id, "uid", m.uid, "title", m.title, "type", m.type, "people_num", m.peopleNum, "cost", m.cost,
				"address", m.address, "detail", m.detail, "activity_time", m.time, "campaign_type", m.campaignType,
				"apply_num", str(m.applies.size()), "com_num", str(m.comments.size()), "lat", m.lat, "long", m.lng,
				"username", u.username, "header", u.header, "sex", u.sex.equals("1") ? "男" : u.sex.equals("0") ? "女" : "");
	}

	private Map<String, Object> insertActivity(Req q) {
		User u = user(q.s("uid"));
		if (u == null) return fail("请先登录");
		if (q.s("title").isBlank()) return fail("标题不能为空");
		Meeting m = new Meeting();
		m.id = next("meeting");
		m.uid = u.id;
		m.title = q.s("title");
		m.type = q.s("type");
		m.peopleNum = q.s("people_num");
		m.cost = q.s("cost");
		m.address = q.s("address");
		m.detail = q.s("detail");
		m.time = q.s("activity_time");
		m.lat = q.s("lat");
		m.lng = q.s("long");
		m.campaignType = q.s("campaign_type");
		meetings.put(m.id, m);
		return ok(new ArrayList<>());
	}

	/** 人数条件：2 即两人，3-6 为三到六人，6+ 为六人及以上。 */
	private static boolean peopleMatch(String filter, String peopleNum) {
		int n;
		try {
			n = Integer.parseInt(peopleNum);
		} catch (NumberFormatException e) {
			return filter.isEmpty();
		}
		switch (filter) {
		case "": return true;
		case "2": return n == 2;
		case "3-6": return n >= 3 && n <= 6;
		case "6+": return n >= 6;
		default: return false;
		}
	}

	/** 附近活动：按条件筛选，离 uid 近的在前，无法计算距离的排在后面（新的在前），meter 为 "" 。 */
	private Map<String, Object> searchActivity(Req q) {
		User me = user(q.s("uid"));
		String sex = q.s("sex").equals("男") ? "1" : q.s("sex").equals("女") ? "0" : "";
		Function<Meeting, Double> dist = m -> me == null ? -1 : meter(me.lat, me.lng, m.lat, m.lng);
		List<Meeting> l = meetings.values().stream()
				.filter(m -> sex.isEmpty() || users.get(m.uid).sex.equals(sex))
				.filter(m -> peopleMatch(q.s("people_num"), m.peopleNum))
				.filter(m -> q.s("campaignType").isEmpty() || q.s("campaignType").equals(m.campaignType))
				.sorted(Comparator.comparing((Meeting m) -> dist.apply(m) < 0).thenComparing(dist)
						.thenComparingInt(m -> -Integer.parseInt(m.id)))
				.collect(Collectors.toList());
		return paged(q, l, m -> {
			Map<String, Object> o = meeting(m);
			double d = dist.apply(m);
			o.put("meter", d < 0 ? "" : str(Math.round(d)));
			return o;
		});
	}

	private Map<String, Object> activityDetail(Req q) {
		Meeting m = meetings.get(q.s("id"));
		if (m == null) return fail("活动不存在", obj());
		User me = user(q.s("uid"));
		Map<String, Object> o = meeting(m);
		double d = me == null ? -1 : meter(me.lat, me.lng, m.lat, m.lng);
		o.put("meter", str(Math.round(Math.max(d, 0))));
		o.put("apply_state", m.applies.stream().filter(a -> a.uid.equals(q.s("uid"))).map(a -> a.state).findFirst().orElse("-1"));
		o.put("apply", m.applies.stream().map(a -> obj("uid", a.uid, "header", users.get(a.uid).header, "state", a.state))
				.collect(Collectors.toList()));
		return ok(o);
	}

	private Map<String, Object> insertApply(Req q) {
		User u = user(q.s("uid"));
		Meeting m = meetings.get(q.s("aid"));
		if (u == null) return fail("请先登录");
		if (m == null) return fail("活动不存在");
		if (m.uid.equals(u.id)) return fail("不能报名自己发布的活动");
		if (m.applies.stream().anyMatch(a -> a.uid.equals(u.id))) return fail("你已经报过名了");
		Apply a = new Apply();
		a.id = next("apply");
		a.uid = u.id;
		a.meeting = m;
		a.dateline = now();
		m.applies.add(a);
		applies.put(a.id, a);
		return ok(new ArrayList<>());
	}

	/** 报名列表；meter 为报名者到活动地点的距离（米，未知为 0）。 */
	private Map<String, Object> applyList(Req q) {
		Meeting m = meetings.get(q.s("id"));
		if (m == null) return fail("活动不存在");
		return ok(m.applies.stream().map(a -> {
			User u = users.get(a.uid);
			return obj("id", a.id, "uid", u.id, "username", u.username, "header", u.header, "sex", u.sex, "lat", u.lat,
					"long", u.lng, "state", a.state, "dateline", str(a.dateline),
					"meter", str(Math.round(Math.max(meter(u.lat, u.lng, m.lat, m.lng), 0))));
		}).collect(Collectors.toList()));
	}

	private Map<String, Object> setApplyState(Req q) {
		Apply a = applies.get(q.s("id"));
		if (a == null) return fail("报名不存在");
		if (!q.s("state").equals("0") && !q.s("state").equals("1")) return fail("未知的操作");
		a.state = q.s("state");
		return ok(new ArrayList<>());
	}

	/** 我的活动：用户最近发布的一个活动；没有时 s=1。 */
	private Map<String, Object> myActivity(Req q) {
		return meetings.values().stream().filter(m -> m.uid.equals(q.s("uid"))).max(Comparator.comparingInt(m -> Integer.parseInt(m.id)))
				.map(m -> ok(meeting(m))).orElseGet(() -> fail("还没有发布过活动", obj()));
	}

	/** 我参加的活动：报过名的活动，最近报名的在前。 */
	private Map<String, Object> myApActivity(Req q) {
		return ok(newest(applies.values().stream().filter(a -> a.uid.equals(q.s("uid"))), a -> a.id).stream()
				.map(a -> meeting(a.meeting)).collect(Collectors.toList()));
	}

	private Map<String, Object> delActivity(Req q) {
		Meeting m = meetings.remove(q.s("id"));
		if (m == null) return fail("活动不存在");
		m.applies.forEach(a -> applies.remove(a.id));
		return ok(new ArrayList<>());
	}

	private Map<String, Object> insertActivityCom(Req q) {
		User u = user(q.s("uid"));
		Meeting m = meetings.get(q.s("aid"));
		if (u == null) return fail("请先登录");
		if (m == null) return fail("活动不存在");
		if (q.s("content").isBlank()) return fail("评论不能为空");
		m.comments.add(comment(u, q.s("content")));
		return ok(new ArrayList<>());
	}

	private Map<String, Object> activityComList(Req q) {
		Meeting m = meetings.get(q.s("aid"));
		if (m == null) return fail("活动不存在");
		return ok(m.comments.stream().map(c -> {
			User u = users.get(c.uid);
			return obj("id", c.id, "uid", u.id, "username", u.username, "header", u.header, "content", c.text,
					"dateline", str(c.dateline));
		}).collect(Collectors.toList()));
	}

	// ---------------------------------------------------------------- 日志与相册

	private Map<String, Object> insertLog(Req q) {
		User u = user(q.s("uid"));
		if (u == null) return fail("请先登录");
		if (q.s("title").isBlank()) return fail("标题不能为空");
		Log l = new Log();
		l.id = next("log");
		l.uid = u.id;
		l.title = q.s("title");
		l.content = q.s("content");
		l.dateline = now();
		logs.put(l.id, l);
		return ok(new ArrayList<>());
	}

	private Map<String, Object> updateLog(Req q) {
		Log l = logs.get(q.s("id"));
		if (l == null) return fail("日志不存在");
		if (q.s("title").isBlank()) return fail("标题不能为空");
		l.title = q.s("title");
		l.content = q.s("content");
		return ok(new ArrayList<>());
	}

	private Map<String, Object> logDetails(Req q) {
		Log l = logs.get(q.s("id"));
		if (l == null) return fail("日志不存在", obj());
		return ok(obj("id", l.id, "uid", l.uid, "title", l.title, "content", l.content, "dateline", str(l.dateline)));
	}

	private Map<String, Object> insertPicture(Req q) {
		User u = user(q.s("uid"));
		if (u == null) return fail("请先登录");
		List<Part> files = q.files("pic[]");
		if (files.isEmpty()) return fail("请选择图片");
		for (Part f : files) {
			Picture p = new Picture();
			p.id = next("picture");
			p.uid = u.id;
			p.file = save(imagesC, "a" + p.id, f);
			p.dateline = now();
			pictures.put(p.id, p);
		}
		return ok(new ArrayList<>());
	}

	private Map<String, Object> delPicture(Req q) {
		Picture p = pictures.remove(q.s("id"));
		if (p == null) return fail("图片不存在");
		imagesC.remove(p.file);
		return ok(new ArrayList<>());
	}

	// ---------------------------------------------------------------- 工具

	private User user(String uid) {
		return users.get(uid);
	}

	private Comment comment(User u, String text) {
		Comment c = new Comment();
		c.id = next("comment");
		c.uid = u.id;
		c.text = text;
		c.dateline = now();
		return c;
	}

	private String next(String kind) {
		return String.valueOf(counters.merge(kind, 1, Integer::sum));
	}

	/** 保存上传的文件，返回服务器给它起的文件名（保留原来的扩展名）。 */
	private String save(Map<String, byte[]> dir, String prefix, Part f) {
		String name = f.filename == null ? "" : f.filename;
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot).toLowerCase() : ".jpg";
		String file = prefix + "_" + next("file") + ext;
		dir.put(file, f.data);
		return file;
	}

	private static <T> List<T> newest(Stream<T> items, Function<T, String> id) {
		return items.sorted(Comparator.comparingInt((T t) -> -Integer.parseInt(id.apply(t)))).collect(Collectors.toList());
	}

	/** 分页：pageIndex 从 1 起，displayNumber 每页条数；total 是总页数。 */
	private <T> Map<String, Object> paged(Req q, List<T> items, Function<T, Object> row) {
		int size = number(q.s("displayNumber"), 15), page = number(q.s("pageIndex"), 1);
		int from = (int) Math.min((long) (page - 1) * size, items.size());
		Map<String, Object> r = ok(items.subList(from, Math.min(from + size, items.size())).stream().map(row)
				.collect(Collectors.toList()));
		r.put("total", (items.size() + size - 1) / size);
		return r;
	}

	private static int number(String s, int otherwise) {
		try {
			int n = Integer.parseInt(s.trim());
			return n > 0 ? n : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** 两点间的距离（米）；有一点没有位置时为 -1。 */
	static double meter(String lat1, String lng1, String lat2, String lng2) {
		try {
			double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
			double dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dLng / 2), 2);
			return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String str(long n) {
		return String.valueOf(n);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object data) {
		return obj("s", 0, "e", "", "data", data);
	}

	private static Map<String, Object> fail(String e) {
		return fail(e, new ArrayList<>());
	}

	private static Map<String, Object> fail(String e, Object data) {
		return obj("s", 1, "e", e, "data", data);
	}

	/** 一行 JSON；非 ASCII 字符写成 \\uXXXX，不管客户端用哪种字符集读都不会乱码。 */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			String sep = "";
			for (Object x : (List<?>) o) {
				b.append(sep);
				write(b, x);
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof Number) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : String.valueOf(o).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}
}
