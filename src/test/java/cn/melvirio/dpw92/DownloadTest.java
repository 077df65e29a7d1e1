/*
 * Drives the download screens under Robolectric against the local test server. Helpers queue real
 * downloads through MyDownloadService and poll the DownLoadListDao table until each row reaches a
 * status. The tests then open DownLoadManagerActivity, DownloadListActivity,
 * FullScreenPlayActivity and the local pickers, and check what they show and what they start.
 * Thread timing is steered by holding the dao's monitor: a DownLoadUtilsThread found BLOCKED on it
 * counts as parked mid-transfer. That lets a test change the proxy port, pause or delete at a
 * known point. The Device rule supplies the Host that launches screens, steps the main looper and
 * waits on conditions.
 */
package cn.melvirio.dpw92;

import static cn.melvirio.dpw92.DetailTest.Device.login;
import static cn.melvirio.dpw92.DetailTest.text;
import static host.Host.served;
import static host.Host.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.melvirio.dpw92.activity.DownLoadManagerActivity;
import cn.melvirio.dpw92.activity.DownloadListActivity;
import cn.melvirio.dpw92.activity.FullScreenPlayActivity;
import cn.melvirio.dpw92.activity.Mp3ListActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.VideoListActivity;
import cn.melvirio.dpw92.adapter.listviewadapter.DownLoadingAdapter;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.service.MyDownloadService;
import cn.melvirio.dpw92.sql.DownLoadListDao;
import cn.melvirio.dpw92.utils.DownLoadUtilsThread;
import cn.melvirio.dpw92.widgt.SideBar;
import host.DeviceClock;
import host.Host;

