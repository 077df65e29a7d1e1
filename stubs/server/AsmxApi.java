/*
 * 替代 203.0.113.10 上的两个 .asmx 服务（表单POST，回答是裸的JSON数组，不套XML）：
 * 端口8091 WebSerShuC.asmx/GetSelectNotes（某人的读书笔记，分页），
 * 端口8087 WebService1.asmx/Productlist（商品，分页、筛选、排序、是否收藏）、kongbai（轮播图）、sjsbarm（品牌）。
 * 回答的第一项是成功标志（笔记是BoolSuccess，其余是state），第二项 {"T1":[...]}，空页就是空的T1。
 * 图片地址是这个主机8087端口上的完整地址，文件由 Media 给。
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.Req;

final class AsmxApi {

	static final String BASE = "http://" + BackendServer.ASMX_HOST + ":8087";

	private AsmxApi() {
	}

	static void handle(Req r) throws Exception {
		String m = r.port + r.path;
		Object res;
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
		int pageIndex = number(r, "pageIndex");
		int count = number(r, "count");
		if (pageIndex < 1 || count < 1) {
			return answer("BoolSuccess", "no", new ArrayList<Object>());
		}
		List<Map<String, String>> rows = BackendServer.store.where("note", "PersonalId", r.p("PersonalId"));
		sort(rows, "addtime", true);
		return answer("BoolSuccess", "yes", items(page(rows, pageIndex, count), "Id,bookName,bookTitle,bookSelected,bookRecord"));
	}

	/**
	 * Productlist：strWhere "1" 是全部，key 是分类或标题里的词，filedOrder 是从小到大排序的列，
	 * prcoll 是 userid 有没有收藏（1/0）。
	 */
	private static Object products(Req r) {
		int pageSize = number(r, "pageSize");
		int pageIndex = number(r, "pageIndex");
		String key = r.p("key").trim();
		String userid = r.p("userid");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : BackendServer.store.rows("product")) {
			if (key.isEmpty() || key.equals(p.get("category")) || p.get("title").contains(key)) {
				rows.add(p);
			}
		}
		sort(rows, r.p("filedOrder").trim(), false);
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
		return answer("state", "yes", items(BackendServer.store.where("banner", "key", r.p("key")), "Id,Imgurl,Url"));
	}

	/** sjsbarm：前cont个品牌 */
	private static Object brands(Req r) {
		int cont = number(r, "cont");
		List<Map<String, String>> rows = BackendServer.store.rows("brand");
		return answer("state", "yes", items(rows.subList(0, Math.min(cont, rows.size())), "Id,Barkname,Barimg"));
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

	/** 整数参数；没有或不是数时这个请求回500 */
	private static int number(Req r, String name) {
		return Integer.parseInt(r.p(name).trim());
	}
}
