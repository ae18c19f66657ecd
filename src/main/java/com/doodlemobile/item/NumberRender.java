package com.doodlemobile.item;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws the decimal digits of n left to right from its position, then the unit region when there
 * is one.
 */
public class NumberRender extends Actor {
	TextureRegion[] digits;
	TextureRegion unit;
	public float n;

	public NumberRender(TextureRegion[] digits, TextureRegion unit, float x, float y) {
		this.digits = digits;
		this.unit = unit;
		setPosition(x, y);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		float x = getX();
		String number = Integer.toString((int) n);
		for (int i = 0; i < number.length(); i++) {
			TextureRegion digit = digits[number.charAt(i) - '0'];
			batch.draw(digit, x, getY());
			x += digit.getRegionWidth();
		}
		if (unit != null) {
			batch.draw(unit, x, getY());
		}
	}
}
