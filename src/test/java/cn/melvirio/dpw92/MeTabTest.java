/*
 * Exercises the Me tab and the screens behind it against the local backend: login state, menu
 * rows, profile edits, avatar upload, notices, settings pages, the update download and feedback.
 * It borrows AccountTest's Host and its login and register helpers, so accounts made here are real
 * server accounts. Many checks read back what the app stored in the belly_config preferences after
 * the server answered.
 */
package cn.melvirio.dpw92;

import static cn.melvirio.dpw92.AccountTest.toast;
import static host.Host.png;
import static host.Host.popup;
import static host.Host.served;
import static host.Host.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melvirio.dpw92.activity.FeedbackActivity;
import cn.melvirio.dpw92.activity.FixPwdActivity;
import cn.melvirio.dpw92.activity.HelpActivity;
import cn.melvirio.dpw92.activity.LoginActivity;
import cn.melvirio.dpw92.activity.MainActivity;
import cn.melvirio.dpw92.activity.MessageDetailActivity;
import cn.melvirio.dpw92.activity.MessageNotifyActivity;
import cn.melvirio.dpw92.activity.MyAlbumListActivity;
import cn.melvirio.dpw92.activity.MyCriticalActivity;
import cn.melvirio.dpw92.activity.MyInfoActivity;
import cn.melvirio.dpw92.activity.MyUpListActivity;
import cn.melvirio.dpw92.activity.MyUpMusicListActivity;
import cn.melvirio.dpw92.activity.SoftwareSettingActivity;
import cn.melvirio.dpw92.activity.WatchHistoryActivity;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Notice;
import host.Host;

