/*
 * 替代舞蹈门户的后台接口 http://www.dance-portal.example/source/plugin/appdance/mobile.php?module=..&mod=..&ac=..
 * 以及这个主机上的网页、图片和音视频文件。
 * 除广告外每个请求都要带token（用Des的办法解出来是 ybd_android）；keys（也加了密）列出的参数按同样的办法解密。
 * 回答是 {status,msg,data}。接口按 module/mod/ac 查表分派。
 */
package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import server.BackendServer.Req;

final class DanceApi {

	static final String BASE = "http://" + BackendServer.DANCE_HOST;
	static final String API = "/source/plugin/appdance/mobile.php";
	private static final String TOKEN_ID = "ybd_android";
	private static final String KEY = "dpw92key";

	interface Api {
		Object call(Req r) throws Exception;
	}

	/** module/mod/ac -> 接口；没有mod或ac的那一段是空的，如 "ad//" */
	private static final Map<String, Api> apis = new HashMap<String, Api>();
	/** 不用token的接口 */
	private static final Set<String> open = new HashSet<String>();

	/** 内容表 -> module（表名就是mod） */
	static final Map<String, String> MODULE = new LinkedHashMap<String, String>();
	/** 列表和搜索结果每条的字段 */
	private static final Map<String, String> LIST_FIELDS = new HashMap<String, String>();
	/** 首页各段每条的字段，按 页.表 */
	private static final Map<String, String> PAGE_FIELDS = new HashMap<String, String>();
	/** orderby -> 按哪一列从大到小排，每个module第一个是默认 */
	private static final Map<String, String[][]> ORDERS = new HashMap<String, String[][]>();
	/** 按分类筛选的参数，列名和参数名相同，列里是逗号分开的sid或分类名 */
	private static final String[] SORT_FILTERS = { "sortid", "fengge", "daoju", "zuhe", "dongzuo", "wuzhe", "tag", "tagid",
			"typeid", "fenggeid", "areaid" };
	/** “有舞码/有单曲/有MV”：参数 -> 关联的列 */
	private static final String[][] HAS = { { "hasvku", "vid" }, { "hasmusic", "sid" }, { "hasmv", "mid" } };
	/** 搜索看这些列 */
	private static final String[] SEARCH_COLS = { "title", "artistname", "wuzhetag", "yiname", "username" };
	private static final String AD_FIELDS = "pic,url,title,mod,module,id";

	static {
		MODULE.put("video", "vku");
		MODULE.put("mv", "mku");
		MODULE.put("album", "mku");
		MODULE.put("music", "mku");
		MODULE.put("kecheng", "px");
		MODULE.put("daoshi", "px");
		MODULE.put("jigou", "px");

		LIST_FIELDS.put("video", "title,wuzhetag,pic,id");
		LIST_FIELDS.put("mv", "artistname,id,title,pic");
		LIST_FIELDS.put("album", "artistname,id,title,pic");
		LIST_FIELDS.put("music", "title,id,mid,vid");
		// 培训两条一组，前一条读pic、后一条读pic_s，所以两个都给
		LIST_FIELDS.put("kecheng", "title,id,pic,pic_s,province,city");
		LIST_FIELDS.put("daoshi", "title,id,pic,pic_s,province,city,yiname");
		LIST_FIELDS.put("jigou", "title,id,pic,pic_s,province,city");

		PAGE_FIELDS.put("index.video", "id,uid,title,wuzhetag,pic");
		PAGE_FIELDS.put("index.kecheng", "id,uid,title,pic_s,province,city");
		PAGE_FIELDS.put("index.daoshi", "id,uid,title,pic_s,yiname,province,city");
		PAGE_FIELDS.put("index.jigou", "id,uid,title,pic_s,province,city");
		PAGE_FIELDS.put("index.mv", "id,uid,title,pic_s,artistname");
		PAGE_FIELDS.put("index.music", "id,uid,mid,vid,url,title,artistname,size");
		PAGE_FIELDS.put("vku.video", "id,uid,title,pic,wuzhetag");
		PAGE_FIELDS.put("mku.mv", "id,uid,title,pic,artistname");
		PAGE_FIELDS.put("mku.album", "id,uid,title,pic,artistname");
		PAGE_FIELDS.put("mku.music", "id,mid,vid,uid,title,artistname");
		PAGE_FIELDS.put("px.kecheng", "id,uid,title,province,city,pic_s");
		PAGE_FIELDS.put("px.daoshi", "id,uid,title,province,city,pic_s");
		PAGE_FIELDS.put("px.jigou", "id,uid,title,province,city,pic_s");

		// 舞码：1最新 2播放 3评论 4下载；专辑和培训：0最新 1最热 2星级
		ORDERS.put("vku", new String[][] { { "1", "addtime" }, { "2", "views" }, { "3", "comments" }, { "4", "downs" } });
		ORDERS.put("mku", new String[][] { { "0", "addtime" }, { "1", "views" }, { "2", "stars" } });
		ORDERS.put("px", new String[][] { { "0", "addtime" }, { "1", "views" }, { "2", "stars" } });

		open.add("ad//");
		apis.put("ad//", DanceApi::ad);
		apis.put("config//index", DanceApi::config);
		apis.put("index//index", r -> home("index"));
		for (final String page : new String[] { "vku", "mku", "px" }) {
			apis.put(page + "/index/index", r -> home(page));
		}
		for (final String mod : MODULE.keySet()) {
			String m = MODULE.get(mod) + "/" + mod + "/";
			apis.put(m + "toplist", r -> top(mod));
			apis.put(m + "list", r -> list(r, mod));
			apis.put(m + "search", r -> search(r, mod));
		}
		apis.put("vku/video/getsortmain", r -> ok(sorts("vku", "sortid", "sid", "title")));
		apis.put("vku/video/getsort", r -> ok(groups("vku", "sid")));
		apis.put("mku/index/getsort", r -> ok(groups("mku", "id")));
		for (final String mod : new String[] { "kecheng", "daoshi", "jigou" }) {
			// 这里data是一个分组对象，不是数组
			apis.put("px/" + mod + "/getsort", r -> ok(groups(mod, "sid").get(0)));
		}
		apis.put("px/index/getarea", r -> ok(sorts("px", "areaid", "id", "name")));
		AccountApi.register(apis);
		SongApi.register(apis);
		UploadApi.register(apis);
		DetailApi.register(apis);
	}

