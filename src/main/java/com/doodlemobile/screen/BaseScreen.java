package com.doodlemobile.screen;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;

/**
 * A screen that is also an input processor. The back key, caught by MyGame, reaches
 * handleBackClick once per press; the subclass decides which processors get input.
 */
public abstract class BaseScreen extends InputAdapter implements Screen {

	protected InputMultiplexer inputMultiplexer = new InputMultiplexer();

	protected void handleBackClick() {
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			handleBackClick();
			return true;
		}
		return false;
	}

	@Override
	public void render(float delta) {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
