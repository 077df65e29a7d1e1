/*
 * Checks the browsing screens against the test server under Robolectric on a tall screen: the
 * splash ad's tap, the home pages, the full lists with their filter chips and paging, search, and
 * the hot rankings. Tests find views by the text they show rather than by id. find walks the tree
 * for a shown TextView with that text, and tap climbs from it to the nearest view with a click
 * listener. label climbs until a parent holds the wanted id, and page waits until the pager's
 * child at an index shows a given text. After each tap, Host.started gives the intent that was
 * launched, and the test checks its target class and extras such as id, type and sid. Paging tests
 * shrink an activity's pagesize, so that a drag or scroll to the end needs a next page.
 */
package cn.melvirio.dpw92;

import static host.Host.offline;
import static host.Host.popup;
import static host.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import cn.melvirio.dpw92.activity.AdActivity;
import cn.melvirio.dpw92.activity.AlbumDetailActivity;
import cn.melvirio.dpw92.activity.AllMVActivity;
import cn.melvirio.dpw92.activity.AllTeachingActivity;
import cn.melvirio.dpw92.activity.AllVKActivity;
import cn.melvirio.dpw92.activity.HelpActivity;
import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.MainActivity;
import cn.melvirio.dpw92.activity.SearchActivity;
import cn.melvirio.dpw92.activity.SingleSongActivity;
import cn.melvirio.dpw92.activity.SpalishActivity;
import cn.melvirio.dpw92.activity.TeachingDetailActivity;
import cn.melvirio.dpw92.activity.VKDetailActivity;
import cn.melvirio.dpw92.contact.NetConstant;
import host.Host;
import server.BackendServer;

