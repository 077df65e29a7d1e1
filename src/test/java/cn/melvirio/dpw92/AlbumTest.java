/*
 * Covers the album screens under Robolectric on a tall screen with the DeviceClock shadow, logged
 * in through UploadTest's helper before each test and logged out after. Tests load the user's
 * album grid and page it by dragging to the end. They choose albums with the check-all toggle or
 * with single taps, then delete them. They also fill the create form, whose cover comes from the
 * gallery or the camera followed by a crop. The image steps go through the popup's buttons and
 * h.answer, which answers each request in the order the screen made it. The uploaded cover is
 * compared byte for byte with what the server stored.
 */
package cn.melvirio.dpw92;

import static cn.melvirio.dpw92.UploadTest.chosen;
import static cn.melvirio.dpw92.UploadTest.row;
import static cn.melvirio.dpw92.UploadTest.tap;
import static host.Host.offline;
import static host.Host.png;
import static host.Host.popup;
import static host.Host.served;
import static host.Host.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cn.melvirio.dpw92.activity.CreateAlbumActivity;
import cn.melvirio.dpw92.activity.MyAlbumListActivity;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.bean.Album;
import host.DeviceClock;
import host.Host;

/** Jobs 57-60: my albums, deleting them and creating one with its cover. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = DeviceClock.class)
public class AlbumTest {
	@Rule
	public final Host h = new Host();

	@Before
	public void loggedIn() throws Exception {
		Host.startServer();
		// The grid lists only the logged-in user's albums, so every test starts as the seeded
		// user.
		UploadTest.loggedInAsXiaomei();
	}

	@After
	public void nextProcess() {
		// Undoes the login, so the next test does not inherit the static user.
		UploadTest.loggedOut();
	}

	@Test
	public void job57_myAlbumsArePagedAndAnEmptyListSaysSo() {
		MyAlbumListActivity a = h.launch(MyAlbumListActivity.class);
		GridView grid = a.findViewById(R.id.grid_albums);
		// row gives null while no cell shows the title, so this waits for the first page to
		// arrive.
		assertTrue(h.waitFor(() -> row(grid, "晨光") != null, 10000));
		assertTrue(Host.texts(row(grid, "晨光")).contains("晨光乐队"));
		// scrolled to the end it asks for the next page, which is empty
		Host.drag(grid);
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("已加载全部"), 10000));
		// a user with no albums
		BaseApplication.userID = "2";
		h.launch(MyAlbumListActivity.class);
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("暂无我的专辑"), 10000));
	}

	@Test
	public void job58_deleteChosenAlbums() {
		MyAlbumListActivity a = h.launch(MyAlbumListActivity.class);
		GridView grid = a.findViewById(R.id.grid_albums);
		assertTrue(h.waitFor(() -> row(grid, "旧专辑 不要了") != null, 10000));
		// scrolled to the end it has asked for the next page, which is empty
		Host.drag(grid);
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("已加载全部"), 10000));
		// nothing chosen: the server says so and nothing goes
		h.tap(a.findViewById(R.id.tv_delete), "请选择要删除的专辑");
		// 全选 chooses every album, a second tap none; then one is chosen by a tap
		a.findViewById(R.id.tv_checkall).performClick();
		h.step();
		// Check-all chose every cell shown, so the number chosen equals the grid's child count.
		assertEquals(grid.getChildCount(), chosen(grid, R.id.rl_selected));
		a.findViewById(R.id.tv_checkall).performClick();
		h.step();
		assertEquals(0, chosen(grid, R.id.rl_selected));
		// tap takes the cell by its index among the grid's children.
		tap(grid, grid.indexOfChild(row(grid, "旧专辑 不要了")));
		h.step();
		assertEquals(1, chosen(grid, R.id.rl_selected));
		a.findViewById(R.id.tv_delete).performClick();
		// Only the chosen album goes; the other album must remain.
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("删除成功") && row(grid, "旧专辑 不要了") == null
				&& row(grid, "晨光") != null, 10000));
		// a user deletes the only album he made: the grid empties
		BaseApplication.userID = "2";
		// User 2 creates exactly one album, so there is a single album to delete.
		Activity c = h.launch(CreateAlbumActivity.class);
		c.findViewById(R.id.tv_chooseimg).performClick();
		popup().findViewById(R.id.select_native).performClick();
		// The first answer is the gallery pick and the second is the crop, carrying a 300x300
		// bitmap.
		h.answer(c, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		h.answer(c, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		type(c, R.id.et_album_name, "只有一张");
		type(c, R.id.et_albumsinger, "小丽");
		h.tap(c.findViewById(R.id.tv_updata), "专辑创建成功，请等待审核");
		MyAlbumListActivity mine = h.launch(MyAlbumListActivity.class);
		GridView only = mine.findViewById(R.id.grid_albums);
		assertTrue(h.waitFor(() -> row(only, "只有一张") != null, 10000));
		// Check-all chooses the single album, so the delete empties the grid and the adapter
		// reports 0.
		mine.findViewById(R.id.tv_checkall).performClick();
		h.tap(mine.findViewById(R.id.tv_delete), "删除成功");
		assertTrue(h.waitFor(() -> only.getAdapter().getCount() == 0 && row(only, "只有一张") == null, 10000));
	}

	@Test
	public void albumsThatFailedToLoadAreNeitherChosenNorDeleted() throws Exception {
		Activity[] a = new Activity[1];
		// The launch happens inside offline, so the first load fails while the activity stays
		// available for the checks after.
		offline(() -> {
			a[0] = h.launch(MyAlbumListActivity.class);
			assertTrue(h.waitFor(() -> ShadowToast.showedToast("网络连接失败，请检查网络。"), 10000));
		});
		// With nothing loaded, check-all has nothing to choose, so the delete is refused as if
		// nothing were chosen.
		a[0].findViewById(R.id.tv_checkall).performClick();
		h.tap(a[0].findViewById(R.id.tv_delete), "请选择要删除的专辑");
	}

	@Test
	public void jobs59and60_createAnAlbumWithItsCover() throws Exception {
		MyAlbumListActivity list = h.launch(MyAlbumListActivity.class);
		list.findViewById(R.id.tv_create).performClick();
		assertTrue(h.waitFor(() -> h.top() instanceof CreateAlbumActivity, 5000));
		Activity a = h.top();
		// the cover: a picture from the gallery, cropped
		a.findViewById(R.id.tv_chooseimg).performClick();
		popup().findViewById(R.id.select_native).performClick();
		// A real PNG file in the cache directory, so the crop has a file to point at.
		File picked = png(new File(a.getCacheDir(), "picked.png"));
		// The first request answered is the gallery's GET_CONTENT; answer returns that request's
		// intent.
		assertEquals(Intent.ACTION_GET_CONTENT, h.answer(a, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))).getAction());
		Intent crop = h.answer(a, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		// The crop request carries the uri of the picked file.
		assertEquals(Uri.fromFile(picked), crop.getData());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_albumside).getVisibility());
		// the cover shown is tapped to choose another
		a.findViewById(R.id.iv_albumside).performClick();
		// Tapping the cover shown opens the chooser popup again; cancel closes it and keeps the
		// cover.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		popup().findViewById(R.id.btn_cancel).performClick();
		type(a, R.id.et_album_name, "夏夜");
		type(a, R.id.et_albumsinger, "小美");
		type(a, R.id.et_albumcontent, "夏天晚上的歌。");
		type(a, R.id.et_else, "流行");
		a.findViewById(R.id.tv_updata).performClick();
		// The success toast and the form closing both follow the server's answer.
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("专辑创建成功，请等待审核") && a.isFinishing(), 10000));
		// back in my albums, with the cover the server stored
		h.resume(list);
		GridView grid = list.findViewById(R.id.grid_albums);
		assertTrue(h.waitFor(() -> row(grid, "夏夜") != null, 10000));
		Album made = (Album) grid.getAdapter().getItem(grid.indexOfChild(row(grid, "夏夜")));
		// filePath in belly_config names the cover file the form uploaded. Its bytes must equal
		// what the server serves at the album's pic.
		byte[] sent = Files.readAllBytes(new File(a.getSharedPreferences("belly_config", 0).getString("filePath", "")).toPath());
		assertArrayEquals(sent, served(made.pic));
	}

	@Test
	public void albumFormNeedsCoverNameAndSinger() throws Exception {
		Activity a = h.launch(CreateAlbumActivity.class);
		View upload = a.findViewById(R.id.tv_updata);
		// No cover chosen yet, so this is the first refusal.
		h.tap(upload, "请选择专辑封面");
		// a cover from the camera, cropped
		a.findViewById(R.id.tv_chooseimg).performClick();
		popup().findViewById(R.id.select_takephoto).performClick();
		// The camera request's EXTRA_OUTPUT names where the photo is expected. A PNG is written
		// there before answering with null data, as a camera that saves to that uri would.
		IntentForResult take = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		png(new File(((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		h.answer(a, Activity.RESULT_OK, null);
		h.answer(a, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		// With a cover present, the album name is required next and then the singer; the form
		// never closes.
		h.tap(upload, "专辑不能为空");
		type(a, R.id.et_album_name, "没有歌手");
		h.tap(upload, "歌手不能为空");
		assertTrue(!a.isFinishing());
	}

}
