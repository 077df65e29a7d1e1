/*
 * Drives the app's upload screens under Robolectric on a very tall screen, against a server
 * started before each test, with a logged-in user restored from prefs and an in-memory MediaStore
 * provider registered under the media authority. onPhone writes media files to external storage
 * and adds their rows to that provider. The form and song helpers fill an upload form and choose
 * its files through pick, which reads the picker's result from its shadow and hands it back to the
 * form with h.answer. Tests then follow the work to UploadListActivity, whose pager pages page
 * finds by the enclosing class of each adapter, and read rows through row, chosen and first. The
 * upload manager and DAO are static, so loggedInAsXiaomei resets them before every test and
 * loggedOut clears the user fields after it.
 */
package cn.melvirio.dpw92;

import static host.Host.offline;
import static host.Host.popup;
import static host.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import cn.melvirio.dpw92.activity.Mp3ListActivity;
import cn.melvirio.dpw92.activity.MyUpListActivity;
import cn.melvirio.dpw92.activity.MyUpMusicListActivity;
import cn.melvirio.dpw92.activity.UploadListActivity;
import cn.melvirio.dpw92.activity.UploadMusicActivity;
import cn.melvirio.dpw92.activity.UploadVideoActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.activity.upload.SongUpLoadView;
import cn.melvirio.dpw92.activity.upload.VkUpLoadView;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.UploadFile;
import cn.melvirio.dpw92.service.MyUploadService;
import cn.melvirio.dpw92.sql.UpLoadListDao;
import cn.melvirio.dpw92.utils.UpLoadUtils;
import cn.melvirio.dpw92.widgt.SideBar;
import host.DeviceClock;
import host.Host;