	private DanceApi() {
	}

	static void handle(Req r) throws Exception {
		if (!API.equals(r.path)) {
			String path = r.path.substring(1);
			Map<String, String> page;
			synchronized (store()) {
				page = first(store().where("page", "url", path));
			}
			if (page != null) {
				r.send(200, "text/html; charset=utf-8", html(page).getBytes(StandardCharsets.UTF_8));
			} else {
				Media.serve(r, path);
			}
			return;
		}
		String key = r.p("module") + "/" + r.p("mod") + "/" + r.p("ac");
		Api api = apis.get(key);
		if (api == null) {
			r.send(404, "text/plain; charset=utf-8", ("no such api " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object res;
		synchronized (store()) {
			if (!open.contains(key) && !TOKEN_ID.equals(decrypt(r.p("token")))) {
				res = fail("token错误");
			} else if (!decodeKeys(r)) {
				res = fail("参数错误");
			} else {
				res = api.call(r);
			}
		}
		r.sendJson(res);
	}

	// ---------------------------------------------------------------- 请求的加密

	/** keys列出的参数换成明文；解不开就是false。keys里写了但没送来的参数（或是文件）不管 */
	private static boolean decodeKeys(Req r) {
		String keys = r.get("keys");
		if (keys == null) {
			return true;
		}
		String names = decrypt(keys);
		if (names == null) {
			return false;
		}
		for (String n : names.split(",")) {
			n = n.trim();
			String v = r.get(n);
			if (v == null || v.isEmpty()) {
				continue;
			}
			String plain = decrypt(v);
			if (plain == null) {
				return false;
			}
			r.params.put(n, plain);
		}
		return true;
	}

	/** DES/ECB/PKCS5Padding，密钥dpw92key，Base64文本；解不开返回null */
	static String decrypt(String text) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
			return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- 回答

	static Map<String, Object> ok(Object data) {
		return envelope(1, "成功", data);
	}

	static Map<String, Object> fail(String msg) {
		return envelope(0, msg, new ArrayList<Object>());
	}

	static Map<String, Object> envelope(int status, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	// ---------------------------------------------------------------- 启动、配置、首页

	/** E1 启动广告 */
	private static Object ad(Req r) {
		Map<String, String> ad = first(store().where("ad", "place", "start"));
		return ad == null ? fail("暂无广告") : ok(item("ad", ad, "pic,id,module,mod,title,url,second,skip"));
	}

	/** E2 系统配置：分享、关于、帮助、声明的标题和地址，最新版本 */
	private static Object config(Req r) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (Map<String, String> row : store().rows("config")) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("update".equals(row.get("name")) ? "lastvar" : "title", row.get("value"));
			o.put("url", Media.url(BASE, row.get("url")));
			data.put(row.get("name"), o);
		}
		return ok(data);
	}

	/**
	 * E14-E17 首页、舞码、专辑、培训页：广告按 ad.place（页.列表名），各段按 section 表，每段取最新的count条。
	 * 舞码页的 newList 是数组，每段第一条当广告位，所以空段不给。
	 */
	private static Object home(String page) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		// 没有广告的页也给一个空的 adList（首页的三个广告位另算）
		if (!"index".equals(page)) {
			array(data, "adList");
		}
		for (Map<String, String> ad : store().rows("ad")) {
			String place = ad.get("place");
			if (place.startsWith(page + ".")) {
				array(data, place.substring(page.length() + 1)).add(item("ad", ad, AD_FIELDS));
			}
		}
		for (Map<String, String> s : store().where("section", "page", page)) {
			String table = s.get("table");
			String sid = s.get("sid");
			List<Map<String, String>> rows = visible(table);
			if (!sid.isEmpty() && !"0".equals(sid)) {
				List<Map<String, String>> in = new ArrayList<Map<String, String>>();
				for (Map<String, String> row : rows) {
					if (has(row.get("sortid"), "sortid", sid)) {
						in.add(row);
					}
				}
				rows = in;
			}
			sort(rows, "addtime");
			rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(s.get("count"))));
			Map<String, Object> sec = new LinkedHashMap<String, Object>();
			sec.put("titleText", s.get("title"));
			if (!s.get("more").isEmpty()) {
				sec.put("moreText", s.get("more"));
			}
			if ("newList".equals(s.get("list"))) {
				if (rows.isEmpty()) {
					continue;
				}
				sec.put("sid", sid);
				sec.put("data", items(table, rows, PAGE_FIELDS.get(page + "." + table)));
				array(data, "newList").add(sec);
			} else {
				if (!sid.isEmpty()) {
					sec.put("typeid", sid);
				}
				sec.put("data", items(table, rows, PAGE_FIELDS.get(page + "." + table)));
				data.put(s.get("list"), sec);
			}
		}
		return ok(data);
	}

	// ---------------------------------------------------------------- 排行、列表、搜索

	/** E18-E24 排行：按播放/浏览数，前20条 */
	private static Object top(String mod) {
		List<Map<String, String>> rows = visible(mod);
		sort(rows, "views");
		return ok(items(mod, rows.subList(0, Math.min(20, rows.size())), "id,uid,title,hots"));
	}

	/** E32-E38 全部列表：按选中的分类、地区、时间等筛选，按orderby排序，分页 */
	private static Object list(Req r, String mod) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : visible(mod)) {
			if (matches(row, r)) {
				rows.add(row);
			}
		}
		String[][] orders = ORDERS.get(MODULE.get(mod));
		String col = orders[0][1];
		for (String[] o : orders) {
			if (o[0].equals(r.p("orderby"))) {
				col = o[1];
			}
		}
		sort(rows, col);
		return ok(items(mod, page(rows, r), LIST_FIELDS.get(mod)));
	}

	/** E39-E45 搜索：标题、歌手、舞者、艺名、发布人里含srchtxt的（不分大小写），最新的在前，分页 */
	private static Object search(Req r, String mod) {
		String q = r.p("srchtxt").trim().toLowerCase();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : visible(mod)) {
			for (String c : SEARCH_COLS) {
				if (row.containsKey(c) && row.get(c).toLowerCase().contains(q)) {
					rows.add(row);
					break;
				}
			}
		}
		sort(rows, "addtime");
		return ok(items(mod, page(rows, r), LIST_FIELDS.get(mod)));
	}

	/** 记录是否符合请求里选中的条件；空的条件和记录没有的列不筛 */
	private static boolean matches(Map<String, String> row, Req r) {
		for (String f : SORT_FILTERS) {
			String v = r.p(f);
			if (!v.isEmpty() && row.containsKey(f) && !has(row.get(f), f, v)) {
				return false;
			}
		}
		for (String[] h : HAS) {
			String rel = row.get(h[1]);
			if ("1".equals(r.p(h[0])) && rel != null && (rel.isEmpty() || "0".equals(rel))) {
				return false;
			}
		}
		// 原创：1只要原创的，0或空不筛
		if ("1".equals(r.p("yuanchuang")) && row.containsKey("original") && !"1".equals(row.get("original"))) {
			return false;
		}
		if (!r.p("author").isEmpty() && !r.p("author").equals(row.get("username"))) {
			return false;
		}
		String dateline = r.p("dateline");
		if (!dateline.isEmpty() && row.containsKey("fromdate") && !during(row, dateline)) {
			return false;
		}
		return true;
	}

	/** 逗号分开的值里有没有这个sid（或它的分类名，上传时填的是名字） */
	private static boolean has(String stored, String field, String sid) {
		String title = null;
		for (Map<String, String> s : store().where("sort", "sid", sid)) {
			if (field.equals(s.get("field"))) {
				title = s.get("title");
			}
		}
		for (String v : stored.split(",")) {
			v = v.trim();
			if (v.equals(sid) || v.equals(title)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 课程在这个月有没有课；dateline是“年-月”，长期课都算。时间选项里今年的月是从0数的（00是一月），
	 * 以后年份的月从1数，00是那一整年
	 */
	private static boolean during(Map<String, String> row, String dateline) {
		if ("1".equals(row.get("longtime"))) {
			return true;
		}
		try {
			String[] ym = dateline.split("-");
			int year = Integer.parseInt(ym[0]), month = Integer.parseInt(ym[1]);
			LocalDate first = LocalDate.of(year, 1, 1).plusMonths(month);
			LocalDate last = first.plusMonths(1).minusDays(1);
			if (year > LocalDate.now().getYear()) {
				first = LocalDate.of(year, Math.max(month, 1), 1);
				last = month == 0 ? LocalDate.of(year, 12, 31) : first.plusMonths(1).minusDays(1);
			}
			return !LocalDate.parse(row.get("fromdate")).isAfter(last) && !LocalDate.parse(row.get("todate")).isBefore(first);
		} catch (RuntimeException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- 分类

	/** 某个分类的选项：[{idName:sid, titleName:title}] */
	private static List<Object> sorts(String owner, String field, String idName, String titleName) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> s : store().where("sort", "owner", owner)) {
			if (field.equals(s.get("field"))) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put(idName, s.get("sid"));
				o.put(titleName, s.get("title"));
				list.add(o);
			}
		}
		return list;
	}

	/** 按组名分组，组和选项都按种子里的顺序：[{title, data:[{idName, title}]}] */
	private static List<Object> groups(String owner, String idName) {
		Map<String, Map<String, Object>> byTitle = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, String> s : store().where("sort", "owner", owner)) {
			String key = s.get("field") + "/" + s.get("gtitle");
			if (!byTitle.containsKey(key)) {
				Map<String, Object> g = new LinkedHashMap<String, Object>();
				g.put("title", s.get("gtitle"));
				g.put("data", new ArrayList<Object>());
				byTitle.put(key, g);
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put(idName, s.get("sid"));
			o.put("title", s.get("title"));
			array(byTitle.get(key), "data").add(o);
		}
		return new ArrayList<Object>(byTitle.values());
	}

	// ---------------------------------------------------------------- 共用

	static Store store() {
		return BackendServer.store;
	}

	/** 审核通过的记录（没有audit列的都算） */
	static List<Map<String, String>> visible(String table) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : store().rows(table)) {
			String audit = row.get("audit");
			if (audit == null || "1".equals(audit)) {
				list.add(row);
			}
		}
		return list;
	}

	/** 按某列从大到小排（addtime按文字，其余按数），一样时id大的在前 */
	static void sort(List<Map<String, String>> rows, final String col) {
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = "addtime".equals(col) ? b.get(col).compareTo(a.get(col)) : Long.compare(num(b.get(col)), num(a.get(col)));
				return c != 0 ? c : Long.compare(num(b.get("id")), num(a.get("id")));
			}
		});
	}

	/** 数，不是数时是0 */
	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** 第page页（从1数），每页pagesize条（默认18）；超出的页是空的 */
	static <T> List<T> page(List<T> rows, Req r) {
		int page = r.num("page", 1);
		int size = r.num("pagesize", 18);
		int from = (page - 1) * size;
		return from >= rows.size() ? new ArrayList<T>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	private static List<Object> items(String table, List<Map<String, String>> rows, String fields) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : rows) {
			list.add(item(table, row, fields));
		}
		return list;
	}

	/** 一条记录按要的字段写出；图片、音视频的地址变成完整地址 */
	static Map<String, Object> item(String table, Map<String, String> row, String fields) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (String f : fields.split(",")) {
			// pic_s是pic的小图，hots是播放数，size是文件的字节数
			String col = "pic_s".equals(f) ? "pic" : "hots".equals(f) ? "views" : "size".equals(f) ? "url" : f;
			String v = row.get(col);
			if (v == null) {
				throw new IllegalStateException(table + "表没有" + col + "列");
			}
			if ("pic".equals(f) || "url".equals(f)) {
				v = Media.url(BASE, v);
			} else if ("pic_s".equals(f)) {
				v = Media.url(BASE, Media.small(v));
			} else if ("size".equals(f)) {
				v = String.valueOf(Media.length(v));
			}
			o.put(f, v);
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> array(Map<String, Object> data, String name) {
		if (!data.containsKey(name)) {
			data.put(name, new ArrayList<Object>());
		}
		return (List<Object>) data.get(name);
	}

	static Map<String, String> first(List<Map<String, String>> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static String html(Map<String, String> page) {
		String title = esc(page.get("value"));
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
				+ esc(page.get("text")) + "</p></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
