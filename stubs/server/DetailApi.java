/*
 * 替代舞蹈门户后台的一部分（mobile.php）：详情（E49-E51、E53-E55），赞和收藏（E56-E68），
 * 评论的列表、发表、赞、举报（E69-E92），我的收藏、浏览记录、我的评论（E93-E113）。
 * 赞、收藏、浏览记录按用户存在 like、favorite、viewlog 表，内容表里的 likes、favorites、views、comments 跟着改；
 * 评论和回复存在 comment 表，回复存成 [quote]原评论[/quote]回复；评论的赞在 commentlike 表，举报在 report 表。
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import server.BackendServer.Req;

final class DetailApi {

	/** 培训详情 xInfo 里照表里的列给的字段（表里没有的列给空串） */
	private static final String PX_FIELDS = "title,username,addtime,subinfo,province,city,district,address,mobile,tel,qq,email,"
			+ "website,youku,worker,daoshi,jigou,longtime,fromdate,todate,price,unit,discount,otherdiscount,maxmember,otherdesc,"
			+ "freehomedesc,earnest,info";
	/** 详情里带的评论条数 */
	private static final int DETAIL_COMMENTS = 10;
	/** 相关、同系列的条数 */
	private static final int RELATED = 6;

	private DetailApi() {
	}

	static void register(Map<String, DanceApi.Api> apis) {
		for (final String mod : DanceApi.MODULE.keySet()) {
			String m = DanceApi.MODULE.get(mod) + "/" + mod + "/";
			apis.put(m + "favorite", r -> mark(r, "favorite", mod));
			apis.put(m + "myfavorite", r -> myFavorite(r, mod));
			apis.put(m + "myviewlog", r -> myViewlog(r, mod));
			apis.put(m + "mycomment", r -> myComment(r, mod));
			// 单曲没有赞和评论，它的详情另有地方答
			if (!"music".equals(mod)) {
				apis.put(m + "view", r -> view(r, mod));
				apis.put(m + "like", r -> mark(r, "like", mod));
				apis.put(m + "commentlist", r -> commentList(r, mod));
				apis.put(m + "commentpost", r -> commentPost(r, mod));
				apis.put(m + "commentlike", DetailApi::commentLike);
				apis.put(m + "commentreport", DetailApi::commentReport);
			}
		}
	}

	// ---------------------------------------------------------------- 详情

	/** E49-E51、E53-E55 详情：浏览数加一，登录的用户记一条浏览记录，带上他赞过、收藏过没有 */
	private static Object view(Req r, String mod) {
		Map<String, String> row = find(mod, id(r, mod));
		if (row == null) {
			return DanceApi.fail("内容不存在");
		}
		count(row, "views", 1);
		String uid = AccountApi.byUid(r.p("uid")) == null ? "" : r.p("uid");
		if (!uid.isEmpty()) {
			viewed(uid, mod, row.get("id"));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if ("video".equals(mod)) {
			data.put("adInfo", ad(mod));
			data.put("videoInfo", videoInfo(row, uid));
			data.put("albumList", related(mod, row, "wuzhe", "舞者的其他舞码", "id,wuzhetag,title,pic"));
			data.put("aboutList", related(mod, row, "sortid", "相关舞码", "id,wuzhetag,title,pic"));
		} else if ("mv".equals(mod)) {
			data.put("adInfo", ad(mod));
			data.put("xInfo", mvInfo(row, uid));
			data.put("aboutList", related(mod, row, "tagid", "相关MV", "id,artistname,title,pic"));
		} else if ("album".equals(mod)) {
			data.put("xInfo", albumInfo(row, uid));
			List<Object> songs = new ArrayList<Object>();
			for (Map<String, String> m : DanceApi.store().where("music", "aid", row.get("id"))) {
				if (!"0".equals(m.get("audit"))) {
					Map<String, Object> o = DanceApi.item("music", m, "id,title,url,addtime,size,mid,vid");
					o.put("url_down", o.get("url"));
					songs.add(o);
				}
			}
			data.put("musicList", songs);
		} else {
			data.put("xInfo", pxInfo(mod, row, uid));
			List<Object> jigou = new ArrayList<Object>();
			for (Map<String, String> j : DanceApi.store().where("jigou", "title", col(row, "jigou"))) {
				jigou.add(DanceApi.item("jigou", j, "id,title,pic"));
			}
			data.put("jigouList", jigou);
		}
		data.put("commentList", detailComments(mod, row));
		return DanceApi.ok(data);
	}

	private static Map<String, Object> videoInfo(Map<String, String> row, String uid) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		// 高清是上传的原片，标清、超清有就给
		o.put("vhurl", url(row.get("url")));
		o.put("vsurl", url(col(row, "surl")));
		o.put("vshurl", url(col(row, "hurl")));
		o.put("vhurl_down", o.get("vhurl"));
		o.put("vsurl_down", o.get("vsurl"));
		o.put("vshurl_down", o.get("vshurl"));
		o.put("murl_down", url(col(row, "murl")));
		for (String f : new String[] { "id", "title", "username", "wuzhetag", "vinfo" }) {
			o.put(f, col(row, f));
		}
		o.put("pic", url(row.get("pic")));
		o.put("updatetime", row.get("addtime"));
		o.put("views", num(row, "views"));
		o.put("vdowns", num(row, "downs"));
		for (String f : new String[] { "comments", "likes", "favorites" }) {
			o.put(f, num(row, f));
		}
		flags(o, uid, "video", row, 1);
		share(o, "video", row, col(row, "vinfo"));
		return o;
	}

	private static Map<String, Object> mvInfo(Map<String, String> row, String uid) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("url", url(row.get("url")));
		o.put("url_down", o.get("url"));
		o.put("surl", url(col(row, "surl")));
		o.put("surl_down", o.get("surl"));
		o.put("hurl", url(col(row, "hurl")));
		o.put("hurl_down", o.get("hurl"));
		for (String f : new String[] { "id", "vid", "sid", "title", "username", "message" }) {
			o.put(f, col(row, f));
		}
		o.put("updatetime", row.get("addtime"));
		for (String f : new String[] { "views", "downs", "comments", "likes", "favorites" }) {
			o.put(f, num(row, f));
		}
		flags(o, uid, "mv", row, 1);
		share(o, "mv", row, col(row, "message").replaceAll("<[^>]*>", ""));
		return o;
	}

	private static Map<String, Object> albumInfo(Map<String, String> row, String uid) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (String f : new String[] { "id", "title", "username", "addtime", "message", "artistname" }) {
			o.put(f, col(row, f));
		}
		o.put("pic", url(row.get("pic")));
		for (String f : new String[] { "views", "comments", "likes", "favorites" }) {
			o.put(f, num(row, f));
		}
		flags(o, uid, "album", row, 1);
		return o;
	}

	/** 培训的 liked、favorited 是文字 "1"/"0"；联系人没有时是发布人 */
	private static Map<String, Object> pxInfo(String mod, Map<String, String> row, String uid) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (String f : PX_FIELDS.split(",")) {
			o.put(f, col(row, f));
		}
		o.put("pic", url(row.get("pic")));
		o.put("bgpic", o.get("pic"));
		o.put("dzusername", col(row, "worker").isEmpty() ? row.get("username") : col(row, "worker"));
		// 导师的风格是分类的名字
		List<String> fengge = new ArrayList<String>();
		for (String sid : col(row, "fenggeid").split(",")) {
			for (Map<String, String> s : DanceApi.store().where("sort", "sid", sid.trim())) {
				fengge.add(s.get("title"));
			}
		}
		o.put("fengge", String.join(",", fengge));
		// 优惠规则1是没有优惠，其他费用0是没有
		o.put("priceruler", col(row, "priceruler").isEmpty() ? "1" : col(row, "priceruler"));
		o.put("otherprice", col(row, "otherprice").isEmpty() ? "0" : col(row, "otherprice"));
		for (String f : new String[] { "views", "favorites", "comments" }) {
			o.put(f, num(row, f));
		}
		flags(o, uid, mod, row, "1");
		share(o, mod, row, col(row, "info").replaceAll("<[^>]*>", ""));
		return o;
	}

	/** 赞过、收藏过是yes，没有是0（同样的类型） */
	private static void flags(Map<String, Object> o, String uid, String mod, Map<String, String> row, Object yes) {
		Object no = yes instanceof String ? "0" : (Object) 0;
		o.put("liked", marked("like", uid, mod, row.get("id")) ? yes : no);
		o.put("favorited", marked("favorite", uid, mod, row.get("id")) ? yes : no);
	}

	/** 分享的网页、标题、文字、图片 */
	private static void share(Map<String, Object> o, String mod, Map<String, String> row, String text) {
		o.put("shareurl", DanceApi.BASE + "/page/share.html?mod=" + mod + "&id=" + row.get("id"));
		o.put("sharetitle", row.get("title"));
		o.put("sharetext", text);
		o.put("sharepic", url(row.get("pic")));
	}

	/** 片头：place 是 view.表名 的第一条广告，pic 是片头视频 */
	private static Map<String, Object> ad(String mod) {
		Map<String, String> ad = DanceApi.first(DanceApi.store().where("ad", "place", "view." + mod));
		if (ad != null) {
			return DanceApi.item("ad", ad, "pic,url,title,id,mod");
		}
		Map<String, Object> none = new LinkedHashMap<String, Object>();
		for (String f : "pic,url,title,id,mod".split(",")) {
			none.put(f, "");
		}
		return none;
	}

	/** 和这条在某一列上有共同的值（逗号分开的sid）的别的审核通过的记录，最新的在前 */
	private static Map<String, Object> related(String mod, Map<String, String> row, String by, String title, String fields) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> other : DanceApi.store().rows(mod)) {
			if (other != row && !"0".equals(other.get("audit")) && common(col(row, by), col(other, by))) {
				rows.add(other);
			}
		}
		DanceApi.sort(rows, "addtime");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> o : rows.subList(0, Math.min(RELATED, rows.size()))) {
			list.add(DanceApi.item(mod, o, fields));
		}
		Map<String, Object> sec = new LinkedHashMap<String, Object>();
		sec.put("titleText", title);
		sec.put("data", list);
		return sec;
	}

	private static boolean common(String a, String b) {
		for (String x : a.split(",")) {
			for (String y : b.split(",")) {
				if (!x.trim().isEmpty() && x.trim().equals(y.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- 赞、收藏

	/** E56-E68：type 1 赞上（收藏上），2 取消；每人每条只算一次，内容的 likes/favorites 跟着加减 */
	private static Object mark(Req r, String table, String mod) {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		Map<String, String> row = find(mod, id(r, mod));
		if (row == null) {
			return DanceApi.fail("内容不存在");
		}
		String type = r.p("type");
		if (!"1".equals(type) && !"2".equals(type)) {
			return DanceApi.fail("参数错误");
		}
		Map<String, String> mine = mark(table, user.get("uid"), mod, row.get("id"));
		String col = "like".equals(table) ? "likes" : "favorites";
		if ("1".equals(type) && mine == null) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("uid", user.get("uid"));
			m.put("mod", mod);
			m.put("xid", row.get("id"));
			m.put("addtime", DanceApi.now());
			DanceApi.store().rows(table).add(m);
			count(row, col, 1);
		} else if ("2".equals(type) && mine != null) {
			DanceApi.store().rows(table).remove(mine);
			count(row, col, -1);
		}
		return DanceApi.ok(num(row, col));
	}

	/** 这个用户赞过（收藏过）这一条没有；单曲的详情也用 */
	static boolean marked(String table, String uid, String mod, String xid) {
		return !uid.isEmpty() && mark(table, uid, mod, xid) != null;
	}

	private static Map<String, String> mark(String table, String uid, String mod, String xid) {
		for (Map<String, String> m : DanceApi.store().rows(table)) {
			if (uid.equals(m.get("uid")) && mod.equals(m.get("mod")) && xid.equals(m.get("xid"))) {
				return m;
			}
		}
		return null;
	}

	/** 记一条浏览记录：看过的挪到最后（最新），时间改成现在；单曲的详情也用 */
	static void viewed(String uid, String mod, String xid) {
		List<Map<String, String>> log = DanceApi.store().rows("viewlog");
		Map<String, String> old = mark("viewlog", uid, mod, xid);
		if (old != null) {
			log.remove(old);
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("uid", uid);
		m.put("mod", mod);
		m.put("xid", xid);
		m.put("addtime", DanceApi.now());
		log.add(m);
	}

	// ---------------------------------------------------------------- 评论

	/** 详情里的评论：最新的几条，moreText 是评论总数 */
	private static Map<String, Object> detailComments(String mod, Map<String, String> row) {
		List<Map<String, String>> all = comments(mod, row.get("id"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> c : all.subList(0, Math.min(DETAIL_COMMENTS, all.size()))) {
			Map<String, Object> o = comment(c);
			o.put("title", row.get("title"));
			o.put("fromclient", c.get("fromclient"));
			list.add(o);
		}
		Map<String, Object> sec = new LinkedHashMap<String, Object>();
		sec.put("data", list);
		sec.put("moreText", String.valueOf(all.size()));
		return sec;
	}

	/** E69-E74 全部评论：最新的在前，分页 */
	private static Object commentList(Req r, String mod) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> c : DanceApi.page(comments(mod, id(r, mod)), r)) {
			list.add(comment(c));
		}
		return DanceApi.ok(list);
	}

	/** E75-E80 发表评论；cid 不空是回复那一条，存成 [quote]谁：原话[/quote]回复 */
	private static Object commentPost(Req r, String mod) {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		String message = r.p("message").trim();
		if (message.isEmpty()) {
			return DanceApi.fail("请输入评论内容");
		}
		Map<String, String> row = find(mod, id(r, mod));
		if (row == null) {
			return DanceApi.fail("内容不存在");
		}
		String cid = r.p("cid");
		if (!cid.isEmpty()) {
			Map<String, String> to = commentById(cid);
			if (to == null) {
				return DanceApi.fail("评论不存在");
			}
			message = "[quote]" + to.get("username") + "：" + to.get("message").replaceAll("\\[quote\\].*?\\[/quote\\]", "")
					+ "[/quote]" + message;
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("id", DanceApi.store().nextId("comment", "id"));
		c.put("mod", mod);
		c.put("xid", row.get("id"));
		c.put("uid", user.get("uid"));
		c.put("username", user.get("username"));
		c.put("message", message);
		c.put("cid", cid);
		c.put("addtime", DanceApi.now());
		c.put("likes", "0");
		c.put("fromclient", "android");
		DanceApi.store().rows("comment").add(c);
		count(row, "comments", 1);
		return DanceApi.ok(comment(c));
	}

	/** E81-E86 赞评论：只认cid（别的详情页赞评论时都按舞码送来），每人每条一次 */
	private static Object commentLike(Req r) {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		Map<String, String> c = commentById(r.p("cid"));
		if (c == null) {
			return DanceApi.fail("评论不存在");
		}
		for (Map<String, String> l : DanceApi.store().where("commentlike", "cid", c.get("id"))) {
			if (user.get("uid").equals(l.get("uid"))) {
				return DanceApi.fail("已经赞过了");
			}
		}
		Map<String, String> l = new LinkedHashMap<String, String>();
		l.put("uid", user.get("uid"));
		l.put("cid", c.get("id"));
		DanceApi.store().rows("commentlike").add(l);
		count(c, "likes", 1);
		return DanceApi.ok(c.get("likes"));
	}

	/** E87-E92 举报评论：理由不能空，存下来等人审 */
	private static Object commentReport(Req r) {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		String message = r.p("message").trim();
		if (message.isEmpty()) {
			return DanceApi.fail("请输入举报理由");
		}
		Map<String, String> c = commentById(r.p("cid"));
		if (c == null) {
			return DanceApi.fail("评论不存在");
		}
		Map<String, String> rep = new LinkedHashMap<String, String>();
		rep.put("uid", user.get("uid"));
		rep.put("cid", c.get("id"));
		rep.put("message", message);
		rep.put("addtime", DanceApi.now());
		DanceApi.store().rows("report").add(rep);
		return DanceApi.ok(c.get("id"));
	}

	/** 某条内容的评论，最新的在前（同一时间的后发的在前） */
	private static List<Map<String, String>> comments(String mod, String xid) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : DanceApi.store().rows("comment")) {
			if (mod.equals(c.get("mod")) && xid.equals(c.get("xid"))) {
				list.add(c);
			}
		}
		DanceApi.sort(list, "addtime");
		return list;
	}

	private static Map<String, String> commentById(String cid) {
		return DanceApi.first(DanceApi.store().where("comment", "id", cid));
	}

	/** 一条评论；头像是评论人现在的头像 */
	private static Map<String, Object> comment(Map<String, String> c) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		Map<String, String> u = AccountApi.byUid(c.get("uid"));
		o.put("face", u == null ? "" : url(col(u, "face")));
		o.put("id", c.get("id"));
		o.put("username", c.get("username"));
		o.put("msg", c.get("message"));
		o.put("addtime", c.get("addtime"));
		o.put("likes", c.get("likes"));
		return o;
	}

	// ---------------------------------------------------------------- 我的收藏、浏览记录、评论

	/** E93-E99 我的收藏，后收藏的在前；舞码给vid，别的给xid和cmod */
	private static Object myFavorite(Req r, String mod) {
		return myList(r, "favorite", mod, (f, row) -> {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("title", row.get("title"));
			o.put("addtime", f.get("addtime"));
			if ("video".equals(mod)) {
				o.put("vid", row.get("id"));
			} else {
				o.put("xid", row.get("id"));
				o.put("cmod", mod);
			}
			return o;
		});
	}

	/** E100-E106 浏览记录，最近看的在前；舞码给module，别的给mod */
	private static Object myViewlog(Req r, String mod) {
		return myList(r, "viewlog", mod, (v, row) -> {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("xtitle", row.get("title"));
			o.put("addtime", v.get("addtime"));
			o.put("xid", row.get("id"));
			if ("video".equals(mod)) {
				o.put("module", DanceApi.MODULE.get(mod));
			} else {
				o.put("mod", mod);
			}
			return o;
		});
	}

	/** E107-E113 我的评论，最新的在前 */
	private static Object myComment(Req r, String mod) {
		return myList(r, "comment", mod, (c, row) -> {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("title", row.get("title"));
			o.put("msg", c.get("message"));
			o.put("likes", c.get("likes"));
			o.put("cmod", mod);
			o.put("xid", row.get("id"));
			return o;
		});
	}

	/** 登录用户某一类的记录里内容还在的，后加的在前，每条由 item 从记录和内容做成，分页 */
	private static Object myList(Req r, String table, String mod,
			BiFunction<Map<String, String>, Map<String, String>, Map<String, Object>> item) {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> m : mine(table, user.get("uid"), mod)) {
			Map<String, String> row = find(mod, m.get("xid"));
			if (row != null) {
				list.add(item.apply(m, row));
			}
		}
		return DanceApi.ok(DanceApi.page(list, r));
	}

	/** 这个用户某一类的记录，后加的在前 */
	private static List<Map<String, String>> mine(String table, String uid, String mod) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : DanceApi.store().rows(table)) {
			if (uid.equals(m.get("uid")) && mod.equals(m.get("mod"))) {
				list.add(0, m);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- 共用

	/** 内容的id参数：舞码是vid，别的是xid */
	private static String id(Req r, String mod) {
		return r.p("video".equals(mod) ? "vid" : "xid");
	}

	private static Map<String, String> find(String mod, String id) {
		return DanceApi.first(DanceApi.store().where(mod, "id", id));
	}

	/** 列的值，没有这一列是空串 */
	private static String col(Map<String, String> row, String c) {
		String v = row.get(c);
		return v == null ? "" : v;
	}

	/** 计数的列，没有或不是数时是0 */
	private static String num(Map<String, String> row, String c) {
		return String.valueOf(DanceApi.num(row.get(c)));
	}

	/** 计数加减，不小于0；单曲的详情也用 */
	static void count(Map<String, String> row, String c, int delta) {
		row.put(c, String.valueOf(Math.max(0, Long.parseLong(num(row, c)) + delta)));
	}

	private static String url(String path) {
		return Media.url(DanceApi.BASE, path);
	}
}
