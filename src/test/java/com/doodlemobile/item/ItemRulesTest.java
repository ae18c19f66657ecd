/*
 * Tests runner and obstacle rules as plain objects: jump arc, landing and side hits, ice and block
 * ids reported once, per-tile sizes and offsets, and background scrolling. doctor builds a runner
 * with one empty region at a given height and vertical speed, not standing on anything; obstacle
 * builds a one-high tile of a given index at a position. collide runs checkCollide over a
 * one-element array for a single 1/60 s frame, and its int result is an ice or block id, or 0.
 */
package com.doodlemobile.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

public class ItemRulesTest {
	/**
	 * One frame at 60 frames per second, the step passed to act and checkCollide.
	 */
	static final float FRAME = 1 / 60f;

	static Doctor doctor(float y, float velocity) {
		Doctor doctor = new Doctor(new TextureRegion[] {new TextureRegion()});
		doctor.setY(y);
		doctor.velocity = velocity;
		// Cleared so the runner starts in the air and the collision alone decides whether it
		// lands.
		doctor.isStandOnObstacle = false;
		return doctor;
	}

	static Obstacle obstacle(int index, float x, float y) {
		Obstacle o = new Obstacle();
		// The last argument is the stack count; 1 is a single tile, and 3 makes the index-6 stack
		// below 120 high.
		o.init(index, new TextureRegion(), x, y, 1);
		return o;
	}

	static int collide(Doctor doctor, Obstacle o) {
		return doctor.checkCollide(new Array<Obstacle>(new Obstacle[] {o}), FRAME);
	}

	@Test
	public void gravityPullsAJumpBackToTheGround() {
		// The ground is y 118. One frame after jump the runner is 9 above it and still rising at
		// 502; over the next 60 frames it peaks between 180 and 190, never sinks below 118, and
		// ends on the ground able to jump again.
		Doctor doctor = doctor(118, 0);
		doctor.jump();
		doctor.act(FRAME);
		assertEquals(127, doctor.getY(), 0.01);
		assertEquals(502, doctor.velocity, 0.01);
		float top = 0;
		for (int i = 0; i < 60; i++) {
			doctor.act(FRAME);
			top = Math.max(top, doctor.getY());
			assertTrue(doctor.getY() >= 118);
		}
		assertTrue(top > 180 && top < 190);
		assertEquals(118, doctor.getY(), 0);
		assertTrue(doctor.canJump());
	}

	@Test
	public void landingMakesAnUnknownTileSafe() {
		// Falling at 300 from 160 onto unknown tile 5 at x 190: the landing returns 0, marks the
		// tile safe and sets the runner on its top, 118 plus the tile's 40 height = 158.
		Doctor doctor = doctor(160, -300);
		Obstacle box = obstacle(5, 190, 118);
		assertEquals(0, collide(doctor, box));
		assertEquals(Obstacle.safe, box.type);
		assertEquals(158, doctor.getY(), 0);
		assertTrue(doctor.canJump());
		// Once the tile is safe, running into its side at x 160 on the ground does not kill.
		doctor.setX(160);
		doctor.setY(118);
		collide(doctor, box);
		assertFalse(doctor.isDead);
		// a spike beside the box that the runner's body misses leaves it standing
		doctor = doctor(158, 0);
		doctor.checkCollide(new Array<Obstacle>(new Obstacle[] {box, obstacle(1, 220, 118)}), FRAME);
		assertFalse(doctor.isDead);
		assertTrue(doctor.canJump());
	}

	@Test
	public void dangerousTilesAndSideHitsKill() {
		// Landing on spike tile 1 kills with deadType 0 and on tile 9 with deadType 1.
		Doctor doctor = doctor(160, -300);
		collide(doctor, obstacle(1, 200, 118));
		assertTrue(doctor.isDead);
		assertEquals(0, doctor.deadType);
		doctor = doctor(156, -300);
		collide(doctor, obstacle(9, 200, 118));
		assertTrue(doctor.isDead);
		assertEquals(1, doctor.deadType);
		// A side hit on tile 5 while it is still unknown kills at ground level and returns 0,
		// while a spike at x 290 does not.
		doctor = doctor(118, 0);
		assertEquals(0, collide(doctor, obstacle(5, 220, 118)));
		assertTrue(doctor.isDead);
		doctor = doctor(118, 0);
		collide(doctor, obstacle(1, 290, 118));
		assertFalse(doctor.isDead);
	}

