/*
 * A Robolectric shadow of SystemClock that treats sleep differently by thread. On the main
 * looper's thread it moves the paused clock on at once. On any other thread it polls the looper's
 * clock every 5 ms of real time until the clock reaches the start time plus ms.
 */
package host;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The device's clock for background threads. Robolectric's SystemClock.sleep moves the clock on at once on any
 * thread, so a thread that polls once a second spins and runs the clock away. Here a background thread's sleep
 * waits until the main looper's clock (moved on by Host) has passed; the main thread's moves the clock as before.
 * A thread left sleeping by an earlier test (an earlier process) never wakes. Use with
 * {@code @Config(shadows = DeviceClock.class)}.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long ms) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		// Kept to notice when a later test has replaced the application. From then on the loop
		// sleeps Long.MAX_VALUE, so the thread stays parked unless it is interrupted.
		Application app = RuntimeEnvironment.getApplication();
		long until = ShadowPausedSystemClock.uptimeMillis() + ms;
		while (RuntimeEnvironment.getApplication() != app || ShadowPausedSystemClock.uptimeMillis() < until) {
			try {
				Thread.sleep(RuntimeEnvironment.getApplication() != app ? Long.MAX_VALUE : 5);
			} catch (InterruptedException e) {
				// An interrupt ends the sleep early and keeps the flag set for the caller to see.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
