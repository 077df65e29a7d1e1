/*
 * Robolectric tests of the video, MV, album and teaching detail screens, and home of the Device
 * rule that the comment tests share. Device.before starts the backend through Host, clears the
 * app's static state and registers every media URL with a duration, so ShadowMediaPlayer can play
 * what the screens ask for. Each created player's shadow is kept in order, so playing() checks the
 * newest one. Tests open screens with an id and an optional type extra, poll through h.waitFor
 * with has, shows, playing and opened, and tap views expecting a toast. They then reopen screens
 * to see that likes, favourites and downloads were kept.
 */
package cn.melvirio.dpw92;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cn.melvirio.dpw92.DetailTest.Device.login;
import static host.Host.popup;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.melvirio.dpw92.activity.AlbumDetailActivity;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.TeachingDetailActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.service.MyDownloadService;
import cn.melvirio.dpw92.sql.DownLoadListDao;
import cn.melvirio.dpw92.sql.SongListDao;
import host.DeviceClock;
import host.Host;
import server.BackendServer;

/** Jobs 61-65, 68-74, 76-81, 83-84: the detail screens, their player, likes, favourites, downloads and links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = DeviceClock.class)
public class DetailTest {
	/**
	 * The media registered in before() and the URLs checked by playing() are both built from this
	 * prefix, so the two must agree.
	 */
	static final String SITE = "http://www.dance-portal.example/data/attachment/";
	@Rule
	public final Device d = new Device();

	@Test
	public void videoPlaysItsPreRollThenItself() {
		VKDetailActivity a = d.open(VKDetailActivity.class, "3");
		// The pre-roll's player starts first. playing() then waits for the next created player to
		// start the video itself.
		d.playing(SITE + "ad/preroll_video.mp4");
		ShadowMediaPlayer p = d.playing(SITE + "video/3.mp4");
		// 30000 ms was registered for this video, which the screen shows as "00:00:30".
		assertTrue(d.has(a, R.id.tv_total_time, "00:00:30"));
		assertTrue(d.shows(a, "2026-12-01 "));
		// 全屏 turns this same screen, which plays on.
		a.findViewById(R.id.btn_fullscreen).performClick();
		// configurationChange keeps the same instance only when the activity handles the change
		// itself, so assertSame checks that the screen is not recreated.
		assertSame(a, d.turn(a));
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		a.findViewById(R.id.iv_play_pause).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, p.getState());
		assertEquals("街舞基础律动", text(a, R.id.tv_detail_vname));
		// Leaving and coming back keeps the user's pause, and resumes what leaving paused.
		d.surface(a);
		d.away(a);
		// The user paused before leaving, so coming back leaves it paused.
		assertEquals(ShadowMediaPlayer.State.PAUSED, p.getState());
		a.findViewById(R.id.iv_play_pause).performClick();
		d.away(a);
		// Playing when it left, so coming back starts it again.
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		d.of(a).pause().stop().destroy();
		// Destroying the screen releases the player, which the shadow reports as END.
		assertEquals(ShadowMediaPlayer.State.END, p.getState());
	}

	@Test
	public void withNoPreRollTheVideoPlaysAtOnce() {
		// Reaches the backend's static store by reflection and takes its live list of "ad" rows.
		// Changes to this list change what the server answers.
		List<Map<String, String>> ads = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(BackendServer.class, "store"),
				"rows", ClassParameter.from(String.class, "ad"));
		List<Map<String, String>> kept = new ArrayList<>(ads);
		// Removes the ads whose place starts with "view.", so these screens start their own media
		// first.
		ads.removeIf(ad -> ad.get("place").startsWith("view."));
		try {
			d.open(MVDetailActivity.class, "1");
			d.playing(SITE + "mv/1.mp4");
			d.open(VKDetailActivity.class, "3");
			d.playing(SITE + "video/3.mp4");
		} finally {
			// Restored in finally because the store is static and later tests expect the
			// pre-rolls.
			ads.clear();
			ads.addAll(kept);
		}
	}

	@Test
	public void aDetailThatCannotLoadSaysSoAndItsButtonsWait() {
		VKDetailActivity v = d.gone(VKDetailActivity.class);
		// These clicks come before any data, and the test only requires that they do nothing
		// harmful.
		for (int id : new int[] { R.id.rl_video_view, R.id.tv_change }) {
			v.findViewById(id).performClick();
		}
		MVDetailActivity m = d.gone(MVDetailActivity.class);
		for (int id : new int[] { R.id.rl_video_view, R.id.tv_change, R.id.ll_musicplay, R.id.ll_2vku }) {
			m.findViewById(id).performClick();
		}
		d.gone(TeachingDetailActivity.class, "kecheng").findViewById(R.id.tv_shared).performClick();
		// A share tap with no loaded item must start no screen.
		assertNull(Host.started());
		// A teaching detail whose answer has no info part shows nothing of it.
		d.answering("{\"status\":1,\"msg\":\"成功\",\"data\":{}}", () -> {
			TeachingDetailActivity t = d.open(TeachingDetailActivity.class, "1", "kecheng");
			// Waits for the loading dialog to close before reading the fields.
			assertTrue(d.h.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
			t.findViewById(R.id.tv_shared).performClick();
			assertEquals("", text(t, R.id.tv_detail_tname));
		});
	}

	@Test
	public void tappingThePreRollOpensWhatItAdvertises() {
		VKDetailActivity v = d.open(VKDetailActivity.class, "3");
		d.playing(SITE + "ad/preroll_video.mp4");
		v.findViewById(R.id.rl_video_view).performClick();
		assertTrue(d.has(v, R.id.tv_detail_vname, "爵士舞 Lady Style"));
		MVDetailActivity m = d.open(MVDetailActivity.class, "1");
		d.playing(SITE + "ad/preroll_mv.mp4");
		m.findViewById(R.id.rl_video_view).performClick();
		assertTrue(d.has(m, R.id.tv_detail_vname, "城市节拍 MV"));
	}

	@Test
	public void qualitySwitchRestartsInTheChosenStream() {
		VKDetailActivity a = d.open(VKDetailActivity.class, "1");
		d.playing(SITE + "video/1.mp4");
		a.findViewById(R.id.tv_change).performClick();
		// Row 2 of the quality list is the one that restarts on the "_cq" stream.
		d.popRow(2).performClick();
		d.playing(SITE + "video/1_cq.mp4");
		assertEquals("超清", text(a, R.id.tv_change));
	}

	@Test
	public void likeAndFavouriteToggleAndStay() {
		login();
		VKDetailActivity a = d.open(VKDetailActivity.class, "6");
		assertTrue(d.has(a, R.id.tv_detail_vname, "扇子舞 月下花开"));
		// The actual text is the failure message, so a wrong count shows what was there.
		assertTrue(text(a, R.id.tv_count), text(a, R.id.tv_count).endsWith("赞 30 收藏 18"));
		d.h.tap(a.findViewById(R.id.ll_zan), "已赞");
		// The second tap on the like undoes the first, so after reopening the like count is
		// unchanged at 30 while favourites go from 18 to 19.
		d.h.tap(a.findViewById(R.id.ll_zan), "取消赞");
		d.h.tap(a.findViewById(R.id.ll_collect), "已收藏");
		VKDetailActivity b = d.open(VKDetailActivity.class, "6");
		assertTrue(d.has(b, R.id.tv_detail_vname, "扇子舞 月下花开"));
		assertTrue(text(b, R.id.tv_count).endsWith("赞 30 收藏 19"));
		assertEquals(R.drawable.collected, icon(b, R.id.iv_collected_status));
		// After the two taps the like icon is back to detail_zan.
		assertEquals(R.drawable.detail_zan, icon(b, R.id.iv_detailzan));
	}

	@Test
	public void loggedOutDetailActionsAreRefused() {
		VKDetailActivity a = d.open(VKDetailActivity.class, "7");
		d.has(a, R.id.tv_detail_vname, "手绢花 民族舞");
		for (int id : new int[] { R.id.ll_zan, R.id.ll_collect, R.id.tv_text_critical, R.id.ll_vkdownload, R.id.ll_mp3download }) {
			d.h.tap(a.findViewById(id), "请先进行登录。");
		}
		MVDetailActivity m = d.open(MVDetailActivity.class, "4");
		d.has(m, R.id.tv_detail_vname, "粤韵流年 现场版");
		for (int id : new int[] { R.id.ll_zan, R.id.ll_collect, R.id.tv_text_critical, R.id.ll_mvdownload }) {
			d.h.tap(m.findViewById(id), "请先进行登录。");
		}
	}

	@Test
	public void videoDownloadIsQueuedOnce() {
		login();
		// A dance video opened from an MV (through its song) is stored as a video.
		MVDetailActivity m = d.open(MVDetailActivity.class, "2");
		d.has(m, R.id.tv_detail_vname, "城市节拍 MV");
		m.findViewById(R.id.ll_musicplay).performClick();
		d.opened(SingleSongActivity.class);
		SingleSongActivity s = (SingleSongActivity) d.h.top();
		d.has(s, R.id.tv_detail_vname, "城市节拍");
		s.findViewById(R.id.tv_vk).performClick();
		d.opened(VKDetailActivity.class);
		VKDetailActivity b = (VKDetailActivity) d.h.top();
		d.has(b, R.id.tv_detail_vname, "街舞基础律动");
		b.findViewById(R.id.ll_vkdownload).performClick();
		d.h.tap(popup().findViewById(R.id.tv_gaoqing), "加入下载列表");
		// Downloads are keyed by "v" plus the video id. The dance reached through the song has the
		// same title as video 3 in the first test, hence "v3".
		assertTrue(d.h.waitFor(() -> DownLoadListDao.getInstance(b).isDown("v3"), 10000));
		VKDetailActivity a = d.open(VKDetailActivity.class, "1");
		d.has(a, R.id.tv_detail_vname, "春天的舞步 广场舞");
		a.findViewById(R.id.ll_vkdownload).performClick();
		d.h.tap(popup().findViewById(R.id.tv_gaoqing), "加入下载列表");
		assertTrue(d.h.waitFor(() -> DownLoadListDao.getInstance(a).isDown("v1"), 10000));
		// A second tap on an already queued video is refused without the quality box.
		d.h.tap(a.findViewById(R.id.ll_vkdownload), "已下载，无需重复下载。");
	}

	@Test
	public void mp3DownloadNeedsTheVideosMusicAndIsQueuedOnce() {
		login();
		VKDetailActivity a = d.open(VKDetailActivity.class, "2");
		d.has(a, R.id.tv_detail_vname, "城市节拍 分解教学");
		// Video 2 has no music, so nothing is queued for it.
		d.h.tap(a.findViewById(R.id.ll_mp3download), "该舞码暂无配套音乐。");
		VKDetailActivity b = d.open(VKDetailActivity.class, "1");
		d.has(b, R.id.tv_detail_vname, "春天的舞步 广场舞");
		d.h.tap(b.findViewById(R.id.ll_mp3download), "加入下载列表");
		// Music downloads are keyed by "m" plus the id of the video they belong to.
		assertTrue(d.h.waitFor(() -> DownLoadListDao.getInstance(b).isDown("m1"), 10000));
		d.h.tap(b.findViewById(R.id.ll_mp3download), "已下载，无需重复下载。");
	}

	@Test
	public void sharingGoesToEachPlatform() {
		VKDetailActivity a = d.open(VKDetailActivity.class, "5");
		d.has(a, R.id.tv_detail_vname, "爵士舞 Lady Style");
		for (int id : new int[] { R.id.iv_sharedweixin, R.id.iv_sharedweixinpengyouquan, R.id.iv_qq, R.id.iv_qqzone }) {
			d.h.tap(a.findViewById(id), "分享成功");
		}
	}

	@Test
	public void readMoreAndRelatedVideos() {
		login();
		VKDetailActivity a = d.open(VKDetailActivity.class, "3");
		d.shows(a, "舞者的其他舞码");
		a.findViewById(R.id.tv_quanwen).performClick();
		assertEquals("收起", text(a, R.id.tv_quanwen));
		// Expanding lifts the line limit to Integer.MAX_VALUE; tapping again brings back the "全文"
		// label.
		assertEquals(Integer.MAX_VALUE, ((TextView) a.findViewById(R.id.tv_description_content)).getMaxLines());
		a.findViewById(R.id.tv_quanwen).performClick();
		assertEquals("全文", text(a, R.id.tv_quanwen));
		d.h.tap(a.findViewById(R.id.ll_zan), "已赞");
		a.findViewById(R.id.ll_vkdownload).performClick();
		d.h.tap(popup().findViewById(R.id.tv_gaoqing), "加入下载列表");
		// A related video loads into this same activity, so a keeps being used below.
		d.row(a.findViewById(R.id.horizantal_lv_reconmend), 0).performClick();
		assertTrue(d.has(a, R.id.tv_detail_vname, "地板动作组合"));
		// The video loaded in place is not liked, and it is the one downloaded.
		assertEquals(R.drawable.detail_zan, icon(a, R.id.iv_detailzan));
		d.h.tap(a.findViewById(R.id.ll_zan), "已赞");
		a.findViewById(R.id.ll_vkdownload).performClick();
		d.h.tap(popup().findViewById(R.id.tv_gaoqing), "加入下载列表");
		// The download key is "v4" and not "v3", so download follows the video loaded in place.
		assertTrue(d.h.waitFor(() -> DownLoadListDao.getInstance(a).isDown("v4"), 10000));
		d.row(a.findViewById(R.id.horizantal_lv_season), 0).performClick();
		assertTrue(d.has(a, R.id.tv_detail_vname, "街舞基础律动"));
	}

	@Test
	public void mvPlaysItsPreRollThenItselfAndSwitchesQuality() {
		MVDetailActivity a = d.open(MVDetailActivity.class, "1");
		d.playing(SITE + "ad/preroll_mv.mp4");
		ShadowMediaPlayer p = d.playing(SITE + "mv/1.mp4");
		assertTrue(d.has(a, R.id.tv_total_time, "00:00:30"));
		// Leaving and coming back keeps the user's pause; play after a pause moves the bar on again.
		d.surface(a);
		a.findViewById(R.id.iv_play_pause).performClick();
		d.away(a);
		assertEquals(ShadowMediaPlayer.State.PAUSED, p.getState());
		// Lets time pass while paused. The progress read next is the value the resume must move
		// past.
		d.h.later(1500);
		ProgressBar bar = a.findViewById(R.id.progress_play);
		int at = bar.getProgress();
		a.findViewById(R.id.iv_play_pause).performClick();
		assertTrue(d.h.waitFor(() -> bar.getProgress() > at, 10000));
		a.findViewById(R.id.tv_change).performClick();
		// Row 0 of the quality list is the one that plays the "_bq" stream.
		d.popRow(0).performClick();
		d.playing(SITE + "mv/1_bq.mp4");
		d.of(a).pause().stop().destroy();
		// The player captured before the quality switch still reaches END when the screen is
		// destroyed.
		assertEquals(ShadowMediaPlayer.State.END, p.getState());
	}

	@Test
	public void mvLikeFavouriteAndDownloadOnce() {
		login();
		MVDetailActivity a = d.open(MVDetailActivity.class, "3");
		d.has(a, R.id.tv_detail_vname, "山歌好 MV");
		d.h.tap(a.findViewById(R.id.ll_zan), "已赞");
		d.h.tap(a.findViewById(R.id.ll_collect), "已收藏");
		a.findViewById(R.id.ll_mvdownload).performClick();
		d.h.tap(popup().findViewById(R.id.tv_gaoqing), "加入下载列表");
		assertTrue(d.h.waitFor(() -> DownLoadListDao.getInstance(a).isDown("mv3"), 10000));
		d.h.tap(a.findViewById(R.id.ll_mvdownload), "已下载，无需重复下载。");
		MVDetailActivity b = d.open(MVDetailActivity.class, "3");
		assertTrue(d.has(b, R.id.tv_detail_vname, "山歌好 MV"));
		// After one like and one favourite the reopened screen shows 61 and 32.
		assertTrue(text(b, R.id.tv_count).endsWith("赞 61 收藏 32"));
		// On this screen the liked state uses the teaching_zaned drawable.
		assertEquals(R.drawable.teaching_zaned, icon(b, R.id.iv_detailzan));
	}

	@Test
	public void mvOpensItsSongDanceShareAndRelated() {
		MVDetailActivity a = d.open(MVDetailActivity.class, "2");
		d.has(a, R.id.tv_detail_vname, "城市节拍 MV");
		d.h.tap(a.findViewById(R.id.iv_qqzone), "分享成功");
		a.findViewById(R.id.ll_musicplay).performClick();
		assertEquals("3", d.opened(SingleSongActivity.class).getStringExtra("id"));
		a.findViewById(R.id.ll_2vku).performClick();
		assertEquals("3", d.opened(VKDetailActivity.class).getStringExtra("id"));
		// Opening the related dance finishes the MV screen instead of stacking on top of it.
		assertTrue(a.isFinishing());
		MVDetailActivity b = d.open(MVDetailActivity.class, "3");
		d.has(b, R.id.tv_detail_vname, "山歌好 MV");
		d.h.tap(b.findViewById(R.id.ll_2vku), "无相关舞码。");
		d.row(b.findViewById(R.id.horizantal_lv_reconmend), 0).performClick();
		assertTrue(d.has(b, R.id.tv_detail_vname, "春天的舞步 MV"));
	}

	@Test
	public void albumShowsInfoSongsAndComments() {
		AlbumDetailActivity a = d.open(AlbumDetailActivity.class, "1");
		assertTrue(d.shows(a, "歌手：晨光乐队"));
		a.findViewById(R.id.btn_album_songs).performClick();
		assertTrue(d.h.waitFor(() -> a.findViewById(R.id.lv_musiclist).isShown(), 5000));
		ListView songs = a.findViewById(R.id.lv_musiclist);
		// Album 1 holds two songs.
		assertEquals(2, songs.getAdapter().getCount());
		assertEquals("春天的舞步", text(d.row(songs, 0), R.id.tv_song));
		a.findViewById(R.id.btn_album_critical).performClick();
		assertTrue(d.shows(a, "整张专辑都好听。"));
		// Switching to the comments tab hides the song list.
		assertTrue(!songs.isShown());
	}

	@Test
	public void albumLikeAndFavourite() {
		login();
		AlbumDetailActivity a = d.open(AlbumDetailActivity.class, "3");
		d.has(a, R.id.tv_detail_vname, "流年");
		d.h.tap(a.findViewById(R.id.ll_zan), "已赞");
		d.h.tap(a.findViewById(R.id.ll_collect), "已收藏");
		AlbumDetailActivity b = d.open(AlbumDetailActivity.class, "3");
		assertTrue(d.h.waitFor(() -> text(b, R.id.tv_count).endsWith("赞 19 收藏 10"), 10000));
		assertEquals(R.drawable.collected, icon(b, R.id.iv_collected_status));
	}

	@Test
	public void albumGoesIntoThePlaylistAndPlays() {
		AlbumDetailActivity a = d.open(AlbumDetailActivity.class, "2");
		d.has(a, R.id.tv_detail_vname, "山水之间");
		d.h.tap(a.findViewById(R.id.ll_add2songlist), "专辑歌曲全部添加至播放列表");
		// Both album songs are in the playlist that SongListDao holds.
		assertEquals(2, SongListDao.getInstance(a).getAllSong().size());
		a.findViewById(R.id.ll_nowplay).performClick();
		assertEquals("2", d.opened(SingleSongActivity.class).getStringExtra("id"));
	}

	@Test
	public void albumSongOpensItsSongDanceAndMv() {
		AlbumDetailActivity a = d.open(AlbumDetailActivity.class, "1");
		d.has(a, R.id.tv_detail_vname, "晨光");
		ListView songs = a.findViewById(R.id.lv_musiclist);
		assertTrue(d.h.waitFor(() -> songs.getAdapter() != null, 5000));
		View second = d.row(songs, 1);
		second.findViewById(R.id.tv_song).performClick();
		assertEquals("3", d.opened(SingleSongActivity.class).getStringExtra("id"));
		second.findViewById(R.id.tv_wm).performClick();
		assertEquals("3", d.opened(VKDetailActivity.class).getStringExtra("id"));
		second.findViewById(R.id.tv_mv).performClick();
		assertEquals("2", d.opened(MVDetailActivity.class).getStringExtra("id"));
		// A song without an MV: its grey label opens nothing, in the row the list shows.
		AlbumDetailActivity b = d.open(AlbumDetailActivity.class, "2");
		b.findViewById(R.id.btn_album_songs).performClick();
		ListView list = b.findViewById(R.id.lv_musiclist);
		// Attached children exist only after layout, hence the wait for two of them rather than an
		// adapter row.
		assertTrue(d.h.waitFor(() -> list.getChildCount() == 2, 10000));
		assertEquals("月下花开", text(list.getChildAt(0), R.id.tv_song));
		list.getChildAt(0).findViewById(R.id.tv_mv).performClick();
		assertNull(Host.started());
	}

	@Test
	public void teachingDetailsShowWhatEachTypeHas() {
		TeachingDetailActivity k = d.open(TeachingDetailActivity.class, "1", "kecheng");
		assertTrue(d.shows(k, "少儿拉丁舞寒假班"));
		k.findViewById(R.id.btn_baseinfo).performClick();
		assertTrue(d.shows(k, "起止时间：2026-12-20 至 2027-02-28"));
		// The discount rules are joined with "，" after each rule's own text.
		assertTrue(d.shows(k, "优惠规则：前5名优惠200元。，前10名优惠100元。"));
		k.findViewById(R.id.btn_nametel).performClick();
		assertTrue(d.shows(k, "联系人：张老师"));
		TeachingDetailActivity t = d.open(TeachingDetailActivity.class, "1", "daoshi");
		t.findViewById(R.id.btn_baseinfo).performClick();
		assertTrue(d.shows(t, "主修风格：拉丁"));
		TeachingDetailActivity j = d.open(TeachingDetailActivity.class, "2", "jigou");
		j.findViewById(R.id.btn_baseinfo).performClick();
		assertTrue(d.shows(j, "联系地址：上海市徐汇区天钥桥路100号"));
	}

	@Test
	public void teachingLikeFavouriteAndShare() {
		login();
		TeachingDetailActivity a = d.open(TeachingDetailActivity.class, "3", "jigou");
		d.has(a, R.id.tv_detail_tname, "动感健身会所");
		d.h.tap(a.findViewById(R.id.ll_teaching_zan), "已赞");
		d.h.tap(a.findViewById(R.id.ll_teaching_collect), "已收藏");
		a.findViewById(R.id.tv_shared).performClick();
		d.h.tap(popup().findViewById(R.id.rl_shared_qq), "分享成功");
		TeachingDetailActivity b = d.open(TeachingDetailActivity.class, "3", "jigou");
		b.findViewById(R.id.btn_baseinfo).performClick();
		assertTrue(d.shows(b, "收藏次数：41"));
		assertEquals(R.drawable.teaching_zaned, icon(b, R.id.iv_zanzan));
	}

	static String text(Object v, int id) {
		// Accepts an Activity or a View. For an activity the search runs over its window's decor
		// view.
		View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int icon(Activity a, int id) {
		// The shadow records which resource id the drawable was built from, so icons compare as
		// ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The device's part (server, media, a logged-in user) and the steps the detail tests share; set up before each test. */
	static class Device extends ExternalResource {
		/**
		 * Drives launching, the screen stack, waiting and toast checks for every helper below.
		 */
		final Host h = new Host();
		/**
		 * Shadows in creation order; playing() only ever looks at the last one.
		 */
		final List<ShadowMediaPlayer> players = new ArrayList<>();

		@Override
		protected void before() {
			Host.startServer();
			fresh();
			// Pre-rolls last a second, the videos half a minute.
			for (String m : new String[] { "ad/preroll_video", "ad/preroll_mv", "video/1_bq", "video/1_cq", "video/3_bq",
					"video/3_cq", "mv/1_bq", "mv/1_cq" }) {
				// Pre-rolls get 1000 ms and every other stream 30000 ms.
				media(SITE + m + ".mp4", m.startsWith("ad") ? 1000 : 30000);
			}
			// Ids 1 to 7 cover the videos, MVs and songs the tests open; songs get 200000 ms.
			for (int i = 1; i <= 7; i++) {
				media(SITE + "video/" + i + ".mp4", 30000);
				media(SITE + "mv/" + i + ".mp4", 30000);
				media(SITE + "music/" + i + ".mp3", 200000);
			}
			// Registered after the media info, so every player the screens create is recorded.
			ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		}

		@Override
		protected void after() {
			h.after();
		}

		private static void media(String url, int ms) {
			// MediaInfo takes the duration and a preparation delay, both in milliseconds.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 50));
		}

		/** A new process: the app's singletons and its list of open screens start empty, nobody logged in. */
		static void fresh() {
			// The static field names are used as they appear in those classes. Nulling them keeps
			// an instance from carrying over between tests.
			ReflectionHelpers.setStaticField(SongListDao.class, "instace", null);
			ReflectionHelpers.setStaticField(DownLoadListDao.class, "downDao", null);
			ReflectionHelpers.setStaticField(MyDownloadService.class, "downLoadManager", null);
			BaseApplication.activityList.clear();
			// An empty userID is how the app is left logged out.
			BaseApplication.userID = "";
		}

		/** uid 1 (xiaomei) logged in before: the ids the application reads from its preferences. */
		static void login() {
			// commit writes synchronously. Both the preferences and the static fields are set, so
			// any code reading either one sees the same user.
			RuntimeEnvironment.getApplication().getSharedPreferences("belly_config", 0).edit().putString("uid", "1")
					.putString("username", "xiaomei").commit();
			BaseApplication.userID = "1";
			BaseApplication.username = "xiaomei";
		}

		<T extends Activity> T open(Class<T> c, String id, String... type) {
			// The id extra is always set. Only the first type argument is used, and only if one is
			// given.
			Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", id);
			if (type.length > 0) {
				i.putExtra("type", type[0]);
			}
			return h.launch(c, i);
		}

		/** Waits until this text view says it (it may be hidden, as the title is while playing). */
		boolean has(Object v, int id, String text) {
			// Compares through text(), so hidden views count too.
			return h.waitFor(() -> text.equals(text(v, id)), 10000);
		}

		boolean shows(Activity a, String text) {
			return h.waitFor(() -> Host.texts(a.getWindow().getDecorView()).contains(text), 10000);
		}

		/** The player of the last screen opened, once it plays this media. */
		ShadowMediaPlayer playing(String url) {
			assertTrue(url, h.waitFor(() -> {
				// Only the newest player is checked. An earlier pre-roll player does not match
				// once the main stream's player exists.
				ShadowMediaPlayer p = players.get(players.size() - 1);
				return p.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(url).equals(p.getDataSource());
			}, 15000));
			return players.get(players.size() - 1);
		}

		Intent opened(Class<?> c) {
			// The activity on top of h's stack, checked by class.
			assertTrue(c.getSimpleName(), h.waitFor(() -> c.isInstance(h.top()), 10000));
			return h.top().getIntent();
		}

		/** The device turns as the screen asked (to landscape); the screen that then shows. */
		Activity turn(Activity a) {
			Configuration c = new Configuration(a.getResources().getConfiguration());
			c.orientation = Configuration.ORIENTATION_LANDSCAPE;
			// Width and height in dp are swapped to match the landscape turn.
			c.screenWidthDp = a.getResources().getConfiguration().screenHeightDp;
			c.screenHeightDp = a.getResources().getConfiguration().screenWidthDp;
			for (ActivityController<? extends Activity> ac : h.stack) {
				if (ac.get() == a) {
					return ac.configurationChange(c).get();
				}
			}
			// Null when the activity is not on h's stack.
			return null;
		}

		ActivityController<? extends Activity> of(Activity a) {
			for (ActivityController<? extends Activity> ac : h.stack) {
				if (ac.get() == a) {
					return ac;
				}
			}
			return null;
		}

		/** The screen's video surface is there, as on a device. */
		void surface(Activity a) {
			// Reports a 400 by 210 surface with format 0 to the screen's SurfaceView holder.
			shadowOf((SurfaceView) a.findViewById(R.id.sfv_player)).getFakeSurfaceHolder().emitSurfaceChanged(0, 400, 210);
		}

		/** The user goes to another app and comes back. */
		void away(Activity a) {
			of(a).pause();
			// Pausing through the controller and resuming through h gives the pause-then-resume
			// order a real switch away produces.
			h.resume(a);
		}

		/** A screen opened for an item the site no longer has, once it said so and closed its loading box. */
		<T extends Activity> T gone(Class<T> c, String... type) {
			// Clears earlier toasts so a toast from a previous screen cannot satisfy the wait
			// below.
			ShadowToast.reset();
			T a = open(c, "99", type);
			assertTrue(h.waitFor(() -> ShadowToast.showedToast("网络连接失败。"), 10000));
			Dialog l = ShadowDialog.getLatestDialog();
			// The loading dialog is either never created or no longer showing.
			assertTrue(l == null || !l.isShowing());
			return a;
		}

		/** Runs with every request answered by this text, as another server would answer; then the server again. */
		void answering(String body, Runnable r) {
			try {
				// Port 0 lets the system pick a free port. The handler answers every path with
				// status 200 and the same body.
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				s.createContext("/", x -> {
					byte[] b = body.getBytes("UTF-8");
					x.sendResponseHeaders(200, b.length);
					x.getResponseBody().write(b);
					x.close();
				});
				s.start();
				// Setting http.proxyPort sends the app's requests to this server. finally points
				// them back at Host.PORT and stops the server even when r fails.
				System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
				try {
					r.run();
				} finally {
					System.setProperty("http.proxyPort", String.valueOf(Host.PORT));
					s.stop(0);
				}
			} catch (java.io.IOException e) {
				// A failure to create the server becomes a test failure.
				throw new AssertionError(e);
			}
		}

		/** A row of the open drop-down list (the quality choice). */
		View popRow(int i) {
			return row(popup(), i);
		}

		/** Writes in the open comment or report box and confirms. */
		void write(String text, String toast) {
			((EditText) popup().findViewById(R.id.et_critical_content)).setText(text);
			// Confirms with tv_sure and expects this toast. An empty or blank text tests the box's
			// refusal.
			h.tap(popup().findViewById(R.id.tv_sure), toast);
		}

		/** The row a list shows at this position, once its data came. */
		View row(View list, int i) {
			AdapterView<?> l = (AdapterView<?>) list;
			// Waits for an adapter that already holds position i, so getView is never called too
			// early.
			assertTrue(h.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > i, 10000));
			// A null convertView makes the adapter build a new row, detached from the list.
			return l.getAdapter().getView(i, null, l);
		}
	}
}
