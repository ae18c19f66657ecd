/*
 * Parallax backdrop actor whose layers scroll left at different rates and wrap around. The ground
 * tile `bg` moves `speed * delta` and repeats every 200 pixels. The tree-background strip moves
 * 2.2 per frame and repeats every 400. Each tree moves 1 per frame and each cloud 2 per frame, and
 * each one respawns at x=801 once it is fully off the left edge. `init` must be called before
 * `act` or `draw`.
 */
package com.doodlemobile.item;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.doodlemobile.screen.GameScreen;

public class Background extends Actor {
	TextureRegion bg;
	public float speed;

	public void init(TextureRegion bg, TextureRegion tian,
			TextureRegion[] shu, TextureRegion[] yun,
			TextureRegion shuBeijing, float speed) {
		this.bg = bg;
		this.tian = tian;
		this.speed = speed;
		this.shuBeijing = shuBeijing;
		this.yun = yun;
		this.shu = shu;
		// Position arrays are sized to match the region arrays passed in.
		shuX = new float[shu.length];
		yunX = new float[yun.length];
		yunY = new float[yun.length];

		for (int i = 0; i < shuX.length; i++) {
			// Trees start at x = 200, 600, 1000, and so on.
			shuX[i] = i * 400 + 200;
		}
		for (int i = 0; i < yunX.length; i++) {
			// Clouds start at x = 100, 550, 1000, with y = 320, 350, 380.
			yunX[i] = i * 450 + 100;
			yunY[i] = i * 30 + 320;
		}
		shuBeijingX = 0;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// A speed of zero freezes every layer, not only the ground.
		if (speed == 0)
			return;
		// Only the ground scales with `delta`; the other layers move a fixed amount per frame.
		bX -= speed * delta;
		// Wraps by one tile width: with speed 100 and delta 0.016, `bX` drops 1.6 per frame, and
		// once it passes -200 it jumps back up by 200.
		if (bX < -200) {
			bX += 200;
		}

		// The strip goes from -400.x back to near 0, and three copies at 400 spacing keep x 0 to
		// 800 covered.
		shuBeijingX -= 2.2f;
		if (shuBeijingX < -400) {
			shuBeijingX += 400;
		}
		for (int i = 0; i < shu.length; i++) {
			shuX[i] = shuX[i] - 1;
			if (shuX[i] + shu[i].getRegionWidth() < 0) {
				// Respawns just past the 800-pixel width covered by the draws.
				shuX[i] = 801;
				
			}
		}
		for (int i = 0; i < yunX.length; i++) {
			yunX[i] = yunX[i] - 2;
			if (yunX[i] + yun[i].getRegionWidth() < 0) {
				yunX[i] = 801;
			}
		}
	}

	TextureRegion tian;
	float[] shuX;
	float[] yunX;
	float[] yunY;
	float bX;
	float shuBeijingX;
	TextureRegion shuBeijing;
	TextureRegion[] yun, shu;

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {

		// Nothing is drawn while loading.
		if (GameScreen.stageStatu == GameScreen.STAGE_LOADING) {
			return;
		}

		// The sky is stretched to 800 by 800 from the origin.
		batch.draw(tian, 0, 0, 0, 0, 800, 800, 1f, 1f, 0);

		for (int i = 0; i < yun.length; i++) {
			batch.draw(yun[i], yunX[i], yunY[i]);
		}

		batch.draw(shuBeijing, shuBeijingX, 118);
		batch.draw(shuBeijing, shuBeijingX+400, 118);
		batch.draw(shuBeijing, shuBeijingX+800, 118);

		for (int i = 0; i < shu.length; i++) {
			batch.draw(shu[i], shuX[i], 118 - 8);
		}

		// With `bX` between -200 and 0, five tiles at 200 spacing always cover x 0 to 800.
		batch.draw(bg, bX, 0);
		batch.draw(bg, bX + 200, 0);
		batch.draw(bg, bX + 400, 0);
		batch.draw(bg, bX + 600, 0);
		batch.draw(bg, bX + 800, 0);
	}

}
