/*
 * Player actor that runs in place at a fixed x and jumps under gravity. Each `act` advances the
 * run animation and applies `fall`. `checkCollide` is called with the obstacles and returns 0 or
 * an index taken from obstacle fields, setting `isDead` and `deadType` when a hit is fatal.
 * `reset` puts the actor back on the ground, alive and at rest.
 */
package com.doodlemobile.item;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.doodlemobile.screen.GameScreen;

public class Doctor extends Actor {
	String TAG = "Doctor";
	public float velocity;
	TextureRegion body;
	Animation animation;
	float stateTime;
	boolean isStandOnObstacle;

	/**
	 * Fixed x. `checkCollide` stops at obstacles starting beyond X+80 (280) and skips those whose
	 * right edge is below X-100 (100).
	 */
	final float X = 200;
	public final float START_Y = 118;
	final float JUMP_POWER = 540;

	/**
	 * Equals -38. `fall` multiplies it by 60·dt, so velocity drops 2280 per second; a 540 jump
	 * peaks after about 0.24 s, roughly 64 pixels up.
	 */
	final float GRAVITY = -2280 / 60f;
	public boolean isDead;

	Polygon polygon = new Polygon();
	float[] vertices = new float[12];
	public int deadType;

	public Doctor(TextureRegion[] runFrames) {
		// 20 frames per second, looped through `stateTime`.
		animation = new Animation(1 / 20f, runFrames);
		body = animation.getKeyFrame(0, true);
		setSize(26, 40);
		// Rotation pivot sits at the horizontal centre, 4 pixels below the vertical centre.
		setOrigin(getWidth() / 2f, getHeight() / 2f - 4);
		reset();
	}

	/**
	 * Does not check `canJump`; callers must do that.
	 */
	public void jump() {
		velocity = JUMP_POWER;
		isStandOnObstacle = false;
	}

	public boolean canJump() {
		return isStandOnObstacle && !isDead;
	}

	void setCanJump() {
		isStandOnObstacle = true;
		velocity = 0;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		stateTime += delta;
		body = animation.getKeyFrame(stateTime, true);
		fall(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {

		if (GameScreen.stageStatu != GameScreen.STAGE_GAME)
			return;

		batch.draw(body, getX(), getY(), getOriginX(), getOriginY(),
				getWidth(), getHeight(), 1, 1, getRotation());
		
		
	}

	/**
	 * A dead actor stays where it is. While standing, downward velocity is cleared. Gravity
	 * applies only while airborne and above the ground line.
	 */
	void fall(float dt) {
		if (isDead)
			return;
		if (isStandOnObstacle) {
			if (velocity < 0)
				velocity = 0;
		}

		float nextY = getY() + velocity * dt;
		if (nextY <= START_Y) {
			nextY = START_Y;
		} else if (!isStandOnObstacle) {
			velocity = velocity + GRAVITY * 60 * dt;	
		}
		setY(nextY);
		// Landing on the ground marks the actor as standing, so on the next frame its remaining
		// downward velocity is zeroed.
		if (getY() <= START_Y) {
			isStandOnObstacle = true;
		}
	}

	boolean isCollideWithOther;

	/**
	 * Expects obstacles ordered by x, because the loop breaks at the first one past the look-ahead
	 * window.
	 */
	public int checkCollide(Array<Obstacle> obstacles, float delta) {
		int index = 0;

		isCollideWithOther = false;

		for (Obstacle o : obstacles) {
			if (o.getX() > X + 80) {
				break;
			}

			if (o.getRight() < X - 100) { // 太远了就忽略
				continue;
			}
			
			// Obstacles with index 12 or 13 are ignored once they have moved from `startY`.
			if((o.index == 12 || o.index == 13) && o.getY() != o.startY) continue;
			
			// An index-14 obstacle whose `blockIndex` is 0 is ignored.
			if (o.index == 14 && o.blockIndex == 0){
				continue;
			}

			// landing on top of the obstacle
			if (getRight() >= o.getX() && getX() <= o.getRight()
					&& getY() >= o.getTop()
					&& nextPositionY(delta) <= o.getTop()
					&& getTop() > o.getTop()) {
				// On the first landing, unKnown becomes safe (solid). safe is always solid.
				// dangerous defers to a polygon test.
				switch (o.type) {
				case Obstacle.unKnown: {
					
					// Index 14 reports its `blockIndex` once and then clears it, so later passes
					// skip that obstacle.
					if(o.index == 14) {
						if(o.blockIndex != 0) index = o.blockIndex;
						o.blockIndex = 0;
						continue;
					}
					setCanJump();
					o.type = Obstacle.safe;
					setY(o.getTop());
					isCollideWithOther = true;

					// For 12 or 13 with no running actions, reports `iceIndex` unless an earlier
					// obstacle already set the result, and records this obstacle's x in
					// `Obstacle.iceBrakeCenter`.
					if (o.index == 12 || o.index == 13) {
						if (o.getActions().size == 0) {
							if (index == 0)
								index = o.iceIndex;
							Obstacle.iceBrakeCenter = o.getX();
						}
					}
				}
					break;
				case Obstacle.safe: {
					setCanJump();
					setY(o.getTop());
					isCollideWithOther = true;
					break;
				}
				case Obstacle.dangerous: {
					// Six points trace the body, trimmed slightly at the bottom corners and right
					// edge, for `handleCollide` to test.
					vertices[0] = getX() + 2;
					vertices[1] = getY();
					vertices[2] = getX();
					vertices[3] = getY() + 5;
					vertices[4] = getX();
					vertices[5] = getTop();
					vertices[6] = getRight() - 3;
					vertices[7] = getTop();
					vertices[8] = getRight() - 3;
					vertices[9] = getY() + 6;
					vertices[10] = getRight() - 4;
					vertices[11] = getY();
					polygon.setVertices(vertices);

					isDead = o.handleCollide(polygon);
					if (!isDead) {
						break;
					}
					// Obstacles with index 0 to 4 give `deadType` 0; all others give 1.
					if (o.index <= 4)
						deadType = 0;
					else
						deadType = 1;
					break;
				}
				}

			}

			// 被撞到
			if (o.type != Obstacle.safe
					&& !(o.index == 14 && o.blockIndex == 0)
					&& (getY() < o.getTop() && getTop() > o.getY()
							|| nextPositionY(delta) < o.getTop()
							&& nextPositionY(delta) + getHeight() > o.getY())
					&& getRight() >= o.getX() && getX() <= o.getX()
					&& o.getActions().size <= 0) {
				
				// This is a side hit: a non-safe obstacle overlapping vertically now or next
				// frame, with the right edge reaching its left side and no actions running. Index
				// 14 only reports its `blockIndex`; any other obstacle kills and returns 0,
				// discarding any earlier result.
				if(o.index == 14) {
					index = o.blockIndex;
					o.blockIndex = 0;
					continue ;
				}
				
				isDead = true;
				if (o.index <= 4)
					deadType = 0;
				else
					deadType = 1;
				return 0;
			}

		}
		
		// Above the ground, standing depends on whether a top landing happened during this pass,
		// so stepping off an edge starts a fall.
		if(getY() != START_Y) {
			isStandOnObstacle = isCollideWithOther;
		}
		return index;
	}

	float nextPositionY(float dt) {
		return getY() + velocity * dt;
	}

	public void reset() {
		// Puts the actor back on the ground line with no velocity and alive; `stateTime` and
		// `deadType` are left unchanged.
		setPosition(X, START_Y);
		setRotation(0);
		isStandOnObstacle = true;
		velocity = 0;
		isDead = false;
	}
}
