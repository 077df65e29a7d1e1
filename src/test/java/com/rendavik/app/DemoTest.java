/*
 * Tests the demo's launcher and its three pull-to-refresh pages, list, grid and scroll view,
 * against the server started before each test. Each test launches a page, waits until the expected
 * texts show, then calls h.pull with false to pull up for the next page and with true to pull down
 * and refresh, checking that page 2's texts appear and then go. Texts are gathered from the decor
 * view by Host.texts; shows needs all the listed texts and showsAny just one. The banner test
 * changes the server's banner rows by reflection and restores them in a finally block, so later
 * tests see all three.
 */
package com.rendavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendavik.app.test.GridActivity;
import com.rendavik.app.test.ListActivity;
import com.rendavik.app.test.MainActivity;
import com.rendavik.app.test.ScrollViewActivity;
import host.Host;
import server.BackendServer;

/** The demo's jobs (survey rendavik.md section 1) against the replacement server. Person 7 has six notes, four a page. */
// A tall screen: every row of a page shows and its end is in view, where a pull up starts.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class DemoTest {
	/**
	 * The first page's four note titles and the last two, which the list and scroll tests page
	 * through.
	 */
	private static final List<String> PAGE1 = Arrays.asList("水浒传", "西游记", "三国演义", "诗经");
	private static final List<String> PAGE2 = Arrays.asList("论语", "红楼梦");
	@Rule
	public final Host h = new Host();

	@Before
	public void server() {
		Host.startServer();
	}

	@Test
	public void launcherButtonsOpenTheThreePages() {
		MainActivity m = h.launch(MainActivity.class);
		// The buttons are the children of the content view's first child, in the order list, grid,
		// scroll view.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		Class<?>[] pages = {ListActivity.class, GridActivity.class, ScrollViewActivity.class};
		for (int i = 0; i < pages.length; i++) {
			Class<?> page = pages[i];
			buttons.getChildAt(i).performClick();
			assertTrue(h.waitFor(() -> page.isInstance(h.top()), 5000));
			// Each page is closed, so the next button is clicked on the launcher again.
			h.top().finish();
			h.step();
		}
	}

	@Test
	public void notesListPagesUpAndRefreshesDown() {
		ListActivity<?> a = h.launch(ListActivity.class);
		PullToRefreshBase<?> v = (PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_list);
		assertTrue(h.waitFor(() -> shows(a, PAGE1) && !showsAny(a, PAGE2), 10000));
		// A row shows the note's text as well as its title.
		assertTrue(texts(a).contains("话说大宋仁宗天子在位。"));
		assertTrue(h.pull(v, false));
		assertTrue(h.waitFor(() -> !v.isRefreshing() && shows(a, PAGE1) && shows(a, PAGE2), 10000));
		assertTrue(h.pull(v, true));
		// Refreshing replaces the list instead of appending to it, so page 2 is gone.
		assertTrue(h.waitFor(() -> !v.isRefreshing() && shows(a, PAGE1) && !showsAny(a, PAGE2), 10000));
		assertFalse(texts(a).contains("温故而知新，可以为师矣。"));
	}

	@Test
	public void productGridPagesUpAndRefreshesDown() {
		GridActivity a = h.launch(GridActivity.class);
		PullToRefreshBase<?> v = (PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_grid);
		// A grid cell shows a product's name, price and brand.
		List<String> first = Arrays.asList("实木餐桌", "￥1299.00", "木语家居", "青瓷茶具", "布艺沙发", "竹编灯罩", "橡木书架", "白瓷花瓶");
		List<String> second = Arrays.asList("羊毛地毯", "竹制托盘");
		assertTrue(h.waitFor(() -> shows(a, first) && !showsAny(a, second), 10000));
		assertTrue(h.pull(v, false));
		assertTrue(h.waitFor(() -> !v.isRefreshing() && shows(a, first) && shows(a, second), 10000));
		// only the brand products (key 品牌), not the designer ones
		assertFalse(texts(a).contains("设计师台灯"));
		assertTrue(h.pull(v, true));
		assertTrue(h.waitFor(() -> !v.isRefreshing() && shows(a, first) && !showsAny(a, second), 10000));
	}

	@Test
	public void scrollPageShowsBannersBrandsAndNotesRefreshedAndPaged() {
		ScrollViewActivity a = h.launch(ScrollViewActivity.class);
		PullToRefreshBase<?> v = (PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_scrollview);
		List<String> brands = Arrays.asList("木语家居", "青瓷坊", "北欧印象", "竹韵", "光影工作室");
		assertTrue(h.waitFor(() -> shows(a, brands) && shows(a, PAGE1) && bannersShown(a), 10000));
		assertTrue(h.pull(v, false));
		assertTrue(h.waitFor(() -> !v.isRefreshing() && shows(a, PAGE1) && shows(a, PAGE2), 10000));
		assertTrue(h.pull(v, true));
		assertTrue(h.waitFor(() -> !v.isRefreshing() && shows(a, brands) && shows(a, PAGE1) && !showsAny(a, PAGE2), 10000));
		// an answer of two banners fills the first two pages and leaves the third bare
		List<Map<String, String>> banners = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(BackendServer.class, "store"),
				"rows", ClassParameter.from(String.class, "banner"));
		Map<String, String> third = banners.remove(2);
		try {
			ScrollViewActivity b = h.launch(ScrollViewActivity.class);
			assertTrue(h.waitFor(() -> picture(b, 1) && shows(b, brands), 10000));
			// The third banner page, index 2, is left without a picture.
			assertFalse(picture(b, 2));
		} finally {
			banners.add(2, third);
		}
	}

	private static boolean picture(ScrollViewActivity a, int page) {
		// list_views is the activity's private list of banner page views.
		List<View> pages = ReflectionHelpers.getField(a, "list_views");
		return ((ImageView) pages.get(page).findViewById(R.id.iv)).getDrawable() != null;
	}

	@Test
	public void emptyPageDeliversNothingNew() {
		ScrollViewActivity a = h.launch(ScrollViewActivity.class);
		PullToRefreshBase<?> v = (PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_scrollview);
		assertTrue(h.waitFor(() -> shows(a, PAGE1), 10000));
		assertTrue(h.pull(v, false));
		assertTrue(h.waitFor(() -> !v.isRefreshing() && shows(a, PAGE2), 10000));
		// The text count before the empty page is pulled.
		int before = texts(a).size();
		// page 3 is empty: the list stays as it is and the pull ends
		assertTrue(h.pull(v, false));
		assertTrue(h.waitFor(() -> !v.isRefreshing(), 10000));
		assertEquals(before, texts(a).size());
		assertTrue(shows(a, PAGE1) && shows(a, PAGE2));
	}

	@Test
	public void failedAnswerShowsTheToastOnly() {
		ListActivity<?> a = h.launch(ListActivity.class);
		assertTrue(h.waitFor(() -> shows(a, PAGE1), 10000));
		// the server answers BoolSuccess "no" to a page before the first
		boolean[] delivered = {false};
		// Asks for page 0, before the first; the server refuses it and the callback must not run.
		a.refresh(0, (tag, obj) -> delivered[0] = true);
		assertTrue(h.waitFor(() -> "获取信息失败！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(delivered[0]);
		assertTrue(shows(a, PAGE1));
	}

	@Test
	public void pullWhileOfflineEndsAndThePullOnceBackShowsTheData() throws Exception {
		// Each page in turn, with the text that shows once its data has loaded.
		pullOfflineThenBack(ListActivity.class, R.id.pull_refresh_list, "水浒传");
		pullOfflineThenBack(GridActivity.class, R.id.pull_refresh_grid, "实木餐桌");
		pullOfflineThenBack(ScrollViewActivity.class, R.id.pull_refresh_scrollview, "木语家居");
	}

	private void pullOfflineThenBack(Class<? extends Activity> page, int id, String shown) throws Exception {
		Activity[] a = new Activity[1];
		// opened and pulled with no server: the pull ends with nothing shown
		Host.offline(() -> {
			a[0] = h.launch(page);
			PullToRefreshBase<?> v = (PullToRefreshBase<?>) a[0].findViewById(id);
			assertTrue(h.pull(v, true));
			assertTrue(h.waitFor(() -> !v.isRefreshing(), 10000));
		});
		// Nothing loaded while offline, so the text is still absent.
		assertFalse(texts(a[0]).contains(shown));
		PullToRefreshBase<?> v = (PullToRefreshBase<?>) a[0].findViewById(id);
		assertTrue(h.pull(v, true));
		assertTrue(h.waitFor(() -> !v.isRefreshing() && texts(a[0]).contains(shown), 10000));
	}

	private boolean bannersShown(ScrollViewActivity a) {
		ViewPager p = (ViewPager) a.findViewById(R.id.viewpager);
		// swiped through its three pages, each shows its banner picture
		for (int i = 0; i < 3; i++) {
			p.setCurrentItem(i, false);
			for (int k = 0; k < p.getChildCount(); k++) {
				if (((ImageView) p.getChildAt(k).findViewById(R.id.iv)).getDrawable() == null) {
					return false;
				}
			}
		}
		// The pager must also hold exactly three pages.
		return p.getAdapter().getCount() == 3;
	}

	private static List<String> texts(Activity a) {
		return Host.texts(a.getWindow().getDecorView());
	}

	private static boolean shows(Activity a, List<String> all) {
		return texts(a).containsAll(all);
	}

	/**
	 * True as soon as one of the texts is shown.
	 */
	private static boolean showsAny(Activity a, List<String> some) {
		for (String s : some) {
			if (texts(a).contains(s)) {
				return true;
			}
		}
		return false;
	}
}
