/*
 * A JUnit rule that plays the device around the activities under test. It points the JVM's HTTP
 * proxy at a local BackendServer and keeps started activities in a stack of controllers. It drives
 * the paused main looper in 20 ms rounds: in each round, started services are created and run,
 * started activities are set up on top of the stack, and finishing ones are destroyed. waitFor,
 * settle and later all go through step, the only place other than launch where the stack grows.
 * Helpers fake touches, typing, activity results and a dropped network, and read back texts and a
 * screenshot; after closes everything at the end.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import server.BackendServer;

/** The device's part under Robolectric: the backend replacement, the looper, started activities and services. */
public class Host extends ExternalResource {
	/**
	 * The backend's port: the http.proxyPort system property if it is set when the class loads,
	 * else 18089. offline sets the proxy back to this value.
	 */
	public static final int PORT = Integer.getInteger("http.proxyPort", 18089);
	/**
	 * Both the looper time moved on per round and the real time slept between rounds, in ms.
	 */
	private static final long TICK = 20;
	/**
	 * Every activity controller in start order, top last. Finished and destroyed ones stay in the
	 * list, which is why top() skips them.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	/** The end of a test: its screens are closed, so nothing of theirs runs on into the next test. */
	@Override
	public void after() {
		for (ActivityController<? extends Activity> c : stack) {
			// Screens that step already destroyed are skipped, so each one is destroyed only once.
			if (!c.get().isDestroyed()) {
				c.destroy();
			}
		}
		// What the test's background work still posts is run here, not in the next test's setup.
		long end = System.currentTimeMillis() + 3000, quiet = System.currentTimeMillis();
		// Stops when 300 ms of real time pass with the looper idle, or after 3 s at most; each
		// time work is found, the quiet window starts again.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 300) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = System.currentTimeMillis();
			}
			sleep(TICK);
		}
	}

	/**
	 * The proxy is set before the server starts, so HttpURLConnection requests from the app and
	 * from served() go to the local backend whatever host the URL names.
	 */
	public static void startServer() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(PORT));
		BackendServer.start(PORT);
	}

	public <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// already on screen; it is pushed as the new top.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		return c.get();
	}

	/**
	 * Walks from the newest entry down and returns the first activity that is neither finishing
	 * nor destroyed, or null when there is none.
	 */
	public Activity top() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** Runs the main looper, its clock and background work for up to ms, following started activities and services. */
	public boolean waitFor(BooleanSupplier done, long ms) {
		// done is checked after each round, so even a condition that is already true costs one 20
		// ms round. The deadline is real time: ms=10000 allows roughly 10000 / (20 + 20) = 250
		// rounds.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			later(TICK);
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(TICK);
		}
	}

	/** Runs until nothing more happens for a while (the screen settles) or ms pass. */
	public void settle(long ms) {
		// quiet restarts only when a round starts an activity or service, not on ordinary looper
		// work. So the wait ends once 5 s of real time pass with no new screen, or when ms runs
		// out.
		long end = System.currentTimeMillis() + ms, quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 5000) {
			if (later(TICK)) {
				quiet = System.currentTimeMillis();
			}
			sleep(TICK);
		}
	}

	/** One round: idles the main looper and follows what was started. True when something was started. */
	@SuppressWarnings("unchecked")
	public boolean step() {
		// Idles first, so that posted work runs and can start services or activities before the
		// queues are read.
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		boolean started = false;
		Intent i;
		// Each started service is built fresh and given startCommand with flags 0 and startId 1.
		// Its controller is not kept, so the service is never destroyed here.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService((Class<? extends Service>) cls(i), i).create().startCommand(0, 1);
			started = true;
		}
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			follow(i);
			started = true;
		}
		// A screen that called finish is walked through pause, stop and destroy, as the system
		// would do.
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		// Idles again, so that work posted by those lifecycle calls runs within the same round.
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	/** Moves the main looper's clock on, as time passing on a device. */
	public boolean later(long ms) {
		// idleFor moves the looper's clock on by ms and runs what falls due, so delayed posts
		// fire. step then follows what they started, and its result is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return step();
	}

	@SuppressWarnings("unchecked")
	private void follow(Intent i) {
		// An intent whose class is unknown or is not an activity is dropped; it has already been
		// taken off the queue. The screen underneath is only paused, not stopped, and
		// resume(under) brings it back.
		Class<?> c = cls(i);
		if (c != null && Activity.class.isAssignableFrom(c)) {
			Activity under = top();
			if (under != null) {
				for (ActivityController<? extends Activity> ac : stack) {
					if (ac.get() == under) {
						ac.pause();
					}
				}
			}
			stack.add(Robolectric.buildActivity((Class<? extends Activity>) c, i).setup());
		}
	}

	private static Class<?> cls(Intent i) {
		try {
			// An implicit intent (one with no component) gives null, as does a class name that is
			// not on the test class path.
			return i.getComponent() == null ? null : Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Back on a screen the test left under another: it resumes, as on a device. */
	public void resume(Activity under) {
		// Only resume is called here, which undoes the pause done in follow.
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get() == under) {
				c.resume();
			}
		}
		step();
	}

	/** Taps and waits for the toast the tap gives. */
	public void tap(View v, String toast) {
		after(v::performClick, toast);
	}

	public void after(Runnable action, String toast) {
		// Recorded toasts are cleared first, so a toast with the same text from earlier cannot
		// pass. The test fails, with the toast text as its message, if the toast is not shown
		// within 10 s of real time.
		ShadowToast.reset();
		action.run();
		assertTrue(toast, waitFor(() -> ShadowToast.showedToast(toast), 10000));
	}

	/** The system hands caller the result of what it started for one; returns what was started. */
	public Intent answer(Activity caller, int code, Intent data) {
		// Precondition: caller has started an activity for result that has not been answered yet.
		// receiveResult delivers onActivityResult with the request code the caller used.
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(asked.intent, code, data);
		step();
		return asked.intent;
	}

	/** A finger drags the page down from its top (or up from its end) past the loading view and lets go; true when it refreshes. */
	public boolean pull(PullToRefreshBase<?> v, boolean down) {
		// Steps first, so layout and pending work are done before the gesture.
		step();
		// Events are 20 ms apart: down 50 px from the edge, then moves of 30, 60 and 600 px, then
		// up at the last point 100 ms after the start. For example, pulling up a view 1000 px tall
		// starts at y=950 and ends at y=350.
		float x = v.getWidth() / 2f, y = down ? 50 : v.getHeight() - 50, d = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		float[] ys = { y, y + d * 30, y + d * 60, y + d * 600 };
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
		// isRefreshing is read right after the release, before the looper runs again.
		return v.isRefreshing();
	}

	/** A finger's drag up the list from its last row. */
	public static void drag(AbsListView v) {
		// Precondition: the list has at least one child laid out. The drag starts at the middle of
		// the last visible row, moves up 40 px every 10 ms five times (200 px in all), and lifts
		// at y-200 after 60 ms.
		View last = v.getChildAt(v.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = (last.getTop() + last.getBottom()) / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	/**
	 * Sets the text directly, so the view's text watchers run but no key events are sent.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The content of the popup shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The next screen started, taken from the queue so it is checked and not opened. */
	public static Intent started() {
		// Gives null when nothing is queued. step takes from the same queue, so any step before
		// this call opens the screen instead.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static Intent started(Class<? extends Activity> cls) {
		Intent i = started();
		// Precondition: a screen was started with an explicit component.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Runs with the network gone (the proxy points at a closed port), then brings it back. */
	public static void offline(Runnable r) throws Exception {
		int dead;
		// Binds a free port and closes it at once, so connections to it are refused. The proxy
		// points there while r runs and is set back to PORT even if r throws.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(dead));
		try {
			r.run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(PORT));
		}
	}

	/** The file as the server gives it. */
	public static byte[] served(String url) throws Exception {
		// Goes through the same JVM proxy setting as the app's requests, so it reads what the
		// local backend serves.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A picture file, as a gallery or a camera leaves one. */
	public static File png(File f) throws Exception {
		// Creates any missing parent folders, then writes a 400x400 picture in one opaque color as
		// PNG.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The texts a person sees on the top screen. */
	public static List<String> texts(View v) {
		// Walks the view tree depth first in child order, so texts come in hierarchy order, not by
		// position on screen.
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// isShown also checks ancestors; a hidden view returns at once, so its whole subtree is
		// left out.
		if (!v.isShown()) {
			return;
		}
		// Empty texts are left out; buttons count, since Button extends TextView.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				collect(g.getChildAt(k), out);
			}
		}
	}

	/** Writes a PNG of the view (Robolectric's native graphics draw it). */
	public static File screenshot(View v, String name) throws Exception {
		// Both sides are clamped to at least 1 because createBitmap rejects zero sizes, as with a
		// view that is not laid out yet. The file goes under target, relative to the working
		// directory.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The start: server, the launcher activity, the looper until the first screen settles, then what shows. */
	public static void start(Class<? extends Activity> launcher, String png) throws Exception {
		// This Host is not used as a rule, so after() never runs for it.
		startServer();
		Host h = new Host();
		h.launch(launcher);
		h.settle(60000);
		// top() is read after settling, so if the launcher forwarded to another screen, that
		// screen is the one printed and captured.
		View root = h.top().getWindow().getDecorView();
		System.out.println("== " + h.top().getClass().getName());
		for (String t : texts(root)) {
			System.out.println(t);
		}
		System.out.println("== screenshot: " + screenshot(root, png).getPath());
	}

	/**
	 * Restores the interrupt flag instead of throwing, so the callers' time-bounded loops carry on
	 * to their deadlines.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
