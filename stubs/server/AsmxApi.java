/*
 * 替代 203.0.113.10 上的两个 .asmx 服务（表单POST，回答是裸的JSON数组，不套XML）：
 * 端口8091 WebSerShuC.asmx/GetSelectNotes（某人的读书笔记，分页），
 * 端口8087 WebService1.asmx/Productlist（商品，分页、筛选、排序、是否收藏）、kongbai（轮播图）、sjsbarm（品牌）。
 * 回答的第一项是成功标志（笔记是BoolSuccess，其余是state），第二项 {"T1":[...]}，空页就是空的T1。
 * 缺参数时和 .asmx 一样回500。图片地址是这个主机8087端口上的完整地址，文件由 Media 给。
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer.Req;

final class AsmxApi {

	static final String BASE = "http://" + BackendServer.ASMX_HOST + ":8087";
	private static final Pattern WHERE = Pattern.compile("\\s*(\\w+)\\s*=\\s*'?([^']*)'?\\s*");
	private static final Pattern ORDER = Pattern.compile("\\s*(\\w+)(\\s+(asc|desc))?\\s*", Pattern.CASE_INSENSITIVE);

	private AsmxApi() {
	}

	static void handle(Req r) throws Exception {
		String m = r.port + r.path;
		Object res;
		try {
			synchronized (BackendServer.store) {
				if ("8091/WebSerShuC.asmx/GetSelectNotes".equals(m)) {
					res = notes(r);
				} else if ("8087/WebService1.asmx/Productlist".equals(m)) {
					res = products(r);
				} else if ("8087/WebService1.asmx/kongbai".equals(m)) {
					res = banners(r);
				} else if ("8087/WebService1.asmx/sjsbarm".equals(m)) {
					res = brands(r);
				} else {
					res = null;
				}
			}
		} catch (MissingParam e) {
			r.send(500, "text/plain; charset=utf-8", ("Missing parameter: " + e.getMessage() + ".").getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (res != null) {
			r.sendJson(res);
		} else if (r.port == 8087) {
			Media.serve(r, r.path.substring(1));
		} else {
			r.send(404, "text/plain; charset=utf-8", ("no such service " + r.path).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** GetSelectNotes：PersonalId的笔记，新的在前，第pageIndex页（从1数），每页count条 */
	private static Object notes(Req r) {
		String person = need(r, "PersonalId");
		int pageIndex = number(r, "pageIndex");
		int count = number(r, "count");
		if (pageIndex < 1 || count < 1) {
			return answer("BoolSuccess", "no", new ArrayList<Object>());
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(BackendServer.store.where("note", "PersonalId", person));
		sort(rows, "addtime", true);
		return answer("BoolSuccess", "yes", items(page(rows, pageIndex, count), "Id,bookName,bookTitle,bookSelected,bookRecord"));
	}

	/**
	 * Productlist：strWhere 是条件（"1"是全部，或 列=值），key 是分类或标题里的词，filedOrder 是排序的列（可带asc/desc，
	 * 默认从小到大），prcoll 是 userid 有没有收藏（1/0）。
	 */
	private static Object products(Req r) {
		int pageSize = number(r, "pageSize");
		int pageIndex = number(r, "pageIndex");
		String where = need(r, "strWhere").trim();
		String order = need(r, "filedOrder");
		String key = need(r, "key").trim();
		String userid = need(r, "userid");
		List<Map<String, String>> all = BackendServer.store.rows("product");
		String wcol = null;
		String wval = null;
		if (!where.isEmpty() && !"1".equals(where) && !"1=1".equals(where.replace(" ", ""))) {
			Matcher w = WHERE.matcher(where);
			if (!w.matches() || all.isEmpty() || !all.get(0).containsKey(w.group(1))) {
				return answer("state", "no", new ArrayList<Object>());
			}
			wcol = w.group(1);
			wval = w.group(2);
		}
		Matcher o = ORDER.matcher(order);
		if (!o.matches() || all.isEmpty() || !all.get(0).containsKey(o.group(1)) || pageIndex < 1 || pageSize < 1) {
			return answer("state", "no", new ArrayList<Object>());
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : all) {
			if ((wcol == null || wval.equals(p.get(wcol)))
					&& (key.isEmpty() || key.equals(p.get("category")) || p.get("title").contains(key))) {
				rows.add(p);
			}
		}
		sort(rows, o.group(1), "desc".equalsIgnoreCase(o.group(3)));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> p : page(rows, pageIndex, pageSize)) {
			Map<String, Object> item = item(p, "id,title,img_url,Price,bark");
			boolean collected = false;
			for (Map<String, String> c : BackendServer.store.where("collect", "userid", userid)) {
				collected |= p.get("id").equals(c.get("product_id"));
			}
			item.put("prcoll", collected ? "1" : "0");
			list.add(item);
		}
		return answer("state", "yes", list);
	}

	/** kongbai：key那一组的轮播图 */
	private static Object banners(Req r) {
		return answer("state", "yes", items(BackendServer.store.where("banner", "key", need(r, "key")), "Id,Imgurl,Url"));
	}

	/** sjsbarm：前cont个品牌 */
	private static Object brands(Req r) {
		int cont = number(r, "cont");
		List<Map<String, String>> rows = BackendServer.store.rows("brand");
		return answer("state", "yes", items(rows.subList(0, Math.max(0, Math.min(cont, rows.size()))), "Id,Barkname,Barimg"));
	}

	// ---------------------------------------------------------------- 共用

	private static List<Object> answer(String flag, String value, List<Object> t1) {
		List<Object> a = new ArrayList<Object>();
		Map<String, Object> head = new LinkedHashMap<String, Object>();
		head.put(flag, value);
		a.add(head);
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("T1", t1);
		a.add(body);
		return a;
	}

	private static List<Object> items(List<Map<String, String>> rows, String fields) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : rows) {
			list.add(item(row, fields));
		}
		return list;
	}

	// 图片和链接列（Imgurl、Url、Barimg、img_url）存的是相对地址
	private static Map<String, Object> item(Map<String, String> row, String fields) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (String f : fields.split(",")) {
			String v = row.get(f);
			if (v == null) {
				throw new IllegalStateException("没有" + f + "列");
			}
			o.put(f, f.endsWith("url") || f.endsWith("Url") || f.endsWith("img") ? Media.url(BASE, v) : v);
		}
		return o;
	}

	private static <T> List<T> page(List<T> rows, int pageIndex, int size) {
		int from = (pageIndex - 1) * size;
		return from >= rows.size() ? new ArrayList<T>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	/** 按列排序；数字列按数比，其余按文字 */
	private static void sort(List<Map<String, String>> rows, final String col, final boolean desc) {
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				String x = a.get(col);
				String y = b.get(col);
				int c;
				try {
					c = Double.compare(Double.parseDouble(x), Double.parseDouble(y));
				} catch (NumberFormatException e) {
					c = x.compareTo(y);
				}
				return desc ? -c : c;
			}
		});
	}

	private static String need(Req r, String name) {
		String v = r.get(name);
		if (v == null) {
			throw new MissingParam(name);
		}
		return v;
	}

	/** 整数参数；不是数时和 .asmx 一样算请求错 */
	private static int number(Req r, String name) {
		try {
			return Integer.parseInt(need(r, name).trim());
		} catch (NumberFormatException e) {
			throw new MissingParam(name);
		}
	}

	private static class MissingParam extends RuntimeException {
		private static final long serialVersionUID = 1L;

		MissingParam(String name) {
			super(name);
		}
	}
}
