/*
 * Robolectric tests of writing, replying to, liking, reporting and copying comments on the video,
 * MV and album detail screens and on the full comment list, with DetailTest.Device as the shared
 * rule. Each test logs in through Device.login when it needs to, opens a screen, clicks views and
 * checks toasts with d.h.tap or d.write. It then either reopens the screen or reads
 * CriticalActivity's adapter to see what the server stored. The private helpers unwrap the refresh
 * list's adapter and wait for data before reading a position, so counts and items never include
 * header rows or race the load.
 */
package cn.melvirio.dpw92;

import static cn.melvirio.dpw92.DetailTest.Device.login;
import static cn.melvirio.dpw92.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.melvirio.dpw92.activity.AlbumDetailActivity;
import cn.melvirio.dpw92.activity.CriticalActivity;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.bean.Critical;
import cn.melvirio.dpw92.dialog.TeachingCritical;
import cn.melvirio.dpw92.widgt.WRefreshListView;
import host.DeviceClock;

/** Jobs 66, 67, 75, 82, 85 and 86: writing comments, and replying to, liking, reporting and copying them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = DeviceClock.class)
public class CommentTest {
	@Rule
	public final DetailTest.Device d = new DetailTest.Device();

	@Test
	public void writeACommentUnderAVideo() {
		login();
		VKDetailActivity a = d.open(VKDetailActivity.class, "4");
		d.has(a, R.id.tv_detail_vname, "地板动作组合");
		a.findViewById(R.id.tv_text_critical).performClick();
		// A whitespace-only comment is refused first. The second write looks up the same box
		// again, so the refused entry must leave it open.
		d.write(" ", "请输入评论内容。");
		d.write("跟着跳了三遍，终于会了", "评论成功");
		// A fresh instance loads the comments from the server again, so the count shows what was
		// stored, not only what the first screen added.
		VKDetailActivity b = d.open(VKDetailActivity.class, "4");
		assertTrue(d.shows(b, "跟着跳了三遍，终于会了"));
		assertEquals("全部评论（1）", text(b, R.id.tv_comment_num));
	}

	@Test
	public void replyLikeReportAndCopyUnderAVideo() {
		login();
		VKDetailActivity a = d.open(VKDetailActivity.class, "2");
		// The row comes from the adapter's getView and is not attached to the list. The clicks
		// below rely on the adapter binding its handlers there.
		View row = d.row(a.findViewById(R.id.lv_critical), 0);
		row.findViewById(R.id.tv_replay).performClick();
		d.write("谢谢分享", "评论成功");
		d.h.tap(row.findViewById(R.id.tv_zanzanzan), "已赞");
		// A second like by the same user is not counted.
		row.findViewById(R.id.tv_zanzanzan).performClick();
		row.findViewById(R.id.tv_report).performClick();
		d.write("", "请输入举报理由。");
		d.write("与视频无关", "提交成功，工作人员会立即审核。");
		d.h.tap(row.findViewById(R.id.tv_copy), "已复制评论");
		// Copying puts the comment's own text on the system clipboard, not the reply just written.
		assertEquals("分解得很清楚，跟着学会了。", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		a.findViewById(R.id.tv_allcritical).performClick();
		Intent all = d.opened(CriticalActivity.class);
		// The four extras are joined with "/" so one assertion covers module, mod, idtype and id
		// together.
		assertEquals("vku/video/vid/2", all.getStringExtra("module") + "/" + all.getStringExtra("mod") + "/" + all.getStringExtra("idtype") + "/"
				+ all.getStringExtra("id"));
		CriticalActivity c = (CriticalActivity) d.h.top();
		// A reply is listed as "回复", the author, "：", the quoted message, a blank line and the
		// reply text, and it sorts first.
		assertEquals("回复xiaoli：分解得很清楚，跟着学会了。\n\n谢谢分享", item(c, 0).msg);
		// The reply took position 0, so the liked comment is now at 1. Its count shows a single
		// like despite the two taps.
		assertEquals("4", item(c, 1).likes);
	}

	@Test
	public void mvCommentsReplyLikeReportAndCopy() {
		login();
		MVDetailActivity a = d.open(MVDetailActivity.class, "2");
		View row = d.row(a.findViewById(R.id.lv_critical), 0);
		row.findViewById(R.id.tv_replay).performClick();
		d.write("同感", "评论成功");
		d.h.tap(row.findViewById(R.id.tv_zanzanzan), "已赞。");
		row.findViewById(R.id.tv_report).performClick();
		d.write("刷屏", "提交成功，工作人员会立即审核。");
		d.h.tap(row.findViewById(R.id.tv_copy), "已复制评论");
		MVDetailActivity b = d.open(MVDetailActivity.class, "2");
		assertTrue(d.shows(b, "回复xiaoli：节奏感好强，循环播放中。\n\n同感"));
		// Row 1 again, because the reply written above now heads the list.
		assertEquals("6", text(d.row(b.findViewById(R.id.lv_critical), 1), R.id.tv_zan_count));
	}

	@Test
	public void albumCommentAndAllComments() {
		login();
		AlbumDetailActivity a = d.open(AlbumDetailActivity.class, "2");
		d.has(a, R.id.tv_detail_vname, "山水之间");
		a.findViewById(R.id.btn_album_critical).performClick();
		// Lets the tab switch settle before the comment box on that tab is clicked.
		d.h.step();
		a.findViewById(R.id.tv_text_critical).performClick();
		d.write("民谣里的山水", "评论成功");
		a.findViewById(R.id.tv_allcritical).performClick();
		Intent all = d.opened(CriticalActivity.class);
		assertEquals("mku/album/xid/2", all.getStringExtra("module") + "/" + all.getStringExtra("mod") + "/" + all.getStringExtra("idtype") + "/"
				+ all.getStringExtra("id"));
		assertEquals("民谣里的山水", item((CriticalActivity) d.h.top(), 0).msg);
	}

	@Test
	public void allCommentsRefreshAndPageAndRefuseTheLoggedOut() {
		// Nobody is logged in here, so the list loads but every action on it is refused.
		CriticalActivity c = all("mku", "mv", "3");
		assertTrue(d.h.waitFor(() -> count(c) == 20, 10000));
		// The first page holds 20 comments, newest first. Item 0 being the 21st means one more
		// waits on the next page.
		assertEquals("第21条：山水拍得真美。", item(c, 0).msg);
		pull(c, false);
		assertTrue(d.h.waitFor(() -> count(c) == 21, 10000));
		// The next page appends, so the oldest comment lands at position 20 and the count is 21.
		assertEquals("第1条：山水拍得真美。", item(c, 20).msg);
		pull(c, true);
		// A refresh replaces the list with the first page, so the count drops back to 20.
		assertTrue(d.h.waitFor(() -> count(c) == 20, 10000));
		View row = row(c, 0);
		for (int id : new int[] { R.id.tv_replay, R.id.tv_zanzanzan, R.id.tv_report }) {
			d.h.tap(row.findViewById(id), "请先进行登录");
		}
		// A list with no comments at all answers with the empty notice instead of rows.
		d.h.after(() -> all("mku", "mv", "4"), "暂无评论。");
	}

	@Test
	public void allCommentsReplyLikeAndReportOnTheirOwnItem() {
		login();
		CriticalActivity c = all("px", "kecheng", "1");
		View row = row(c, 0);
		row.findViewById(R.id.tv_zanzanzan).performClick();
		row.findViewById(R.id.tv_replay).performClick();
		d.write("已经报名了", "评论成功");
		row.findViewById(R.id.tv_report).performClick();
		d.write("信息不实", "提交成功，工作人员会立即审核。");
		pull(c, true);
		// The reply and the original comment are now the two items, the reply first.
		assertTrue(d.h.waitFor(() -> count(c) == 2, 10000));
		assertEquals("回复xiaoli：孩子上过一期，老师很耐心。\n\n已经报名了", item(c, 0).msg);
		assertEquals("2", item(c, 1).likes);
		// The teaching screens' comment box answers the comment it is shown for.
		new TeachingCritical(c).show(row, "px", "kecheng", "xid", "1", item(c, 1).id);
		// This box answers with a different toast from the detail screens' box.
		d.write("同去", "评论成功,正在审核中。");
		pull(c, true);
		assertTrue(d.h.waitFor(() -> count(c) == 3, 10000));
		// The second reply to the same comment is again sorted to the top, making three items.
		assertEquals("回复xiaoli：孩子上过一期，老师很耐心。\n\n同去", item(c, 0).msg);
	}

	/**
	 * Always asks for idtype "xid", the same as the album screen sends.
	 */
	private CriticalActivity all(String module, String mod, String id) {
		return d.h.launch(CriticalActivity.class, new Intent(RuntimeEnvironment.getApplication(), CriticalActivity.class)
				.putExtra("module", module).putExtra("mod", mod).putExtra("idtype", "xid").putExtra("id", id));
	}

	private static ListAdapter comments(CriticalActivity c) {
		ListView lv = ((WRefreshListView) c.findViewById(R.id.lv_commendbuilding)).getRefreshableView();
		ListAdapter a = lv.getAdapter();
		// The refresh list adds header or footer rows by wrapping the adapter. Unwrapping gives
		// the Critical items and a count without those rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(CriticalActivity c) {
		ListAdapter a = comments(c);
		// Before the first load there is no adapter; counting that as 0 lets the waiting lambdas
		// poll without throwing.
		return a == null ? 0 : a.getCount();
	}

	private Critical item(CriticalActivity c, int i) {
		// Fails the test if position i never arrives. Otherwise the cast relies on the adapter
		// holding Critical items.
		assertTrue(d.h.waitFor(() -> count(c) > i, 10000));
		return (Critical) comments(c).getItem(i);
	}

	private View row(CriticalActivity c, int i) {
		// Called only for its wait, so getView is never asked for a position that is not loaded
		// yet.
		item(c, i);
		return comments(c).getView(i, null, null);
	}

	/** Pulls the list down (refresh) or up (next page) with a finger. */
	private void pull(CriticalActivity c, boolean down) {
		WRefreshListView v = (WRefreshListView) c.findViewById(R.id.lv_commendbuilding);
		// a pull up starts at the end of the list
		v.getRefreshableView().scrollListBy(down ? -10000 : 10000);
		assertTrue(d.h.pull(v, down));
	}
}
