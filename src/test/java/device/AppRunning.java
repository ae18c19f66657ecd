package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dm.ssc.drjump.MyGame;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.screen.GameScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity on the device before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunning {
	protected Device device;

	@Before
	public void startApp() {
		device = new Device();
	}

	@After
	public void unpaid() {
		Store.paid = false;
	}

	/** The app finishes, and starts again on the same phone. */
	protected void relaunch() {
		device.activity.finish();
		device.idle();
		device = new Device();
	}

	/** Waits through the comic or loading screen to the main menu. */
	protected GameScreen menu() {
		assertTrue(device.waitFor(GameScreen.STAGE_MAIN, 9));
		device.frames(2);
		return (GameScreen) MyGame.myGame.getScreen();
	}

	/** Main menu, then Play: the level select. */
	protected GameScreen select() {
		GameScreen screen = menu();
		device.tap(400, 265);
		device.waitSeconds(0.3);
		return screen;
	}

	/** Main menu, Play, then level 1. */
	protected GameScreen play() {
		GameScreen screen = select();
		device.tap(200, 180);
		assertEquals("STAGE_GAME", Device.screen());
		return screen;
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("dr_jump", 0);
	}

	protected static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
	}
}
