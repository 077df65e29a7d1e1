package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/** The device's part under Robolectric: the backend replacement, the looper, started activities and services. */
public class Host {
	public static final int PORT = Integer.getInteger("http.proxyPort", 18089);
	private static final long TICK = 20;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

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
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		return c.get();
	}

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
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		boolean started = false;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService((Class<? extends Service>) cls(i), i).create().startCommand(0, 1);
			started = true;
		}
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			follow(i);
			started = true;
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	/** Moves the main looper's clock on, as time passing on a device. */
	public boolean later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return step();
	}

	@SuppressWarnings("unchecked")
	private void follow(Intent i) {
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
			return i.getComponent() == null ? null : Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The texts a person sees on the top screen. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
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
		startServer();
		Host h = new Host();
		h.launch(launcher);
		h.settle(60000);
		View root = h.top().getWindow().getDecorView();
		System.out.println("== " + h.top().getClass().getName());
		for (String t : texts(root)) {
			System.out.println(t);
		}
		System.out.println("== screenshot: " + screenshot(root, png).getPath());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