/** Jobs 2 and 5-15: the ad's tap, the home pages, the full lists, search and the hot rankings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class BrowseTest {
	@Rule
	public final Host h = new Host();

	@Before
	public void server() {
		Host.startServer();
	}

	@Test
	public void adTapOpensItsContentThroughMain() {
		h.launch(SpalishActivity.class);
		// The splash moves on to the ad screen by itself.
		assertTrue(h.waitFor(() -> h.top() instanceof AdActivity, 5000));
		View ad = h.top().findViewById(R.id.iv_ad);
		// The ad only gets its listener once its data has arrived, so the wait polls for one.
		assertTrue(h.waitFor(ad::hasOnClickListeners, 5000));
		ad.performClick();
		// Tapping the ad starts MainActivity carrying the content's id, mod and title instead of
		// opening the detail directly.
		Intent main = started(MainActivity.class);
		assertEquals("1", main.getStringExtra("id"));
		assertEquals("video", main.getStringExtra("mod"));
		assertEquals("春天的舞步 广场舞", main.getStringExtra("title"));
		// MainActivity, launched with that intent, opens the video detail for the id.
		h.launch(MainActivity.class, main);
		assertEquals("1", started(VKDetailActivity.class).getStringExtra("id"));
		// id "0" is a notice: its page opens with the ad's title and address.
		h.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", "0")
				.putExtra("title", "舞蹈大赛报名开始").putExtra("url", "http://www.dance-portal.example/page/notice.html"));
		Intent help = started(HelpActivity.class);
		assertEquals("舞蹈大赛报名开始", help.getStringExtra("title"));
		assertEquals("http://www.dance-portal.example/page/notice.html", help.getStringExtra("url"));
	}

	@Test
	public void homeShowsEverySectionAndItsCellsOpenTheirDetails() {
		MainActivity m = h.launch(MainActivity.class);
		// Page 0 is taken once it shows its first section title; the loop then checks one text
		// from every section.
		View p = page(m, 0, "最新舞码");
		for (String t : new String[] { "街舞基础律动", "少儿拉丁舞寒假班", "王芳 拉丁舞导师", "星光舞蹈学校", "精选MV", "山歌好 MV", "新歌速递", "月下花开" }) {
			assertTrue(t, Host.texts(p).contains(t));
		}
		tap(p, "街舞基础律动");
		assertEquals("3", started(VKDetailActivity.class).getStringExtra("id"));
		tap(p, "王芳 拉丁舞导师");
		// Tutors open TeachingDetailActivity with the type daoshi.
		assertTeaching(started(TeachingDetailActivity.class), "1", "daoshi");
		tap(p, "山歌好 MV");
		assertEquals("3", started(MVDetailActivity.class).getStringExtra("id"));
		tap(p, "城市节拍");
		assertEquals("3", started(SingleSongActivity.class).getStringExtra("id"));
		// The song's 舞码 and MV labels open its dance and MV; a song without them opens nothing.
		label(p, "城市节拍", R.id.tv_wm).performClick();
		assertEquals("3", started(VKDetailActivity.class).getStringExtra("id"));
		label(p, "城市节拍", R.id.tv_mv).performClick();
		assertEquals("2", started(MVDetailActivity.class).getStringExtra("id"));
		label(p, "粤韵流年", R.id.tv_mv).performClick();
		// started() with no class gives null when nothing was launched.
		assertNull(started());
		// The MV banner holds a notice: its page opens.
		banner(label(p, "精选MV", R.id.pager2));
		assertEquals("舞蹈大赛报名开始", started(HelpActivity.class).getStringExtra("title"));
		// "更多" of the videos goes to the dance page.
		label(p, "最新舞码", R.id.tv_more).performClick();
		// This 更多 switches the home pager to page 1 instead of opening a list.
		assertEquals(1, pager(m).getCurrentItem());
	}

	@Test
	public void dancePageShowsARowPerCategory() {
		MainActivity m = h.launch(MainActivity.class);
		// The title tab switches the home pager to page 1.
		m.findViewById(R.id.tv_title_vk).performClick();
		View p = page(m, 1, "街舞");
		assertTrue(Host.texts(p).containsAll(Arrays.asList("广场舞", "爵士舞", "民族舞", "地板动作组合", "手绢花 民族舞")));
		tap(p, "地板动作组合");
		assertEquals("4", started(VKDetailActivity.class).getStringExtra("id"));
		// A row's banner is its newest video.
		banner(label(p, "街舞", R.id.pager0));
		assertEquals("3", started(VKDetailActivity.class).getStringExtra("id"));
		label(p, "街舞", R.id.tv_more).performClick();
		// A row's 更多 passes its category id as sid; the latest-videos 更多 passes none, so that list
		// opens unfiltered.
		assertEquals("101", started(AllVKActivity.class).getStringExtra("sid"));
		label(p, "最新舞码", R.id.tv_more).performClick();
		assertNull(started(AllVKActivity.class).getStringExtra("sid"));
	}

	@Test
	public void musicPageShowsMvsAlbumsAndSongs() {
		MainActivity m = h.launch(MainActivity.class);
		m.findViewById(R.id.tv_title_music).performClick();
		View p = page(m, 2, "新碟上架");
		tap(p, "山歌好 MV");
		assertEquals("3", started(MVDetailActivity.class).getStringExtra("id"));
		tap(p, "山水之间");
		assertEquals("2", started(AlbumDetailActivity.class).getStringExtra("id"));
		tap(p, "春天的舞步");
		assertEquals("1", started(SingleSongActivity.class).getStringExtra("id"));
		label(p, "月下花开", R.id.tv_wm).performClick();
		assertEquals("6", started(VKDetailActivity.class).getStringExtra("id"));
		// Each section's 更多 opens AllMVActivity; the three are told apart only by the type extra.
		String[][] more = { { "热门MV", "mv" }, { "新碟上架", "album" }, { "单曲", "music" } };
		for (String[] s : more) {
			label(p, s[0], R.id.tv_more).performClick();
			assertEquals(s[1], started(AllMVActivity.class).getStringExtra("type"));
		}
	}

	@Test
	public void trainingPageShowsCoursesTutorsAndInstitutions() {
		MainActivity m = h.launch(MainActivity.class);
		m.findViewById(R.id.tv_title_train).performClick();
		View p = page(m, 3, "热门课程");
		tap(p, "暑期街舞集训营");
		assertTeaching(started(TeachingDetailActivity.class), "3", "kecheng");
		tap(p, "旋律舞蹈学校");
		assertTeaching(started(TeachingDetailActivity.class), "2", "jigou");
		banner(label(p, "热门课程", R.id.pager1));
		assertTeaching(started(TeachingDetailActivity.class), "1", "jigou");
		String[][] more = { { "热门课程", "kecheng" }, { "名师推荐", "daoshi" }, { "培训机构", "jigou" } };
		for (String[] s : more) {
			label(p, s[0], R.id.tv_more).performClick();
			assertEquals(s[1], started(AllTeachingActivity.class).getStringExtra("type"));
		}
	}

	@Test
	public void menuIconOpensTheFullListOfThePage() {
		MainActivity m = h.launch(MainActivity.class);
		View menu = m.findViewById(R.id.ib_menu);
		// Hidden on page 0. On each other page it opens that page's full list: the music page's on
		// mvs and the training page's on institutions.
		assertEquals(View.GONE, menu.getVisibility());
		m.findViewById(R.id.tv_title_vk).performClick();
		menu.performClick();
		started(AllVKActivity.class);
		m.findViewById(R.id.tv_title_music).performClick();
		menu.performClick();
		assertEquals("mv", started(AllMVActivity.class).getStringExtra("type"));
		m.findViewById(R.id.tv_title_train).performClick();
		menu.performClick();
		assertEquals("jigou", started(AllTeachingActivity.class).getStringExtra("type"));
	}

	@Test
	public void searchBoxOpensSearch() {
		MainActivity m = h.launch(MainActivity.class);
		m.findViewById(R.id.et_search).performClick();
		// The home search box opens search on category 1.
		assertEquals(1, started(SearchActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void allVideosFilterByChipsAndPage() {
		// As the dance page's "更多" of the 街舞 row opens it: that chip starts chosen.
		AllVKActivity a = h.launch(AllVKActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllVKActivity.class).putExtra("sid", "101"));
		View list = a.findViewById(R.id.lv_content);
		assertTrue(h.waitFor(() -> Host.texts(list).contains("地板动作组合"), 10000));
		assertEquals(Arrays.asList("街舞基础律动", "地板动作组合"), videos(list));
		// The chosen chip is drawn in red.
		assertEquals(Color.RED, ((TextView) find(list, "街舞")).getCurrentTextColor());
		// Tapping the chosen chip again drops the filter and widens the list.
		tap(list, "街舞");
		assertTrue(h.waitFor(() -> videos(list).equals(Arrays.asList("街舞基础律动", "爵士舞 Lady Style", "春天的舞步 广场舞", "城市节拍 分解教学",
				"地板动作组合", "扇子舞 月下花开", "手绢花 民族舞")), 5000));
		// 原创 narrows the list again, dropping two videos.
		tap(list, "原创");
		assertTrue(h.waitFor(() -> videos(list).equals(Arrays.asList("街舞基础律动", "爵士舞 Lady Style", "春天的舞步 广场舞", "城市节拍 分解教学",
				"扇子舞 月下花开")), 5000));
		// By plays, in short pages: a drag to the end brings the next.
		a.pagesize = 2;
		tap(list, "播放");
		assertTrue(h.waitFor(() -> videos(list).equals(Arrays.asList("街舞基础律动", "爵士舞 Lady Style")), 5000));
		// A drag to the end loads the second page of two, appended after the first.
		Host.drag((AbsListView) list);
		assertTrue(h.waitFor(() -> videos(list).size() == 4, 5000));
		assertEquals(Arrays.asList("街舞基础律动", "爵士舞 Lady Style", "春天的舞步 广场舞", "城市节拍 分解教学"), videos(list));
		tap(list, "爵士舞 Lady Style");
		assertEquals("5", started(VKDetailActivity.class).getStringExtra("id"));
	}

	@Test
	@Config(qualifiers = "w400dp-h250dp")
	public void allMvsAlbumsAndSongsFilterByChipsAndPage() {
		AllMVActivity a = all(AllMVActivity.class, "mv");
		View c = a.findViewById(R.id.my_morescroll);
		assertTrue(h.waitFor(() -> Host.texts(c).contains("粤韵流年 现场版"), 10000));
		tap(c, "有单曲");
		assertTrue(h.waitFor(() -> !Host.texts(c).contains("粤韵流年 现场版") && Host.texts(c).contains("山歌好 MV"), 5000));
		tap(c, "山歌好 MV");
		assertEquals("3", started(MVDetailActivity.class).getStringExtra("id"));
		a = all(AllMVActivity.class, "album");
		View c2 = a.findViewById(R.id.my_morescroll);
		assertTrue(h.waitFor(() -> Host.texts(c2).contains("山水之间"), 10000));
		tap(c2, "粤语");
		assertTrue(h.waitFor(() -> !Host.texts(c2).contains("山水之间") && Host.texts(c2).contains("流年"), 5000));
		tap(c2, "流年");
		assertEquals("3", started(AlbumDetailActivity.class).getStringExtra("id"));
		a = all(AllMVActivity.class, "music");
		View c3 = a.findViewById(R.id.my_morescroll);
		assertTrue(h.waitFor(() -> Host.texts(c3).contains("粤韵流年"), 10000));
		// Short pages of songs, so that scrolling to the end asks for the next.
		a.pagesize = 2;
		tap(c3, "最新");
		assertTrue(h.waitFor(() -> songs(c3).size() == 2, 5000));
		assertEquals(Arrays.asList("山歌好", "城市节拍"), songs(c3));
		// Scrolling far past the end of the container triggers the next page.
		c3.scrollTo(0, 100000);
		assertTrue(h.waitFor(() -> songs(c3).size() == 4, 5000));
		assertEquals(Arrays.asList("山歌好", "城市节拍", "春天的舞步", "月下花开"), songs(c3));
		label(c3, "月下花开", R.id.tv_wm).performClick();
		assertEquals("6", started(VKDetailActivity.class).getStringExtra("id"));
		// A song without an MV, in the row that showed one with an MV: its grey label opens nothing.
		tap(c3, "粤语");
		assertTrue(h.waitFor(() -> songs(c3).equals(Arrays.asList("粤韵流年")), 5000));
		label(c3, "粤韵流年", R.id.tv_mv).performClick();
		assertNull(started());
	}

	@Test
	public void allTutorsFilterByChipsAndOpenWithTheirType() {
		AllTeachingActivity a = all(AllTeachingActivity.class, "daoshi");
		AbsListView list = (AbsListView) a.findViewById(R.id.gv_content);
		assertTrue(h.waitFor(() -> Host.texts(list).contains("赵敏 现代舞导师"), 10000));
		// Short pages, so that a drag to the end asks for the next.
		a.pagesize = 2;
		tap(list, "最新");
		assertTrue(h.waitFor(() -> tutors(list).size() == 2, 5000));
		assertEquals(Arrays.asList("陈静 拉丁舞导师", "李强 现代舞导师"), tutors(list));
		// The drag appends the next two tutors, making four.
		Host.drag(list);
		assertTrue(h.waitFor(() -> tutors(list).size() == 4, 5000));
		tap(list, "拉丁");
		assertTrue(h.waitFor(() -> tutors(list).equals(Arrays.asList("陈静 拉丁舞导师", "王芳 拉丁舞导师")), 5000));
		// One tutor left: a row with one cell; its empty right cell does not show.
		tap(list, "广州");
		assertTrue(h.waitFor(() -> tutors(list).equals(Arrays.asList("陈静 拉丁舞导师")), 5000));
		// ll_view2 is the row's right cell; with one tutor left it is not shown.
		assertFalse(label(list, "陈静 拉丁舞导师", R.id.ll_view2).isShown());
		tap(list, "陈静 拉丁舞导师");
		assertTeaching(started(TeachingDetailActivity.class), "3", "daoshi");
	}

	@Test
	public void searchFindsTheKeywordInTheChosenCategory() throws Exception {
		SearchActivity s = h.launch(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", 1));
		EditText et = (EditText) s.findViewById(R.id.et_search);
		GridView grid = (GridView) s.findViewById(R.id.grid_content);
		// An empty keyword sends nothing, from the button or the keyboard, and shows no loading.
		s.findViewById(R.id.tv_startsearch).performClick();
		// Both the button and the keyboard's search action are tried with the box empty.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The condition is never true, so this simply waits a second for anything that might have
		// been sent to arrive.
		h.waitFor(() -> false, 1000);
		// No adapter and no dialog, so nothing was requested.
		assertNull(grid.getAdapter());
		assertNull(ShadowDialog.getLatestDialog());
		et.setText("春天");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(h.waitFor(() -> Host.texts(grid).contains("春天的舞步 广场舞"), 5000));
		assertEquals(Arrays.asList("春天的舞步 广场舞"), videos(grid));
		tap(grid, "春天的舞步 广场舞");
		assertEquals("1", started(VKDetailActivity.class).getStringExtra("id"));
		// Scrolling to the end asks for a next page, which has nothing more.
		Host.drag(grid);
		// Waits a second again, so that any extra page would have arrived.
		h.waitFor(() -> false, 1000);
		assertEquals(Arrays.asList("春天的舞步 广场舞"), videos(grid));
		// Another category searches again at once, from its first page.
		View songs = s.findViewById(R.id.lv_songslist);
		// Changing the category searches the same keyword at once, and the results now show in the
		// songs list.
		category(s, R.id.tv_dq);
		assertTrue(h.waitFor(() -> songs.isShown() && Host.texts(songs).contains("春天的舞步"), 5000));
		label(songs, "春天的舞步", R.id.tv_mv).performClick();
		assertEquals("1", started(MVDetailActivity.class).getStringExtra("id"));
		// 林小雨's two songs, each with one link; each row rebound to the other song, as a scroll does: its grey label opens nothing.
		et.setText("林小雨");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(h.waitFor(() -> songs(songs).equals(Arrays.asList("山歌好", "月下花开")), 5000));
		ListView lv = (ListView) songs;
		View first = lv.getChildAt(0), second = lv.getChildAt(1);
		// Row 0's view is rebound to position 1 and row 1's to position 0, so a listener left over
		// from the earlier song would launch something.
		lv.getAdapter().getView(1, first, lv).findViewById(R.id.tv_mv).performClick();
		lv.getAdapter().getView(0, second, lv).findViewById(R.id.tv_wm).performClick();
		assertNull(started());
		category(s, R.id.tv_ds);
		// An empty result shows a popup with the message; its sure button closes it.
		assertTrue(h.waitFor(() -> popup().isShown(), 5000));
		assertEquals("搜索结果为空。", ((TextView) popup().findViewById(R.id.tv_text)).getText().toString());
		popup().findViewById(R.id.tv_sure).performClick();
		et.setText("拉丁");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Every tutor found shows, with the stage name.
		assertTrue(h.waitFor(() -> Host.texts(grid).containsAll(Arrays.asList("王芳 拉丁舞导师", "芳芳", "陈静 拉丁舞导师")), 5000));
		tap(grid, "王芳 拉丁舞导师");
		assertTeaching(started(TeachingDetailActivity.class), "1", "daoshi");
		// Opened on songs, it searches the songs.
		SearchActivity s4 = h.launch(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", 4));
		Host.type(s4, R.id.et_search, "春天");
		s4.findViewById(R.id.tv_startsearch).performClick();
		View songs4 = s4.findViewById(R.id.lv_songslist);
		assertTrue(h.waitFor(() -> songs4.isShown() && songs(songs4).equals(Arrays.asList("春天的舞步")), 5000));
		// A next page that fails is asked for again at the next scroll to the end.
		s4.pagesize = 1;
		Host.type(s4, R.id.et_search, "林小雨");
		s4.findViewById(R.id.tv_startsearch).performClick();
		assertTrue(h.waitFor(() -> songs(songs4).equals(Arrays.asList("山歌好")), 5000));
		// Offline, the next-page request fails and its loading dialog must still close.
		offline(() -> {
			Host.drag((AbsListView) songs4);
			assertTrue(h.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		});
		// Back online, the same drag asks for page two again and gets the second song.
		Host.drag((AbsListView) songs4);
		assertTrue(h.waitFor(() -> songs(songs4).equals(Arrays.asList("山歌好", "月下花开")), 5000));
	}

	@Test
	public void hotTabRanksEachKindByItsViews() {
		MainActivity m = h.launch(MainActivity.class);
		// ll_hostest opens the hot tab, whose pager is pager_hot_content.
		m.findViewById(R.id.ll_hostest).performClick();
		h.step();
		// The arrays run in parallel: index i gives each tab, its top title, its detail class, its
		// type and its id.
		int[] tabs = { R.id.tv_hotest_vk, R.id.tv_hotest_mv, R.id.tv_hotest_zj, R.id.tv_hotest_ss, R.id.tv_hotest_ls, R.id.tv_hotest_th,
				R.id.tv_hotest_cp };
		String[] first = { "街舞基础律动", "春天的舞步 MV", "晨光", "春天的舞步", "成人爵士舞常年班", "王芳 拉丁舞导师", "星光舞蹈学校" };
		Class<?>[] details = { VKDetailActivity.class, MVDetailActivity.class, AlbumDetailActivity.class, SingleSongActivity.class,
				TeachingDetailActivity.class, TeachingDetailActivity.class, TeachingDetailActivity.class };
		String[] types = { null, null, null, null, "kecheng", "daoshi", "jigou" };
		String[] ids = { "3", "1", "1", "1", "2", "1", "1" };
		for (int i = 0; i < tabs.length; i++) {
			m.findViewById(tabs[i]).performClick();
			View p = page(m, i, first[i]);
			// Rows show the title and the count, the most viewed first.
			List<String> t = Host.texts(p);
			assertEquals(first[i], t.get(0));
			// After the first title the texts alternate title and count, so k-2 and k are
			// consecutive counts. For example, [A, 90, B, 70] compares 90 >= 70.
			for (int k = 3; k < t.size(); k += 2) {
				assertTrue(Integer.parseInt(t.get(k - 2)) >= Integer.parseInt(t.get(k)));
			}
			tap(p, first[i]);
			Intent d = started();
			assertEquals(details[i].getName(), d.getComponent().getClassName());
			assertEquals(ids[i], d.getStringExtra("id"));
			// Only the three teaching tabs pass a type; the others must pass none.
			assertEquals(types[i], d.getStringExtra("type"));
		}
	}

	@Test
	public void homePagesEndAFailedRefreshAndShowWithoutAds() throws Exception {
		// Reads the server's ad rows by reflection. The test edits this list in place below,
		// expects the server to see the change, and restores it in finally.
		List<Map<String, String>> ads = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(BackendServer.class, "store"),
				"rows", ClassParameter.from(String.class, "ad"));
		List<Map<String, String>> pageAds = new ArrayList<>();
		for (Map<String, String> ad : ads) {
			// Only the ads placed on the three page lists (vku, mku or px followed by .adList) are
			// set aside.
			if (ad.get("place").matches("(vku|mku|px)\\.adList")) {
				pageAds.add(ad);
			}
		}
		// Kept so that each page's URL can be restored after all three have been pointed at the
		// non-JSON page.
		String[] urls = { NetConstant.VKUDATA_URL, NetConstant.ALBUMDATA_URL, NetConstant.PX_URL };
		String notice = "http://www.dance-portal.example/page/notice.html";
		int[] titles = { R.id.tv_title_vk, R.id.tv_title_music, R.id.tv_title_train };
		String[] shown = { "街舞", "新碟上架", "热门课程" };
		try {
			MainActivity m = h.launch(MainActivity.class);
			for (int i = 0; i < titles.length; i++) {
				m.findViewById(titles[i]).performClick();
				PullToRefreshBase<?> v = page(m, i + 1, shown[i]).findViewById(R.id.lv_content);
				// An answer that is no JSON ends a refresh as a failure does.
				urls(notice, notice, notice);
				// h.after runs the pull and expects the network-failure toast.
				h.after(() -> pull(v), "网络连接失败，请检查网络。");
				// The refresh indicator and the loading dialog must both end.
				assertTrue(h.waitFor(() -> !v.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing(), 5000));
				// Restored at once, so the next page loads normally before its own failed pull.
				urls(urls);
			}
			// No ads: each page shows, the courses without the ad area.
			ads.removeAll(pageAds);
			// A new MainActivity, so every page loads again without the removed ads.
			MainActivity n = h.launch(MainActivity.class);
			for (int i = 0; i < titles.length; i++) {
				n.findViewById(titles[i]).performClick();
				page(n, i + 1, shown[i]);
			}
			View p = page(n, 3, "热门课程");
			assertFalse(label(p, "热门课程", R.id.ad_parent).isShown());
			PullToRefreshBase<?> v = p.findViewById(R.id.lv_content);
			// Offline, the failure toast differs from the one for an answer that is no JSON.
			offline(() -> h.after(() -> pull(v), "联网失败。"));
			assertTrue(h.waitFor(() -> !v.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing(), 5000));
		} finally {
			// The ads and URLs are static, so they are restored even if an assert failed, to keep
			// them from carrying into later tests.
			ads.addAll(pageAds);
			urls(urls);
		}
	}

	/** A finger drags the page down from its top in small steps and lets go; a banner at the top holds the first step. */
	private static void pull(PullToRefreshBase<?> v) {
		// Sends 31 events 10 ms apart: DOWN at y=50, 29 MOVEs 20 px apart, and UP at y=650, a 600
		// px drag down the middle of the view.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 30; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 30 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, v.getWidth() / 2f, 50 + i * 20, 0));
		}
		assertTrue(v.isRefreshing());
	}

	private static void urls(String... u) {
		// These URLs are static fields, so every later request for these pages goes to the new
		// address until it is restored.
		NetConstant.VKUDATA_URL = u[0];
		NetConstant.ALBUMDATA_URL = u[1];
		NetConstant.PX_URL = u[2];
	}

	@Test
	public void unreachableServerShowsTheFailureToast() throws Exception {
		offline(() -> h.after(() -> h.launch(MainActivity.class), "网络连接失败"));
	}

	/** Picks a category in the search's dropdown. */
	private static void category(SearchActivity s, int id) {
		// Opens the category dropdown; the chosen entry then comes from the popup.
		s.findViewById(R.id.tv_selectcategory).performClick();
		popup().findViewById(id).performClick();
	}

	private <T extends Activity> T all(Class<T> cls, String type) {
		// The type extra chooses which kind of list the screen shows.
		return h.launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("type", type));
	}

	private static void assertTeaching(Intent i, String id, String type) {
		assertEquals(id, i.getStringExtra("id"));
		assertEquals(type, i.getStringExtra("type"));
	}

	private static List<String> videos(View v) {
		// Only known titles count, so chips and other labels do not enter the list.
		return only(v, "春天的舞步 广场舞", "城市节拍 分解教学", "街舞基础律动", "地板动作组合", "爵士舞 Lady Style", "扇子舞 月下花开", "手绢花 民族舞", "新编街舞 待审核");
	}

	private static List<String> songs(View v) {
		return only(v, "春天的舞步", "月下花开", "城市节拍", "粤韵流年", "山歌好");
	}

	private static List<String> tutors(View v) {
		return only(v, "王芳 拉丁舞导师", "李强 现代舞导师", "陈静 拉丁舞导师", "赵敏 现代舞导师");
	}

	/** These texts as they show, in order. */
	private static List<String> only(View v, String... titles) {
		List<String> out = new ArrayList<>();
		for (String t : Host.texts(v)) {
			// Each shown text is kept in screen order, duplicates included.
			if (Arrays.asList(titles).contains(t)) {
				out.add(t);
			}
		}
		return out;
	}

	/** Taps the banner's picture that shows. */
	private static void banner(View roll) {
		ViewPager vp = (ViewPager) roll;
		for (int i = 0; i < vp.getChildCount(); i++) {
			// The child whose left edge equals the pager's scroll position is the one in view.
			if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
				vp.getChildAt(i).performClick();
			}
		}
	}

	/** The page at index of the home or hot pager, once it shows the text. */
	private View page(Activity a, int index, String text) {
		View[] found = new View[1];
		assertTrue(text, h.waitFor(() -> {
			ViewPager vp = pager(a);
			for (int i = 0; i < vp.getChildCount(); i++) {
				View c = vp.getChildAt(i);
				// A page sits at index times the pager's width. It is taken only once it shows the
				// text, which means its data has loaded.
				if (c.getLeft() == index * vp.getWidth() && Host.texts(c).contains(text)) {
					found[0] = c;
					return true;
				}
			}
			return false;
		}, 10000));
		return found[0];
	}

	private static ViewPager pager(Activity a) {
		View v = a.findViewById(R.id.lvp_contentview);
		// The home screen has lvp_contentview and the hot tab has pager_hot_content.
		return (ViewPager) (v != null ? v : a.findViewById(R.id.pager_hot_content));
	}

	/** Taps the item showing this text, as a finger on it would. */
	private static void tap(View root, String text) {
		View v = find(root, text);
		// Texts are often not clickable themselves, so it climbs to the cell around them.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The view with this id next to the text, in the same row or section. */
	private static View label(View root, String text, int id) {
		View v = find(root, text);
		// Climbs only as far as the first parent holding the id, so the nearest row or section
		// wins over a farther one.
		while (((View) v.getParent()).findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return ((View) v.getParent()).findViewById(id);
	}

	private static View find(View root, String text) {
		// Only shown views match, so hidden cells are skipped.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			// Searches depth-first in child order, so the first shown match wins.
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
