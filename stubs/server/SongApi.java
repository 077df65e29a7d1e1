/*
 * 替代舞蹈门户后台的单曲详情（mobile.php 的 mku/music/view，E52）：
 * 播放地址和下载地址（同一个mp3，下载时按Range续传）、封面、背景图（所在专辑的封面）、文件大小和分享的内容；
 * 看一次浏览数加一，登录的用户看得到自己收藏过没有，并记进他的浏览记录。
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer.Req;

final class SongApi {

	private SongApi() {
	}

	static void register(Map<String, DanceApi.Api> apis) {
		apis.put("mku/music/view", SongApi::view);
	}

	/** E52 单曲详情 */
	private static Object view(Req r) {
		Map<String, String> song = null;
		for (Map<String, String> row : DanceApi.visible("music")) {
			if (row.get("id").equals(r.p("xid"))) {
				song = row;
			}
		}
		if (song == null) {
			return DanceApi.fail("该单曲不存在");
		}
		DetailApi.count(song, "views", 1);
		// 送来的uid是注册了的用户才算登录了
		String uid = AccountApi.byUid(r.p("uid")) == null ? "" : r.p("uid");
		if (!uid.isEmpty()) {
			DetailApi.viewed(uid, "music", song.get("id"));
		}
		Map<String, Object> info = DanceApi.item("music", song, "id,mid,vid,pic,url,title,artistname,size");
		info.put("url_down", info.get("url"));
		String bgpic = "";
		for (Map<String, String> album : DanceApi.store().where("album", "id", song.get("aid"))) {
			bgpic = Media.url(DanceApi.BASE, album.get("pic"));
		}
		info.put("bgpic", bgpic);
		info.put("filename", song.get("url").substring(song.get("url").lastIndexOf('/') + 1));
		info.put("favorited", DetailApi.marked("favorite", uid, "music", song.get("id")) ? 1 : 0);
		info.put("shareurl", DanceApi.BASE + "/page/share.html?mod=music&id=" + song.get("id"));
		info.put("sharetitle", song.get("title"));
		info.put("sharetext", song.get("title") + " - " + song.get("artistname"));
		info.put("sharepic", info.get("pic"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("xInfo", info);
		return DanceApi.ok(data);
	}
}
