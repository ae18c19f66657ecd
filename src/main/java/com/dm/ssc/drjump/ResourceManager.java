/*
 * Lazily created singleton around one `AssetManager` that loads the texture atlases for the main
 * and game screens. Use it in order: call `load*` to queue an atlas, poll `isLoadingOver` each
 * frame until it returns true, then call the matching `init*`. `AssetManager.get` throws if the
 * asset has not finished loading.
 */
package com.dm.ssc.drjump;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ResourceManager {
	private AssetManager manager;
	private static ResourceManager instance;

	/**
	 * The instance is created on the first call and shared by every later caller.
	 */
	public static ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	private ResourceManager() {
		manager = new AssetManager();
	}

	public boolean isLoadingOver() {
		// Each call moves loading forward one step and returns true once nothing is left in the
		// queue, so it has to be polled.
		return manager.update();
	}

	public float getLoadingProcess() {
		// Returns progress as a fraction from 0 to 1.
		return manager.getProgress();
	}

	// /////mainscreen///////////////////
	final String MAIN_SCREEN = "image_main/mainscreen.pack";
	TextureAtlas mainScreenTextureAtlas;
	public TextureRegion mainScreenBackground, mainScreenRate,
			mainScreenMoreGame, mainScreenPlay;

	public void loadMainScreen() {
		manager.load(MAIN_SCREEN, TextureAtlas.class);
	}

	public void initMainScreen() {
		// Region fields are null for any name the atlas does not contain.
		mainScreenTextureAtlas = manager.get(MAIN_SCREEN, TextureAtlas.class);
		mainScreenBackground = mainScreenTextureAtlas.findRegion("background");
		mainScreenRate = mainScreenTextureAtlas.findRegion("rate");
		mainScreenMoreGame = mainScreenTextureAtlas.findRegion("moregame");
		mainScreenPlay = mainScreenTextureAtlas.findRegion("play");
	}

	/**
	 * This atlas is loaded and kept, but no regions are taken from it here.
	 */
	final String GAME_SCREEN = "image_game/mainscreen.pack";
	TextureAtlas gameScreenTextureAtlas;

	public void loadGameScreen() {
		manager.load(GAME_SCREEN, TextureAtlas.class);
	}

	public void initGameScreen() {
		gameScreenTextureAtlas = manager.get(GAME_SCREEN, TextureAtlas.class);
	}

}
