/*
 * Checks GameScreen rules on a running app: how map data is read and grouped, obstacle spawning
 * and map chaining, ice and blocks in play, the camera following the runner, revive price and
 * rewind, game-over records and unlocks, level-select purchases, tap throttling, back-key layers,
 * and the drawing of numbers and the dim layer. Tests reach the screen through AppRunning's menu,
 * select or play helpers. They then either call GameScreen methods with fields set by hand or tap
 * at 800x480 screen pixels through Device. Results are read from the screen's public fields, the
 * dr_jump preferences and Device.screen(), which names the current stage.
 */
package com.doodlemobile.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dm.ssc.drjump.Doodle2DActivity;
import com.dm.ssc.drjump.MyGame;
import com.doodlemobile.item.BlackBackground;
import com.doodlemobile.item.ItemData;
import com.doodlemobile.item.NumberRender;
import com.doodlemobile.item.Obstacle;

import device.AppRunning;
import device.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GameScreenRulesTest extends AppRunning {

	@Test
	public void readMapStacksSixesAndGroupsIceAndBlocks() {
		GameScreen screen = menu();
		// map2: tile 7 x2, an ice run of three 12s, block 14 with three 16s and a 15, two stacked 6s
		ArrayList<ItemData> map = screen.mapData1[1];
		// Eleven entries, because the two stacked 6s become one entry, index 10, with heightNumber
		// 2, y 198 and x 1240.
		assertEquals(11, map.size());
		// Entries 2 to 4, the ice run, share one positive iceIndex; entries 5 to 9, the block and
		// its tiles, share one negative blockIndex.
		assertTrue(map.get(2).iceIndex > 0);
		assertEquals(map.get(2).iceIndex, map.get(4).iceIndex);
		int block = map.get(5).blockIndex;
		assertTrue(block < 0);
		for (int i = 6; i <= 9; i++)
			assertEquals(block, map.get(i).blockIndex);
		ItemData stack = map.get(10);
		assertEquals(6, stack.index);
		assertEquals(2, stack.heightNumber);
		assertEquals(198, stack.y, 0);
		assertEquals(1240, stack.x, 0);
		// map6 is read later: a higher ice id, a lower block id
		assertTrue(screen.mapData1[5].get(0).iceIndex > map.get(2).iceIndex);
		assertTrue(screen.mapData1[5].get(3).blockIndex < block);
	}

	/** Starts map over at the given distance and calls the spawner calls times. */
	static void spawn(GameScreen screen, int map, float distance, int calls) {
		// Clearing and resetting currentItemIndex make updateNewObstacle start from the map's
		// first item.
		screen.clearObstacles();
		screen.currentMapIndex = map;
		screen.currentItemIndex = 0;
		screen.distance = distance;
		for (int i = 0; i < calls; i++)
			screen.updateNewObstacle();
	}

	@Test
	public void obstaclesSpawnWithinReachAndMapsChainWhenClear() {
		GameScreen screen = menu();
		screen.currentLevel = 1;
		// At distance 0, twenty calls spawn only 10 obstacles, the first at x 960, so the rest
		// wait for distance.
		spawn(screen, 1, 0, 20);
		assertEquals(10, screen.obstacles.size);
		assertEquals(960, screen.obstacles.first().getX(), 0);
		// At distance 140 the next call spawns the last item at 1900 and moves startPoint to 2300.
		screen.distance = 140;
		screen.updateNewObstacle();
		assertEquals(1900, screen.obstacles.peek().getX(), 0);
		assertEquals(2300, screen.startPoint.getX(), 0);
		// With the map used up but its obstacles still in the list, no new map is chosen yet.
		screen.updateNewObstacle();
		assertEquals(1, screen.currentMapIndex);
		// With the list cleared and the item index past the end, each call picks a map other than
		// 0 and other than the previous one, and resets distance to 0.
		for (int i = 0; i < 50; i++) {
			int previous = screen.currentMapIndex;
			screen.clearObstacles();
			screen.currentItemIndex = screen.mapData1[previous].size();
			screen.distance = 500;
			screen.updateNewObstacle();
			assertNotEquals(0, screen.currentMapIndex);
			assertNotEquals(previous, screen.currentMapIndex);
			assertEquals(0, screen.distance, 0);
		}
		// At level 2, map 3 spawns two index-10 tiles, each given the level-2 regions s2lian1,
		// s2lian2 and items2[10].
		screen.currentLevel = 2;
		spawn(screen, 3, 0, 10);
		int chains = 0;
		for (Obstacle o : screen.obstacles) {
			if (o.index == 10) {
				chains++;
				assertSame(screen.s2lian1, o.lian);
				assertSame(screen.s2lian2, o.lian2);
				assertSame(screen.items2[10], o.region);
			}
		}
		assertEquals(2, chains);
	}

	@Test
	public void iceDropsBlocksBreakAndCameraFollows() {
		GameScreen screen = play();
		// map2 scrolled so that its ice run starts under the runner, its block 14 a little ahead
		spawn(screen, 1, 1090, 11);
		// Dropping what has scrolled off leaves the ice tile first, at x 190, and the index-16
		// tile fifth.
		screen.deleteOutScreenObstacles();
		Obstacle ice = screen.obstacles.first();
		assertEquals(190, ice.getX(), 0);
		Obstacle bar = screen.obstacles.get(4);
		assertEquals(16, bar.index);
		// Just above the ice and falling at 100, the runner lands in one frame, after which all
		// three ice tiles have actions.
		screen.doctor.setY(137);
		screen.doctor.velocity = -100;
		device.frame();
		assertEquals(3, countWithActions(screen, 12));
		// The ice tile leaves the list within 2 s and the 16 within 3 s; the runner lives, and
		// only index 14 and 6 tiles remain.
		assertTrue(device.waitUntil(() -> !screen.obstacles.contains(ice, true), 2));
		assertTrue(device.waitUntil(() -> !screen.obstacles.contains(bar, true), 3));
		assertFalse(screen.doctor.isDead);
		for (Obstacle o : screen.obstacles)
			assertTrue(o.index == 14 || o.index == 6);
		// With the runner at y 400 the camera centre moves to 290 and the distance counter to 490.
		screen.doctor.setY(400);
		device.frame();
		assertEquals(290, screen.gameStage.getCamera().position.y, 0);
		assertEquals(490, screen.distanceNumberRender.getY(), 0);
	}

	/**
	 * Counts obstacles of the given index that have at least one action attached.
	 */
	int countWithActions(GameScreen screen, int index) {
		int count = 0;
		for (Obstacle o : screen.obstacles)
			if (o.index == index && o.getActions().size > 0)
				count++;
		return count;
	}

	@Test
	public void revivePriceDoublesEveryThirdUpTo16AndRewindsTheMap() {
		GameScreen screen = menu();
		screen.currentLevel = 1;
		// The price before each of 16 revives after restart: it doubles on every third revive and
		// stays at 16 from the thirteenth on.
		screen.restart();
		List<Integer> prices = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			prices.add(screen.revivePrice);
			screen.revive();
		}
		assertEquals("[1, 1, 1, 2, 2, 2, 4, 4, 4, 8, 8, 8, 16, 16, 16, 16]", prices.toString());
		// A revive rewinds totalDistance by backDistance (5000 - 1200 = 3800), zeroes backDistance
		// and sets currentItemIndex to 1.
		screen.totalDistance = 5000;
		screen.backDistance = 1200;
		screen.revive();
		assertEquals(3800, screen.totalDistance, 0);
		assertEquals(0, screen.backDistance, 0);
		assertEquals(1, screen.currentItemIndex);
		// When backDistance is larger, 100 - 500 stops at 0 rather than going negative.
		screen.totalDistance = 100;
		screen.backDistance = 500;
		screen.revive();
		assertEquals(0, screen.totalDistance, 0);
	}

	void over(GameScreen screen, int score) {
		// gameover takes the score from the distance counter.
		screen.distanceNumberRender.n = score;
		screen.gameover();
	}

	@Test
	public void gameOverKeepsBestPerLevelPaysNewRecordsAndUnlocks() {
		GameScreen screen = menu();
		// Bests for levels 2 and 3 go to best2 and best3; the plain best key stays unset here.
		GameScreen.stageStatu = GameScreen.STAGE_OVER;
		screen.currentLevel = 2;
		// A first 450 at level 2 is shown as a new record but leaves gold at 3; a later 400 hides
		// newRecord and the best stays 450.
		over(screen, 450);
		assertEquals(450, prefs().getInt("best2", 0));
		assertTrue(screen.newRecord.isVisible());
		assertEquals(3, Device.gold());
		over(screen, 400);
		assertFalse(screen.newRecord.isVisible());
		assertEquals(450, (int) screen.gameOverBestScore.n);
		// Beating 450 with 600 adds 1 gold, shown in gameOverRecordNumber; 550 adds nothing and
		// shows 0.
		over(screen, 600);
		assertEquals(4, prefs().getInt("gold", 0));
		assertEquals(1, (int) screen.gameOverRecordNumber.n);
		over(screen, 550);
		assertEquals(4, Device.gold());
		assertEquals(0, (int) screen.gameOverRecordNumber.n);
		assertFalse(screen.isRateStageShow);
		// At level 3, 2100 stores max 2 and best3 2100; as the third new best (450, 600, 2100) it
		// opens the rate dialog, which a tap at (500, 290) closes.
		screen.currentLevel = 3;
		over(screen, 2100);
		assertEquals(2, prefs().getInt("max", 0));
		assertEquals(2100, prefs().getInt("best3", 0));
		assertFalse(prefs().contains("best"));
		assertTrue(screen.isRateStageShow);
		device.frames(2);
		device.tap(500, 290);
		assertFalse(screen.isRateStageShow);
		// Three more bests leave maxLevel at 3 and the rate dialog shut.
		for (int score = 2200; score <= 2400; score += 100)
			over(screen, score);
		assertEquals(3, screen.maxLevel);
		assertFalse(screen.isRateStageShow);
	}

	@Test
	public void unlockingTwoLevelsCosts100AndLevel3ReactsBelowItsEdge() {
		// Tapping locked level 3 at (330, 440) shows its unlock text; with 99 gold the unlock
		// button at (400, 305) opens the shop instead.
		GameScreen screen = select();
		device.tap(330, 440);
		assertTrue(screen.selectWenZi[0].isVisible());
		Doodle2DActivity._instance.gold = 99;
		device.tap(400, 305);
		assertTrue(screen.isSelectStoreShow);
		// the unlock dialog under the shop closes first, then the shop
		device.back();
		assertTrue(screen.isSelectStoreShow && !screen.selectButton[0].isVisible());
		device.back();
		assertFalse(screen.isSelectStoreShow);
		// (580, 160) closes the unlock dialog, and back closes it too, staying on level select.
		device.tap(330, 440);
		device.tap(580, 160);
		assertFalse(screen.selectButton[0].isVisible());
		device.tap(330, 440);
		device.back();
		assertFalse(screen.selectButton[0].isVisible());
		assertEquals("STAGE_SELECT", Device.screen());
		device.tap(330, 440);
		// With exactly 100 gold the unlock spends it all and stores max 3.
		Doodle2DActivity._instance.gold = 100;
		device.tap(400, 305);
		assertEquals(3, prefs().getInt("max", 0));
		assertEquals(0, prefs().getInt("gold", -1));
		// (100, 280) starts nothing; (600, 430) starts level 3.
		device.tap(100, 280);
		assertEquals("STAGE_SELECT", Device.screen());
		device.tap(600, 430);
		assertEquals("STAGE_GAME", Device.screen());
		assertEquals(3, screen.currentLevel);
	}

	@Test
	public void secondTapWithin100msIsDropped() throws InterruptedException {
		// canTouch lets one call through, refuses a second within 100 ms, and passes again after
		// 110 ms.
		GameScreen screen = (GameScreen) MyGame.myGame.getScreen();
		assertTrue(screen.canTouch());
		assertFalse(screen.canTouch());
		Thread.sleep(110);
		assertTrue(screen.canTouch());
	}

	@Test
	public void backClosesOneLayerAtATime() {
		GameScreen screen = menu();
		// Back closes the shop opened at (732, 430) and stays on main; it closes level select, and
		// during play it leaves the game running.
		device.tap(732, 430);
		device.waitSeconds(0.3);
		device.back();
		assertFalse(screen.isShopShow);
		assertEquals("STAGE_MAIN", Device.screen());
		device.tap(400, 265);
		device.waitSeconds(0.3);
		device.back();
		assertEquals("STAGE_MAIN", Device.screen());
		play();
		device.back();
		assertEquals("STAGE_GAME", Device.screen());
		screen.doctor.isDead = true;
		device.waitFor(GameScreen.STAGE_OVER, 3);
		device.frames(2);
		// With 0 gold the revive tap opens the game shop, and back closes only the shop.
		Doodle2DActivity._instance.gold = 0;
		device.tap(500, 284);
		device.back();
		assertTrue(screen.isReviveShow && !screen.isGameShopShow);
		// With bestScoreTime at 2, skipping the revive at (300, 284) ends in the rate dialog; back
		// closes it, and one more back leaves game over for main.
		screen.bestScoreTime = 2;
		device.tap(300, 284);
		device.waitSeconds(0.3);
		device.back();
		assertFalse(screen.isRateStageShow);
		assertEquals("STAGE_OVER", Device.screen());
		device.back();
		assertEquals("STAGE_MAIN", Device.screen());
	}

	@Test
	public void numbersDrawTheirDigitsThenUnitAndBlackCoversTheStage() {
		GameScreen screen = menu();
		List<Object> drawn = new ArrayList<>();
		// The batch keeps only what it is handed: region and x for plain draws, region, width and
		// height for sized ones.
		SpriteBatch batch = new SpriteBatch() {
			@Override
			public void draw(TextureRegion region, float x, float y) {
				drawn.addAll(Arrays.asList(region, x));
			}

			@Override
			public void draw(TextureRegion region, float x, float y, float width, float height) {
				drawn.addAll(Arrays.asList(region, width, height));
			}
		};
		TextureRegion[] digits = screen.distanceNumberRegions;
		TextureRegion m = screen.gameAtlas.findRegion("m");
		NumberRender number = new NumberRender(digits, m, 220, 440);
		// 305.7 is cut to 305; each digit goes where the previous one's width ended (220, 240,
		// 260), so these digits are 20 wide, and the unit m follows at 280.
		number.n = 305.7f;
		number.draw(batch, 1);
		assertEquals(Arrays.asList(digits[3], 220f, digits[0], 240f, digits[5], 260f, m, 280f), drawn);
		drawn.clear();
		// Without a unit only the digit is drawn, here the r3 region.
		number = new NumberRender(screen.reviveNumberRegions, null, 385, 241);
		number.n = 3;
		number.draw(batch, 1);
		assertEquals(Arrays.asList(screen.gameAtlas.findRegion("r3"), 385f), drawn);
		drawn.clear();
		TextureRegion black = screen.gameAtlas.findRegion("black");
		// The dim layer draws its region stretched to 800x480.
		new BlackBackground(black).draw(batch, 1);
		assertEquals(Arrays.asList(black, 800f, 480f), drawn);
	}
}
