package com.doodlemobile.item;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Dims the whole 800x480 stage behind a dialog with one region.
 */
public class BlackBackground extends Actor {
	TextureRegion region;

	public BlackBackground(TextureRegion region) {
		this.region = region;
		setBounds(0, 0, 800, 480);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		batch.draw(region, getX(), getY(), getWidth(), getHeight());
	}
}
