package cn.melvirio.dpw92;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.melvirio.dpw92.activity.AdActivity;
import cn.melvirio.dpw92.activity.MainActivity;
import cn.melvirio.dpw92.activity.SpalishActivity;
import cn.melvirio.dpw92.fragment.CollectionView;
import cn.melvirio.dpw92.fragment.FunctionView;
import cn.melvirio.dpw92.fragment.HotestView;
import cn.melvirio.dpw92.fragment.MySettingView;
import host.Host;
import server.BackendServer;

/** Jobs 1, 3 and 4: the launch, the bottom tabs and the exit toast. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
	@Rule
	public final Host h = new Host();

	@Before
	public void server() {
		Host.startServer();
	}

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
		List<Map<String, String>> ads = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(BackendServer.class, "store"),
				"rows", ClassParameter.from(String.class, "ad"));
		Map<String, String> start = ads.remove(0);
		try {
			m.finish();
			h.launch(SpalishActivity.class);
			assertTrue(h.waitFor(() -> h.top() instanceof MainActivity, 10000));
		} finally {
			ads.add(0, start);
		}
	}

	@Test
	public void eachTabOpensItsPageInTheSelectedColour() {
		MainActivity m = main();
		int[] tabs = {R.id.ll_hostest, R.id.ll_collection, R.id.ll_mtsetting, R.id.ll_function};
		int[] texts = {R.id.tv_hostest, R.id.tv_collection, R.id.tv_mtsetting, R.id.tv_function};
		Class<?>[] pages = {HotestView.class, CollectionView.class, MySettingView.class, FunctionView.class};
		for (int i = 0; i < tabs.length; i++) {
			m.findViewById(tabs[i]).performClick();
			h.step();
			assertTrue(pages[i].isInstance(current(m)));
			for (int t : texts) {
				int colour = ((TextView) m.findViewById(t)).getCurrentTextColor();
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

	private static Fragment current(MainActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}
}