/** Jobs 45-56: my uploaded videos and music, the upload forms with their pickers, and the upload list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = DeviceClock.class)
public class UploadTest {
	/**
	 * The two tables onPhone inserts into and tells apart; Phone keeps their rows under each uri's
	 * path.
	 */
	static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	static final Uri SONGS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Every launch, wait, step, top, answer and tap in these tests goes through this rule; the
	 * static helpers take it as a parameter.
	 */
	@Rule
	public final Host h = new Host();

	/**
	 * The server is started before the user is restored, so both are in place before any activity
	 * is launched.
	 */
	@Before
	public void loggedIn() throws Exception {
		Host.startServer();
		loggedInAsXiaomei();
	}

	/**
	 * Runs after every test, failing ones included, so no user carries over to the next test.
	 */
	@After
	public void nextProcess() {
		loggedOut();
	}

	/** The next test's process has read no user yet. */
	static void loggedOut() {
		BaseApplication.userID = "";
		BaseApplication.username = "";
	}

	/** A new process of a user who logged in before (uid 1): the prefs BaseApplication reads at launch, no uploads yet. */
	static void loggedInAsXiaomei() throws Exception {
		DetailTest.Device.login();
		// Both fields are static, so set with a null target; nulling them drops any manager or DAO
		// an earlier test in this JVM built.
		for (Field f : new Field[] { MyUploadService.class.getDeclaredField("upLoadManager"), UpLoadListDao.class.getDeclaredField("upDao") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		// UpLoadUtils keeps its own static DAO reference, so it is assigned only after upDao is
		// reset; without this it would keep the DAO set before.
		UpLoadUtils.upLoadDao = UpLoadListDao.getInstance(RuntimeEnvironment.getApplication());
		// MediaStore uris use the media authority, so onPhone's inserts and the app's media
		// queries both reach Phone.
		Robolectric.setupContentProvider(Phone.class, "media");
	}

	@Test
	public void job45_myVideosShowTheirReviewState() {
		MyUpListActivity a = h.launch(MyUpListActivity.class);
		ListView list = a.findViewById(R.id.lv_myupload);
		// Rows are matched by the title and dancer text they show; row returns null until the
		// server's answer is on screen.
		assertTrue(h.waitFor(() -> row(list, "春天的舞步 广场舞 / 小美") != null, 10000));
		assertTrue(Host.texts(row(list, "春天的舞步 广场舞 / 小美")).contains("审核状态：审核通过"));
		assertTrue(Host.texts(row(list, "新编广场舞 等待审核 / 小美")).contains("审核状态：审核中"));
		// A failed review also shows its reason after a blank line.
		assertTrue(Host.texts(row(list, "练习片段 手机拍摄 / 小美")).contains("审核状态：审核失败\n\n画面太暗，请重新拍摄"));
		// The count before refreshing: a refresh that appended rows instead of replacing them
		// would fail the equality in the next wait.
		int n = list.getAdapter().getCount();
		a.findViewById(R.id.tv_refresh).performClick();
		assertTrue(h.waitFor(() -> list.getAdapter().getCount() == n && row(list, "春天的舞步 广场舞 / 小美") != null, 10000));
		// the thumbnail opens the video
		row(list, "春天的舞步 广场舞 / 小美").findViewById(R.id.iv_type).performClick();
		assertTrue(h.waitFor(() -> h.top() instanceof VKDetailActivity, 5000));
		// The id handed to the detail screen is the first video's id on the server.
		assertEquals("1", h.top().getIntent().getStringExtra("id"));
	}

	@Test
	public void job46_deleteChosenVideos() {
		MyUpListActivity a = h.launch(MyUpListActivity.class);
		ListView list = a.findViewById(R.id.lv_myupload);
		assertTrue(h.waitFor(() -> row(list, "旧视频 不要了 / 小美") != null, 10000));
		// 全选 chooses every row, a second tap none; then one row is chosen by a tap
		a.findViewById(R.id.rl_checkall).performClick();
		// Each click is stepped before the marks are counted, so the count sees the marks after
		// the click has been handled.
		h.step();
		// With all chosen every shown child has its mark visible, so the count equals
		// getChildCount; only rows on screen are counted.
		assertEquals(list.getChildCount(), chosen(list, R.id.iv_selected));
		a.findViewById(R.id.rl_checkall).performClick();
		h.step();
		assertEquals(0, chosen(list, R.id.iv_selected));
		// tap wants an adapter position; indexOfChild gives a child index, which equals it only
		// while the first visible position is 0.
		tap(list, list.indexOfChild(row(list, "旧视频 不要了 / 小美")));
		h.step();
		assertEquals(1, chosen(list, R.id.iv_selected));
		a.findViewById(R.id.tv_delete).performClick();
		// The toast, the deleted row gone and another row still there are all needed, so a delete
		// that emptied the whole list fails.
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("删除成功") && row(list, "旧视频 不要了 / 小美") == null
				&& row(list, "春天的舞步 广场舞 / 小美") != null, 10000));
	}

	@Test
	public void job47_seeAndDeleteMyMusic() {
		MyUpMusicListActivity a = h.launch(MyUpMusicListActivity.class);
		ListView list = a.findViewById(R.id.lv_myupload);
		assertTrue(h.waitFor(() -> row(list, "旧单曲 不要了/小美") != null, 10000));
		// The music screen uses the same list id as the video screen; its header text shows this
		// is the music one.
		assertEquals("我上传的音乐", ((TextView) a.findViewById(R.id.tv_download_done)).getText().toString());
		// Music review states end with a full stop, unlike the video ones.
		assertTrue(Host.texts(row(list, "春天的舞步/晨光乐队")).contains("审核状态：审核通过。"));
		assertTrue(Host.texts(row(list, "旧单曲 不要了/小美")).contains("审核状态：审核中。"));
		assertTrue(Host.texts(row(list, "清晨练习曲/小美")).contains("审核状态：审核失败。"));
		tap(list, list.indexOfChild(row(list, "旧单曲 不要了/小美")));
		a.findViewById(R.id.tv_delete).performClick();
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("删除成功") && row(list, "旧单曲 不要了/小美") == null
				&& row(list, "清晨练习曲/小美") != null, 10000));
	}

	@Test
	public void jobs48and56_listsHandOnToTheQueueAndTheForms() {
		// Index 0 is the video screen and 1 the music screen, matching form by index and the queue
		// page each should open.
		Activity[] from = { h.launch(MyUpListActivity.class), h.launch(MyUpMusicListActivity.class) };
		Class<?>[] form = { UploadVideoActivity.class, UploadMusicActivity.class };
		for (int i = 0; i < 2; i++) {
			// A final copy of i for the lambdas.
			int k = i;
			from[i].findViewById(R.id.tv_uploadlist).performClick();
			assertTrue(h.waitFor(() -> h.top() instanceof UploadListActivity, 5000));
			// the music screen opens the queue on its music page; the queue starts an upload of its page and closes
			UploadListActivity queue = (UploadListActivity) h.top();
			// currentItem is the queue's page index: 0 when opened from the video screen, 1 from
			// the music screen.
			assertEquals(i, queue.currentItem);
			queue.findViewById(R.id.tv_upload).performClick();
			assertTrue(h.waitFor(() -> queue.isFinishing() && form[k].isInstance(h.top()), 5000));
			// Kept so the next wait needs a newly opened form, not this one still on top.
			Activity opened = h.top();
			from[i].findViewById(R.id.tv_upload).performClick();
			assertTrue(h.waitFor(() -> h.top() != opened && form[k].isInstance(h.top()), 5000));
		}
	}

	@Test
	public void job49_uploadADanceVideoWithItsMusic() throws Exception {
		// One file per table, so position 0 in each picker is that file.
		onPhone(VIDEOS, "square.mp4", 700 * 1024);
		onPhone(SONGS, "bgm.mp3", 200 * 1024);
		// 广场舞 needs a background mp3
		UploadVideoActivity a = form(0, "春晚广场舞");
		// the category and tag choices come from the server: 风格 offers 欢快, 抒情, 动感
		assertEquals(Arrays.asList("广场舞", "街舞", "爵士舞", "民族舞"), Host.texts(a.findViewById(R.id.tv_category)));
		a.findViewById(R.id.iv_selectfengge).performClick();
		ListView options = popup().findViewById(R.id.lv_selectitem);
		assertEquals(3, options.getAdapter().getCount());
		// Position 2 is the third of the three options; the sure button then writes it into the
		// style field.
		tap(options, 2);
		popup().findViewById(R.id.tv_selectsure).performClick();
		assertEquals("动感", ((EditText) a.findViewById(R.id.et_tag_style)).getText().toString());
		a.findViewById(R.id.rl_selectmp3).performClick();
		// The mp3 picker's list has id lv_citys; pick hands its result back to the form.
		pick(h, a, R.id.lv_citys, 0);
		a.findViewById(R.id.tv_upload).performClick();
		// Read without waiting, so the click itself must show this toast before any part of the
		// upload runs.
		assertEquals("开始上传", ShadowToast.getTextOfLatestToast());
		assertTrue(h.waitFor(() -> h.top() instanceof UploadListActivity, 5000));
		// both files go up in chunks, then the video is added
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("春晚广场舞.mp4上传成功，请等待审核！"), 30000));
		// A finished video leaves the queue's video page empty.
		assertTrue(h.waitFor(() -> page(h.top(), VkUpLoadView.class).getAdapter().getCount() == 0, 5000));
		// A fresh launch reads the server again, where the new video shows under its .mp4 file
		// name and under review.
		MyUpListActivity mine = h.launch(MyUpListActivity.class);
		ListView list = mine.findViewById(R.id.lv_myupload);
		assertTrue(h.waitFor(() -> row(list, "春晚广场舞.mp4 / 小美") != null, 10000));
		assertTrue(Host.texts(row(list, "春晚广场舞.mp4 / 小美")).contains("审核状态：审核中"));
	}

	@Test
	public void job50_pickOrRecordALocalVideo() throws Exception {
		onPhone(VIDEOS, "舞蹈练习.mp4", 1000);
		onPhone(VIDEOS, "beat.mp4", 1000);
		UploadVideoActivity a = h.launch(UploadVideoActivity.class);
		a.findViewById(R.id.rl_selectvideo).performClick();
		// select_native opens the phone's video list; select_takephoto, used below, starts a
		// capture instead.
		popup().findViewById(R.id.select_native).performClick();
		// Waits until the picker is in front and both inserted videos are loaded.
		assertTrue(h.waitFor(() -> h.top() != a && count(h.top(), R.id.lv_content) == 2, 10000));
		// sorted by the first letter of the spelling
		ListView videos = h.top().findViewById(R.id.lv_content);
		assertEquals(Arrays.asList("beat.mp4", "舞蹈练习.mp4"), Host.texts(videos));
		// each with its picture
		ImageView thumb = videos.getChildAt(1).findViewById(R.id.iv_videoimg);
		assertTrue(h.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 96, 5000));
		pick(h, a, R.id.lv_content, 1);
		assertEquals("舞蹈练习.mp4", ((TextView) a.findViewById(R.id.tv_filepath)).getText().toString());
		// or record one: the camera puts it in the MediaStore and answers with its uri
		a.findViewById(R.id.rl_selectvideo).performClick();
		popup().findViewById(R.id.select_takephoto).performClick();
		// The recording is put in the provider before answering, so the uri the form gets resolves
		// to a row with a file path.
		Uri shot = onPhone(VIDEOS, "VID_20261215.mp4", 1000);
		// h.answer gives the form its result and returns the intent the form had started, which
		// must be a video capture.
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, h.answer(a, Activity.RESULT_OK, new Intent().setData(shot)).getAction());
		assertEquals("VID_20261215.mp4", ((TextView) a.findViewById(R.id.tv_filepath)).getText().toString());
	}

	@Test
	public void job51_pickALocalMp3ByItsLetter() throws Exception {
		// Eighty Latin titles, A-song1 to H-song10, plus one Chinese title and one starting with a
		// digit make the 82 rows awaited below; the Chinese one is position 80, after A-H.
		for (char c = 'A'; c <= 'H'; c++) {
			for (int i = 1; i <= 10; i++) {
				onPhone(SONGS, c + "-song" + i + ".mp3", 1000);
			}
		}
		onPhone(SONGS, "舞曲.mp3", 1000);
		onPhone(SONGS, "1989.mp3", 1000);
		UploadVideoActivity a = h.launch(UploadVideoActivity.class);
		a.findViewById(R.id.rl_selectmp3).performClick();
		assertTrue(h.waitFor(() -> h.top() instanceof Mp3ListActivity && count(h.top(), R.id.lv_citys) == 82, 10000));
		ListView list = h.top().findViewById(R.id.lv_citys);
		// At launch position 80 is out of view, so only the letter bar's jump can bring it in.
		assertTrue(list.getLastVisiblePosition() < 80);
		// W on the letter bar brings the first W song (after A-H, before #) into view, under its letter
		SideBar bar = h.top().findViewById(R.id.sidrbar);
		// The bar is split into 27 equal cells and this aims at the middle of cell 22, the W of
		// the comment above: for a bar 2700 px tall, y = 2700 × 22.5 / 27 = 2250.
		float y = bar.getHeight() * (22 + 0.5f) / 27;
		// A down and an up at the same point, as one touch.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		h.step();
		assertTrue(list.getFirstVisiblePosition() <= 80 && list.getLastVisiblePosition() >= 80);
		// The row at position 80 shows the W header above its title; the child index subtracts the
		// first visible position.
		assertEquals(Arrays.asList("W", "舞曲"), Host.texts(list.getChildAt(80 - list.getFirstVisiblePosition())));
		pick(h, a, R.id.lv_citys, 80);
		assertEquals("舞曲.mp3", ((TextView) a.findViewById(R.id.tv_mp3path)).getText().toString());
	}

	@Test
	public void job52_uploadASongWithRelatedDanceMvAndAlbum() throws Exception {
		onPhone(SONGS, "spring.mp3", 80 * 1024);
		UploadMusicActivity a = song("春天来了", "小美");
		// Each related field, dance, MV and album, takes the first suggestion the server gives for
		// the typed prefix.
		choose(a, R.id.actx_aboutvk, "春天", "春天的舞步 广场舞");
		choose(a, R.id.actx_aboutmv, "城市", "城市节拍 MV");
		choose(a, R.id.actx_enter_album, "晨", "晨光");
		a.findViewById(R.id.et_tag_description).requestFocus();
		a.findViewById(R.id.tv_upload).performClick();
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("spring.mp3上传成功") && h.top() instanceof UploadListActivity, 20000));
		// A song upload opens the queue on its music page, index 1.
		assertEquals(1, ((UploadListActivity) h.top()).currentItem);
		MyUpMusicListActivity mine = h.launch(MyUpMusicListActivity.class);
		ListView list = mine.findViewById(R.id.lv_myupload);
		assertTrue(h.waitFor(() -> row(list, "春天来了/小美") != null, 10000));
		assertTrue(Host.texts(row(list, "春天来了/小美")).contains("审核状态：审核中。"));
	}

	@Test
	public void job53_pauseResumeAndRetryAVideoUpload() throws Exception {
		// Three MiB, so the upload is still under way when pause is tapped and stops short of
		// 100%.
		onPhone(VIDEOS, "long.mp4", 3 * 1024 * 1024);
		// 街舞 needs no music
		form(1, "街舞长片").findViewById(R.id.tv_upload).performClick();
		assertTrue(h.waitFor(() -> h.top() instanceof UploadListActivity && page(h.top(), VkUpLoadView.class).getChildCount() == 1, 10000));
		Activity queue = h.top();
		ListView list = page(queue, VkUpLoadView.class);
		// The row's button reads 暂停 while sending and 继续 while paused.
		TextView button = list.getChildAt(0).findViewById(R.id.tv_status);
		assertEquals("暂停", button.getText().toString());
		button.performClick();
		assertEquals("继续", button.getText().toString());
		// paused: the progress stays where it stopped
		h.waitFor(() -> false, 2000);
		// Refresh redraws the rows, so tv_progress shows the stored progress; the two reads 2 s
		// apart must match.
		queue.findViewById(R.id.tv_refresh).performClick();
		h.step();
		String stopped = first(list, R.id.tv_progress);
		h.waitFor(() -> false, 2000);
		queue.findViewById(R.id.tv_refresh).performClick();
		h.step();
		assertEquals(stopped, first(list, R.id.tv_progress));
		assertFalse(stopped.equals("上传进度：100%"));
		// resumed without a network: it fails after its retries and offers 重试
		offline(() -> {
			list.getChildAt(0).findViewById(R.id.tv_status).performClick();
			assertTrue(h.waitFor(() -> ShadowToast.showedToast("上传失败") && "重试".equals(first(list, R.id.tv_status)), 10000));
		});
		assertEquals("上传失败", first(list, R.id.tv_progress));
		// Back online, tapping 重试 sends the video again; success removes its row.
		list.getChildAt(0).findViewById(R.id.tv_status).performClick();
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("街舞长片.mp4上传成功，请等待审核！") && list.getChildCount() == 0, 30000));
	}

	@Test
	public void job54_retryAFailedSongUpload() throws Exception {
		onPhone(SONGS, "retry.mp3", 50 * 1024);
		UploadMusicActivity a = song("再试一次", "小美");
		// Even a failing song upload opens the queue.
		offline(() -> {
			a.findViewById(R.id.tv_upload).performClick();
			assertTrue(h.waitFor(() -> ShadowToast.showedToast("retry.mp3上传失败") && h.top() instanceof UploadListActivity, 10000));
		});
		ListView songs = page(h.top(), SongUpLoadView.class);
		// Song rows carry their button in tv_status2.
		assertTrue(h.waitFor(() -> "重试".equals(first(songs, R.id.tv_status2)), 5000));
		songs.getChildAt(0).findViewById(R.id.tv_status2).performClick();
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("retry.mp3上传成功") && songs.getChildCount() == 0, 10000));
		MyUpMusicListActivity mine = h.launch(MyUpMusicListActivity.class);
		ListView list = mine.findViewById(R.id.lv_myupload);
		assertTrue(h.waitFor(() -> row(list, "再试一次/小美") != null, 10000));
	}

	@Test
	public void job55_chooseRefreshAndDeleteUploads() throws Exception {
		onPhone(VIDEOS, "gone.mp4", 1000);
		onPhone(SONGS, "gone.mp3", 1000);
		UploadVideoActivity v = form(1, "不传了");
		offline(() -> {
			// h.tap clicks and expects this toast; the song form is filled and sent in the same
			// offline block, so both uploads fail.
			h.tap(v.findViewById(R.id.tv_upload), "上传失败");
			UploadMusicActivity m = song("也不传了", "小美");
			m.findViewById(R.id.tv_upload).performClick();
			assertTrue(h.waitFor(() -> ShadowToast.showedToast("gone.mp3上传失败") && h.top() instanceof UploadListActivity, 10000));
		});
		UploadListActivity queue = (UploadListActivity) h.top();
		// the video page: choose all, none, refresh, then the row itself and delete it
		queue.findViewById(R.id.tv_download_done).performClick();
		h.step();
		ListView videos = page(queue, VkUpLoadView.class);
		assertTrue(h.waitFor(() -> videos.getChildCount() == 1, 5000));
		queue.findViewById(R.id.rl_checkall).performClick();
		h.step();
		assertEquals(1, chosen(videos, R.id.iv_selected));
		queue.findViewById(R.id.rl_checkall).performClick();
		// Unchoosing and then refreshing must leave no mark shown.
		queue.findViewById(R.id.tv_refresh).performClick();
		h.step();
		assertEquals(0, chosen(videos, R.id.iv_selected));
		// A failed row shows its title, 上传失败 and 重试, in that order.
		assertEquals(Arrays.asList("不传了.mp4", "上传失败", "重试"), Host.texts(videos.getChildAt(0)));
		tap(videos, 0);
		queue.findViewById(R.id.tv_delete).performClick();
		assertTrue(h.waitFor(() -> videos.getChildCount() == 0, 5000));
		// the music page
		queue.findViewById(R.id.tv_download_doing).performClick();
		h.step();
		ListView songs = page(queue, SongUpLoadView.class);
		tap(songs, 0);
		queue.findViewById(R.id.tv_delete).performClick();
		assertTrue(h.waitFor(() -> songs.getChildCount() == 0, 5000));
		// Both deletes also remove the rows from the upload database, not only from the lists.
		assertEquals(0, UpLoadListDao.getInstance(queue).getAllVideoInfo().size() + UpLoadListDao.getInstance(queue).getAllMusicInfo().size());
	}

	@Test
	public void deletingMyUploadsAlwaysEndsItsLoading() throws Exception {
		for (Class<? extends Activity> c : Arrays.asList(MyUpListActivity.class, MyUpMusicListActivity.class)) {
			Activity a = h.launch(c);
			ListView list = a.findViewById(R.id.lv_myupload);
			assertTrue(h.waitFor(() -> list.getChildCount() > 0, 10000));
			tap(list, 0);
			// An offline delete shows its failure toast; its loading dialog must be closed
			// afterwards.
			offline(() -> h.tap(a.findViewById(R.id.tv_delete), "删除失败，请检查网络"));
			h.step();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// a list that could not load
			Activity[] b = new Activity[1];
			offline(() -> {
				b[0] = h.launch(c);
				assertTrue(h.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
			});
			// A delete with nothing loaded must also leave no dialog showing.
			b[0].findViewById(R.id.tv_delete).performClick();
			h.step();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void filesGoneBeforeTheirUploadFail() throws Exception {
		onPhone(VIDEOS, "lost.mp4", 1000);
		onPhone(SONGS, "lost.mp3", 1000);
		UploadVideoActivity a = form(0, "没了");
		a.findViewById(R.id.rl_selectmp3).performClick();
		pick(h, a, R.id.lv_citys, 0);
		// Removed after picking, so the form holds paths to files that no longer exist.
		new File(Environment.getExternalStorageDirectory(), "lost.mp4").delete();
		new File(Environment.getExternalStorageDirectory(), "lost.mp3").delete();
		a.findViewById(R.id.tv_upload).performClick();
		assertTrue(h.waitFor(() -> h.top() instanceof UploadListActivity, 5000));
		ListView list = page(h.top(), VkUpLoadView.class);
		// Both buttons of the video row, tv_status and tv_status2, must turn to 重试.
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("上传失败") && "重试".equals(first(list, R.id.tv_status))
				&& "重试".equals(first(list, R.id.tv_status2)), 10000));
	}

	@Test
	public void videosFinishedTogetherAreEachSubmittedOnce() throws Exception {
		onPhone(VIDEOS, "short.mp4", 1000);
		// Both forms pick the same 1000-byte file, so each upload is one small transfer.
		UploadVideoActivity[] forms = { form(1, "第一支"), form(1, "第二支") };
		for (UploadVideoActivity a : forms) {
			a.findViewById(R.id.tv_upload).performClick();
			// Ten milliseconds apart, so the two uploads start in order.
			Thread.sleep(10);
		}
		// Earlier toasts are cleared, so the final count covers only what comes after.
		ShadowToast.reset();
		// both answers to the one chunk each come before the first submission is answered
		Thread.sleep(5000);
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("第一支.mp4上传成功，请等待审核！") && ShadowToast.showedToast("第二支.mp4上传成功，请等待审核！"), 10000));
		// Two more seconds for any repeated toast; exactly two means each video was submitted
		// once.
		h.waitFor(() -> false, 2000);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void queueKeepsTheRowsChosenWhileItPollsAndStopsWithItsScreen() {
		MyUploadService.getUpLoadManager(RuntimeEnvironment.getApplication());
		UpLoadListDao dao = UpLoadListDao.getInstance(RuntimeEnvironment.getApplication());
		// Sixty paused rows, each with its own videoMark, so the list runs past the screen.
		for (int i = 0; i < 60; i++) {
			UploadFile f = new UploadFile();
			f.title = "停" + i + ".mp4";
			f.videoMark = "m" + i;
			f.status = "暂停";
			f.totalLengh = 1000;
			dao.addUpInfo(f);
		}
		UploadListActivity queue = h.launch(UploadListActivity.class);
		ListView list = page(queue, VkUpLoadView.class);
		// Scrolled to the end, so tap has to offset by the first visible position.
		list.setSelection(59);
		h.step();
		assertTrue(list.getFirstVisiblePosition() > 0);
		tap(list, 59);
		// the list is read again while it shows the chosen row
		h.later(2000);
		h.waitFor(() -> false, 1000);
		queue.findViewById(R.id.tv_delete).performClick();
		// Only the chosen row goes: 59 remain and 停59.mp4 is gone, so the choice outlived the
		// re-read.
		assertTrue(h.waitFor(() -> dao.getAllVideoInfo().size() == 59, 5000));
		assertFalse(Host.texts(list).contains("停59.mp4"));
		// closed, it listens to the upload list no more
		queue.finish();
		h.step();
		// Once closed, no observer remains on UpLoadListDao.uri4.
		assertTrue(shadowOf(queue.getContentResolver()).getContentObservers(UpLoadListDao.uri4).isEmpty());
	}

	@Test
	public void songFormStoresTheSuggestionPickedFromTheNarrowedList() throws Exception {
		UploadMusicActivity a = h.launch(UploadMusicActivity.class);
		AutoCompleteTextView f = a.findViewById(R.id.actx_aboutvk);
		f.requestFocus();
		f.setText("舞");
		assertTrue(h.waitFor(() -> f.isPopupShowing() && f.getAdapter() != null && f.getAdapter().getCount() > 2, 10000));
		// typed on, the shown list narrows to what begins so
		Object all = f.getAdapter();
		f.setText("春天");
		// The count narrows to the one title starting with 春天 within 500 ms, and the next line
		// requires the same adapter object, filtered rather than replaced.
		assertTrue(h.waitFor(() -> f.getAdapter().getCount() == 1, 500));
		assertTrue(all == f.getAdapter());
		// mPopup is a private field of AutoCompleteTextView; its ListPopupWindow's list view holds
		// the shown suggestion rows.
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView drop = ((ListPopupWindow) popup.get(f)).getListView();
		drop.performItemClick(drop.getChildAt(0), 0, 0);
		assertEquals("春天的舞步 广场舞", f.getText().toString());
		Field vid = UploadMusicActivity.class.getDeclaredField("vid");
		vid.setAccessible(true);
		// The pick stores the chosen video's id, 1, in the form's private vid field, the same id
		// job45 opens.
		assertEquals("1", vid.get(a));
	}

	@Test
	public void videoFormSaysWhatIsMissing() throws Exception {
		onPhone(VIDEOS, "x.mp4", 1000);
		UploadVideoActivity a = h.launch(UploadVideoActivity.class);
		AdapterView<?> grid = a.findViewById(R.id.tv_category);
		assertTrue(h.waitFor(() -> grid.getAdapter() != null, 10000));
		View upload = a.findViewById(R.id.tv_upload);
		// Each h.tap expects the toast for the first field still missing, in order: category,
		// name, dancer, video, then music.
		h.tap(upload, "请选择分类");
		tap(grid, 0);
		h.tap(upload, "请填写视频名称");
		type(a, R.id.et_videoname, "少一样");
		h.tap(upload, "请填写舞者名称");
		type(a, R.id.tv_dancername, "小美");
		h.tap(upload, "请选择视频。");
		a.findViewById(R.id.rl_selectvideo).performClick();
		popup().findViewById(R.id.select_native).performClick();
		pick(h, a, R.id.lv_content, 0);
		// 广场舞 needs a background mp3
		h.tap(upload, "请选择背景音乐。");
		// Every attempt was refused, so the form is still on top.
		assertTrue(h.top() == a);
	}

	@Test
	public void songFormSaysWhatIsMissing() {
		UploadMusicActivity a = h.launch(UploadMusicActivity.class);
		View upload = a.findViewById(R.id.tv_upload);
		h.tap(upload, "请填写音乐名称");
		type(a, R.id.et_musicname, "没有歌手");
		h.tap(upload, "请填写歌手名称");
		type(a, R.id.tv_singername, "小美");
		h.tap(upload, "音乐文件不能为空。");
		// Every attempt was refused, so the song form is still on top.
		assertTrue(h.top() == a);
	}

	// ---------------------------------------------------------------- the user's part

	/** The video form with a category (0 广场舞, 1 街舞), name, dancer and the phone's first video. */
	private UploadVideoActivity form(int category, String name) {
		UploadVideoActivity a = h.launch(UploadVideoActivity.class);
		AdapterView<?> grid = a.findViewById(R.id.tv_category);
		// Waits for the category grid and categoryList2, so the category tap has data behind it.
		assertTrue(h.waitFor(() -> grid.getAdapter() != null && a.categoryList2 != null, 10000));
		// category is a grid position.
		tap(grid, category);
		type(a, R.id.et_videoname, name);
		type(a, R.id.tv_dancername, "小美");
		a.findViewById(R.id.rl_selectvideo).performClick();
		popup().findViewById(R.id.select_native).performClick();
		pick(h, a, R.id.lv_content, 0);
		return a;
	}

	/** The song form with a name, singer and the phone's first mp3. */
	private UploadMusicActivity song(String name, String singer) {
		UploadMusicActivity a = h.launch(UploadMusicActivity.class);
		a.findViewById(R.id.rl_selectmp3).performClick();
		pick(h, a, R.id.lv_citys, 0);
		type(a, R.id.et_musicname, name);
		type(a, R.id.tv_singername, singer);
		return a;
	}

	/** Types into an autocomplete field and taps the server's first suggestion. */
	private void choose(Activity a, int id, String typed, String suggestion) throws Exception {
		AutoCompleteTextView f = a.findViewById(id);
		f.requestFocus();
		f.setText(typed);
		assertTrue(h.waitFor(() -> f.isPopupShowing() && f.getAdapter() != null && f.getAdapter().getCount() > 0, 10000));
		// The first suggestion must be the expected title before it is clicked.
		assertEquals(suggestion, f.getAdapter().getItem(0));
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView drop = ((ListPopupWindow) popup.get(f)).getListView();
		// Clicks the popup's first row as a touch would, through performItemClick.
		drop.performItemClick(drop.getChildAt(0), 0, 0);
		assertEquals(suggestion, f.getText().toString());
	}

	static void tap(AdapterView<?> list, int pos) {
		// pos is an adapter position and is passed as both position and id; the child index
		// subtracts the first visible position, so the row must be on screen: position 59 shown
		// from first visible 40 clicks child 19.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
	}

	/** Taps row pos of the picker that caller opened; the system hands its choice back to caller. */
	static void pick(Host h, Activity caller, int listId, int pos) {
		// Waits until a new activity is in front and its list has more than pos items.
		assertTrue(h.waitFor(() -> h.top() != caller && count(h.top(), listId) > pos, 10000));
		Activity picker = h.top();
		tap(picker.findViewById(listId), pos);
		// Choosing a row must finish the picker.
		assertTrue(picker.isFinishing());
		// The picker's result code and intent, read from its shadow, are delivered to caller as
		// its activity result.
		h.answer(caller, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	// ---------------------------------------------------------------- what shows

	static int count(Activity a, int id) {
		// 0 with no activity, no such view or no adapter yet, so waits can poll before the list is
		// set up.
		AdapterView<?> v = a == null ? null : a.findViewById(id);
		return v == null || v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	/** The shown row with this text, or null. */
	static View row(AdapterView<?> list, String text) {
		// Only children, the rows on screen, are searched; the first match wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Rows that show their chosen mark. */
	static int chosen(AdapterView<?> list, int mark) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only VISIBLE counts; INVISIBLE and GONE both count as not chosen.
			n += list.getChildAt(i).findViewById(mark).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/** The upload list's page whose rows the given view class makes. */
	static ListView page(Activity queue, Class<?> view) {
		ViewPager pager = queue.findViewById(R.id.vp_down);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager child is cast to ListView; its adapter's enclosing class says which page
			// view built it.
			ListView l = (ListView) pager.getChildAt(i);
			if (l.getAdapter().getClass().getEnclosingClass() == view) {
				return l;
			}
		}
		throw new AssertionError("no page of " + view);
	}

	/** The text of view id in the list's first row, "" without rows. */
	private static String first(ListView list, int id) {
		return list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	// ---------------------------------------------------------------- the phone's part

	/** A file on the phone's storage, put in its MediaStore as the camera or a music app does. */
	static Uri onPhone(Uri table, String name, int size) throws IOException {
		// Files go straight under external storage under the given name; mkdirs covers a missing
		// directory.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		byte[] b = new byte[size];
		// Seeded by the name's hash, so a name always gives the same bytes.
		new Random(name.hashCode()).nextBytes(b);
		Files.write(f.toPath(), b);
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, f.getPath());
		// TITLE is the name up to its last dot: 舞曲.mp3 gives 舞曲.
		v.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
		if (table.equals(VIDEOS)) {
			// a 2 s video of 96x64 whose middle frame is its picture
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
			// The frame sits at 1,000,000 µs, the middle of the 2000 ms duration.
			ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1000000, Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
		}
		// The returned uri ends with the row's 1-based id in its table.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
	}

	/** The phone's MediaStore: the rows put in, by table (external/video/media, external/audio/media). */
	public static class Phone extends ContentProvider {
		private final Map<String, List<ContentValues>> tables = new HashMap<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues v) {
			// Keyed by uri path, so VIDEOS and SONGS rows go to separate lists.
			List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
			rows.add(v);
			// The id is the new row count: the first insert gets 1, the second 2.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
			// A last segment of digits asks for one row: /external/video/media/2 selects the
			// second video.
			boolean one = uri.getLastPathSegment().matches("\\d+");
			String table = one ? uri.getPath().substring(0, uri.getPath().lastIndexOf('/')) : uri.getPath();
			// An unknown table gives an empty cursor, not null.
			List<ContentValues> rows = tables.getOrDefault(table, new ArrayList<>());
			// Only these three columns; cols, where, args and order are ignored.
			String[] names = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE };
			MatrixCursor c = new MatrixCursor(names);
			for (int i = 0; i < rows.size(); i++) {
				// A one-row query keeps the row whose 1-based place equals the uri's id.
				if (!one || ContentUris.parseId(uri) == i + 1) {
					c.addRow(new Object[] { i + 1, rows.get(i).get(names[1]), rows.get(i).get(names[2]) });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String where, String[] args) {
			return 0;
		}
	}
}
