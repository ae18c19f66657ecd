/*
 * Runs one user job per test on a running app, starting from a fresh Device and reaching the
 * needed stage through AppRunning's menu, select and play helpers. Results are read from
 * Device.screen, the screen's public fields, the dr_jump preferences, ShadowLog tags such as
 * FlurryAgent, Store and Platform, started intents and toasts. die sets the runner dead directly
 * instead of steering it into a hit. relaunch keeps preferences, so flags for music, unlocks and
 * first start can be checked across starts.
 */
package com.doodlemobile.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.dm.ssc.drjump.Doodle2DActivity;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.item.Obstacle;

import device.AppRunning;
import device.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One test a job, tapping where a person would (800x480 screen pixels from the top-left). */
public class JobsTest extends AppRunning {

	/** Kills the runner as a hit does, and waits for the revive prompt. */
	void die(GameScreen screen) {
		screen.doctor.isDead = true;
		assertTrue(device.waitFor(GameScreen.STAGE_OVER, 3));
		device.frames(2);
	}

	/**
	 * Returns the data URI of the next intent the app started, taking it off the shadow
	 * application's queue.
	 */
	String startedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}

	@Test
	public void startShowsComicFirstThenLoadingScreen() {
		// A first start opens on the comic; by the menu it has 3 gold, the first flag is false and
		// the analytics session has started.
		assertEquals("STAGE_MANHUA", Device.screen());
		menu();
		assertEquals(3, Device.gold());
		assertFalse(prefs().getBoolean("first", true));
		assertTrue(logged("FlurryAgent", "onStartSession YOUR_FLURRY_ID"));
		// After relaunch the session has ended and the app opens on the loading screen, still
		// there after 6 s but at main within menu()'s 9 s wait.
		relaunch();
		assertTrue(logged("FlurryAgent", "onEndSession"));
		assertEquals("STAGE_LOADING", Device.screen());
		device.waitSeconds(6);
		assertEquals("STAGE_LOADING", Device.screen());
		menu();
	}

	@Test
	public void storyPlaysComicAgain() {
		menu();
		// The button at (180, 430) replays the comic.
		device.tap(180, 430);
		device.waitSeconds(0.3);
		assertEquals("STAGE_MANHUA", Device.screen());
		menu();
	}

	@Test
	public void musicButtonTogglesAndIsKept() {
		GameScreen screen = menu();
		assertTrue(screen.musicMain.isPlaying());
		// (625, 430) stops the music, shows the off icon and stores music=false.
		device.tap(625, 430);
		device.waitSeconds(0.3);
		assertFalse(screen.musicMain.isPlaying());
		assertTrue(screen.musicOff.isVisible());
		assertFalse(prefs().getBoolean("music", true));
		// The stored flag survives relaunch, and a second tap plays the music again.
		relaunch();
		screen = menu();
		assertFalse(screen.musicMain.isPlaying());
		assertTrue(screen.musicOff.isVisible() && !screen.musicOn.isVisible());
		device.tap(625, 430);
		device.waitSeconds(0.3);
		assertTrue(screen.musicMain.isPlaying());
	}

	@Test
	public void rateOpensMarketOrToasts() {
		menu();
		// With activity checks off, the rate button at (70, 430) starts the market page for the
		// app's package.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		device.tap(70, 430);
		device.waitSeconds(0.3);
		assertEquals("market://details?id=com.dm.ssc.drjump", startedActivity());
		// With checks on the intent cannot resolve, so a "Market Not Work" toast is shown instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		device.tap(70, 430);
		device.waitSeconds(0.3);
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreGamesMessagesPlatform() {
		menu();
		// (400, 365) sends message 2 to Platform.
		device.tap(400, 365);
		device.waitSeconds(0.3);
		assertTrue(logged("Platform", "message 2"));
	}

	@Test
	public void shopSellsOnlyWhenPaid() {
		GameScreen screen = menu();
		device.tap(732, 430);
		device.waitSeconds(0.3);
		assertTrue(screen.isShopShow);
		// While unpaid, the pack at (400, 210) only logs unpaid sku_499 and gold stays 3.
		device.tap(400, 210);
		assertTrue(logged("Store", "unpaid sku_499"));
		assertEquals(3, Device.gold());
		// Once paid it adds 50 (3 to 53), updates the shop counter and stores gold and adfree.
		Store.paid = true;
		device.tap(400, 210);
		assertEquals(53, Device.gold());
		assertEquals(53, (int) screen.shopInMainNumberRender.n);
		assertEquals(53, prefs().getInt("gold", 0));
		assertTrue(prefs().getBoolean("adfree", false));
		// (589, 132) closes the shop and shows Play again.
		device.tap(589, 132);
		assertFalse(screen.isShopShow);
		assertTrue(screen.play.isVisible());
	}

	@Test
	public void levelSelectStartsOnlyUnlockedLevels() {
		GameScreen screen = select();
		assertEquals("STAGE_SELECT", Device.screen());
		// Levels 2 and 3 start locked, shown by select22 and select32, so their taps at (700, 180)
		// and (600, 430) stay on select; (50, 445) goes back to main.
		assertTrue(screen.select22.isVisible() && screen.select32.isVisible());
		device.tap(700, 180);
		device.tap(600, 430);
		assertEquals("STAGE_SELECT", Device.screen());
		device.tap(50, 445);
		assertEquals("STAGE_MAIN", Device.screen());
		play();
		assertEquals(1, screen.currentLevel);
	}

	@Test
	public void unlockWithGold() {
		GameScreen screen = select();
		// (560, 220) on locked level 2 opens its unlock dialog; with 3 gold the unlock opens the
		// shop, and closing that returns to plain select.
		device.tap(560, 220);
		assertTrue(screen.selectButton[0].isVisible() && screen.selectWenZi[1].isVisible());
		device.tap(400, 305);
		assertTrue(screen.isSelectStoreShow);
		device.tap(589, 132);
		assertEquals("STAGE_SELECT", Device.screen());
		assertFalse(screen.isSelectStoreShow || screen.selectButton[0].isVisible());
		// With 60 gold the unlock costs 50, leaving 10, and stores max 2, so (700, 180) then
		// starts level 2.
		Doodle2DActivity._instance.gold = 60;
		device.tap(560, 220);
		device.tap(400, 305);
		assertEquals(2, screen.maxLevel);
		assertEquals(10, Device.gold());
		assertEquals(2, prefs().getInt("max", 0));
		assertEquals(10, prefs().getInt("gold", 0));
		assertFalse(screen.select22.isVisible());
		device.tap(700, 180);
		assertEquals(2, screen.currentLevel);
		assertEquals("STAGE_GAME", Device.screen());
	}

	@Test
	public void runScrollsCountsAndJumps() {
		// After a second obstacles move at 350 and the counter shows at least 30.
		GameScreen screen = play();
		device.waitSeconds(1);
		assertEquals(350, Obstacle.speed, 0);
		assertTrue(screen.obstacles.size > 0);
		float x = screen.obstacles.first().getX();
		assertTrue(screen.distanceNumberRender.n >= 30);
		// Holding a touch for three frames lifts the runner above START_Y while obstacles keep
		// moving left.
		device.touch(MotionEvent.ACTION_DOWN, 400, 240);
		device.frames(3);
		device.touch(MotionEvent.ACTION_UP, 400, 240);
		assertTrue(screen.doctor.getY() > screen.doctor.START_Y);
		assertTrue(screen.obstacles.first().getX() < x);
		// The counter shows totalDistance divided by 10, cut to an int.
		assertEquals((int) (screen.totalDistance / 10), (int) screen.distanceNumberRender.n);
	}

	@Test
	public void deathOffersReviveForGold() {
		GameScreen screen = play();
		die(screen);
		assertTrue(screen.isReviveShow);
		// The prompt counts from 3; the first revive costs 1 gold (3 to 2) and puts the runner
		// back in play.
		assertEquals(3, (int) screen.reviveTime.n);
		device.tap(500, 284);
		assertEquals("STAGE_GAME", Device.screen());
		assertEquals(2, Device.gold());
		assertFalse(screen.doctor.isDead);
		// With 0 gold the revive opens the game shop; closing it returns to the prompt, and (300,
		// 284) declines and ends on STAGE_OVER.
		Doodle2DActivity._instance.gold = 0;
		die(screen);
		device.tap(500, 284);
		assertTrue(screen.isGameShopShow);
		device.tap(589, 132);
		assertTrue(screen.isReviveShow && !screen.isGameShopShow);
		device.tap(300, 284);
		device.waitSeconds(0.3);
		assertFalse(screen.isReviveShow);
		assertEquals("STAGE_OVER", Device.screen());
	}

	@Test
	public void gameOverKeepsBestAndUnlocks() {
		GameScreen screen = play();
		// 21000 gives a score of 2100; left to time out within 5 s, game over stores it under
		// best, takes gold from 3 to 4 and stores max 2.
		screen.totalDistance = 21000;
		device.frame();
		die(screen);
		assertTrue(device.waitUntil(() -> !screen.isReviveShow, 5));
		device.frames(2);
		assertEquals(2100, (int) screen.gameOverScore.n);
		assertEquals(2100, prefs().getInt("best", 0));
		assertEquals(4, prefs().getInt("gold", 0));
		assertEquals(2, prefs().getInt("max", 0));
		assertTrue(screen.newRecord.isVisible());
		// (300, 325) on game over goes to level select.
		device.tap(300, 325);
		device.waitSeconds(0.3);
		assertEquals("STAGE_SELECT", Device.screen());
		// a level 3 that was bought stays unlocked after a restart
		prefs().edit().putInt("max", 3).commit();
		relaunch();
		assertEquals(3, menu().maxLevel);
	}

	@Test
	public void rateAsksOnThirdNewBest() {
		GameScreen screen = play();
		// With bestScoreTime at 2, the best from this short run makes the rate dialog open on
		// declining revive and stores rate.
		screen.bestScoreTime = 2;
		device.waitSeconds(0.2);
		die(screen);
		device.tap(300, 284);
		device.waitSeconds(0.3);
		assertTrue(screen.isRateStageShow);
		assertTrue(prefs().getBoolean("rate", false));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// (300, 290) starts the market page and closes the dialog.
		device.tap(300, 290);
		assertEquals("market://details?id=com.dm.ssc.drjump", startedActivity());
		assertFalse(screen.isRateStageShow);
	}

	@Test
	public void backOpensQuitDialog() {
		menu();
		// Back on main opens the quit dialog and back again closes it.
		device.back();
		assertEquals("STAGE_QUIT", Device.screen());
		device.back();
		assertEquals("STAGE_MAIN", Device.screen());
		device.back();
		// Quit buttons at (200, 250), (400, 250) and (600, 250) cancel, send Platform message 2
		// and stay, or destroy the activity.
		device.tap(200, 250);
		assertEquals("STAGE_MAIN", Device.screen());
		device.back();
		device.tap(400, 250);
		assertTrue(logged("Platform", "message 2"));
		assertEquals("STAGE_MAIN", Device.screen());
		device.back();
		device.tap(600, 250);
		assertTrue(device.activity.isDestroyed());
	}

	@Test
	public void pauseStopsMusicWithoutFocus() {
		GameScreen screen = menu();
		assertTrue(GameScreen.hasFocus && screen.musicMain.isPlaying());
		// Pausing clears hasFocus, stops the music and tells Platform.
		device.pause();
		assertFalse(GameScreen.hasFocus);
		assertFalse(screen.musicMain.isPlaying());
		assertTrue(logged("Platform", "onPause"));
		device.resume();
		assertTrue(screen.musicMain.isPlaying());
		// Resuming restarts the music, and Platform has seen onResume twice: once on start and
		// once here.
		assertEquals(2, org.robolectric.shadows.ShadowLog.getLogsForTag("Platform").stream()
				.filter(item -> item.msg.equals("onResume")).count());
	}
}