/** Jobs 38-44: the download manager, the download list and the full-screen local player; the local pickers' scans. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class DownloadTest {
	/**
	 * The rule is declared before h because h is read from device.h in a field initialiser, and
	 * fields initialise in textual order.
	 */
	@Rule
	public final DetailTest.Device device = new DetailTest.Device();
	private final Host h = device.h;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every download path in these tests is built under this folder of external storage, and the
	 * file checks read from it.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "92dpw");
	private DownLoadListDao dao;

	@Before
	public void dao() {
		// This is the object the tests synchronise on to park download threads, as downloadWaits
		// checks.
		dao = DownLoadListDao.getInstance(app);
	}

	/** A finished download, queued as the detail screens and the player queue theirs. */
	private DownloadInfo downloaded(String fid, String type, String url, String path, String title) {
		// The service writes straight to path, so its folder has to exist first; mkdirs does
		// nothing if it already does.
		new File(path).getParentFile().mkdirs();
		DownloadInfo d = new DownloadInfo();
		d.fid = fid;
		d.type = type;
		d.downUrl = DetailTest.SITE + url;
		d.path = path;
		d.title = title;
		MyDownloadService.getDownloadManager(app).addFileDownLoad(d);
		// Re-reads the table until the row with this fid exists with status 1, which these tests
		// treat as finished; a download not done within ten seconds fails here.
		assertTrue(h.waitFor(() -> info(fid) != null && info(fid).status == 1, 10000));
		return d;
	}

	/**
	 * Scans every row and returns the first whose fid matches, or null. It is called afresh on
	 * each poll, so it always reads the current table.
	 */
	private DownloadInfo info(String fid) {
		for (DownloadInfo d : dao.getAllFile()) {
			if (d.fid.equals(fid)) {
				return d;
			}
		}
		return null;
	}

	/** True once a download thread waits for the download table, which the test holds (the device's timing). */
	private static boolean downloadWaits() throws InterruptedException {
		// Checks all live threads every 10 ms for up to 500 rounds, about five seconds. BLOCKED
		// means waiting for a monitor, and here that is the dao the caller holds. It returns false
		// if no download thread blocks in time.
		for (int i = 0; i < 500; i++) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof DownLoadUtilsThread && t.getState() == Thread.State.BLOCKED) {
					return true;
				}
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** True when no download thread is left running. */
	private static boolean noDownloadRuns() {
		// Only DownLoadUtilsThread instances count; other threads may still be running.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownLoadUtilsThread);
	}

	/**
	 * The player's mp3 download (job 91) with the network lost after the file's size came and before its bytes:
	 * the row fails with its size known, and its empty file is there.
	 */
	private File failedDownload() throws Exception {
		login();
		SingleSongActivity a = h.launch(SingleSongActivity.class,
				new Intent(app, SingleSongActivity.class).putExtra("id", "1"));
		assertTrue(h.waitFor(() -> a.music != null, 10000));
		// While the lock is held, the new download thread stops at its first table access.
		// Meanwhile the proxy port is pointed at a local port with nothing listening, so its next
		// connection fails.
		synchronized (dao) {
			a.findViewById(R.id.tv_download).performClick();
			assertTrue(downloadWaits());
			// ServerSocket(0) binds a free port, and try-with-resources closes it before the lock
			// is released, leaving a port nothing listens on.
			try (ServerSocket closed = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			}
		}
		try {
			// Status 9 is the failed state. The finally points the proxy back at the test server
			// even if this wait fails, so later tests can still reach it.
			assertTrue(h.waitFor(() -> info("s1") != null && info("s1").status == 9, 10000));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(Host.PORT));
		}
		assertTrue(h.waitFor(() -> "春天的舞步下载失败".equals(ShadowToast.getTextOfLatestToast()), 2000));
		a.findViewById(R.id.iv_back).performClick();
		h.step();
		// The file the download created, named from the song title; callers compare its length
		// with the row's progress.
		return new File(dir, "music/春天的舞步.mp3");
	}

	/** The list of one page of the download list. */
	private ListView page(DownloadListActivity l, boolean downloading) {
		// Waits up to two seconds, without asserting, for both pages to be built. It then tells
		// them apart by adapter type, since only the downloading page uses DownLoadingAdapter. It
		// throws AssertionError if no page matches.
		ViewGroup vp = l.findViewById(R.id.vp_down);
		h.waitFor(() -> vp.getChildCount() == 2, 2000);
		for (int i = 0; i < vp.getChildCount(); i++) {
			ListView lv = (ListView) vp.getChildAt(i);
			if (lv.getAdapter() instanceof DownLoadingAdapter == downloading) {
				return lv;
			}
		}
		throw new AssertionError("no page");
	}

	/**
	 * Fails unless the list lays out exactly this many rows within three seconds, and returns the
	 * first one, which is null when rows is 0.
	 */
	private View row(ListView lv, int rows) {
		assertTrue(h.waitFor(() -> lv.getChildCount() == rows, 3000));
		return lv.getChildAt(0);
	}

	@Test
	public void managerListsFinishedDownloadsByKindAndPlaysThem() {
		String dance = "春天的舞步 广场舞";
		// Queues four finished downloads: a dance video and an mp3 under the same title (types 0
		// and 1), an MV (type 2), and a second dance with a video only.
		DownloadInfo video = downloaded("v1", "0", "video/1.mp4", dir + "/vku/" + dance + ".mp4", dance);
		DownloadInfo mp3 = downloaded("m1", "1", "music/1.mp3", dir + "/vku/" + dance + ".mp3", dance);
		DownloadInfo mv = downloaded("v2", "2", "mv/2.mp4", dir + "/vku/城市节拍 MV.mp4", "城市节拍 MV");
		downloaded("v3", "0", "video/3.mp4", dir + "/vku/街舞基础律动.mp4", "街舞基础律动");
		// Counts the table observers before any screen opens, so the end can check that closing
		// both screens removes exactly what they added.
		int listening = listening();
		DownLoadManagerActivity m = h.launch(DownLoadManagerActivity.class);
		assertEquals(List.of("舞码", "MV", "单曲"), List.of(text(m, R.id.tv_vku), text(m, R.id.tv_mku), text(m, R.id.tv_pku)));
		ViewPager vp = m.findViewById(R.id.vp_videolist);
		assertTrue(h.waitFor(() -> vp.getChildCount() == 2, 3000));
		View danceRow = shown(vp, dance);
		// the video and its mp3 share one row, each label plays its own file
		danceRow.findViewById(R.id.tv_dance).performClick();
		assertEquals(video.path, started(FullScreenPlayActivity.class).getStringExtra("path"));
		danceRow.findViewById(R.id.tv_music).performClick();
		assertEquals(mp3.path, started(SingleSongActivity.class).getStringExtra("path"));
		// the row, scrolled on to a dance with the video only: its grey 音乐 label plays nothing
		ListView dances = (ListView) danceRow.getParent();
		// Rebinds the same row view to position 1, the video-only dance, by passing it to getView
		// as convertView. The click must then act on the rebound item, not on the earlier mp3.
		dances.getAdapter().getView(1, danceRow, dances).findViewById(R.id.tv_music).performClick();
		assertEquals("街舞基础律动", text(danceRow, R.id.tv_song));
		assertNull(started());
		click(shown(vp, mv.title));
		assertEquals(mv.path, started(FullScreenPlayActivity.class).getStringExtra("path"));
		// from the first page to the last and back, the pages left on the way are gone
		m.findViewById(R.id.tv_pku).performClick();
		m.findViewById(R.id.tv_vku).performClick();
		// Two children means the pager dropped the third page instead of keeping all three after
		// the jump.
		assertEquals(2, vp.getChildCount());
		// a song that finishes while the screen is open shows on its page, which stays chosen
		m.findViewById(R.id.tv_pku).performClick();
		// A type 3 song that finishes while the manager is open; it must appear through the
		// table's change notice, not through a relaunch.
		DownloadInfo song = downloaded("s3", "3", "music/3.mp3", dir + "/music/城市节拍.mp3", "城市节拍");
		assertTrue(h.waitFor(() -> shown(vp, song.title) != null, 3000));
		// Index 2 is the third page, the one chosen just before the download finished.
		assertEquals(2, vp.getCurrentItem());
		click(shown(vp, song.title));
		assertEquals(song.path, started(SingleSongActivity.class).getStringExtra("path"));
		m.findViewById(R.id.tv_mku).performClick();
		m.findViewById(R.id.tv_downloading).performClick();
		// The list screen is launched from the very intent the manager's button started.
		DownloadListActivity l = h.launch(DownloadListActivity.class, started(DownloadListActivity.class));
		// the MV deleted in the download list is gone from its page
		l.findViewById(R.id.tv_download_done).performClick();
		ListView lv = page(l, false);
		row(lv, 4);
		// Calls the long-click listener directly with position and id 2; the positive button then
		// confirms the delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(h.waitFor(() -> shown(vp, mv.title) == null && shown(vp, song.title) != null, 3000));
		// Page 1 was chosen with tv_mku before the list opened, and the refresh after the delete
		// must not move the pager off it.
		assertEquals(1, vp.getCurrentItem());
		// closed, the two screens and their lists listen to the download table no more
		l.findViewById(R.id.iv_back).performClick();
		m.findViewById(R.id.iv_back).performClick();
		h.step();
		// Equal counts mean every observer the two screens registered on uri2 and uri3 was
		// unregistered when they closed.
		assertEquals(listening, listening());
	}

	/** The observers of the download table's finishes and status changes. */
	private int listening() {
		return shadowOf(app.getContentResolver()).getContentObservers(DownLoadListDao.uri2).size()
				+ shadowOf(app.getContentResolver()).getContentObservers(DownLoadListDao.uri3).size();
	}

	/** The row of the manager's pages that shows this title, or null. */
	private static View shown(ViewGroup pages, String title) {
		// Searches only the rows currently laid out in each page, so a title scrolled out of view
		// reads as absent.
		for (int p = 0; p < pages.getChildCount(); p++) {
			ViewGroup list = (ViewGroup) pages.getChildAt(p);
			for (int r = 0; r < list.getChildCount(); r++) {
				if (title.equals(text(list.getChildAt(r), R.id.tv_song))) {
					return list.getChildAt(r);
				}
			}
		}
		return null;
	}

	private static void click(View row) {
		ListView list = (ListView) row.getParent();
		// Uses the row's position in its list as both position and id for the item click.
		int at = list.getPositionForView(row);
		list.performItemClick(row, at, at);
	}

	@Test
	public void listPlaysAndDeletesFinishedDownloads() {
		// One mp3 saved under vku and one type 3 song saved under music; both must show as music
		// in the finished list.
		DownloadInfo mp3 = downloaded("m1", "1", "music/1.mp3", dir + "/vku/春天的舞步 广场舞.mp3", "春天的舞步 广场舞");
		DownloadInfo song = downloaded("s3", "3", "music/3.mp3", dir + "/music/城市节拍.mp3", "城市节拍");
		DownloadListActivity l = h.launch(DownloadListActivity.class);
		l.findViewById(R.id.tv_download_done).performClick();
		ListView lv = page(l, false);
		row(lv, 2);
		// the player's song is music too
		assertEquals("音乐", text(lv.getChildAt(1), R.id.tv_type));
		// Tapping a finished mp3 opens the single-song player with its path and title.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent i = started(SingleSongActivity.class);
		assertEquals(mp3.path, i.getStringExtra("path"));
		assertEquals("春天的舞步 广场舞", i.getStringExtra("title"));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals(song.path, started(SingleSongActivity.class).getStringExtra("path"));
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该下载记录？", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the finished list to shrink to one row after the confirm.
		row(lv, 1);
		assertEquals(null, info("s3"));
		assertFalse(new File(song.path).exists());
		assertTrue(new File(mp3.path).exists());
	}

	@Test
	public void aFailedDownloadIsRetriedPausedAndResumed() throws Exception {
		// Starts from a row with status 9, a known size and an empty file.
		File f = failedDownload();
		DownloadListActivity l = h.launch(DownloadListActivity.class);
		ListView lv = page(l, true);
		TextView retry = row(lv, 1).findViewById(R.id.tv_status);
		assertEquals("重试", retry.getText().toString());
		// the retry fails too, with the connection lost: the open list shows 重试 again
		Host.offline(() -> {
			// The label turns to 暂停 as soon as it is clicked, before the thread gets any answer.
			// The wait inside offline lets that thread die before the network comes back.
			retry.performClick();
			assertEquals("暂停", retry.getText().toString());
			assertTrue(h.waitFor(DownloadTest::noDownloadRuns, 5000));
		});
		assertTrue(h.waitFor(() -> "重试".equals(text(lv.getChildAt(0), R.id.tv_status)), 3000));
		TextView button = lv.getChildAt(0).findViewById(R.id.tv_status);
		// The lock is held across both clicks, so the pause is registered before the thread can
		// fetch the whole file.
		synchronized (dao) {
			button.performClick();
			assertEquals("暂停", button.getText().toString());
			// the first bytes are written; the pause is seen when the table takes them
			assertTrue(downloadWaits());
			button.performClick();
			assertEquals("继续", button.getText().toString());
		}
		// Status 2 is the paused state. The saved startPos must be a real partial offset that
		// matches the bytes on disk, because resuming starts from it.
		assertTrue(h.waitFor(() -> info("s1").status == 2, 5000));
		DownloadInfo part = info("s1");
		assertTrue(part.startPos > 0 && part.startPos < part.fileSize);
		assertEquals(part.startPos, f.length());
		// coming back later, the list shows how far it got
		l.findViewById(R.id.iv_back).performClick();
		l = h.launch(DownloadListActivity.class);
		View row = row(page(l, true), 1);
		// The progress is an integer percentage, startPos*100/fileSize truncated; for example 3000
		// of 8000 bytes shows 37%.
		assertEquals("下载进度：" + part.startPos * 100 / part.fileSize + "%",
				((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
		button = row.findViewById(R.id.tv_status);
		assertEquals("继续", button.getText().toString());
		button.performClick();
		assertTrue(h.waitFor(() -> info("s1").status == 1, 10000));
		// The finished file must equal the server's bytes exactly, which shows the resume appended
		// from startPos with no gap and no repeat.
		assertArrayEquals(served(PlayerTest.MUSIC + "1.mp3"), Files.readAllBytes(f.toPath()));
		// A finished download leaves no row on the downloading page.
		row(page(l, true), 0);
	}

	@Test
	public void deletesARunningDownloadWithItsFile() throws Exception {
		File f = failedDownload();
		DownloadListActivity l = h.launch(DownloadListActivity.class);
		ListView lv = page(l, true);
		View row = row(lv, 1);
		// With the thread parked after its first write, the delete is confirmed while the download
		// is still live. h.step inside the lock runs the confirm on the main looper before the
		// thread can go on.
		synchronized (dao) {
			row.findViewById(R.id.tv_status).performClick();
			assertTrue(downloadWaits());
			assertTrue(f.length() > 0);
			lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定删除下载该任务？", shadowOf(d).getMessage());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			h.step();
		}
		row(lv, 0);
		assertTrue(dao.getAllFile().isEmpty());
		assertFalse(f.exists());
		// the download stops there and does not go on to the end
		assertTrue(h.waitFor(DownloadTest::noDownloadRuns, 5000));
		h.step();
		// The completion toast could show only if the thread had gone on to finish after the
		// delete.
		assertFalse(ShadowToast.showedToast("春天的舞步完成"));
	}

	@Test
	public void watchesALocalVideoFullScreen() {
		DownloadInfo video = downloaded("v1", "0", "video/1.mp4", dir + "/vku/春天的舞步 广场舞.mp4", "春天的舞步 广场舞");
		// Gives the shadow player a 200000 ms duration and a 100 ms preparation delay for this
		// path. 200000 ms is 3 min 20 s, the total length asserted below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.path), new ShadowMediaPlayer.MediaInfo(200000, 100));
		ShadowMediaPlayer[] p = new ShadowMediaPlayer[1];
		// A one-slot array lets the lambda capture the shadow of the player the screen creates.
		ShadowMediaPlayer.setCreateListener((mp, s) -> p[0] = s);
		// as the download list opens a finished video
		FullScreenPlayActivity a = h.launch(FullScreenPlayActivity.class, new Intent(app, FullScreenPlayActivity.class)
				.putExtra("title", video.title).putExtra("path", video.path));
		assertTrue(h.waitFor(() -> p[0].getState() == State.STARTED, 5000));
		assertEquals("春天的舞步 广场舞", ((TextView) a.findViewById(R.id.tv_detail_vname)).getText().toString());
		assertEquals("00:03:20", ((TextView) a.findViewById(R.id.tv_totallenth)).getText().toString());
		// a tap hides the bars, the next shows them
		View title = a.findViewById(R.id.rl_title);
		a.findViewById(R.id.rl_click).performClick();
		assertEquals(View.GONE, title.getVisibility());
		a.findViewById(R.id.rl_click).performClick();
		assertEquals(View.VISIBLE, title.getVisibility());
		// the first tap on play/pause then pauses the video
		a.findViewById(R.id.iv_play_pause).performClick();
		assertEquals(State.PAUSED, p[0].getState());
		a.findViewById(R.id.iv_play_pause).performClick();
		assertEquals(State.STARTED, p[0].getState());
		// a touch in the middle of the bar goes to about the middle of the video (the bar's width is taken at the first layout)
		View bar = a.findViewById(R.id.rl_progress);
		// Touches at half the bar's width. With a 200 s video the position should land near 100 s.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
		h.step();
		// The raw position is in milliseconds; dividing by 1000 gives seconds, checked against 100
		// to within 10.
		assertEquals(100, p[0].getCurrentPositionRaw() / 1000, 10);
	}

	/** True once a local picker's scan, let go by the phone's MediaStore, has posted its end to the held main looper. */
	private static boolean scanEnded() throws InterruptedException {
		// Sleeps in 10 ms steps, for about five seconds at most, while the main looper has nothing
		// queued. A looper that is not idle means the scan posted its result but it has not run
		// yet.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	@Test
	public void localPickersBearATouchOrACloseBeforeTheirListIsBuilt() throws Exception {
		// Registers the Phone provider under the media authority so the pickers' queries reach it,
		// holding one song and one video.
		UploadTest.Phone phone = Robolectric.setupContentProvider(UploadTest.Phone.class, "media");
		UploadTest.onPhone(UploadTest.SONGS, "A-song.mp3", 10);
		UploadTest.onPhone(UploadTest.VIDEOS, "A-dance.mp4", 10);
		Mp3ListActivity songs;
		// Holding phone during the launch keeps the scan from reading until the screen is up;
		// releasing the lock lets the scan go on.
		synchronized (phone) {
			songs = h.launch(Mp3ListActivity.class);
		}
		// the letter bar touched when the songs are read and their list is not built yet
		assertTrue(scanEnded());
		SideBar bar = songs.findViewById(R.id.sidrbar);
		// The touch lands at the sidebar's centre before the looper runs the posted list; the list
		// must still get its one row afterwards.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		ListView list = songs.findViewById(R.id.lv_citys);
		assertTrue(h.waitFor(() -> list.getAdapter() != null, 3000));
		assertEquals(1, list.getAdapter().getCount());
		// the videos' picker left when the videos are read and their list is not built yet
		VideoListActivity videos;
		synchronized (phone) {
			videos = h.launch(VideoListActivity.class);
		}
		assertTrue(scanEnded());
		videos.findViewById(R.id.iv_back).performClick();
		// Drives the last controller in h.stack through pause, stop and destroy before the posted
		// scan result runs. The result therefore arrives at a destroyed screen, and the null
		// adapter shows it was dropped.
		h.stack.get(h.stack.size() - 1).pause().stop().destroy();
		h.step();
		assertNull(((ListView) videos.findViewById(R.id.lv_content)).getAdapter());
	}
}