/** Jobs 17-19, 25-28 and 32-37: the Me tab, the profile, the avatar, notices, settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/**
	 * AccountTest is built first so its Host can serve as this class's rule; h reads a.h, so the
	 * field order matters.
	 */
	private final AccountTest a = new AccountTest();
	@Rule
	public final Host h = a.h;

	/**
	 * ROWS and SCREENS are parallel: when logged in, row i must open screen i.
	 */
	private static final int[] ROWS = { R.id.ll_set_myinfo, R.id.ll_msgnotify, R.id.ll_watchhistory, R.id.ll_resetpassword,
			R.id.ll_mycritical, R.id.ll_softwaresetting, R.id.ll_uploadlist, R.id.ll_upmusic, R.id.ll_myalbum };
	private static final Class<?>[] SCREENS = { MyInfoActivity.class, MessageNotifyActivity.class, WatchHistoryActivity.class,
			FixPwdActivity.class, MyCriticalActivity.class, SoftwareSettingActivity.class, MyUpListActivity.class,
			MyUpMusicListActivity.class, MyAlbumListActivity.class };

	@Before
	public void server() {
		Host.startServer();
	}

	private MainActivity meTab(MainActivity m) {
		m.findViewById(R.id.ll_mtsetting).performClick();
		h.step();
		return m;
	}

	private static SharedPreferences prefs() {
		// The app's preferences, read to see what the Me tab stored from the server's answers.
		return RuntimeEnvironment.getApplication().getSharedPreferences("belly_config", 0);
	}

	@Test
	public void loggedOutMeTabRefusesPersonalMenusAndOpensLogin() {
		MainActivity m = meTab(h.launch(MainActivity.class));
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.tv_username).getVisibility());
		for (int row : ROWS) {
			// Resets toasts per row, so the toast checked is the one this row showed.
			ShadowToast.reset();
			m.findViewById(row).performClick();
			h.step();
			assertEquals("请先进行登录。", toast());
			// No screen opens, so the main activity stays on top.
			assertTrue(h.top() == m);
		}
		m.findViewById(R.id.btn_login).performClick();
		h.step();
		assertTrue(h.top() instanceof LoginActivity);
	}

	@Test
	public void loggedInMeTabShowsUserUnreadCountAndMenus() {
		MainActivity m = meTab(a.login("xiaomei", "123456"));
		TextView count = m.findViewById(R.id.tv_noticecount);
		// The unread badge shows only after the server's count arrives.
		assertTrue(h.waitFor(() -> count.getVisibility() == View.VISIBLE, 10000));
		assertEquals("2", count.getText().toString());
		assertEquals("xiaomei", ((TextView) m.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(View.GONE, m.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.INVISIBLE, m.findViewById(R.id.tv_pleasesettel).getVisibility());
		for (int i = 0; i < ROWS.length; i++) {
			m.findViewById(ROWS[i]).performClick();
			h.step();
			assertEquals(SCREENS[i], h.top().getClass());
			// Each opened screen is finished and the looper stepped, so the next row is clicked on
			// the main screen again.
			h.top().finish();
			h.step();
		}
	}

	@Test
	public void editProfileStoresItOnTheServer() {
		// A fresh account per run, so the profile starts unset.
		MainActivity m = meTab(a.register(AccountTest.freshTel(), AccountTest.fresh("pf"), "abcdef"));
		m.findViewById(R.id.ll_set_myinfo).performClick();
		h.step();
		Activity info = h.top();
		assertTrue(info instanceof MyInfoActivity);

		info.findViewById(R.id.set_qq).performClick();
		// Confirming empty input is refused with a toast and the popup stays open to be filled in.
		popup().findViewById(R.id.btn_yes).performClick();
		assertEquals("输入框不能为空", toast());
		((TextView) popup().findViewById(R.id.et_input)).setText("12345678");
		popup().findViewById(R.id.btn_yes).performClick();
		// a gender never chosen stays unset
		info.findViewById(R.id.tv_commit).performClick();
		assertTrue(h.waitFor(info::isFinishing, 10000));
		// Resuming the main screen makes the Me tab reload the profile from the server into the
		// preferences.
		h.resume(m);
		assertTrue(h.waitFor(() -> "12345678".equals(prefs().getString("qq", "")), 10000));
		// With no gender picked, the stored gender is 0; after female is picked below it is 2.
		assertEquals("0", prefs().getString("gender", ""));
		m.findViewById(R.id.ll_set_myinfo).performClick();
		h.step();
		info = h.top();
		info.findViewById(R.id.set_sex).performClick();
		popup().findViewById(R.id.rl_option_female).performClick();
		popup().findViewById(R.id.btn_yes).performClick();
		info.findViewById(R.id.set_idtype).performClick();
		popup().findViewById(R.id.rl_option_coach).performClick();
		popup().findViewById(R.id.btn_yes).performClick();
		assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());

		ShadowToast.reset();
		info.findViewById(R.id.tv_commit).performClick();
		assertTrue(h.waitFor(info::isFinishing, 10000));
		assertEquals("资料修改成功", toast());
		h.resume(m);
		// the Me tab reads the profile back from the server
		assertTrue(h.waitFor(() -> "教练".equals(prefs().getString("field1", "")), 10000));
		assertEquals("12345678", prefs().getString("qq", ""));
		assertEquals("2", prefs().getString("gender", ""));
	}

	@Test
	public void avatarFromGalleryOrCameraIsCroppedUploadedAndServedAsFace() throws Exception {
		a.register(AccountTest.freshTel(), AccountTest.fresh("av"), "abcdef");
		Activity info = h.launch(MyInfoActivity.class);

		// the gallery: the picked image goes to the crop
		info.findViewById(R.id.rl_set_faceicon).performClick();
		popup().findViewById(R.id.select_native).performClick();
		File picked = png(new File(info.getCacheDir(), "picked.png"));
		assertEquals(Intent.ACTION_GET_CONTENT, h.answer(info, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))).getAction());
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// a crop that gives neither an image nor a file that decodes uploads nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		h.after(() -> shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", "none.png")), "上传失败");
		ShadowBitmapFactory.setAllowInvalidImageData(true);

		// the camera: the photo goes to the crop, the cropped image is uploaded
		info.findViewById(R.id.rl_set_faceicon).performClick();
		popup().findViewById(R.id.select_takephoto).performClick();
		IntentForResult take = shadowOf(info).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		Uri photo = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a real PNG where the capture intent asked, because the app reads that file for
		// the crop.
		png(new File(photo.getPath()));
		h.answer(info, Activity.RESULT_OK, null);
		// The crop result carries a 300 by 300 bitmap in data, scaled from the photo.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(photo.getPath()), 300, 300, true);
		ShadowToast.reset();
		// The intent this answer returns must carry the photo's uri.
		assertEquals(photo, h.answer(info, Activity.RESULT_OK, new Intent().putExtra("data", cropped)).getData());
		assertTrue(h.waitFor(() -> "头像修改成功".equals(toast()), 10000));

		// the Me tab gets the new face from the server, which serves the uploaded file
		info.finish();
		meTab(h.launch(MainActivity.class));
		assertTrue(h.waitFor(() -> prefs().getString("face", "").contains("/avatar/"), 10000));
		// The file stored as filePath is the one the app uploaded, and the server must serve the
		// same bytes at the face url.
		byte[] sent = Files.readAllBytes(new File(prefs().getString("filePath", "")).toPath());
		assertArrayEquals(sent, served(prefs().getString("face", "")));
	}

	@Test
	public void noticesAreReadAndMarkedRead() {
		MainActivity m = meTab(a.login("xiaoli", "123456"));
		TextView count = m.findViewById(R.id.tv_noticecount);
		assertTrue(h.waitFor(() -> "2".equals(count.getText().toString()), 10000));
		m.findViewById(R.id.ll_msgnotify).performClick();
		h.step();
		MessageNotifyActivity list = (MessageNotifyActivity) h.top();
		ListView lv = list.findViewById(R.id.lv_msgnotify);
		assertTrue(h.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10000));
		Notice newest = (Notice) lv.getAdapter().getItem(0);
		assertEquals("1", newest.isnew);

		// Passes a null view, so the item click works from the position alone.
		lv.performItemClick(null, 0, 0);
		h.step();
		assertTrue(h.top() instanceof MessageDetailActivity);
		assertEquals(newest.note, ((TextView) h.top().findViewById(R.id.tv_msgcontent)).getText().toString());
		h.top().finish();
		// the list is loaded again: the same notices, the one read now grey
		assertTrue(h.waitFor(() -> "0".equals(((Notice) lv.getAdapter().getItem(0)).isnew), 10000));
		assertEquals(2, lv.getAdapter().getCount());
		list.finish();
		h.step();
		h.resume(m);
		// Back on the Me tab, the badge drops from 2 to 1.
		assertTrue(h.waitFor(() -> "1".equals(count.getText().toString()), 10000));
	}

	@Test
	public void settingsShareHelpPagesFeedbackAndLogout() {
		meTab(a.login("xiaomei", "123456")).findViewById(R.id.ll_softwaresetting).performClick();
		h.step();
		Activity set = h.top();
		// The rows get their listeners only after the system info loads, so the test waits for
		// that first.
		assertTrue(h.waitFor(() -> set.findViewById(R.id.ll_about92).hasOnClickListeners(), 10000));

		set.findViewById(R.id.ll_myshared).performClick();
		popup().findViewById(R.id.rl_shared_weixin).performClick();
		assertTrue(h.waitFor(() -> "分享成功".equals(toast()), 5000));

		int[] rows = { R.id.ll_about92, R.id.ll_92helper, R.id.ll_examption };
		String[][] pages = { { "关于我们", "about" }, { "使用帮助", "helper" }, { "免责声明", "statement" } };
		for (int i = 0; i < rows.length; i++) {
			set.findViewById(rows[i]).performClick();
			h.step();
			Activity help = h.top();
			assertTrue(help instanceof HelpActivity);
			assertEquals(pages[i][0], ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
			assertTrue(Host.texts(help.getWindow().getDecorView()).contains("返回"));
			WebView web = help.findViewById(R.id.wv_help);
			// Each help page loads its own html file, named in the second column of pages.
			assertEquals("http://www.dance-portal.example/page/" + pages[i][1] + ".html", shadowOf(web).getLastLoadedUrl());
			help.finish();
			h.step();
		}

		feedbackThenLogout(set);
		assertEquals("", BaseApplication.userID);
		assertEquals("", BaseApplication.username);
		// Logout clears both the in-memory user fields and the stored uid.
		assertEquals("", prefs().getString("uid", null));
	}

	@Test
	public void settingsWithoutSystemInfoStillOpenFeedbackVersionAndLogout() throws Exception {
		a.login("xiaomei", "123456");
		// Offline, the loading dialog must still close, the version row must report its failure in
		// a toast, and feedback and logout must still work.
		Host.offline(() -> {
			Activity set = h.launch(SoftwareSettingActivity.class);
			h.step();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(h.waitFor(() -> !loading.isShowing(), 10000));
			h.tap(set.findViewById(R.id.ll_version), "获取新版本信息失败，请检查网络");
			feedbackThenLogout(set);
		});
		assertEquals("", BaseApplication.userID);
	}

	/** 意见反馈 opens the feedback screen, and 退出登录 then leads to the login screen. */
	private void feedbackThenLogout(Activity set) {
		set.findViewById(R.id.ll_feedback).performClick();
		h.step();
		assertTrue(h.top() instanceof FeedbackActivity);
		h.top().finish();
		h.step();
		set.findViewById(R.id.ll_logout).performClick();
		h.step();
		assertTrue(h.top() instanceof LoginActivity);
	}

	@Test
	public void newVersionIsOfferedAndItsApkDownloaded() throws Exception {
		a.login("xiaomei", "123456");
		Activity set = h.launch(SoftwareSettingActivity.class);
		// the rows that read the system info answer once it is in
		assertTrue(h.waitFor(() -> set.findViewById(R.id.ll_about92).hasOnClickListeners(), 10000));
		set.findViewById(R.id.ll_version).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog text ends with the server's new version, 1.1.
		assertTrue(((TextView) d.findViewById(R.id.text_view)).getText().toString().endsWith("新版本：1.1"));
		d.findViewById(R.id.btn_sureupda).performClick();
		assertEquals("开始下载新版本", toast());

		// The bytes the server serves for the apk; the saved file is re-read until it matches
		// them.
		byte[] apk = served(DetailTest.SITE + "app/dance-1.1.apk");
		File saved = new File(Environment.getExternalStorageDirectory(), "92dpw/update.apk");
		assertTrue(h.waitFor(() -> {
			try {
				// Reading can fail while the download is still writing, and that counts as not yet
				// done.
				return saved.isFile() && Arrays.equals(apk, Files.readAllBytes(saved.toPath()));
			} catch (Exception e) {
				return false;
			}
		}, 10000));
	}

	@Test
	public void feedbackNeedsTextAndPhoneThenIsSent() {
		FeedbackActivity f = h.launch(FeedbackActivity.class);
		// commit is called directly with a null view. Empty text is refused first, then a missing
		// phone number.
		f.commit(null);
		assertEquals("请填写一些意见吧。", toast());
		// a paste past 500 is cut there and the field stays editable
		type(f, R.id.et_feedback, "长".repeat(600));
		assertTrue(f.findViewById(R.id.et_feedback).isEnabled());
		assertEquals("500/500", ((TextView) f.findViewById(R.id.tv_wcount)).getText().toString());
		type(f, R.id.et_feedback, "希望多一些少儿舞蹈");
		// The counter shows characters typed over 500, here 9 for the nine-character text.
		assertEquals("9/500", ((TextView) f.findViewById(R.id.tv_wcount)).getText().toString());
		f.commit(null);
		assertEquals("请填写手机号码，方便我们沟通。", toast());
		type(f, R.id.et_user_tel, "13800138000");
		f.commit(null);
		assertTrue(h.waitFor(f::isFinishing, 10000));
		assertEquals("提交成功。", toast());
	}
}
