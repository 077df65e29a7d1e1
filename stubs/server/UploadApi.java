/*
 * 替代舞蹈门户后台的上传部分（mobile.php 的 fileupload/upfile、各 add、mylist、remove 和 autocomplete）：
 * 分块上传按文件标识和位置拼成文件（同一块再传一次写的还是那些字节），传完给出文件的地址；
 * 用户上传的舞码、单曲和新建的专辑记在上传的用户名下，待审核（audit 0），在他自己的列表里，只有他能删；
 * 文件存在 Media 的临时目录里，记录里写的是相对地址，由 Media 当音视频和图片给出。
 * 分块上传的进度在 upload 表：filemark、uid、filename、length、path、have（从头连续收到的字节数）。
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.Req;
import server.BackendServer.Upload;

final class UploadApi {

	/** 上传的文件放在 Media 目录下的这里 */
	private static final String DIR = "data/attachment/upload/";
	/** 新记录里的计数列从0开始 */
	private static final String[] COUNTS = { "views", "downs", "comments", "likes", "favorites", "stars" };

	private UploadApi() {
	}

	static void register(Map<String, DanceApi.Api> apis) {
		apis.put("fileupload//upfile", UploadApi::upfile);
		apis.put("vku/video/add", UploadApi::addVideo);
		apis.put("mku/music/add", UploadApi::addMusic);
		apis.put("mku/album/add", UploadApi::addAlbum);
		apis.put("vku/video/mylist", r -> mylist(r, "video"));
		apis.put("mku/music/mylist", r -> mylist(r, "music"));
		apis.put("mku/album/mylist", r -> mylist(r, "album"));
		apis.put("vku/video/remove", r -> remove(r, "video", "vids", "视频"));
		apis.put("mku/music/remove", r -> remove(r, "music", "xids", "音乐"));
		apis.put("mku/album/remove", r -> remove(r, "album", "xids", "专辑"));
		apis.put("vku/video/autocomplete", r -> autocomplete(r, "video"));
		apis.put("mku/mv/autocomplete", r -> autocomplete(r, "mv"));
		apis.put("mku/album/autocomplete", r -> autocomplete(r, "album"));
	}

	// ---------------------------------------------------------------- 分块上传

	/** E114 一块：写在 lastcount-块长 的位置；从头连续收齐 length 字节时给出 data.url */
	private static Object upfile(Req r) throws IOException {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		String mark = r.p("filemark");
		long length = num(r.p("length"));
		long last = num(r.p("lastcount"));
		Upload chunk = r.files.get("targetfile");
		if (!mark.matches("[A-Za-z0-9]+") || chunk == null || length < 0 || last > length || chunk.data.length > last) {
			return DanceApi.fail("上传参数错误");
		}
		Map<String, String> up = DanceApi.first(DanceApi.store().where("upload", "filemark", mark));
		if (up == null) {
			up = new LinkedHashMap<String, String>();
			up.put("filemark", mark);
			up.put("uid", user.get("uid"));
			up.put("filename", r.p("filename"));
			up.put("length", String.valueOf(length));
			up.put("path", DIR + mark + ext(r.p("filename"), ".dat"));
			up.put("have", "0");
			DanceApi.store().rows("upload").add(up);
		} else if (!user.get("uid").equals(up.get("uid")) || length != num(up.get("length"))) {
			return DanceApi.fail("文件标识错误");
		}
		long from = last - chunk.data.length;
		long have = num(up.get("have"));
		if (from > have) {
			return DanceApi.fail("前面的数据还没有收到");
		}
		boolean wasDone = have >= length;
		File part = new File(Media.dir, up.get("path") + (wasDone ? "" : ".part"));
		part.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(part, "rw")) {
			f.seek(from);
			f.write(chunk.data);
		}
		have = Math.max(have, last);
		up.put("have", String.valueOf(have));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("lastcount", have);
		if (have >= length) {
			File whole = new File(Media.dir, up.get("path"));
			if (!wasDone && !part.renameTo(whole)) {
				throw new IOException("不能存下 " + whole);
			}
			data.put("url", Media.url(DanceApi.BASE, up.get("path")));
		}
		return DanceApi.ok(data);
	}

	/** 这个用户传完了的文件的相对地址，不是就是null */
	private static String uploaded(String url, Map<String, String> user) {
		String prefix = DanceApi.BASE + "/";
		if (!url.startsWith(prefix)) {
			return null;
		}
		Map<String, String> up = DanceApi.first(DanceApi.store().where("upload", "path", url.substring(prefix.length())));
		if (up == null || !user.get("uid").equals(up.get("uid")) || num(up.get("have")) < num(up.get("length"))) {
			return null;
		}
		return up.get("path");
	}

	// ---------------------------------------------------------------- 添加

	/** E115 舞码：视频（和背景音乐）先传完，再提交它的信息；同一个视频文件只记一次 */
	private static Object addVideo(Req r) {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		if (r.p("sortid").isEmpty()) {
			return DanceApi.fail("请选择分类");
		}
		if (r.p("title").trim().isEmpty()) {
			return DanceApi.fail("请填写视频名称");
		}
		if (r.p("wuzhe").trim().isEmpty()) {
			return DanceApi.fail("请填写舞者名称");
		}
		String video = uploaded(r.p("videourl"), user);
		if (video == null) {
			return DanceApi.fail("视频还没有上传完");
		}
		String music = r.p("musicurl").isEmpty() ? "" : uploaded(r.p("musicurl"), user);
		if (music == null) {
			return DanceApi.fail("背景音乐还没有上传完");
		}
		if (!DanceApi.store().where("video", "url", video).isEmpty()) {
			return DanceApi.envelope(1, "已经提交过了，请等待审核", new ArrayList<Object>());
		}
		Map<String, String> row = newRow("video", user);
		row.put("title", r.p("title").trim());
		row.put("wuzhetag", r.p("wuzhe").trim());
		row.put("pic", video.replaceFirst("\\.[^./]*$", "") + ".jpg");
		row.put("url", video);
		row.put("murl", music);
		for (String f : new String[] { "sortid", "fengge", "daoju", "zuhe", "dongzuo", "wuzhe", "tag", "vinfo" }) {
			row.put(f, r.p(f).trim());
		}
		// yuanchuang 0 是原创
		row.put("original", "0".equals(r.p("yuanchuang")) ? "1" : "0");
		return DanceApi.envelope(1, "上传成功，请等待审核", item(row));
	}

	/** E116 单曲：mp3随请求一起传来；关联的专辑、舞码、MV可以不填（空或0），填了就要有 */
	private static Object addMusic(Req r) throws IOException {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		if (r.p("title").trim().isEmpty()) {
			return DanceApi.fail("请填写音乐名称");
		}
		if (r.p("artistname").trim().isEmpty()) {
			return DanceApi.fail("请填写歌手名称");
		}
		Upload mp3 = r.files.get("music");
		if (mp3 == null || mp3.data.length == 0) {
			return DanceApi.fail("音乐文件不能为空。");
		}
		String[][] links = { { "aid", "album", "专辑" }, { "vid", "video", "舞码" }, { "mid", "mv", "MV" } };
		for (String[] l : links) {
			String id = r.p(l[0]).trim();
			if (!id.isEmpty() && !"0".equals(id) && DanceApi.store().where(l[1], "id", id).isEmpty()) {
				return DanceApi.fail("相关" + l[2] + "不存在");
			}
		}
		Map<String, String> row = newRow("music", user);
		String path = DIR + "music/" + row.get("id") + ext(mp3.filename, ".mp3");
		save(path, mp3.data);
		row.put("title", r.p("title").trim());
		row.put("artistname", r.p("artistname").trim());
		row.put("pic", DIR + "music/" + row.get("id") + ".jpg");
		row.put("url", path);
		for (String[] l : links) {
			String id = r.p(l[0]).trim();
			row.put(l[0], id.isEmpty() ? "0" : id);
		}
		row.put("tagid", r.p("tag").trim());
		row.put("message", r.p("message").trim());
		return DanceApi.envelope(1, "上传成功，请等待审核", item(row));
	}

	/** E117 专辑：封面图随请求一起传来 */
	private static Object addAlbum(Req r) throws IOException {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		if (r.p("title").trim().isEmpty()) {
			return DanceApi.fail("专辑不能为空");
		}
		if (r.p("artistname").trim().isEmpty()) {
			return DanceApi.fail("歌手不能为空");
		}
		Upload pic = r.files.get("pic");
		if (pic == null || pic.data.length == 0) {
			return DanceApi.fail("请选择专辑封面");
		}
		Map<String, String> row = newRow("album", user);
		String path = DIR + "album/" + row.get("id") + ext(pic.filename, ".png");
		save(path, pic.data);
		row.put("title", r.p("title").trim());
		row.put("artistname", r.p("artistname").trim());
		row.put("pic", path);
		row.put("tagid", r.p("tag").trim());
		row.put("message", r.p("message").trim());
		return DanceApi.envelope(1, "专辑创建成功，请等待审核", item(row));
	}

	/** 一条新记录：表里已有的列都有（计数是0，其余空），id接着最大的往下排，记在这个用户名下，待审核 */
	private static Map<String, String> newRow(String table, Map<String, String> user) {
		List<Map<String, String>> rows = DanceApi.store().rows(table);
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (Map<String, String> old : rows) {
			for (String col : old.keySet()) {
				row.put(col, "");
			}
		}
		for (String c : COUNTS) {
			if (row.containsKey(c)) {
				row.put(c, "0");
			}
		}
		row.put("id", DanceApi.store().nextId(table, "id"));
		row.put("uid", user.get("uid"));
		row.put("username", user.get("username"));
		row.put("audit", "0");
		row.put("why", "");
		row.put("addtime", DanceApi.now());
		rows.add(row);
		return row;
	}

	private static Map<String, Object> item(Map<String, String> row) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("id", row.get("id"));
		return o;
	}

	// ---------------------------------------------------------------- 我的列表、删除

	/** E118-E120 这个用户自己的（不管审核到哪一步），新传的在前，分页；专辑的空页status是0 */
	private static Object mylist(Req r, String table) {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		List<Map<String, String>> mine = DanceApi.store().where(table, "uid", user.get("uid"));
		DanceApi.sort(mine, "id");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> row : DanceApi.page(mine, r)) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("id", row.get("id"));
			o.put("title", row.get("title"));
			String audit = row.containsKey("audit") ? row.get("audit") : "1";
			if ("video".equals(table)) {
				o.put("wuzhetag", row.get("wuzhetag"));
				o.put("audit", audit);
				o.put("why", row.containsKey("why") ? row.get("why") : "");
				o.put("pic", Media.url(DanceApi.BASE, row.get("pic")));
			} else if ("music".equals(table)) {
				o.put("artistname", row.get("artistname"));
				o.put("status", audit);
			} else {
				o.put("pic", Media.url(DanceApi.BASE, row.get("pic")));
				o.put("artistname", row.get("artistname"));
			}
			list.add(o);
		}
		if (list.isEmpty() && "album".equals(table)) {
			return DanceApi.fail("已加载全部");
		}
		return DanceApi.ok(list);
	}

	/** E121-E123 删除选中的（逗号分开的id）：都要是这个用户自己的，否则一条也不删；传上来的文件一起删 */
	private static Object remove(Req r, String table, String idsName, String what) {
		Map<String, String> user = AccountApi.byUid(r.p("uid"));
		if (user == null) {
			return DanceApi.fail("请先登录");
		}
		Set<String> ids = new HashSet<String>();
		for (String id : r.p(idsName).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		if (ids.isEmpty()) {
			return DanceApi.fail("请选择要删除的" + what);
		}
		List<Map<String, String>> gone = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : DanceApi.store().rows(table)) {
			if (ids.contains(row.get("id"))) {
				if (!user.get("uid").equals(row.get("uid"))) {
					return DanceApi.fail("只能删除自己上传的" + what);
				}
				gone.add(row);
			}
		}
		if (gone.size() < ids.size()) {
			return DanceApi.fail("要删除的" + what + "不存在");
		}
		DanceApi.store().rows(table).removeAll(gone);
		for (Map<String, String> row : gone) {
			for (String col : new String[] { "url", "murl", "pic" }) {
				String path = row.get(col);
				if (path != null && path.startsWith(DIR)) {
					new File(Media.dir, path).delete();
				}
			}
		}
		return DanceApi.envelope(1, "删除成功", new ArrayList<Object>());
	}

	// ---------------------------------------------------------------- 自动完成

	/** E46-E48 标题里含srchtxt的（不分大小写），审核过的，最新的在前，最多pagesize条 */
	private static Object autocomplete(Req r, String table) {
		String q = r.p("srchtxt").trim().toLowerCase();
		List<Object> list = new ArrayList<Object>();
		if (q.isEmpty()) {
			return DanceApi.ok(list);
		}
		List<Map<String, String>> rows = DanceApi.visible(table);
		DanceApi.sort(rows, "addtime");
		int size = r.num("pagesize", 10);
		for (Map<String, String> row : rows) {
			if (list.size() < size && row.get("title").toLowerCase().contains(q)) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("id", row.get("id"));
				o.put("title", row.get("title"));
				list.add(o);
			}
		}
		return DanceApi.ok(list);
	}

	// ---------------------------------------------------------------- 共用

	private static void save(String path, byte[] data) throws IOException {
		File f = new File(Media.dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	/** 文件名的扩展名（小写，带点），没有或不像扩展名时用def */
	private static String ext(String filename, String def) {
		int dot = filename.lastIndexOf('.');
		String e = dot < 0 ? "" : filename.substring(dot).toLowerCase();
		return e.matches("\\.[a-z0-9]{1,5}") ? e : def;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

}
