/*
 * Starts the local backend before each test and drives the app from the splash screen through the
 * ad to MainActivity. The tests then check the tab switching, the first back press and the
 * favourites list's paging and refresh. Tests that need different server answers edit the
 * backend's static in-memory rows by reflection. They restore those rows in finally blocks,
 * because the store outlives a single test.
 */
package cn.melvirio.dpw92;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.melvirio.dpw92.activity.AdActivity;
import cn.melvirio.dpw92.activity.MainActivity;
import cn.melvirio.dpw92.activity.SpalishActivity;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.factory.itemview.thriditem.ThirdViewItem;
import cn.melvirio.dpw92.fragment.CollectionView;
import cn.melvirio.dpw92.fragment.FunctionView;
import cn.melvirio.dpw92.fragment.HotestView;
import cn.melvirio.dpw92.fragment.MySettingView;
import host.Host;
import server.BackendServer;

/** Jobs 1, 3 and 4: the launch, the bottom tabs (the favourites tab's list among them) and the exit toast. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
	@Rule
	public final Host h = new Host();

	@Before
	public void server() {
		Host.startServer();
	}

	/**
	 * The ad screen must appear within 5 s and then give way to MainActivity on its own within 20
	 * s, and the ad itself must be finishing, not merely covered.
	 */
	private MainActivity main() {
		h.launch(SpalishActivity.class);
		assertTrue(h.waitFor(() -> h.top() instanceof AdActivity, 5000));
		Activity ad = h.top();
		// The ad stays for the seconds the server gives, then hands on to the main screen by itself.
		assertTrue(h.waitFor(() -> h.top() instanceof MainActivity, 20000));
		assertTrue(ad.isFinishing());
		return (MainActivity) h.top();
	}

	@Test
	public void launchGoesSplashAdMain() {
		MainActivity m = main();
		assertTrue(current(m) instanceof FunctionView);
		// a launch while the server has no ad to show goes on to the main screen all the same
		List<Map<String, String>> ads = rows("ad");
		// Removes the first ad row so the server has none to send; the finally puts the same map
		// back at index 0.
		Map<String, String> start = ads.remove(0);
		try {
			m.finish();
			h.launch(SpalishActivity.class);
			assertTrue(h.waitFor(() -> h.top() instanceof MainActivity, 10000));
		} finally {
			ads.add(0, start);
		}
		// and so does an ad whose seconds are no number
		String second = start.put("second", "");
		try {
			h.top().finish();
			h.launch(SpalishActivity.class);
			assertTrue(h.waitFor(() -> h.top() instanceof MainActivity, 10000));
		} finally {
			start.put("second", second);
		}
	}

	@Test
	public void favouritesPageRefreshesFromItsFirstPageAndAsksAgainForAFailedOne() throws Exception {
		// Adds three favourites of user 1 for mv items 1 to 3 to the server's rows; the finally
		// removes them again.
		List<Map<String, String>> favs = rows("favorite"), mine = new ArrayList<>();
		for (String id : new String[] { "1", "2", "3" }) {
			mine.add(new HashMap<>(Map.of("uid", "1", "mod", "mv", "xid", id, "addtime", "2024-05-01 10:00:00")));
		}
		favs.addAll(mine);
		BaseApplication.userID = "1";
		try {
			MainActivity m = h.launch(MainActivity.class);
			ThirdViewItem item = new ThirdViewItem(m, String.format(NetConstant.ALLDATA_URL, "mku", "mv", "myfavorite"), 1);
			// A page size of 2 splits the three favourites over two pages: two rows first, the
			// third after a scroll to the end.
			ReflectionHelpers.setField(item, "pagesize", 2);
			View v = item.getData();
			m.setContentView(v);
			ListView lv = v.findViewById(R.id.lv_hotest);
			List<String> two = Arrays.asList("山歌好 MV", "城市节拍 MV");
			assertTrue(h.waitFor(() -> titles(lv).equals(two), 10000));
			// The next page fails; the next scroll to the end asks for it again.
			Host.offline(() -> h.after(() -> Host.drag(lv), "网络连接失败，请检查网络。"));
			Host.drag(lv);
			assertTrue(h.waitFor(() -> titles(lv).equals(Arrays.asList("山歌好 MV", "城市节拍 MV", "春天的舞步 MV")), 10000));
			// A refresh shows the first page again, once; one that fails leaves no loading showing.
			item.onRefresh();
			assertTrue(h.waitFor(() -> titles(lv).equals(two), 10000));
			Host.offline(() -> h.after(item::onRefresh, "网络连接失败，请检查网络。"));
			// After a failed refresh the loading dialog must be closed.
			assertTrue(h.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
			// and no row of the list it dropped is left to tap
			assertTrue(titles(lv).isEmpty());
		} finally {
			favs.removeAll(mine);
		}
	}

	@Test
	public void eachTabOpensItsPageInTheSelectedColour() {
		MainActivity m = main();
		// The four arrays are parallel: tab i, its label, and the fragment class it must show.
		int[] tabs = {R.id.ll_hostest, R.id.ll_collection, R.id.ll_mtsetting, R.id.ll_function};
		int[] texts = {R.id.tv_hostest, R.id.tv_collection, R.id.tv_mtsetting, R.id.tv_function};
		Class<?>[] pages = {HotestView.class, CollectionView.class, MySettingView.class, FunctionView.class};
		for (int i = 0; i < tabs.length; i++) {
			m.findViewById(tabs[i]).performClick();
			h.step();
			assertTrue(pages[i].isInstance(current(m)));
			for (int t : texts) {
				int colour = ((TextView) m.findViewById(t)).getCurrentTextColor();
				// Only the chosen tab's label is #ff2837; every other label is #acacac.
				assertEquals(t == texts[i] ? Color.parseColor("#ff2837") : Color.parseColor("#acacac"), colour);
			}
		}
	}

	@Test
	public void firstBackPressShowsTheExitToast() {
		MainActivity m = main();
		// Only one press: the second would call exit(), which ends the process.
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再次点击返回按钮退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!m.isFinishing());
	}

	private static List<Map<String, String>> rows(String table) {
		// Calls rows on BackendServer's static store by reflection. Callers edit the returned list
		// in place and rely on it being the list the server answers from.
		return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(BackendServer.class, "store"), "rows",
				ClassParameter.from(String.class, table));
	}

	private static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<>();
		// Builds every row through getView with no convertView, so it reads all adapter items, not
		// only the laid-out ones; a null adapter gives an empty list.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_watchhistory_name)).getText().toString());
		}
		return out;
	}

	private static Fragment current(MainActivity m) {
		// The fragment in fl_content is the page of the chosen tab.
		return m.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}
}
