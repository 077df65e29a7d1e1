/*
 * Drives the song player and its playlist, plus both full-screen video players, through
 * Robolectric's ShadowMediaPlayer. The helper song launches the player on a server song and waits
 * until the newest player is started on that song's mp3. The other tests then read the player
 * state, the playlist DAO, toasts and started intents. The helper player always inspects the last
 * player in the rule's list, because each song or screen change can create a new one. The helper
 * click follows each tap with a step, so that work the tap posts has run before anything is
 * asserted. Playlist order and content are read straight from SongListDao.
 */
package cn.melvirio.dpw92;

import static cn.melvirio.dpw92.DetailTest.Device.login;
import static cn.melvirio.dpw92.DetailTest.icon;
import static cn.melvirio.dpw92.DetailTest.text;
import static host.Host.popup;
import static host.Host.served;
import static host.Host.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.melvirio.dpw92.activity.FullScreenPlayActivity;
import cn.melvirio.dpw92.activity.FullScreenPlayActivity2;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.SongListActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.bean.DownloadInfo;
import cn.melvirio.dpw92.bean.Music;
import cn.melvirio.dpw92.sql.DownLoadListDao;
import cn.melvirio.dpw92.sql.SongListDao;
import host.DeviceClock;
import host.Host;

/** Jobs 87-94: the song player and the playlist; the full-screen players. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class PlayerTest {
	/**
	 * Song id x is served at MUSIC + x + ".mp3", and the playing checks compare against that path.
	 */
	static final String MUSIC = DetailTest.SITE + "music/";
	@Rule
	public final DetailTest.Device d = new DetailTest.Device();
	private final Host h = d.h;
	private final Application app = RuntimeEnvironment.getApplication();

	/** The player opened on a song of the server (as the lists, the album and the ad's tap open it), once it plays. */
	private SingleSongActivity song(String id) {
		SingleSongActivity a = h.launch(SingleSongActivity.class,
				new Intent(app, SingleSongActivity.class).putExtra("id", id));
		assertTrue(h.waitFor(() -> a.music != null && playing(MUSIC + id + ".mp3"), 10000));
		return a;
	}

	private ShadowMediaPlayer player() {
		return d.players.get(d.players.size() - 1);
	}

	private boolean playing(String source) {
		// Both the argument and the player's source pass through DataSource, so a path and the
		// player's source compare as equal values.
		return player().getState() == State.STARTED && DataSource.toDataSource(source).equals(player().getDataSource());
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		h.step();
	}

	private List<String> playlist() {
		List<String> ids = new ArrayList<>();
		// Keeps the DAO's order, so the tests also assert the order of the playlist.
		for (Music m : SongListDao.getInstance(app).getAllSong()) {
			ids.add(m.id);
		}
		return ids;
	}

	/** 上一首 or 下一首, once the song it goes to plays. */
	private void skip(SingleSongActivity a, int button, String id) {
		click(a, button);
		assertTrue(h.waitFor(() -> playing(MUSIC + id + ".mp3"), 5000));
	}

	/** The screens that still listen for changes of the playlist. */
	private int listening() {
		// Counts the observers registered on the playlist-change URI, one for each screen still
		// listening.
		return shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://cm.oppoa.belly.songlist.content.changed")).size();
	}

	/** Songs 3 then 1 played: both are in the playlist, song 1 plays. */
	private SingleSongActivity twoSongs() {
		// Leaving song 3's player before song 1 opens puts both songs in the playlist, in the
		// order 3 and then 1.
		click(song("3"), R.id.iv_back);
		return song("1");
	}

	@Test
	public void playsASongFromTheServerThenTheNextOfThePlaylist() {
		SingleSongActivity a = twoSongs();
		// the closed player of song 3 is released and no longer listens
		assertEquals(State.END, d.players.get(0).getState());
		assertEquals(1, listening());
		assertEquals("春天的舞步", text(a, R.id.tv_detail_vname));
		assertEquals("03:20", text(a, R.id.tv_totaltime));
		assertEquals(List.of("3", "1"), playlist());
		// Moves playback forward by 60000 ms.
		h.later(60000);
		// The "mm:ss" labels are zero-padded, so comparing strings orders them by time: "01:00" <=
		// "01:05".
		assertTrue(h.waitFor(() -> text(a, R.id.tv_currenttime).compareTo("01:00") >= 0, 5000));
		// at its end the playlist goes on, from the last song to the first
		h.later(140000);
		assertTrue(h.waitFor(() -> playing(MUSIC + "3.mp3"), 10000));
		assertEquals("城市节拍", text(a, R.id.tv_detail_vname));
	}

	@Test
	public void playsADownloadedFileAgainAndAgain() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "92dpw/vku/春天的舞步 广场舞.mp3");
		f.getParentFile().mkdirs();
		// The content is 417 zero bytes; only the file's presence matters, because the media info
		// below sets its playback.
		Files.write(f.toPath(), new byte[417]);
		// MediaInfo(3000, 0) gives a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// as the download list opens a finished mp3
		SingleSongActivity a = h.launch(SingleSongActivity.class, new Intent(app, SingleSongActivity.class)
				.putExtra("id", "m1").putExtra("path", f.getPath()).putExtra("title", "春天的舞步 广场舞"));
		assertTrue(h.waitFor(() -> playing(f.getPath()), 5000));
		assertEquals("春天的舞步 广场舞", text(a, R.id.tv_detail_vname));
		h.later(2000);
		click(a, R.id.tv_nextsong);
		// With one file in play, 下一首 restarts that same file, so the position drops back under
		// 1000 ms.
		assertTrue(h.waitFor(() -> playing(f.getPath()) && player().getCurrentPositionRaw() < 1000, 5000));
		h.later(3500);
		// 2000 + 3500 ms is past the 3000 ms end, yet the file still plays, so it loops.
		assertTrue(playing(f.getPath()));
		click(a, R.id.tv_play_pause);
		assertEquals(State.PAUSED, player().getState());
		// a failure of the file prepares it again
		player().invokeErrorListener(1, 0);
		assertTrue(h.waitFor(() -> playing(f.getPath()), 5000));
	}

	@Test
	public void goesBackAndForthInThePlaylistAndPauses() {
		SingleSongActivity a = twoSongs();
		// In the playlist [3, 1], 下一首 wraps from song 1 back to song 3.
		click(a, R.id.tv_nextsong);
		assertTrue(h.waitFor(() -> playing(MUSIC + "3.mp3"), 5000));
		assertEquals("城市节拍", text(a, R.id.tv_detail_vname));
		click(a, R.id.tv_presong);
		assertTrue(h.waitFor(() -> playing(MUSIC + "1.mp3"), 5000));
		click(a, R.id.tv_play_pause);
		assertEquals(State.PAUSED, player().getState());
		click(a, R.id.tv_play_pause);
		assertEquals(State.STARTED, player().getState());
	}

	@Test
	public void anEmptyPlaylistAndASongAddedTwice() {
		SingleSongActivity a = song("1");
		click(a, R.id.tv_songlist);
		SongListActivity list = (SongListActivity) h.top();
		ListView lv = list.findViewById(R.id.lv_msgnotify);
		// Song 1 is the only song in the playlist, so the list has a single row.
		assertTrue(h.waitFor(() -> lv.getChildCount() == 1, 2000));
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否将该歌曲从播放列表中删除？", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		h.step();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_none).getVisibility());
		click(list, R.id.iv_back);
		// After the list screen closes, only the player still observes the playlist.
		assertEquals(1, listening());
		click(a, R.id.tv_nextsong);
		assertEquals("播放列表中暂无歌曲", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_add);
		assertEquals("添加至播放列表", ShadowToast.getTextOfLatestToast());
		// A second add changes nothing, and the playlist stays ["1"].
		click(a, R.id.tv_add);
		assertEquals("已在播放列表中", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("1"), playlist());
	}

	@Test
	public void favouritesOnlyWhenLoggedIn() {
		SingleSongActivity a = song("2");
		click(a, R.id.ll_collect);
		// The song must not become a favourite without a login; only the prompt appears.
		assertEquals("请先进行登录。", ShadowToast.getTextOfLatestToast());
		login();
		h.tap(a.findViewById(R.id.ll_collect), "已收藏");
		click(a, R.id.iv_back);
		// the server keeps it: the song opens favourited, and a tap takes it back
		SingleSongActivity b = song("2");
		h.tap(b.findViewById(R.id.ll_collect), "取消收藏");
		// after 下一首 and 上一首 each song shows its own state, and a tap favourites the song shown
		click(b, R.id.iv_back);
		SingleSongActivity c = song("1");
		h.tap(c.findViewById(R.id.ll_collect), "已收藏");
		skip(c, R.id.tv_nextsong, "2");
		// Song 2 was unfavourited at 358, so it shows the plain icon even though song 1 is now a
		// favourite.
		assertEquals(R.drawable.ss_collect, icon(c, R.id.iv_iscollect));
		h.tap(c.findViewById(R.id.ll_collect), "已收藏");
		skip(c, R.id.tv_presong, "1");
		assertEquals(R.drawable.collected, icon(c, R.id.iv_iscollect));
		skip(c, R.id.tv_nextsong, "2");
		// Both songs are now favourites, and the icon follows whichever song is shown.
		assertEquals(R.drawable.collected, icon(c, R.id.iv_iscollect));
	}

	@Test
	public void downloadsTheMp3WhenLoggedIn() throws Exception {
		SingleSongActivity a = song("1");
		click(a, R.id.tv_download);
		assertEquals("请先进行登录。", ShadowToast.getTextOfLatestToast());
		login();
		click(a, R.id.tv_download);
		assertEquals("春天的舞步开始下载", ShadowToast.getTextOfLatestToast());
		File f = new File(Environment.getExternalStorageDirectory(), "92dpw/music/春天的舞步.mp3");
		DownLoadListDao dao = DownLoadListDao.getInstance(app);
		assertTrue(h.waitFor(() -> dao.getDownedFile(3).size() == 1, 10000));
		// One finished download with fid "s1" is expected, saved under the music folder with the
		// song's title.
		DownloadInfo d = dao.getDownedFile(3).get(0);
		assertEquals("s1", d.fid);
		assertEquals(f.getPath(), d.path);
		// The saved file must equal, byte for byte, what the server returns for song 1.
		assertArrayEquals(served(MUSIC + "1.mp3"), Files.readAllBytes(f.toPath()));
		assertTrue(h.waitFor(() -> "春天的舞步完成".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void opensRelatedDanceAndMvSharesAndOpensThePlaylist() {
		SingleSongActivity none = song("4");
		click(none, R.id.tv_vk);
		assertEquals("该音乐无相关舞码。", ShadowToast.getTextOfLatestToast());
		// Song 4 has neither a related dance nor a related MV, so each button only shows a toast.
		click(none, R.id.tv_mv);
		assertEquals("该音乐无相关mv。", ShadowToast.getTextOfLatestToast());
		click(none, R.id.iv_back);

		SingleSongActivity a = song("3");
		a.findViewById(R.id.tv_shared).performClick();
		popup().findViewById(R.id.rl_shared_weixin).performClick();
		h.step();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// after 下一首 the share popup is built for the song shown
		View first = popup();
		skip(a, R.id.tv_nextsong, "4");
		a.findViewById(R.id.tv_shared).performClick();
		// Skipping to another song rebuilds the share popup instead of reusing the first one.
		assertNotSame(first, popup());
		popup().findViewById(R.id.rl_shared_weixin).performClick();
		skip(a, R.id.tv_presong, "3");
		click(a, R.id.tv_songlist);
		assertTrue(h.top() instanceof SongListActivity);
		click(h.top(), R.id.iv_back);

		a.findViewById(R.id.tv_mv).performClick();
		assertEquals("2", started(MVDetailActivity.class).getStringExtra("id"));
		// Opening the MV detail screen also closes the player.
		assertTrue(a.isFinishing());

		SingleSongActivity b = song("3");
		b.findViewById(R.id.tv_vk).performClick();
		assertEquals("3", started(VKDetailActivity.class).getStringExtra("id"));
		assertTrue(b.isFinishing());
	}

	@Test
	public void playlistScreenPlaysTheTappedSongAndOpensItsDance() {
		click(song("4"), R.id.iv_back);
		SingleSongActivity a = twoSongs();
		click(a, R.id.tv_songlist);
		SongListActivity list = (SongListActivity) h.top();
		ListView lv = list.findViewById(R.id.lv_msgnotify);
		// Three rows are expected: songs 4, 3 and 1, in the order they were played.
		assertTrue(h.waitFor(() -> lv.getChildCount() == 3, 2000));
		TextView first = lv.getChildAt(1).findViewById(R.id.tv_song);
		TextView second = lv.getChildAt(2).findViewById(R.id.tv_song);
		assertEquals("城市节拍", first.getText().toString());
		// the song that plays is red
		assertEquals(Color.RED, second.getCurrentTextColor());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(h.waitFor(() -> playing(MUSIC + "3.mp3"), 5000));
		assertEquals("城市节拍", text(a, R.id.tv_detail_vname));
		assertEquals(Color.RED, ((TextView) lv.getChildAt(1).findViewById(R.id.tv_song)).getCurrentTextColor());
		// the row of 城市节拍, scrolled on to 粤韵流年 (no dance, no MV): its grey labels open nothing
		View row = lv.getAdapter().getView(0, lv.getChildAt(1), lv);
		assertEquals("粤韵流年", text(row, R.id.tv_song));
		row.findViewById(R.id.tv_wm).performClick();
		row.findViewById(R.id.tv_mv).performClick();
		// Song 4 has neither a dance nor an MV, so its labels start no screen.
		assertNull(started());
		// Rebinding the same view back to position 1 (song 3) makes its dance label open dance
		// detail 3.
		lv.getAdapter().getView(1, row, lv).findViewById(R.id.tv_wm).performClick();
		assertEquals("3", started(VKDetailActivity.class).getStringExtra("id"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void fullScreenPlayersPlayWhenReady() {
		// the detail screen's video full screen: bars shown, the first tap pauses; back, the detail screen plays on
		d.open(VKDetailActivity.class, "1");
		ShadowMediaPlayer p = d.playing(DetailTest.SITE + "video/1.mp4");
		// Type "1" plays the detail screen's own player p, so the asserts below act on that same
		// player.
		FullScreenPlayActivity2 f = h.launch(FullScreenPlayActivity2.class,
				new Intent(app, FullScreenPlayActivity2.class).putExtra("type", "1").putExtra("title", "春天的舞步"));
		// The surface is handed over directly, and playback must start at that point.
		f.surfaceCreated(((SurfaceView) f.findViewById(R.id.sfv_player)).getHolder());
		assertEquals(State.STARTED, p.getState());
		// The first tap on the surface shows the control bars, so the next tap lands on the pause
		// button.
		click(f, R.id.rl_click);
		click(f, R.id.iv_play_pause);
		assertEquals(State.PAUSED, p.getState());
		click(f, R.id.iv_back);
		assertEquals(State.STARTED, p.getState());
		// a surface ready before the video is: it starts once prepared, not before
		String v = DetailTest.SITE + "video/2.mp4";
		FullScreenPlayActivity s = h.launch(FullScreenPlayActivity.class, new Intent(app, FullScreenPlayActivity.class).putExtra("path", v));
		// ASSERT makes any call in a wrong state fail, so starting before the video is prepared
		// would fail the test.
		player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// A 1x1 surface is reported before the video is prepared, so playback has to wait for
		// preparation to finish.
		s.surfaceChanged(null, 0, 1, 1);
		assertTrue(h.waitFor(() -> playing(v), 5000));
	}
}
