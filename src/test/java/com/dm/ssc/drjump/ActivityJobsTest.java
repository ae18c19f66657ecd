/*
 * Checks what sits between Android and the game on a running activity: the keep-screen-on flag,
 * routing of activity results, event logging, delayed screen switches, staged preference writes,
 * asset loading and purchase handling. Each test gets a fresh Device from AppRunning's @Before.
 * Some tests set static state: Gdx.app is put back in a finally block, Store.paid is reset by
 * AppRunning's @After, and GameData.instance is simply cleared. Results are read back from window
 * flags, ShadowLog entries, shared preferences and proxies that record calls.
 */
package com.dm.ssc.drjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.doodlemobile.gamecenter.billing.Store;

import device.AppRunning;
import device.Device;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ActivityJobsTest extends AppRunning {

	/** A screen that records the calls it gets. */
	static Screen recording(List<String> calls) {
		// The proxy answers every Screen method by adding the method's name to the list; every
		// Screen method is void, so the boolean from List.add is dropped.
		return (Screen) Proxy.newProxyInstance(Screen.class.getClassLoader(), new Class<?>[] {Screen.class},
				(proxy, method, args) -> calls.add(method.getName()));
	}

	@Test
	public void screenOnFromUiThreadAtOnceAndPostedFromAnother() throws InterruptedException {
		Doodle2DActivity activity = device.activity;
		// The test runs on Robolectric's main thread, so this call applies at once and sets
		// FLAG_KEEP_SCREEN_ON on the window.
		activity.setScreenOn(true);
		assertTrue(activity.isScreenOn());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// From another thread the change is only posted: after join the state still reads on, and
		// only device.idle(), which runs the posted work, turns it off and clears the window flag.
		Thread other = new Thread(() -> activity.setScreenOn(false));
		other.start();
		other.join();
		assertTrue(activity.isScreenOn());
		device.idle();
		assertFalse(activity.isScreenOn());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void activityResultGoesToStoreFirst() {
		// Request code 7 with RESULT_OK and no intent is offered to the store first; the "not our
		// result 7" line under the Store tag shows it got there.
		device.activity.onActivityResult(7, Activity.RESULT_OK, null);
		assertTrue(logged("Store", "not our result 7"));
	}

	@Test
	public void flurryOnlyOnAndroidDebugLineAlways() {
		// The arguments after the event name are key/value pairs, and a repeated key keeps its
		// last value, so level 3 then level 4 logs as level=4, under both the FlurryAgent and
		// FlurryHelper tags.
		FlurryHelper.fl("over", "level", "3", "menu", "menu", "level", "4");
		assertTrue(logged("FlurryAgent", "logEvent over{level=4, menu=menu}"));
		assertTrue(logged("FlurryHelper", "over{level=4, menu=menu}"));
		Application android = Gdx.app;
		List<String> debug = new ArrayList<>();
		// This Application reports Desktop from getType, records the message argument of each
		// debug call (args[1], after the tag) and returns null from every other method.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] {Application.class}, (proxy, method, args) -> {
					if (method.getName().equals("debug"))
						debug.add((String) args[1]);
					return method.getName().equals("getType") ? Application.ApplicationType.Desktop : null;
				});
		try {
			FlurryHelper.fl("desktop", "k", "v");
		} finally {
			// Restoring in finally keeps a failing call from leaving the desktop proxy in place
			// for later tests.
			Gdx.app = android;
		}
		// On desktop only the debug line is written and no FlurryAgent event is logged.
		assertEquals("[desktop{k=v}]", debug.toString());
		assertFalse(logged("FlurryAgent", "logEvent desktop{k=v}"));
	}

	@Test
	public void screenSwitchesAfterTheFrame() {
		Screen gameScreen = MyGame.myGame.getScreen();
		List<String> calls = new ArrayList<>();
		// setScreenDelay only holds the screen, so getScreen is unchanged until the next frame
		// calls show and then resize; render comes one frame later.
		MyGame.myGame.setScreenDelay(recording(calls));
		assertSame(gameScreen, MyGame.myGame.getScreen());
		device.frame();
		assertEquals("[show, resize]", calls.toString());
		device.frame();
		assertEquals("render", calls.get(2));
	}

	@Test
	public void secondPendingScreenReplacesFirstWithError() {
		List<String> first = new ArrayList<>(), second = new ArrayList<>();
		MyGame.myGame.setScreenDelay(recording(first));
		MyGame.myGame.setScreenDelay(recording(second));
		// A second pending screen set before a frame replaces the first and writes one MyGame log
		// entry, so the first recorder never gets a call.
		assertEquals(1, ShadowLog.getLogsForTag("MyGame").size());
		device.frame();
		assertTrue(first.isEmpty());
		assertEquals("show", second.get(0));
	}

	@Test
	public void gameDataItem1StagedOrFlushed() {
		// Clearing the singleton makes getInstance build a new GameData; initData reads item1,
		// which is true when nothing is stored.
		GameData.instance = null;
		GameData data = GameData.getInstance();
		data.initData();
		assertTrue(data.item1);
		SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("doodle_game_x", 0);
		data.item1 = false;
		// With false, saveItem1Data writes no "XXX" key; with true it writes item1 (false) to
		// "XXX" in doodle_game_x, and the next initData reads that false back.
		data.saveItem1Data(false);
		assertFalse(stored.contains("XXX"));
		data.saveItem1Data(true);
		assertFalse(stored.getBoolean("XXX", true));
		data.initData();
		assertFalse(data.item1);
	}

	@Test
	public void resourceManagerLoadsMainScreen() {
		ResourceManager resources = ResourceManager.getInstance();
		resources.loadMainScreen();
		resources.loadGameScreen();
		// Progress is 0 straight after the two load calls and reaches 1 once isLoadingOver turns
		// true within 5 s; the init calls come only after that, when the loaded assets are there
		// to build regions from.
		assertEquals(0, resources.getLoadingProcess(), 0);
		assertTrue(device.waitUntil(resources::isLoadingOver, 5));
		assertEquals(1, resources.getLoadingProcess(), 0);
		resources.initMainScreen();
		resources.initGameScreen();
		assertEquals(256, resources.mainScreenBackground.getRegionWidth());
		assertNotNull(resources.mainScreenRate);
		assertNotNull(resources.mainScreenMoreGame);
		assertNotNull(resources.mainScreenPlay);
		assertNotNull(resources.gameScreenTextureAtlas.findRegion("background"));
	}

	@Test
	public void purchasesAddTheirGoldAndOnlyLaterPacksAdFree() {
		// With Store.paid set, message 0, handled on idle, takes gold from the starting 3 to 23
		// (+20) without ad-free; message 5 raises stored gold to 1023 (+1000) and sets adfree.
		Store.paid = true;
		device.activity.billHandler.sendEmptyMessage(0);
		device.idle();
		assertEquals(23, Device.gold());
		assertFalse(device.activity.adFree);
		assertFalse(prefs().getBoolean("adfree", true));
		device.activity.billHandler.sendEmptyMessage(5);
		device.idle();
		assertEquals(1023, prefs().getInt("gold", 0));
		assertTrue(prefs().getBoolean("adfree", false));
	}
}
