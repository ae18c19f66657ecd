/*
 * A `Game` that starts on `GameScreen` and lets callers queue a screen change with
 * `setScreenDelay`. The change is applied by `handleSwitchScreen` after the current screen's
 * render finishes, so a screen is never replaced partway through its own frame.
 */
package com.dm.ssc.drjump;

import android.util.Log;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL10;
import com.doodlemobile.screen.GameScreen;

public class MyGame extends Game {
	/**
	 * Set by the constructor, so it always points at the most recently created game.
	 */
	public static MyGame myGame;

	public MyGame() {
		myGame = this;
	}
	
	final String TAG = "MyGame";

	@Override
	public void create() {
		setScreen(new GameScreen());
		Gdx.input.setCatchBackKey(true);
	}

	private Screen nextScreen;

	public void render() {
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		super.render();
		handleSwitchScreen();
	}
	
	private void handleSwitchScreen() {
		if (nextScreen != null) {
			super.setScreen(nextScreen);
			nextScreen = null;
		}	
	} 
	
	public void setScreenDelay(Screen screen){
		// A second request before the switch replaces the first and logs an error.
		if(nextScreen != null) Log.e(TAG, "nextScreen is not null. check " + MyGame.class.getName() + " please!");
		nextScreen = screen;
	}
}
