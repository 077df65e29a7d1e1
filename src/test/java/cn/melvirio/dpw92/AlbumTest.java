package cn.melvirio.dpw92;

import static cn.melvirio.dpw92.UploadTest.answer;
import static cn.melvirio.dpw92.UploadTest.popup;
import static cn.melvirio.dpw92.UploadTest.row;
import static cn.melvirio.dpw92.UploadTest.tap;
import static cn.melvirio.dpw92.UploadTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
	private final Host h = new Host();

	@Before
	public void loggedIn() throws Exception {
		Host.startServer();
		UploadTest.loggedInAsXiaomei();
	}

	@After
	public void nextProcess() {
		UploadTest.loggedOut();
	}

	@Test
	public void job57_myAlbumsArePagedAndAnEmptyListSaysSo() {
		MyAlbumListActivity a = h.launch(MyAlbumListActivity.class);
		GridView grid = a.findViewById(R.id.grid_albums);
		assertTrue(h.waitFor(() -> row(grid, "晨光") != null, 10000));
		assertTrue(Host.texts(row(grid, "晨光")).contains("晨光乐队"));
		// scrolled to the end it asks for the next page, which is empty
		float x = grid.getChildAt(0).getLeft() + 10, y = grid.getChildAt(0).getBottom() - 10;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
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
		// nothing chosen: the server says so and nothing goes
		a.findViewById(R.id.tv_delete).performClick();
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("请选择要删除的专辑"), 10000));
		// 全选 chooses every album, a second tap none; then one is chosen by a tap
		a.findViewById(R.id.tv_checkall).performClick();
		h.step();
		assertEquals(grid.getChildCount(), chosen(grid));
		a.findViewById(R.id.tv_checkall).performClick();
		h.step();
		assertEquals(0, chosen(grid));
		tap(grid, grid.indexOfChild(row(grid, "旧专辑 不要了")));
		h.step();
		assertEquals(1, chosen(grid));
		a.findViewById(R.id.tv_delete).performClick();
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("删除成功") && row(grid, "旧专辑 不要了") == null
				&& row(grid, "晨光") != null, 10000));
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
		File picked = png(new File(a.getCacheDir(), "picked.png"));
		assertEquals(Intent.ACTION_GET_CONTENT, answer(h, a, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))).getAction());
		Intent crop = answer(h, a, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		assertEquals(Uri.fromFile(picked), crop.getData());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_albumside).getVisibility());
		type(a, R.id.et_album_name, "夏夜");
		type(a, R.id.et_albumsinger, "小美");
		type(a, R.id.et_albumcontent, "夏天晚上的歌。");
		type(a, R.id.et_else, "流行");
		a.findViewById(R.id.tv_updata).performClick();
		assertTrue(h.waitFor(() -> ShadowToast.showedToast("专辑创建成功，请等待审核") && a.isFinishing(), 10000));
		// back in my albums, with the cover the server stored
		resume(list);
		GridView grid = list.findViewById(R.id.grid_albums);
		assertTrue(h.waitFor(() -> row(grid, "夏夜") != null, 10000));
		Album made = (Album) grid.getAdapter().getItem(grid.indexOfChild(row(grid, "夏夜")));
		byte[] sent = Files.readAllBytes(new File(a.getSharedPreferences("belly_config", 0).getString("filePath", "")).toPath());
		try (InputStream in = new URL(made.pic).openStream()) {
			assertTrue(Arrays.equals(sent, in.readAllBytes()));
		}
	}

	@Test
	public void albumFormNeedsCoverNameAndSinger() throws Exception {
		Activity a = h.launch(CreateAlbumActivity.class);
		expect(a, "请选择专辑封面");
		// a cover from the camera, cropped
		a.findViewById(R.id.tv_chooseimg).performClick();
		popup().findViewById(R.id.select_takephoto).performClick();
		IntentForResult take = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		png(new File(((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		answer(h, a, Activity.RESULT_OK, null);
		answer(h, a, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		expect(a, "专辑不能为空");
		type(a, R.id.et_album_name, "没有歌手");
		expect(a, "歌手不能为空");
		assertTrue(!a.isFinishing());
	}

	private void expect(Activity a, String toast) {
		ShadowToast.reset();
		a.findViewById(R.id.tv_updata).performClick();
		h.step();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The screen under a closed one comes back to the front. */
	private void resume(Activity a) {
		for (ActivityController<? extends Activity> c : h.stack) {
			if (c.get() == a) {
				c.resume();
			}
		}
		h.step();
	}

	private static int chosen(GridView grid) {
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			n += grid.getChildAt(i).findViewById(R.id.rl_selected).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	private static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
