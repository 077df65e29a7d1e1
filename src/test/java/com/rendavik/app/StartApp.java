/*
 * A Robolectric test with native graphics that starts the local backend, opens MainActivity, waits
 * for its first screen to settle and writes app2.png.
 */
package com.rendavik.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.rendavik.app.test.MainActivity;
import host.Host;

/** The start of app 2 (README): mvn -q test -Pstart2 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.start(MainActivity.class, "app2.png");
	}
}
