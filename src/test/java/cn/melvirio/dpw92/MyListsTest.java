/*
 * Checks the user's own lists (favourites, viewing history and comments), each filled by first
 * acting on a detail screen and then confirmed by tapping the row that the list shows. Every test
 * goes through the shared rule field, and most log in before they act, because the lists belong to
 * the logged-in user. The tapRow helper searches every page the pager has built for a row whose
 * title matches, then taps that row. The last assertion of each list test reads the extras that
 * the tap started with, so it confirms that the row opens the item it names.
 */
package cn.melvirio.dpw92;

import static cn.melvirio.dpw92.DetailTest.Device.login;
import static cn.melvirio.dpw92.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.melvirio.dpw92.activity.MVDetailActivity;
import cn.melvirio.dpw92.activity.MainActivity;
import cn.melvirio.dpw92.activity.MyCriticalActivity;
import cn.melvirio.dpw92.activity.TeachingDetailActivity;
import cn.melvirio.dpw92.activity.WatchHistoryActivity;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.factory.itemview.HistoryItemView;
import cn.melvirio.dpw92.factory.itemview.criticalitem.CriticalViewItem;
import host.DeviceClock;
import host.Host;

/** Jobs 16, 29 and 31: my favourites, my viewing history and my comments, each opening its detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = DeviceClock.class)
public class MyListsTest {
	/**
	 * The rule is shared with DetailTest, and its statics login and text are imported above.
	 */
	@Rule
	public final DetailTest.Device d = new DetailTest.Device();

	@Test
	public void favouritesTabAsksALoggedOutUserToLogIn() {
		MainActivity m = d.h.launch(MainActivity.class);
		m.findViewById(R.id.ll_collection).performClick();
		// Without a login, opening the favourites tab only shows the prompt to log in.
		assertTrue(d.shows(m, "您还未登录，请先进行登录。"));
	}

	@Test
	public void favouritesTabListsWhatIFavourited() {
		login();
		MVDetailActivity a = d.open(MVDetailActivity.class, "4");
		d.has(a, R.id.tv_detail_vname, "粤韵流年 现场版");
		// The favourite is made on the detail screen first, so that the list has a row to find.
		d.h.tap(a.findViewById(R.id.ll_collect), "已收藏");
		MainActivity m = d.h.launch(MainActivity.class);
		m.findViewById(R.id.ll_collection).performClick();
		// Lets the tab switch finish before the MV sub-tab is chosen.
		d.h.step();
		m.findViewById(R.id.tv_collection_mv).performClick();
		tapRow(m, R.id.pager_hot_content, R.id.tv_watchhistory_name, "粤韵流年 现场版");
		assertEquals("4", d.opened(MVDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void historyListsWhatIViewed() {
		login();
		TeachingDetailActivity a = d.open(TeachingDetailActivity.class, "2", "kecheng");
		d.has(a, R.id.tv_detail_tname, "成人爵士舞常年班");
		WatchHistoryActivity w = d.h.launch(WatchHistoryActivity.class);
		w.findViewById(R.id.tv_history_ls).performClick();
		tapRow(w, R.id.pager_hitstory_content, R.id.tv_watchhistory_name, "成人爵士舞常年班");
		Intent i = d.opened(TeachingDetailActivity.class);
		// Joining id and type into one string lets a single assertEquals check both extras.
		assertEquals("2 kecheng", i.getStringExtra("id") + " " + i.getStringExtra("type"));
		// A refresh lists the first page again, not twice.
		HistoryItemView v = new HistoryItemView(w, String.format(NetConstant.ALLDATA_URL, "px", "kecheng", "myviewlog"), 4);
		ListView lv = v.getData().findViewById(R.id.lv_hotest);
		assertTrue(d.h.waitFor(() -> lv.getAdapter() != null, 10000));
		// The count is taken before the refresh, so that a doubled list would show as a larger
		// count afterwards.
		int n = lv.getAdapter().getCount();
		v.onRefresh();
		// The refresh runs behind a loading dialog, so its closing marks the reload as done.
		assertTrue(d.h.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		d.h.step();
		assertEquals(n, lv.getAdapter().getCount());
	}

	@Test
	public void historyOfflineClosesItsLoadingDialog() throws Exception {
		login();
		// The launch happens with the network off, and the network-failure message is expected.
		Host.offline(() -> d.h.after(() -> d.h.launch(WatchHistoryActivity.class), "网络连接失败，请检查网络。"));
		// Passes only once no dialog shown during the test is still showing, so the loading dialog
		// must be dismissed on failure.
		assertTrue(d.h.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000));
	}

	@Test
	public void myCommentsPageOnAndRefresh() throws Exception {
		// Sets the user directly instead of calling login(), so the comments of user "2" load
		// without a login request.
		BaseApplication.userID = "2";
		MyCriticalActivity c = d.h.launch(MyCriticalActivity.class);
		c.findViewById(R.id.tv_critical_mv).performClick();
		ViewPager p = c.findViewById(R.id.pager_critical_content);
		// Takes the second page the pager holds, which is the one the MV sub-tab shows.
		ListView lv = p.getChildAt(1).findViewById(R.id.lv_hotest);
		// The first page holds exactly 20 rows, and dragging the list asks for more.
		assertTrue(d.h.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 20, 10000));
		d.h.step();
		Host.drag(lv);
		// The next page reaches the shown list on the UI thread, with its redraw.
		shadowOf(Looper.getMainLooper()).idle();
		// Spins for up to 10 s until the main looper has work queued, which is the next page
		// arriving from its background load.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		// The queued work has not run yet, so the list still shows 20 rows and was not changed off
		// the UI thread.
		assertEquals(20, lv.getAdapter().getCount());
		assertTrue(d.h.waitFor(() -> lv.getAdapter().getCount() > 20, 10000));
		// A refresh lists the first page again, not twice.
		CriticalViewItem v = new CriticalViewItem(c, String.format(NetConstant.ALLDATA_URL, "mku", "mv", "mycomment"), 1);
		ListView lv2 = v.getData().findViewById(R.id.lv_hotest);
		assertTrue(d.h.waitFor(() -> lv2.getAdapter() != null, 10000));
		v.onRefresh();
		assertTrue(d.h.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		// The condition is never true, so this only lets up to a second pass before the count is
		// checked again.
		d.h.waitFor(() -> false, 1000);
		// After the refresh the list is back to one page of 20 rows, not 40.
		assertEquals(20, lv2.getAdapter().getCount());
	}

	@Test
	public void myCommentsListWhatIWrote() {
		login();
		TeachingDetailActivity a = d.open(TeachingDetailActivity.class, "2", "daoshi");
		d.has(a, R.id.tv_detail_tname, "李强 现代舞导师");
		a.findViewById(R.id.btn_critical).performClick();
		a.findViewById(R.id.tv_text_critical).performClick();
		// Posts the comment and expects the success message, so that the comment list has a row
		// with this text.
		d.write("想跟李老师学现代舞", "评论成功");
		MyCriticalActivity c = d.h.launch(MyCriticalActivity.class);
		c.findViewById(R.id.tv_critical_th).performClick();
		View row = tapRow(c, R.id.pager_critical_content, R.id.tv_mycritical_title, "李强 现代舞导师");
		assertEquals("想跟李老师学现代舞", text(row, R.id.tv_mycritical_content));
		Intent i = d.opened(TeachingDetailActivity.class);
		assertEquals("2 daoshi", i.getStringExtra("id") + " " + i.getStringExtra("type"));
	}

	/** Finds the row with this title on the pages the pager holds (the chosen one among them) and taps it. */
	private View tapRow(Activity a, int pager, int titleId, String title) {
		ViewPager p = a.findViewById(pager);
		// Serves as a one-slot holder, because the lambda can't assign to a local variable.
		View[] hit = new View[1];
		assertTrue(title, d.h.waitFor(() -> {
			for (int k = 0; k < p.getChildCount(); k++) {
				ListView lv = p.getChildAt(k).findViewById(R.id.lv_hotest);
				for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
					// Builds a fresh row for position i with no recycled view, so its text matches
					// the adapter's data even if the row is off screen.
					View row = lv.getAdapter().getView(i, null, lv);
					if (title.equals(text(row, titleId))) {
						hit[0] = row;
						// Position and id are both i; a false return keeps the wait polling.
						return lv.performItemClick(row, i, i);
					}
				}
			}
			return false;
		}, 10000));
		// Can't be null here, because the assertion above fails first when no row matches.
		return hit[0];
	}
}
