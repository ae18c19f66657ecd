/*
 * Keeps one lazily created shared object that loads a boolean flag from a libGDX Preferences
 * store, defaulting to true, and writes it back, flushing to storage only when asked.
 */
package com.dm.ssc.drjump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GameData {

    public static final float WIDTH = 480, HEIGHT = 800;
    static GameData instance;
    boolean item1;
    final String PREFERENCE_NAME = "doodle_game_x";
    Preferences preference;

    public static GameData getInstance() {
        if (instance == null)
            instance = new GameData();
        return instance;
    }

    private GameData() {
        // Gdx.app is set only once the application starts, so getInstance must come after that.
        preference = Gdx.app.getPreferences(PREFERENCE_NAME);
    }

    public void initData() {
        item1 = preference.getBoolean("XXX", true);
    }

    public void saveItem1Data(boolean isFlush) {
        preference.putBoolean("XXX", item1);
        if (isFlush)
            preference.flush();
    }
}
