/*
 * Launches SpalishActivity under Robolectric with native graphics through Host.start, which is
 * also given the file name app1.png.
 */
package cn.melvirio.dpw92;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.melvirio.dpw92.activity.SpalishActivity;
import host.Host;

/** The start of app 1 (README): mvn -q test -Pstart1 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.start(SpalishActivity.class, "app1.png");
	}
}