	@Test
	public void iceAndBlockIdsAreReportedOnce() {
		// Landing on ice tile 12 returns its iceIndex 7 and stores the tile's x, 190, in the
		// static Obstacle.iceBrakeCenter; landing again returns 0.
		Obstacle ice = obstacle(12, 190, 118);
		ice.iceIndex = 7;
		Doctor doctor = doctor(140, -300);
		assertEquals(7, collide(doctor, ice));
		assertEquals(190, Obstacle.iceBrakeCenter, 0);
		doctor.velocity = -300;
		assertEquals(0, collide(doctor, ice));
		// Block tile 14 reports its negative id once as well, and touching it does not kill.
		Obstacle block = obstacle(14, 210, 118);
		block.blockIndex = -3;
		doctor = doctor(118, 0);
		assertEquals(-3, collide(doctor, block));
		assertFalse(doctor.isDead);
		assertEquals(0, collide(doctor, block));
	}

	@Test
	public void initSizesAndOffsetsEachTile() {
		// index, width, height, x offset, y offset, dangerous
		int[][] tiles = {{1, 40, 40, 0, 0, 1}, {2, 40, 20, 0, 0, 1}, {3, 40, 20, 0, 20, 1}, {5, 40, 40, 0, 0, 0},
				{7, 40, 18, 0, 0, 0}, {8, 40, 18, 0, 22, 0}, {9, 40, 36, 0, 0, 1}, {13, 40, 18, 0, 22, 0},
				{14, 20, 20, 10, 10, 0}, {15, 40, 10, 0, 30, 0}, {16, 10, 40, 15, 0, 1}};
		// Each table row is checked against init: width, height, x moved by the x offset, startY
		// moved by the y offset, and dangerous or unKnown type.
		for (int[] tile : tiles) {
			Obstacle o = obstacle(tile[0], 100, 118);
			assertEquals("width " + tile[0], tile[1], o.getWidth(), 0.01);
			assertEquals("height " + tile[0], tile[2], o.getHeight(), 0.01);
			assertEquals(100 + tile[3], o.getX(), 0);
			assertEquals(118 + tile[4], o.startY, 0);
			assertEquals(tile[5] == 1 ? Obstacle.dangerous : Obstacle.unKnown, o.type);
		}
		Obstacle stack = new Obstacle();
		stack.init(6, new TextureRegion(), 0, 198, 3);
		assertEquals(120, stack.getHeight(), 0);
	}

	@Test
	public void backgroundLayersWrap() {
		Background background = new Background();
		TextureRegion region = new TextureRegion();
		// After 0.6 s bX is at -10 and shuBeijingX at -2.2; shuX[0], starting at 0, wraps to 801,
		// and yunX[0] moves more slowly, from 3 to 1.
		background.init(region, region, new TextureRegion[] {region}, new TextureRegion[] {region}, region, 350);
		background.shuX[0] = 0;
		background.yunX[0] = 3;
		background.act(0.6f);
		assertEquals(-10, background.bX, 0.01);
		assertEquals(-2.2f, background.shuBeijingX, 0.01);
		assertEquals(801, background.shuX[0], 0);
		assertEquals(1, background.yunX[0], 0);
		// One more frame takes yunX[0] below its wrap point, so it jumps to 801.
		background.act(FRAME);
		assertEquals(801, background.yunX[0], 0);
		for (int i = 0; i < 182; i++)
			background.act(FRAME);
		assertTrue(background.shuBeijingX > -400 && background.shuBeijingX < -2);
		// With speed 0, a whole second leaves bX where it was.
		background.speed = 0;
		float x = background.bX;
		background.act(1);
		assertEquals(x, background.bX, 0);
	}
}
