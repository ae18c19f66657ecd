/*
 * Runs the whole game as one libGDX screen: the static stageStatu field is a state machine, render
 * switches on it to pick which Stage objects to act and draw each frame, and the set*Input methods
 * choose which stage receives touches through the input multiplexer. The constructor queues
 * atlases, music and sounds in an AssetManager and reads saved progress from Preferences; once the
 * loading timer runs out or the opening comic ends, initGame builds the remaining stages. During
 * play, render advances the distance, asks the Doctor for collisions, turns map items into pooled
 * Obstacle actors through addObstacles and recycles the ones that scroll off. A death runs an
 * animation, then the revive countdown, then gameover, which stores best scores, gold and the
 * unlocked level. Gold, the adFree flag and the billing handler live on
 * Doodle2DActivity._instance, and platform requests are sent as numbered messages through
 * Platform.getHandler.
 */
package com.doodlemobile.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dm.ssc.drjump.Doodle2DActivity;
import com.dm.ssc.drjump.FlurryHelper;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.item.Background;
import com.doodlemobile.item.BlackBackground;
import com.doodlemobile.item.Doctor;
import com.doodlemobile.item.ItemData;
import com.doodlemobile.item.NumberRender;
import com.doodlemobile.item.Obstacle;

import java.util.ArrayList;
import java.util.Random;

public class GameScreen extends BaseScreen {

	/**
	 * Log tag used by the music stop and play error handlers.
	 */
	String TAG = "GameScreen";

	/**
	 * Checked by pause and resume to decide whether to stop or restart music; nothing in this
	 * class assigns it.
	 */
	public static boolean hasFocus;

	/**
	 * Single store opened in the constructor as "dr_jump"; keys used here are best, best2, best3,
	 * rate, first, music, max, gold and adfree, and each change is followed by flush before it is
	 * relied on.
	 */
	public static Preferences pref;

	/**
	 * Current screen state, one of the STAGE_ values below; render, handleBackClick and mResume
	 * all branch on it, and it starts at STAGE_LOADING.
	 */
	public static int stageStatu = -1;
	/**
	 * The two negative states run before initGame has built the game stages; the shop has no state
	 * of its own and is drawn as an overlay while isShopShow, isGameShopShow or isSelectStoreShow
	 * is set.
	 */
	public static final int STAGE_MANHUA = -2;
	public static final int STAGE_LOADING = -1;
	public static final int STAGE_MAIN = 0;
	public static final int STAGE_GAME = 1;
	static final int STAGE_OVER = 2;
	static final int STAGE_QUIT = 3;
	static final int STAGE_SHOP = 4;
	static final int STAGE_SELECT = 5;
	
	//select stage
	Stage selectStage;
	
	TextureAtlas selectAtlas;
	
	
	
	//loading
	TextureAtlas loadingAtlas;

	/**
	 * Eight frames "dong1" to "dong8" that LoadingPlayer loops as its animation.
	 */
	TextureRegion[] loadingRegions = new TextureRegion[8];

	TextureRegion dot;
	TextureRegion yuan;
	TextureRegion loading;

	LoadingPlayer loadingPlayer;

	/**
	 * Counts runs started by restart; gameover resets it to 0 once it reaches 3 and then sends
	 * message 9 when adFree is false.
	 */
	public static int playTime;

	/**
	 * Read from the "first" key with a default of true; the constructor clears and saves it before
	 * the first comic, so the comic plays automatically only once per install.
	 */
	boolean isFirstGame;
	
	/**
	 * Loaded from the "music" key; every music and sound play call checks it, and the music
	 * buttons write it back.
	 */
	boolean isMusicOn;

	Stage loadingStage;
	Stage manHuaStage;

	Image manHuaImage1;
	Image manHuaImage2;
	Image manHuaImage3;

	TextureRegion diban;

	/**
	 * Ground line: map row 11 is placed at this y, and the flag stands on it.
	 */
	final float START_Y = 118f;
	/**
	 * World scroll speed in units per second, shared by the backgrounds, obstacles, the flag and
	 * the distance counters.
	 */
	final float SPEED = 350;

	/**
	 * Assets are queued in the constructor and finished by repeated update calls, either from the
	 * loading branch of render or from the busy-wait at the end of the comic.
	 */
	AssetManager manager = new AssetManager();
	
	//cache resources
	TextureRegion[] shopItems = new TextureRegion[6];
	/**
	 * Eight "ren" regions handed to the Doctor as its frames.
	 */
	TextureRegion[] player = new TextureRegion[8];

	TextureRegion[] trees1 = new TextureRegion[2];
	/**
	 * Each items array holds the region for obstacle index k in slot k - 1, which is why
	 * addObstacles reads newdata.index - 1.
	 */
	TextureRegion[] items1 = new TextureRegion[16];
	TextureRegion[] yun1 = new TextureRegion[3];
	
	TextureRegion[] trees2 = new TextureRegion[2];
	TextureRegion[] items2 = new TextureRegion[16];
	TextureRegion[] yun2 = new TextureRegion[3];
	
	TextureRegion[] trees3 = new TextureRegion[3];
	TextureRegion[] items3 = new TextureRegion[16];
	TextureRegion[] yun3 = new TextureRegion[1];

	TextureRegion[] distanceNumberRegions = new TextureRegion[10];
	TextureRegion[] shopGoldNumbers = new TextureRegion[10];

	Stage gameStage;
	Background background1;
	Background background2;
	Background background3;

	/**
	 * Base y of the distance HUD; during play render adds the camera offset so the HUD keeps its
	 * place on screen.
	 */
	float distanceY = 440;
	
	TextureAtlas season1Atlas;
	TextureAtlas season2Atlas;
	TextureAtlas season3Atlas;
	
	Stage season1Stage;
	Stage season2Stage;
	Stage season3Stage;

	TextureRegion s1lian1;
	TextureRegion s1lian2;
	TextureRegion s2lian1;
	TextureRegion s2lian2;
	TextureRegion s3lian1;
	TextureRegion s3lian2;

	TextureRegion block1Region;
	TextureRegion block2Region;
	TextureRegion block3Region;

	Doctor doctor;

	Stage mainStage;
	
	//common stage
	Stage uiStage;
	
	TextureAtlas gameAtlas;

	TextureRegion menu;
	TextureRegion retry;

	Sound buttonSound;
	Sound loseSound2;
	Music music;
	Music musicMain;

	Flag startPoint;

	NumberRender distanceNumberRender;
	Image distanceWord;

	/**
	 * Scroll covered since the current map segment started; addObstacles compares item x positions
	 * with it, and it is zeroed when a new map is picked, on restart and on revive.
	 */
	float distance;
	/**
	 * Scroll covered since the last map switch; revive subtracts it from totalDistance, so a
	 * revive loses the progress made inside the current map.
	 */
	float backDistance;
	/**
	 * Whole-run distance; the displayed score is this divided by 10, so 350 units per second show
	 * as 35 per second.
	 */
	float totalDistance;

	// ///Item
	int currentIceIndex = 1;
	/**
	 * Ice ids count upward from 1 and block ids downward from -1 across every readMap call, since
	 * none of these counters is reset between files; the opposite signs let render tell an ice hit
	 * from a block hit by the sign of checkCollide's result.
	 */
	int currentBlockIndex = -1;

	int lastIceX = -1;
	int lastIceY = -1;

	/**
	 * Item most recently examined by addObstacles.
	 */
	ItemData newdata;

	// ///////revive
	NumberRender reviveLifePriceNumber;
	/**
	 * reviveLifePriceNumber shows revivePrice; reviveCost is not assigned in this class.
	 */
	NumberRender reviveCost;
	/**
	 * Revives taken in the current run; reset by restart and used by revive to raise the price on
	 * every third revive.
	 */
	int reviveNumber;
	Stage reviveStage;
	NumberRender reviveTime;

	/**
	 * Slot 0 and slot 1 both hold "r1", and slots 2 and 3 hold "r2" and "r3", for the 3-2-1
	 * countdown.
	 */
	TextureRegion[] reviveNumberRegions = new TextureRegion[4];
	/**
	 * Gold charged for the next revive; restart sets it to 1 and revive doubles it every third
	 * revive up to 16.
	 */
	int revivePrice;

	// ///GameOver//////
	BlackBackground black;
	/**
	 * Next ItemData of the current map to spawn; it reaching the map's size means the map is fully
	 * spawned.
	 */
	public int currentItemIndex;
	/**
	 * Which map of the current level's array is being spawned.
	 */
	public int currentMapIndex;

	Stage gameOverStage;

	NumberRender gameOverBestScore;
	NumberRender gameOverScore;
	NumberRender gameOverRecordNumber;
	Image newRecord;

	// /////quit///////
	Image quitTitle;
	Image yes;
	Image no;
	Image moregame;
	/**
	 * Two layouts for the quit dialog: the low one (buttons at y 20, title at 400) while the
	 * platform's small full-screen view is requested, and the raised one (200 and 300) otherwise.
	 */
	final float QUIT_Y = 20;
	final float QUIT_TITLE_Y = 400;
	final float QUIT_Y_2 = 200;
	final float QUIT_TITLE_Y_2 = 300;

	Stage quitStage;
	
	int mapShowNumber;
	
	//shop
	boolean isShopShow;
	
	Stage shopStage;
	
	TextureRegion shopBg;
	TextureRegion shopGoldBgRegion;
	
	TextureAtlas shopAtlas;
	
	NumberRender shopInMainNumberRender;
	
	//rate
	boolean isRateStageShow;
	Stage rateStage;
	boolean isRated;
	
	//saleStage
	Stage saleStage;
	boolean isSaleStageShow;
	
	//render
	boolean isGameShopShow;
	/**
	 * True while the revive countdown overlay is up in STAGE_OVER; render then draws reviveStage
	 * instead of the game-over panel.
	 */
	boolean isReviveShow;
	
	/**
	 * Pool of Obstacle actors; freed obstacles come back out of obtain instead of new allocations.
	 */
	private final Pool<Obstacle> obstaclePool = new Pool<Obstacle>(50) {
		protected Obstacle newObject() {
			return new Obstacle();
		}
	};
	/**
	 * Live obstacles in spawn order; the ice and block loops in render stop early on the
	 * assumption that ids follow this order.
	 */
	Array<Obstacle> obstacles;
	/**
	 * Obstacles removed from their stage during a loop or an action are collected here and freed
	 * afterwards, so obstacles is never changed while it is being iterated.
	 */
	Array<Obstacle> toDeleteObstacles;
	
	//select
	int currentSelectLevel;
	/**
	 * Set while the shop was opened from the unlock dialog, so closing the shop returns to the
	 * level select.
	 */
	boolean isSelectStoreShow;
	Image select1;
	Image select2;
	Image select3;
	
	Image select22;
	Image select32;
	/**
	 * Five text images "wenzi0" to "wenzi4": 0 and 1 are the unlock dialog messages, 2 to 4 are
	 * the tappable lock labels on levels 2 and 3.
	 */
	final Image[] selectWenZi = new Image[5];
	
	/**
	 * [0] is the unlock button and [1] closes the dialog; whether [0] is visible doubles as the
	 * "dialog open" flag that every level tap checks.
	 */
	final Image[] selectButton = new Image[2];
	
	Image selectBack;
	
	/**
	 * Highest unlocked level, 1 to 3, saved under "max".
	 */
	public int maxLevel;
	public int currentLevel;
	
	int bestScore1;
	int bestScore2;
	int bestScore3;
	
	/**
	 * Counts new best scores; the third one, if the player has not been asked yet, opens the rate
	 * dialog and resets the count.
	 */
	public int bestScoreTime;
	
	/**
	 * One list of items per map file: 10 maps for level 1 and 7 each for levels 2 and 3, filled by
	 * readMap in initGame.
	 */
	ArrayList<ItemData>[] mapData1 = new ArrayList[10];
	ArrayList<ItemData>[] mapData2 = new ArrayList[7];
	ArrayList<ItemData>[] mapData3 = new ArrayList[7];
	
	/**
	 * Closes the unlock dialog, routes touches to this screen then selectStage, and refreshes the
	 * lock art; it does not install the multiplexer itself, so it works only once setMainInput,
	 * setOverInput or setShopInput has made the multiplexer the input processor.
	 */
	void setSelectInput() {
		unlockShow(false);
		inputMultiplexer.clear();
		inputMultiplexer.addProcessor(this);
		inputMultiplexer.addProcessor(selectStage);
		
		unlockNewLevel();
	}
	
	/**
	 * Slanted edge of the level 3 picture: below x 400 it rises as 100 + x/2, from 400 on it falls
	 * as 233 - (x - 400)/2; for x = 200 the limit is 200, so a touch at (200, 180) counts and one
	 * at (200, 250) does not.
	 */
	float getLowY(float x) {
		return x < 400 ? (100 + x * 0.5f) :  (233 - (x - 400) * 0.5f);
	}
	
	void initSelectStage() {
		selectStage = new Stage(800, 480, false);
		
		select1 = new Image(selectAtlas.findRegion("a"));
		select1.setPosition(0, 86);
		select1.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning true is what makes the listener receive the matching touchUp, where
				// the level actually starts.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// While the unlock dialog is open, taps on the level pictures do nothing.
				if (!selectButton[0].isVisible()) {
					currentLevel = 1;
					// setGameInput runs before restart so input is switched off and the game track
					// is playing when the run begins.
					setGameInput();
					stageStatu = STAGE_GAME;
					restart();
					buttonSound();
				}
				
			}});
		selectStage.addActor(select1);
		
		select2 = new Image(selectAtlas.findRegion("b"));
		select2.setPosition(406, 86);
		select2.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// Level 2 starts only once maxLevel has reached 2; before that the tap is ignored
				// here and the lock label handles unlocking.
				if (!selectButton[0].isVisible() && maxLevel >= 2) {
					currentLevel = 2;
					setGameInput();
					stageStatu = STAGE_GAME;
					restart();
					buttonSound();
				}
				
			}});
		selectStage.addActor(select2);
		
		select3 = new Image(selectAtlas.findRegion("c"));
		select3.setPosition(0, 0);
		select3.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// only the area below the diagonal edge reacts to touches
				float touchX = event.getStageX();
				float touchY = event.getStageY();

				// Returning false means touchUp is never delivered for this touch, so a tap above
				// the edge cannot start level 3.
				return touchY <= getLowY(touchX);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!selectButton[0].isVisible() && maxLevel >= 3) {
					currentLevel = 3;
					setGameInput();
					stageStatu = STAGE_GAME;
					restart();
					buttonSound();
				}
				
			}
			});
		selectStage.addActor(select3);
		
		select22 = new Image(selectAtlas.findRegion("b2"));
		// The b2 and c2 overlays ignore touches so taps fall through to select2 and select3
		// beneath them.
		select22.setTouchable(Touchable.disabled);
		select22.setPosition(406, 86);
		selectStage.addActor(select22);
		
		select32 = new Image(selectAtlas.findRegion("c2"));
		select32.setPosition(0, 0);
		select32.setTouchable(Touchable.disabled);
		selectStage.addActor(select32);
		
		for (int i = 0; i < selectWenZi.length; i++) {
			selectWenZi[i] = new Image(selectAtlas.findRegion("wenzi" + i));
		}
		// Actors draw in the order they are added, so the dialog messages wenzi1 and wenzi0 sit on
		// top of the lock labels.
		selectStage.addActor(selectWenZi[4]);
		selectStage.addActor(selectWenZi[3]);
		selectStage.addActor(selectWenZi[2]);
		selectStage.addActor(selectWenZi[1]);
		selectStage.addActor(selectWenZi[0]);
		// Both dialog messages are centred and hidden until unlockShow shows one of them.
		selectWenZi[0].setVisible(false);
		selectWenZi[0].setPosition(400 - selectWenZi[0].getWidth() / 2, 240 - selectWenZi[0].getHeight() / 2);
		selectWenZi[1].setVisible(false);
		selectWenZi[1].setPosition(400 - selectWenZi[0].getWidth() / 2,
				240 - selectWenZi[0].getHeight() / 2);
		selectWenZi[0].setVisible(false);
		selectWenZi[1].setVisible(false);
		
		selectWenZi[2].setPosition(500, 240);
		selectWenZi[2].addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// canTouch both throttles the tap and starts a new 100 ms window; an open dialog
				// blocks reopening.
				if (!canTouch() || selectButton[0].isVisible()) {
					return false;
				}
				currentSelectLevel = 2;
				unlockShow(true);
				return true;
			}
		});
		// wenzi3 and wenzi4 share the same spot and both open the level 3 dialog; which one is
		// visible depends on maxLevel.
		selectWenZi[3].addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!selectButton[0].isVisible()) {
					currentSelectLevel = 3;
					unlockShow(true);
					return true;
				}
				return false;
			}
		});
		selectWenZi[3].setPosition(270, 20);
		selectWenZi[4].addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!canTouch() || selectButton[0].isVisible()) {
					return false;
				}
				currentSelectLevel = 3;
				unlockShow(true);
				return true;
			}
		});
		selectWenZi[4].setPosition(270, 20);

		
		// Initial lock labels per maxLevel: at 1 the wenzi4 label is shown, at 2 only wenzi3, at 3
		// none.
		if (maxLevel == 1) {
			selectWenZi[3].setVisible(false);
			selectWenZi[4].setVisible(true);
		} else if (maxLevel == 2) {
			selectWenZi[2].setVisible(false);
			selectWenZi[3].setVisible(true);
			selectWenZi[4].setVisible(false);
		} else if (maxLevel == 3) {
			selectWenZi[2].setVisible(false);
			selectWenZi[3].setVisible(false);
			selectWenZi[4].setVisible(false);
		}
		
		selectBack = new Image(selectAtlas.findRegion("back"));
		selectBack.setPosition(10, 10);
		// Back arrow returns to the main menu; it consumes the touch even when the throttle
		// rejects it.
		selectBack.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch()) {
					stageStatu = STAGE_MAIN;
					setMainInput();
				}
				return true;
			}
		});
		selectStage.addActor(selectBack);
		
		selectButton[0] = new Image(selectAtlas.findRegion("unlock"));
		selectButton[0].setVisible(false);
		selectButton[0].setPosition(400 - selectButton[0].getWidth() / 2, 150);
		selectButton[0].addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// The gap between the requested level and maxLevel sets the price: a gap of 1
				// costs 50 gold and raises maxLevel by one, a gap of 2 (level 3 from level 1)
				// costs 100 and jumps straight to 3; a gap of 0 or less does nothing.
				if (currentSelectLevel - maxLevel == 1) {
					if (Doodle2DActivity._instance.gold >= 50) {
						Doodle2DActivity._instance.gold -= 50;
						maxLevel++;
						pref.putInteger("max", maxLevel);
						pref.putInteger("gold", Doodle2DActivity._instance.gold);
						unlockNewLevel();
						unlockShow(false);
						pref.flush();
					} else {
						// Not enough gold opens the shop over the select stage; isSelectStoreShow
						// makes the shop's X and the back key return here.
						isSelectStoreShow = true;
						setShopInput();
					}
				} else if (currentSelectLevel - maxLevel == 2) {
					if (Doodle2DActivity._instance.gold >= 100) {
						Doodle2DActivity._instance.gold -= 100;
						maxLevel = 3;
						pref.putInteger("max", maxLevel);
						pref.putInteger("gold", Doodle2DActivity._instance.gold);
						unlockNewLevel();
						unlockShow(false);
						pref.flush();
					} else {
						setShopInput();
						isSelectStoreShow = true;
					}
				}
				return true;
			}});
		selectStage.addActor(selectButton[0]);
		
		selectButton[1] = new Image(selectAtlas.findRegion("tuichu"));
		selectButton[1].setVisible(false);
		selectButton[1].setPosition(560, 300);
		// Close button of the unlock dialog.
		selectButton[1].addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				unlockShow(false);
				return true;
			}});
		selectStage.addActor(selectButton[1]);
		
		// Applies the unlocked-level visibility once the actors exist.
		unlockNewLevel();
	}
	
	/**
	 * Only shows newly unlocked pictures and hides their lock art; it never hides anything for
	 * maxLevel 1, which relies on the initial visibility set in initSelectStage.
	 */
	void unlockNewLevel() {
		switch (maxLevel) {
		case 1:
			break;
		case 2:
			select2.setVisible(true);
			selectWenZi[3].setVisible(true);
			select22.setVisible(false);
			selectWenZi[2].setVisible(false);
			selectWenZi[4].setVisible(false);
			break;
		case 3:
			select3.setVisible(true);
			select2.setVisible(true);
			select22.setVisible(false);
			select32.setVisible(false);
			selectWenZi[2].setVisible(false);
			selectWenZi[3].setVisible(false);
			selectWenZi[4].setVisible(false);
			break;
		}
	}
	
	/**
	 * Shows or hides the unlock dialog; the wenzi0 message is used only for the 100 gold case of
	 * unlocking level 3 from level 1, wenzi1 for every other unlock.
	 */
	void unlockShow(boolean isShow) {
		selectButton[0].setVisible(isShow);
		selectButton[1].setVisible(isShow);
		
		if (isShow) {
			if (currentSelectLevel == 3 && maxLevel == 1) {
				selectWenZi[0].setVisible(true);
				selectWenZi[1].setVisible(false);
			} else {
				selectWenZi[0].setVisible(false);
				selectWenZi[1].setVisible(true);
			}
		} else {
			selectWenZi[0].setVisible(false);
			selectWenZi[1].setVisible(false);
		}
	}
	
	/**
	 * Fills one season's tree, cloud and item arrays from its atlas by name ("shu1", "yun1", "a1"
	 * and so on), then hands them to the Background and adds it as the first actor of the season
	 * stage, so obstacles added later draw above it.
	 */
	void initSeason(Stage currentStage, TextureRegion[] trees, TextureRegion[] yuns, TextureRegion[] items, TextureAtlas currentAtlas, Background background) {
		for (int i = 0; i < trees.length; i++) {
			trees[i] = currentAtlas.findRegion("shu" + (i + 1));
		}

		for (int i = 0; i < yuns.length; i++) {
			yuns[i] = currentAtlas.findRegion("yun" + (i + 1));
		}

		for (int i = 0; i < items.length; i++) {
			// Slot 7 reuses slot 6's region, and slots 9 and 11 load "a11" and "a13", so those two
			// regions each end up in two slots (9 and 10, 11 and 12).
			if (i == 7) { // no 8
				items[i] = items[6];
			} else if (i == 9) {
				items[i] = currentAtlas.findRegion("a11");
			} else if (i == 11) {
				items[i] = currentAtlas.findRegion("a13");
			} else {
				items[i] = currentAtlas.findRegion("a" + (i + 1));
			}
		}
		
		
		// The Background gets ground, sky, trees, clouds and the tree backdrop, plus SPEED.
		background.init(currentAtlas.findRegion("dimian"),
				currentAtlas.findRegion("tian"), trees, yuns,
				currentAtlas.findRegion("shubeijing"), SPEED);
		currentStage.addActor(background);
	}
	
	/**
	 * The comic panels come from loadingAtlas, which is loaded synchronously, so the comic can run
	 * before the AssetManager has finished.
	 */
	void initManhuaStage() {
		manHuaStage = new Stage(800, 480, false);
		manHuaImage1 = new Image(loadingAtlas.findRegion("a"));
		manHuaImage2 = new Image(loadingAtlas.findRegion("b"));
		manHuaImage3 = new Image(loadingAtlas.findRegion("c"));
		
		manHuaStage.addActor(manHuaImage1);
		manHuaStage.addActor(manHuaImage2);
		manHuaStage.addActor(manHuaImage3);
	}
	
	/**
	 * Plays the three-panel comic with input switched off; it ends at about 4 s (third panel
	 * starts at 2.5 s, moves for 1 s, then 0.5 s pause) by finishing the load and opening the main
	 * menu.
	 */
	void startManHua() {
		stageStatu = STAGE_MANHUA;
		Gdx.input.setInputProcessor(null);
		
		// Panels start off-screen: the first to the left at the top, the second to the right at
		// the top, the third below the bottom edge.
		manHuaImage1.setPosition(-manHuaImage1.getWidth(), 480);
		manHuaImage2.setPosition(800, 480);
		manHuaImage3.setPosition(0, -manHuaImage3.getHeight());
		manHuaImage1.clearActions();
		manHuaImage2.clearActions();
		manHuaImage3.clearActions();
		// clearActions lets a replay from the story button restart the slide-ins from scratch.
		manHuaImage1.addAction(sequence(delay(0.5f), moveTo(0, 480 - manHuaImage1.getHeight(), 1)));
		manHuaImage2.addAction(sequence(delay(1.5f), moveTo(800 - manHuaImage2.getWidth(), 480 - manHuaImage2.getHeight(), 1)));
		manHuaImage3.addAction(sequence(delay(2.5f), moveTo(0, 0, 1), delay(0.5f), run(new Runnable(){
			@Override
			public void run() {
				// Blocks the render thread until every queued asset is loaded, because initGame
				// reads them with manager.get, which needs them finished.
				while(!manager.update()) {}
				// The story button replays the comic over a game that is already made.
				if (gameStage == null)
					initGame();
				stageStatu = STAGE_MAIN;
				setMainInput();
			}}
		)));
	}

	private void playSound(Sound sound) {
	}

	/**
	 * Exceptions from the audio backend are swallowed so a sound failure never interrupts the game
	 * flow.
	 */
	public void playMainMusic() {
		try {
			if (isMusicOn){
				musicMain.play();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * music stays null until initGame assigns it, so the null check covers a pause during loading.
	 */
	void stopGameMusic() {
		try {
			if (music != null && music.isPlaying()) {
				music.stop();
			}
		} catch (Exception e) {
			Gdx.app.error(TAG, "stopGameMusic" + e.getMessage());
		}
	}

	public void playGameMusic() {
		try {
			if (isMusicOn) {
				music.play();
			}
		} catch (Exception e) {
			Gdx.app.error(TAG, "playGameMusic" + e.getMessage());
		}
	}

	void stopMainMusic() {
		try {
			if (musicMain != null && musicMain.isPlaying()) {
				musicMain.stop();
			}
		} catch (Exception e) {
			Gdx.app.error(TAG, "stop main" + e.getMessage());
		}
	}

	public void buttonSound() {
		try {
			if (isMusicOn) {
				buttonSound.play();
			}
		} catch (Exception e) {
		}
	}

	public void loseSound() {
		try {
			if (isMusicOn) {
				loseSound2.play();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Picks the map set by currentLevel; any value other than 1 to 3 yields null.
	 */
	ArrayList<ItemData>[] getMapData() {
		switch (currentLevel) {
		case 1:
			return mapData1;
		case 2:
			return mapData2;
		case 3:
			return mapData3;
		}
		return null;
	}
	
	Stage getCurrentSeasonGameStage() {
		switch (currentLevel) {
		case 1:
			return season1Stage;
		case 2:
			return season2Stage;
		case 3:
			return season3Stage;
		}
		return null;
	}

	/**
	 * Back key handling per state; STAGE_GAME, STAGE_LOADING and STAGE_MANHUA have no case, so
	 * back is ignored during play, loading and the comic.
	 */
	@Override
	protected void handleBackClick() {
		super.handleBackClick();
		switch (stageStatu) {
		case STAGE_MAIN:
			// On the main menu back closes the shop overlay first, then dismisses the platform's
			// small full-screen view if it is showing, and only otherwise opens the quit dialog.
			if (canTouch()) {
				if (isShopShow) {
					isShopShow = false;
					setMainInput();
				} else {
					if (Platform.isFullScreenSmallShowing()) {
						try {
							Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(16);
						} catch (Exception e) {	
						}
					} else {
						stageStatu = STAGE_QUIT;
						setQuitInput();
					}
				}
			}
			break;
		// After a death back closes the rate dialog; during the revive countdown it only closes a
		// shop opened from it; otherwise it returns to the main menu with the obstacles cleared.
		case STAGE_OVER:
			if (isRateStageShow) {
				isRateStageShow = false;
				setOverInput();
			} else if (isReviveShow) {
				// Closing the shop restarts the revive countdown from 3 through setReviveShow.
				if (isGameShopShow) {
					isGameShopShow = false;
					buttonSound();
					setReviveShow();
				}
			} else {
				// A showing small full-screen view takes the back press first.
				if (Platform.isFullScreenSmallShowing()) {
					try {
						Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(16);
					} catch (Exception e) {
							
					}
				} else {
					stageStatu = STAGE_MAIN;
					buttonSound();
					clearObstacles();
					try {
						Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(6);
					} catch (Exception e) {}
					setMainInput();
				}
			}
			break;
		case STAGE_QUIT:{
			if (canTouch()) {
				stageStatu = STAGE_MAIN;
				setMainInput();
				buttonSound();
				try {
					Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(16);
				} catch (Exception e) {
				}
			}
			break;
		}
		// On the level select back closes, in order, the unlock dialog, then a shop opened from
		// it, and only then goes to the main menu; each break leaves the whole switch.
		case STAGE_SELECT:
			if (canTouch()) {
				if (selectButton[0].isVisible()) {
					unlockShow(false);
					break;
				} else {
					if (isSelectStoreShow) {
						isSelectStoreShow = false;
						setSelectInput();
						break;
					}
				}
				stageStatu = STAGE_MAIN;
				setMainInput();
			}
			break;
		}
	}

	/**
	 * Shows the distance HUD, switches from menu to game music and removes every input processor;
	 * in play touches are read by polling in render, not through events.
	 */
	void setGameInput() {
		distanceWord.setVisible(true);
		distanceNumberRender.setVisible(true);
		stopMainMusic();
		playGameMusic();
		Gdx.input.setInputProcessor(null);
	}
	
	/**
	 * Routes touches to the shop on top of whatever stage is drawn underneath; callers hide the
	 * main menu actors themselves when needed.
	 */
	void setShopInput() {
		distanceWord.setVisible(false);
		distanceNumberRender.setVisible(false);
		inputMultiplexer.clear();
		inputMultiplexer.addProcessor(this);
		inputMultiplexer.addProcessor(shopStage);
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	/**
	 * Makes every main menu actor visible again (the shop hides them), then re-hides the music
	 * button that does not match isMusicOn.
	 */
	void setMainInput() {
		distanceWord.setVisible(false);
		distanceNumberRender.setVisible(false);
		for (Actor a : mainStage.getActors()) {
			a.setVisible(true);
		}
		musicOn.setVisible(isMusicOn);
		musicOff.setVisible(!isMusicOn);
		stopGameMusic();
		playMainMusic();
		// The flag belongs to a run, so it is hidden on the menu.
		startPoint.setVisible(false);
		inputMultiplexer.clear();
		inputMultiplexer.addProcessor(this);
		inputMultiplexer.addProcessor(mainStage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		try {
			Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(6);
		} catch (Exception e) {}
	}

	/**
	 * Routes touches to the game-over panel with this screen first in line.
	 */
	void setOverInput() {
		distanceWord.setVisible(false);
		distanceNumberRender.setVisible(false);
		FlurryHelper.fl("over", "level", currentMapIndex + "");
		inputMultiplexer.clear();
		inputMultiplexer.addProcessor(this);
		inputMultiplexer.addProcessor(gameOverStage);
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	void setRateInput() {
		distanceWord.setVisible(false);
		distanceNumberRender.setVisible(false);
		inputMultiplexer.clear();
		inputMultiplexer.addProcessor(this);
		inputMultiplexer.addProcessor(rateStage);
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	/**
	 * When the platform's small full-screen view is ready, not showing and adFree is false, asks
	 * for it with message 17 and lowers the buttons to make room; the close listener set in
	 * initGame moves them back up.
	 */
	void setQuitInput() {
		distanceWord.setVisible(false);
		distanceNumberRender.setVisible(false);
		if (Platform.isFullScreenSmallIsReady() && !Platform.isFullScreenSmallShowing() && !Doodle2DActivity._instance.adFree) {
			try {
				Message msg = Platform.getHandler(Doodle2DActivity._instance).obtainMessage(17, true); 
		        Platform.getHandler(Doodle2DActivity._instance).sendMessage(msg);
			} catch (Exception e) {}
			setQuitP1();
		} else {
			setQuitP2();
		}
		
		inputMultiplexer.clear();
		inputMultiplexer.addProcessor(this);
		inputMultiplexer.addProcessor(quitStage);
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	/**
	 * Returning false lets every touch pass on to the stage added after this screen in the
	 * multiplexer.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	// / initGame ///////////
	private void initGame() {
		// Builds every game stage from the loaded assets, so the AssetManager must have finished;
		// order matters: gameAtlas must be set before the Flag constructor reads it, the digit
		// regions before the revive and game-over panels share them, and diban, menu and retry
		// before the rate and game-over stages use them.
		gameStage = new Stage(800, 480, false);
		gameAtlas = manager.get("game.pack", TextureAtlas.class);
		shopAtlas = manager.get("drshop.pack", TextureAtlas.class);
		
		season1Atlas = manager.get("season1.pack", TextureAtlas.class);
		season2Atlas = manager.get("season2.pack", TextureAtlas.class);
		season3Atlas = manager.get("season3.pack", TextureAtlas.class);
		
		selectAtlas = manager.get("select.pack", TextureAtlas.class);
		
		// Built first since it needs only selectAtlas; its listeners reach the game stage fields
		// only when tapped later.
		initSelectStage();
		
		season1Stage = new Stage(800, 480, false);
		season2Stage = new Stage(800, 480, false);
		season3Stage = new Stage(800, 480, false);
		
		background1 = new Background();
		background2 = new Background();
		background3 = new Background();

		initSeason(season1Stage, trees1, yun1, items1, season1Atlas, background1);
		initSeason(season2Stage, trees2, yun2, items2, season2Atlas, background2);
		initSeason(season3Stage, trees3, yun3, items3, season3Atlas, background3);
		
		s1lian1 = season1Atlas.findRegion("suolian");
		s1lian2 = season1Atlas.findRegion("suolian2");

		s2lian1 = season2Atlas.findRegion("suolian");
		s2lian2 = season2Atlas.findRegion("suolian2");
		
		s3lian1 = season3Atlas.findRegion("suolian");
		s3lian2 = season3Atlas.findRegion("suolian2");

		block1Region = season1Atlas.findRegion("a142");
		block2Region = season2Atlas.findRegion("a142");
		block3Region = season3Atlas.findRegion("a142");

		shopBg = shopAtlas.findRegion("shop");
		for (int i = 0; i < 6; i++) {
			shopItems[i] = shopAtlas.findRegion("item" + (i + 1));
		}
		
		// Both tracks loop; setLooping is wrapped because audio backends may throw.
		music = manager.get("game.ogg", Music.class);
		musicMain = manager.get("menu.ogg", Music.class);
		
		try { 
			music.setLooping(true);
			musicMain.setLooping(true);
		} catch (Exception e) {}
		buttonSound = manager.get("button.ogg", Sound.class);
		loseSound2 = manager.get("lose2.ogg", Sound.class);

		// Digits "n0" to "n9" shared by the distance HUD, the revive panel and the game-over
		// scores.
		for (int i = 0; i < distanceNumberRegions.length; i++) {
			distanceNumberRegions[i] = gameAtlas.findRegion("n" + i);
		}

		diban = gameAtlas.findRegion("diban");
		menu = gameAtlas.findRegion("menu");
		retry = gameAtlas.findRegion("retry");

		distanceNumberRender = new NumberRender(distanceNumberRegions,
				gameAtlas.findRegion("m"), 220, distanceY);
		distanceNumberRender.setVisible(false);
		gameStage.addActor(distanceNumberRender);

		distanceWord = new Image(gameAtlas.findRegion("distance"));
		distanceWord.setPosition(10, distanceY);
		distanceWord.setVisible(false);
		gameStage.addActor(distanceWord);

		// Flag placed on the ground line at x 500 and hidden until a map ends or a revive happens.
		startPoint = new Flag();
		startPoint.setSize(50, 50);
		startPoint.setY(START_Y);
		startPoint.setX(500);
		startPoint.setVisible(false);
		gameStage.addActor(startPoint);

		for (int i = 0; i < 8; i++) {
			player[i] = gameAtlas.findRegion("ren" + (i + 1));
		}

		doctor = new Doctor(player);
		gameStage.addActor(doctor);


		// Files map1 to map10.json, mapcandy1 to 7 and mapice1 to 7 are read in that order; the id
		// counters in readMap carry over from file to file.
		for (int i = 0; i < mapData1.length; i++) {
			mapData1[i] = new ArrayList<ItemData>();
			readMap(i, "map" +  (i + 1) + ".json", mapData1[i]);
		}
		
		for (int i = 0; i < mapData2.length; i++) {
			mapData2[i] = new ArrayList<ItemData>();
			readMap(i, "mapcandy" + (i + 1) + ".json", mapData2[i]);
		}
		
		for (int i = 0; i < mapData3.length; i++) {
			mapData3[i] = new ArrayList<ItemData>();
			readMap(i, "mapice" + (i + 1) + ".json", mapData3[i]);
		}
		
		// Fills the obstacle pool before any run starts.
		initObstacles();
		initGameOver();
		/** main stage****/
		mainStage = new Stage(800, 480, false);
		
		Image word = new Image(gameAtlas.findRegion("logo"));
		word.setPosition(400 - word.getWidth() / 2, 260);
		word.setOrigin(word.getWidth() / 2, word.getHeight() / 2);
		mainStage.addActor(word);
		
		
		// Replays the comic from the main menu; startManHua skips initGame when gameStage already
		// exists.
		final Image story = new Image(gameAtlas.findRegion("story"));
		story.setPosition(130, 20);
		story.setOrigin(story.getWidth() / 2, story.getHeight() / 2);
		story.addListener(new ClickListener(){
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Each menu button checks the state as well as the throttle so a tap during a
				// state change does nothing, then runs its effect after the 0.2 s press pulse.
				if (canTouch() && stageStatu == STAGE_MAIN) {
					story.addAction(sequence(getTouchAction(), run(new Runnable(){

						@Override
						public void run() {
							startManHua();
							buttonSound();
						}}
					)));
				}
				return true;
			}});
		mainStage.addActor(story);
		
		play = new Image(gameAtlas.findRegion("play"));
		play.setPosition(400 - play.getWidth() / 2, 180);
		play.setOrigin(play.getWidth() / 2, play.getHeight() / 2);
		// Endless pulse between 1.05 and 0.98 scale, 2 s each way.
		play.addAction(repeat(-1, sequence(
				Actions.scaleTo(1.05f, 1.05f, 2),
				Actions.scaleTo(0.98f, 0.98f, 2)
				)));
		play.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch() && stageStatu == STAGE_MAIN) {
					play.addAction(sequence(getTouchAction(),
							run(new Runnable(){
						@Override
						public void run() {
							stageStatu = STAGE_SELECT;
							setSelectInput();
						}})));
				}
				return true;
			}
		});
		mainStage.addActor(play);
		
		// Opens the shop over the menu and hides every main menu actor; setMainInput shows them
		// again.
		final Image shop = new Image(gameAtlas.findRegion("shop"));
		shop.setPosition(682, 20);
		shop.setOrigin(shop.getWidth() / 2, shop.getHeight() / 2);
		shop.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch() && stageStatu == STAGE_MAIN) {
					shop.addAction(sequence(getTouchAction(),run(new Runnable(){
						@Override
						public void run() {
							buttonSound();
							isShopShow = true;
							setShopInput();
							for (Actor actor : mainStage.getActors()) {
								actor.setVisible(false);
							}
						}})));
				}
				return true;
			}});
		mainStage.addActor(shop);
		
		// The two music buttons share one spot and exactly one is visible; each tap flips
		// isMusicOn, swaps them and saves the "music" key.
		musicOff = new Image(gameAtlas.findRegion("music0"));
		musicOn = new Image(gameAtlas.findRegion("music1"));
		
		musicOff.setPosition(580, 20);
		if (isMusicOn) {
			musicOff.setVisible(false);
		}
		// The origin is taken from the shop button's size, not the music button's.
		musicOff.setOrigin(shop.getWidth() / 2, shop.getHeight() / 2);
		musicOff.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch() && stageStatu == STAGE_MAIN) {
					musicOff.addAction(sequence(getTouchAction(),run(new Runnable(){
						@Override
						public void run() {
							isMusicOn = true;
							musicOff.setVisible(false);
							musicOn.setVisible(true);
							playMainMusic();
							pref.putBoolean("music", isMusicOn);
							pref.flush();
						}})));
				}
				return true;
			}});
		mainStage.addActor(musicOff);
		
		musicOn.setPosition(580, 20);
		if (!isMusicOn) {
			musicOn.setVisible(false);
		}
		musicOn.setOrigin(shop.getWidth() / 2, shop.getHeight() / 2);
		musicOn.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch() && stageStatu == STAGE_MAIN) {
					musicOn.addAction(sequence(getTouchAction(),run(new Runnable(){
						@Override
						public void run() {
							isMusicOn = false;
							musicOff.setVisible(true);
							musicOn.setVisible(false);
							pref.putBoolean("music", isMusicOn);
							pref.flush();
							stopMainMusic();
							stopGameMusic();
						}})));
				}
				return true;
			}});
		mainStage.addActor(musicOn);
		
		// Opens the store page for this app's package; the Intent is started through runOnUiThread
		// because the GL render thread must not start activities, and a toast reports failure.
		final Image rate = new Image(gameAtlas.findRegion("main_rate"));
		rate.setPosition(20, 20);
		rate.setOrigin(rate.getWidth() / 2, rate.getHeight() / 2);
		rate.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch() && stageStatu == STAGE_MAIN) {
					rate.addAction(sequence(getTouchAction(),run(new Runnable(){
						@Override
						public void run() {
							buttonSound();
							Doodle2DActivity._instance.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									Intent intent = new Intent(Intent.ACTION_VIEW);
							    	String str = "market://details?id="
											+ Doodle2DActivity._instance.getPackageName();
							    	intent.setData(Uri.parse(str));
							    	try {
										Doodle2DActivity._instance.startActivity(intent);
							    	} catch (Exception e) {
							    		Toast toast = Toast.makeText(Doodle2DActivity._instance.getBaseContext(), "Market Not Work", Toast.LENGTH_LONG);
							    		toast.show();
							    	}
								}});
						}})));
				}
				return true;
			}});
		mainStage.addActor(rate);
		
		// Unlike the other menu buttons it checks only the throttle and plays its sound before the
		// press pulse; afterwards it sends message 2.
		final Image more = new Image(gameAtlas.findRegion("moregame"));
		more.setPosition(400 - more.getWidth() / 2, 85);
		more.setOrigin(more.getWidth() / 2, more.getHeight() / 2);
		more.addListener(new ClickListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch()) {
					buttonSound();
					more.addAction(sequence(getTouchAction(), run(new Runnable(){
						@Override
						public void run() {
							try {
								Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(2);			
							} catch (Exception e) {}
						}})));
				}
				return true;
			}});
		mainStage.addActor(more);
		
		// Dialog stages are built after the main menu since they reuse regions from gameAtlas.
		initRateStage();
		initQuitStage();
		initReviveStage();
		initShopStage();
		
		
		// Zero speeds keep the backdrop still behind the menu until restart sets SPEED.
		background1.speed = 0;
		background2.speed = 0;
		background3.speed = 0;
		Obstacle.speed = 0;

		// When the platform's full-screen view closes, the quit buttons move back to the raised
		// layout.
		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {

			@Override
			public void onFullSCreenClosed() {
				setQuitP2();
			}
		});
	}

	private void initLoading() {

		// Loaded directly rather than through the AssetManager so the spinner and comic can show
		// while the manager is still loading.
		loadingAtlas = new TextureAtlas("loading.pack");
		// Loading stage uses an 800 by 400 viewport with aspect kept, unlike the 800 by 480 stages
		// elsewhere.
		loadingStage = new Stage(800, 400, true);

		for (int i = 0; i < 8; i++) {
			loadingRegions[i] = loadingAtlas.findRegion("dong" + (i + 1));
		}

		dot = loadingAtlas.findRegion("dian");
		yuan = loadingAtlas.findRegion("yuan");
		loading = loadingAtlas.findRegion("loading");

		// Constructing LoadingPlayer sets STAGE_LOADING, removes input and starts the timer that
		// render's 5 and 6 second checks measure from.
		loadingPlayer = new LoadingPlayer();

		loadingStage.addActor(loadingPlayer);
		
		initManhuaStage();
	}
	
	Image play;
	Image musicOff;
	Image musicOn;
	
	/**
	 * Shop overlay shared by the main menu, the revive panel and the level select; which one X
	 * returns to depends on the three show flags.
	 */
	void initShopStage() {
		shopStage = new Stage(800, 480, false);
		
		BlackBackground blackBg = new BlackBackground(shopAtlas.findRegion("black"));
		shopStage.addActor(blackBg);
		
		Image bg = new Image(shopBg);
		bg.setPosition(400 - bg.getWidth() / 2, 240 - bg.getHeight() / 2);
		shopStage.addActor(bg);
		
		for (int i = 0; i < 6; i++) {
			final int index = i;
			Image item = new Image(shopItems[i]);
			// Items sit in a 3 by 2 grid, 110 apart: item i goes to x = 240 + 110 * (i % 3), y =
			// 220 - 110 * (i / 3), so item 4 lands at (350, 110).
			item.setPosition(i % 3 * 110 + 240, 220 - i / 3 * 110);
			item.addListener(new ClickListener(){
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					if (!canTouch()) return false;
					buttonSound();
					// The item's position 0 to 5 is sent as the message code to the activity's
					// billHandler.
					Doodle2DActivity._instance.billHandler.sendEmptyMessage(index);
					return true;
				}
			});
			shopStage.addActor(item);
		}
		
		shopGoldBgRegion = shopAtlas.findRegion("gold_bg");
		
		//shop stage
		Image goldBg = new Image(shopGoldBgRegion);
		goldBg.setPosition(660, 432);
		shopStage.addActor(goldBg);
		
		for (int i = 0; i < 10; i++) {
			shopGoldNumbers[i] = shopAtlas.findRegion("n" + i);
		}
		// Gold counter for the shop; render refreshes it from Doodle2DActivity._instance.gold
		// every frame the shop is drawn, so purchases show up without extra calls.
		shopInMainNumberRender = new NumberRender(shopGoldNumbers, null, 760, 433);
		shopInMainNumberRender.n = Doodle2DActivity._instance.gold;
		shopStage.addActor(shopInMainNumberRender);
		
		Image x = new Image(shopAtlas.findRegion("X"));
		// X returns to whichever screen opened the shop, checking the select and revive flags
		// before falling back to the main menu.
		x.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				if (!canTouch()) return false;
				if (isSelectStoreShow) {
					isSelectStoreShow = false;
					setSelectInput();
				} else if (isGameShopShow) {
					isGameShopShow = false;
					buttonSound();
					setReviveShow();
				} else {
					isShopShow = false;
					buttonSound();
					setMainInput();
				}
				return true;
			}
		});
		
		x.setPosition(571, 330);
		shopStage.addActor(x);
		
	}
	
	/**
	 * Revive panel: gold display, a 3-2-1 countdown, a revive button priced by revivePrice and a
	 * skip button.
	 */
	void initReviveStage() {
		reviveStage = new Stage(800, 480, false);
		BlackBackground blackBg = new BlackBackground(gameAtlas.findRegion("black"));
		reviveStage.addActor(blackBg);
		
		// Loop fills slots 1 to 3; slot 0 is set separately below.
		for (int i = 1; i < 4; i++) {
			reviveNumberRegions[i] = gameAtlas.findRegion("r" + i);
		}
		
		reviveNumberRegions[0] = gameAtlas.findRegion("r1");
		Image goldBg = new Image(gameAtlas.findRegion("gold_bg"));
		goldBg.setPosition(660, 432);
		reviveStage.addActor(goldBg);
		
		// goldNumberInRevive and reviveLifePriceNumber reuse the distance digits.
		goldNumberInRevive = new NumberRender(distanceNumberRegions, null, 760, 433);
		reviveStage.addActor(goldNumberInRevive);
		
		reviveTime = new NumberRender(reviveNumberRegions, null, 385, 241); 
		reviveStage.addActor(reviveTime);
		
		Image word = new Image(gameAtlas.findRegion("saveme"));
		word.setPosition(325, 321);
		reviveStage.addActor(word);
		
		Image revive = new Image(gameAtlas.findRegion("revive"));
		revive.setOrigin(revive.getWidth() / 2, revive.getHeight() / 2);
		revive.setPosition(430, 166);
		// Works on touchUp, so touchDown returns true to receive it.
		revive.addListener(new ClickListener(){

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!canTouch()) return;
				// The countdown is stopped first so it cannot end the run while the player is
				// paying or in the shop.
				stopRevive();
				// With enough gold the price is deducted and saved before revive resumes play;
				// without it the shop opens and closing it restarts the countdown.
				if (Doodle2DActivity._instance.gold >= revivePrice) {
					FlurryHelper.fl("revive", "revive", "yes");
					stageStatu = STAGE_GAME;
					buttonSound();
					Doodle2DActivity._instance.gold -= revivePrice;
					pref.putInteger("gold", Doodle2DActivity._instance.gold);
					pref.flush();
					revive();
				} else {
					isGameShopShow = true;
					setShopInput(); 
				}
			}

			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}});
		reviveStage.addActor(revive);
		
		// Skip stops the countdown and removes input, and gameover then installs the game-over
		// input because the processor is null.
		final Image skip = new Image(gameAtlas.findRegion("skip"));
		skip.setOrigin(skip.getWidth() / 2, skip.getHeight() / 2);
		skip.setPosition(370 - skip.getWidth(), 166);
		skip.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch()) {
					skip.addAction(sequence(getTouchAction(), run(new Runnable() {
						@Override
						public void run() {
							stopRevive();
							isReviveShow = false;
							Gdx.input.setInputProcessor(null);
							gameover();
						}
					})));
				}
				return true;
			}
		});
		reviveStage.addActor(skip);
		
		reviveLifePriceNumber = new NumberRender(distanceNumberRegions, null, 525, 181);
		reviveStage.addActor(reviveLifePriceNumber);
	}
	
	NumberRender goldNumberInRevive;
	
	private void initGameOver() {
		
		// Game-over panel: frame, "new record" badge at the frame's top-right corner, score at y
		// 280, best at 235, and a record value at 193 that gameover sets to 1 when a new best
		// earns gold.
		gameOverStage = new Stage(800, 480, false);
		BlackBackground blackBg = new BlackBackground(gameAtlas.findRegion("black"));
		gameOverStage.addActor(blackBg);
		Image overBg = new Image(gameAtlas.findRegion("waikuang"));
		overBg.setPosition(400 - overBg.getWidth() / 2, 240 - overBg.getHeight() / 2);
		overBg.setOrigin(overBg.getWidth() / 2, overBg.getHeight() / 2);
		gameOverStage.addActor(overBg);

		newRecord = new Image(gameAtlas.findRegion("newrecord"));
		newRecord.setPosition(overBg.getRight() - newRecord.getWidth() / 2,
				overBg.getTop() - newRecord.getHeight() / 2);
		newRecord.setOrigin(newRecord.getWidth() / 2, newRecord.getHeight() / 2);
		newRecord.setVisible(false);
		gameOverStage.addActor(newRecord);

		gameOverBestScore = new NumberRender(distanceNumberRegions,
				gameAtlas.findRegion("m"), 500, 235);
		gameOverStage.addActor(gameOverBestScore);

		gameOverScore = new NumberRender(distanceNumberRegions,
				gameAtlas.findRegion("m"), 500, 280);
		gameOverStage.addActor(gameOverScore);

		gameOverRecordNumber = new NumberRender(distanceNumberRegions, null,
				500, 193);
		gameOverRecordNumber.n = 0;
		gameOverStage.addActor(gameOverRecordNumber);

		final Image overMenu = new Image(menu);
		overMenu.setOrigin(overMenu.getWidth() / 2, overMenu.getHeight() / 2);
		// Menu button returns to the level select, not the main menu, after clearing the obstacles
		// and sending message 6.
		overMenu.addListener(new ClickListener() {

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The state check stops repeated taps once the first has taken effect.
				if (!canTouch() || stageStatu == STAGE_MAIN)
					return;
				overMenu.addAction(sequence(getTouchAction(), run(new Runnable(){
					@Override
					public void run() {
						FlurryHelper.fl("over", "menu", "menu");
						stageStatu = STAGE_SELECT;
						buttonSound();
						clearObstacles();
						try {
							Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(6);
						} catch (Exception e) {}
						setSelectInput();
					}})));
			}

			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}
		});
		overMenu.setPosition(300 - overMenu.getWidth() / 2, 155
				- overMenu.getHeight() / 2);
		gameOverStage.addActor(overMenu);

		final Image overRetry = new Image(retry);
		overRetry.setOrigin(overRetry.getWidth() / 2, overRetry.getHeight() / 2);
		overRetry.setPosition(500 - overRetry.getWidth() / 2, 155
				- overRetry.getHeight() / 2);
		// Retry restarts the same level immediately, without the press pulse; the STAGE_GAME check
		// prevents a second restart from a quick double tap.
		overRetry.addListener(new ClickListener() {

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (!canTouch() || stageStatu == STAGE_GAME)
					return;
				setGameInput();
				FlurryHelper.fl("over", "overRetry", "overRetry");
				stageStatu = STAGE_GAME;
				buttonSound();
				restart();
			}

			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}
		});
		gameOverStage.addActor(overRetry);
	}

	private void initRateStage() {
		// Rate dialog shown by gameover after the third new best; both buttons return to the
		// game-over panel.
		rateStage = new Stage(800, 480, false);
		
		BlackBackground black = new BlackBackground(gameAtlas.findRegion("black"));
		rateStage.addActor(black);
		
		final Image overBg = new Image(diban);
		overBg.setPosition(400 - overBg.getWidth() / 2, 240 - overBg.getHeight() / 2);
		overBg.setOrigin(overBg.getWidth() / 2, overBg.getHeight() / 2);
		rateStage.addActor(overBg);
		
		final Image word = new Image(gameAtlas.findRegion("yuyan"));
		word.setPosition(400 - word.getWidth() / 2, 230);
		word.setOrigin(word.getWidth() / 2,  word.getHeight() / 2);
		rateStage.addActor(word);
		
		final Image title = new Image(gameAtlas.findRegion("rateus"));
		title.setPosition(400 - title.getWidth() / 2, 350);
		title.setOrigin(title.getWidth() / 2,  title.getHeight() / 2);
		rateStage.addActor(title);
		
		final Image rate = new Image(gameAtlas.findRegion("rate"));
		rate.setOrigin(rate.getWidth() / 2, rate.getHeight() / 2);
		// Rate sends message 6, opens the store page on the UI thread and closes the dialog.
		rate.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch()) {
					try {
						Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(6);
					} catch (Exception e) {
					}
					Doodle2DActivity._instance.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
					    	String str = "market://details?id="
									+ Doodle2DActivity._instance.getPackageName();
					    	intent.setData(Uri.parse(str));
					    	try {
								Doodle2DActivity._instance.startActivity(intent);
					    	} catch (Exception e) {
					    		Toast toast = Toast.makeText(Doodle2DActivity._instance.getBaseContext(), "Market Not Work", Toast.LENGTH_LONG);
					    		toast.show();
					    	}
						}});
					isRateStageShow = false;
					setOverInput();
				}
				return true;
			}});
		rate.setPosition(300 - rate.getWidth() / 2, 190 - rate.getHeight() / 2);
		rateStage.addActor(rate);
		
		final Image later = new Image(gameAtlas.findRegion("later"));
		later.setOrigin(later.getWidth() / 2, later.getHeight() / 2);
		later.setPosition(500 - later.getWidth() / 2, 190 - later.getHeight() / 2);
		later.addListener(new ClickListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch()) {
					isRateStageShow = false;
					setOverInput();
				}
				return true;
			}});
		rateStage.addActor(later);
	}

	/**
	 * Low layout for the quit dialog, used while the platform's small full-screen view is
	 * requested.
	 */
	void setQuitP1() {
		quitTitle.setY(QUIT_TITLE_Y);
		yes.setY(QUIT_Y);
		no.setY(QUIT_Y);
		moregame.setY(QUIT_Y);
	}

	void setQuitP2() {
		quitTitle.setY(QUIT_TITLE_Y_2);
		yes.setY(QUIT_Y_2);
		no.setY(QUIT_Y_2);
		moregame.setY(QUIT_Y_2);
	}

	void initQuitStage() {
		// Quit dialog: yes ends the app, no and more games return to the main menu and send
		// message 16.
		quitStage = new Stage(800, 480, false);
		black = new BlackBackground(gameAtlas.findRegion("black"));
		quitStage.addActor(black);

		quitTitle = new Image(gameAtlas.findRegion("exit"));
		quitTitle.setPosition(400 - quitTitle.getWidth() / 2,
				QUIT_TITLE_Y_2);
		quitStage.addActor(quitTitle);

		yes = new Image(gameAtlas.findRegion("yes"));
		yes.setPosition(600 - yes.getWidth() / 2, QUIT_Y);
		yes.addListener(new ClickListener() {

			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch()) {
					Gdx.app.exit();
				}
				return true;
			}
		});
		quitStage.addActor(yes);

		no = new Image(gameAtlas.findRegion("no"));
		no.addListener(new ClickListener() {

			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch()) {
					stageStatu = STAGE_MAIN;
					setMainInput();
					buttonSound();
					try {
						Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(16);
					} catch (Exception e) {
					}
				}
				return true;
			}
		});
		no.setPosition(200 - no.getWidth() / 2, QUIT_Y);
		quitStage.addActor(no);

		moregame = new Image(gameAtlas.findRegion("moregames"));
		moregame.setPosition(400 - moregame.getWidth() / 2, QUIT_Y);
		moregame.addListener(new ClickListener() {

			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				if (canTouch()) {
					buttonSound();
					try {
						Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(2);
					} catch (Exception e) {
					}
					stageStatu = STAGE_MAIN;
					setMainInput();
					buttonSound();
					try {
						Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(16);
					} catch (Exception e) {
					}
				}

				return true;
			}
		});
		quitStage.addActor(moregame);
	}
	
	/**
	 * Builds a stage with just a black background and reassigns the black field that initQuitStage
	 * also sets.
	 */
	void initSaleStage() {
		saleStage = new Stage(800, 480, false);
		
		black = new BlackBackground(gameAtlas.findRegion("black"));
		saleStage.addActor(black);
	}

	JsonReader jsonReader = new JsonReader();
	/**
	 * Every map has 12 rows; the width follows from the tile count.
	 */
	final int HEIGHT = 12;
	int mapWidth = 200;
	
	/**
	 * Reads the first layer's "data" tile array, which is row-major with 12 rows, and turns each
	 * non-zero tile into an ItemData, walking columns left to right and, within a column, rows
	 * from 11 (bottom) up to 0.
	 */
	void readMap(int mapIndex, String mapFileName, ArrayList<ItemData> mapData) {
		JsonValue jsonValue = jsonReader.parse(Gdx.files.internal(mapFileName));
		JsonValue layer = jsonValue.get("layers").child;
		JsonValue data = layer.get("data");
		// For 2400 tiles the width is 200 columns, 8000 units wide at 40 per tile.
		mapWidth = data.size / HEIGHT;
		for (int i = 0; i < mapWidth; i++) {
			for (int j = 11; j > -1; j--) {
				// Tile at column i, row j sits at i + mapWidth * j; with width 200, column 3 row
				// 10 is entry 2003 and lands at x 120, y 158.
				int index = data.getInt(i + mapWidth * j);
				// Zero marks an empty cell.
				if (index == 0) {
					continue;
				}
				// Because rows are walked upward, stacked tiles of index 6 in one column merge
				// into the item just added: three such tiles in rows 11, 10, 9 become one item at
				// y 118 with heightNumber 3.
				if (index == 6 && mapData.get(mapData.size() - 1).index == 6
						&& mapData.get(mapData.size() - 1).i == i) {
					mapData.get(mapData.size() - 1).heightNumber++;
				} else {
					ItemData itemData = new ItemData();
					itemData.heightNumber = 1;
					itemData.i = i;
					itemData.j = j;
					itemData.index = index;
					itemData.x = i * 40;
					// Row 11 maps to the ground line at 118 and each row above adds 40.
					itemData.y = (11 - j) * 40 + START_Y;
					// Ice tiles 12 and 13 that continue the previous ice tile's row from the
					// column just before share its iceIndex; any other ice tile starts a new id.
					if (index == 12 || index == 13) {
						if (currentIceIndex != -1 && lastIceX == i - 1
								&& lastIceY == j) {
							itemData.iceIndex = currentIceIndex;
							lastIceX = i;
						} else {
							itemData.iceIndex = ++currentIceIndex;
							lastIceX = i;
							lastIceY = j;
						}
					} else if (index == 14) {
						if (currentBlockIndex > 0) {
							currentBlockIndex = -1;
						}
						itemData.blockIndex = --currentBlockIndex;
					} else if (index == 15 || index == 16) {
						itemData.blockIndex = currentBlockIndex;
					}
					mapData.add(itemData);
				}
			}
		}
	}
	
	/**
	 * Acts and draws the season stage for currentLevel, falling back to season 1 for any other
	 * value.
	 */
	void renderSeasonStage() {
		switch(currentLevel) {
		case 1:
			season1Stage.act();
			season1Stage.draw();
			break;
		case 2:
			season2Stage.act();
			season2Stage.draw();
			break;
		case 3:
			season3Stage.act();
			season3Stage.draw();
			break;
		default:
			season1Stage.act();
			season1Stage.draw();
			break;
		}
	}

	@Override
	public void render(float delta) {
		// Each case acts and draws its stages in back-to-front order, overlays last.
		switch (stageStatu) {
		case STAGE_MANHUA:
			manHuaStage.act();
			manHuaStage.draw();
			break;
		case STAGE_LOADING:
			loadingStage.act();
			loadingStage.draw();

			// update loads a slice of the queue and returns true when all is loaded; the screen
			// then still waits on the timer, and with whole-second long division "> 5" needs at
			// least 6000 ms and "> 6" at least 7000 ms.
			if (manager.update()) {
				// isShow limits message 9 to one send per loading screen.
				if ((System.currentTimeMillis() - loadingPlayer.time) / 1000 > 5
						&& !loadingPlayer.isShow && !isFirstGame) {
					try {
						if (!Doodle2DActivity._instance.adFree) {
							Message msg = Platform.getHandler(Doodle2DActivity._instance).obtainMessage(9, false);
					        Platform.getHandler(Doodle2DActivity._instance).sendMessage(msg);
						}
					} catch (Exception e) {
					}
					loadingPlayer.isShow = true;
				}
				if ((System.currentTimeMillis() - loadingPlayer.time) / 1000 > 6) {
					initGame();
					stageStatu = STAGE_MAIN;
					setMainInput();
				}
			}
			break;
		// The season backdrop and game stage are drawn behind the main menu, so the menu floats
		// over a still level.
		case STAGE_MAIN:
			renderSeasonStage();
			gameStage.act(delta);
			gameStage.draw();
			
			mainStage.act();
			mainStage.draw();
			if (isShopShow) {
				shopInMainNumberRender.n = Doodle2DActivity._instance.gold;
				shopStage.act();
				shopStage.draw();
			}
			break;
		case STAGE_GAME:
			// Dialog code may install a processor; play keeps input off every frame.
			if (Gdx.input.getInputProcessor() != null) {
				Gdx.input.setInputProcessor(null);
			}

			// Jumping is polled: holding the screen keeps calling jump whenever the doctor allows
			// it.
			if (Gdx.input.isTouched() && doctor.canJump()) {
				doctor.jump();
			}

			if (!doctor.isDead) {
				// At 60 frames per second delta is about 0.0167, so each frame adds about 5.8
				// units to all three counters.
				float addDistance = SPEED * delta;

				distance += addDistance;
				backDistance += addDistance;
				totalDistance += addDistance;
				distanceNumberRender.n = (int) (totalDistance / 10);
				// A positive result names an ice group, a negative one a block group, matching the
				// ids readMap assigned; zero means neither.
				int ice = doctor.checkCollide(obstacles, delta);
				if (ice > 0) {
					// Every obstacle of the hit ice group sinks 90 units and is removed; the loop
					// stops at the first larger iceIndex, relying on ids rising in spawn order.
					for (final Obstacle o : obstacles) {
						if (o.iceIndex == ice) {
							// The empty-actions check keeps an ice piece from getting a second
							// sink action while the first is still running.
							if (o.getActions().size == 0) {
								o.addAction(sequence(delay(0.18f),
										moveBy(0, -90, 0.18f), run(new Runnable() {
											@Override
											public void run() {
												// Removal happens at the end of the action; the next
												// deleteOutScreenObstacles call frees everything in
												// toDeleteObstacles, these included.
												o.getStage().getRoot().removeActor(o);
												toDeleteObstacles.add(o);
											}
										})));
							}
							continue;
						} else if (o.iceIndex > ice) {
							break;
						}
					}
				} else if (ice < 0) {
					// For a block hit, pieces of index 15 shrink vertically and 16 horizontally
					// before removal; the loop stops at the first blockIndex below the hit id,
					// since ids fall in spawn order.
					for (final Obstacle o : obstacles) {
						if (o.index == 15 && o.blockIndex == ice) {
							o.addAction(sequence(
									Actions.scaleTo(1, 0, 0.2f),
									run(new Runnable() {
										@Override
										public void run() {
											o.getStage().getRoot().removeActor(o);
											toDeleteObstacles.add(o);
										}
									})));
							continue;
						}
						if (o.index == 16 && o.blockIndex == ice) {
							o.addAction(sequence(
									Actions.scaleTo(0, 1, 0.2f),
									run(new Runnable() {
										@Override
										public void run() {
											o.getStage().getRoot().removeActor(o);
											toDeleteObstacles.add(o);
										}
									})));
							continue;
						}
						if (o.blockIndex < ice) {
							break;
						}
					}
				}
			}

			// Above y 300 both cameras follow the doctor at half speed: at y 400 the offset is 50
			// and the camera centre moves to 290; the HUD moves by the same offset so it stays
			// fixed on screen.
			if (doctor.getY() > 300) {
				float newY = (doctor.getY() - 300) * 0.5f;
				gameStage.getCamera().position.y = 240 + newY;
				gameStage.getCamera().update();
				getCurrentSeasonGameStage().getCamera().position.y = 240 + newY;
				getCurrentSeasonGameStage().getCamera().update();
				distanceNumberRender.setY(distanceY + newY);
				distanceWord.setY(distanceY + newY);
			} else {
				gameStage.getCamera().position.y = 240;
				gameStage.getCamera().update();
				getCurrentSeasonGameStage().getCamera().position.y = 240;
				getCurrentSeasonGameStage().getCamera().update();
				distanceNumberRender.setY(distanceY);
				distanceWord.setY(distanceY);
			}
			
			// Season stage (backdrop and obstacles) first, then the game stage with HUD, flag and
			// doctor on top.
			renderSeasonStage();
			gameStage.act(delta);
			gameStage.draw();
			
			// stopMove zeroes background1.speed, so the death branch runs once per death even
			// though isDead stays set until revive or restart.
			if (checkOver() && background1.speed != 0) {
				if (doctor.deadType == 0) {
					FlurryHelper.fl("deadType", "deadType0", "0");
				} else {
					FlurryHelper.fl("deadType", "deadType1", "1");
				}
				loseSound();
				stopMove();
				setOverAnimation();
			} else {
				if (background1.speed != 0) {
					// The flag scrolls with the world until its right edge passes x 0, then hides.
					if (startPoint.getRight() > 0) {
						startPoint.translate(-SPEED * delta, 0);
					} else {
						startPoint.setVisible(false);
					}
					// Off-screen obstacles are freed before the next item is spawned, so the pool
					// can hand them out again.
					deleteOutScreenObstacles();
					updateNewObstacle();
				}
			}
			break;
		// The world is frozen; the rate dialog takes precedence over the revive panel, which takes
		// precedence over the game-over panel, and a shop opened from the revive panel is drawn on
		// top.
		case STAGE_OVER:
			renderSeasonStage();
			gameStage.act(delta);
			gameStage.draw();

			if (isRateStageShow) {
				rateStage.act();
				rateStage.draw();
			} else {
				if (isReviveShow) {
					goldNumberInRevive.n = Doodle2DActivity._instance.gold;
					reviveStage.act();
					reviveStage.draw();
				} else {
					gameOverStage.act();
					gameOverStage.draw();
				}
			}
			
			if (isGameShopShow) {
				shopInMainNumberRender.n = Doodle2DActivity._instance.gold;
				shopStage.act();
				shopStage.draw();
			}
			break;
		case STAGE_QUIT:
			renderSeasonStage();
			gameStage.act(delta);
			gameStage.draw();

			quitStage.act();
			quitStage.draw();
			break;
		// Level select with an optional shop on top when unlocking needs more gold.
		case STAGE_SELECT:
			selectStage.act();
			selectStage.draw();
			if (isSelectStoreShow) {
				shopInMainNumberRender.n = Doodle2DActivity._instance.gold;
				shopStage.act();
				shopStage.draw();
			}
			break;
		}
	}

	// ////////////////Obstacle///////////

	void clearObstacles() {
		// Pending deletions are freed to the pool first, then every remaining live obstacle is
		// taken off its stage and the list emptied.
		if (toDeleteObstacles.size > 0) {
			obstacles.removeAll(toDeleteObstacles, true);
			obstaclePool.freeAll(toDeleteObstacles);
		}
		toDeleteObstacles.clear();

		if (obstacles.size > 0) {
			for (Obstacle o : obstacles) {
				o.getStage().getRoot().removeActor(o);
			}
			obstacles.clear();
		}
		
		// Hides the flag as well, since it marks the end of a map.
		startPoint.setVisible(false);
	}

	void initObstacles() {
		// Obtains 50 obstacles and frees them straight away so the pool starts full and early runs
		// do not allocate.
		obstacles = new Array<Obstacle>(50);
		toDeleteObstacles = new Array<Obstacle>(16);

		for (int i = 0; i < 50; i++) {
			obstacles.add(obstaclePool.obtain());
		}
		obstaclePool.freeAll(obstacles);
		obstacles.clear();
	}

	void resetObstacle() {
		// A new run always begins with map 0 of the level, from its first item.
		currentMapIndex = 0;
		currentItemIndex = 0;
		updateNewObstacle();
	}

	void reviveObstacle() {
		// A revive replays the current map from its first item.
		currentItemIndex = 0;
		updateNewObstacle();
	}

	Random random = new Random();

	void updateNewObstacle() {
		// Spawns from the current level's map set onto the current season stage.
		addObstacles(getMapData(), getCurrentSeasonGameStage());
	}

	void stopMove() {
		// Obstacle.speed is a class field, so one assignment halts every obstacle.
		background1.speed = 0;
		background2.speed = 0;
		background3.speed = 0;
		Obstacle.speed = 0;
	}

	long lastTouchTime;

	boolean canTouch() {
		// Shared 100 ms throttle for all buttons: a call that returns true starts a new window, so
		// a second tap 80 ms later is rejected.
		if (System.currentTimeMillis() - lastTouchTime > 100) {
			lastTouchTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	TextureRegion[] getCurrentItemRegion() {
		// Item regions for currentLevel, or null for any value other than 1 to 3.
		switch (currentLevel) { 
		case 1:
			return items1;
		case 2:
			return items2;
		case 3:
			return items3;
		}
		
		return null;
	}
	
	void addObstacles(ArrayList<ItemData>[] mapData, Stage stage) {
		// Spawns at most one item per call, which render makes once per frame while the world
		// moves.
		if (currentItemIndex < getMapData()[currentMapIndex].size()) {
			newdata = mapData[currentMapIndex].get(currentItemIndex);
			// An item spawns once its map x is within 1100 of distance, and is placed at x + 800 -
			// distance: an item at 1200 spawns when distance reaches 100, at screen x 1900.
			if (newdata.x - distance <= 1100) {
				Obstacle o = obstaclePool.obtain();
				o.init(newdata.index, getCurrentItemRegion()[newdata.index - 1], newdata.x
						+ 800 - distance, newdata.y, newdata.heightNumber);
				
				if (newdata.index == 10) {
					// Index 10 items also get the current season's suolian regions and use slot 10
					// as their main region.
					o.lian = currentLevel == 1 ? s1lian1 : currentLevel == 2 ? s2lian1 : s3lian1;
					o.lian2 = currentLevel == 1 ? s1lian2 : currentLevel == 2 ? s2lian2 : s3lian2;
					o.region = getCurrentItemRegion()[10];
				} else if (newdata.index == 12 || newdata.index == 13) {
					// Ice and block ids are copied onto the obstacle so render can match them
					// against collision results.
					o.iceIndex = newdata.iceIndex;
				} else if (newdata.index == 14) {
					// Index 14 items get the current season's "a142" region.
					switch (currentLevel) {
					case 1:
						o.regionBlock = block1Region;
						break;
					case 2:
						o.regionBlock = block2Region;
						break;
					case 3:
						o.regionBlock = block3Region;
						break;
					}
					o.blockIndex = newdata.blockIndex;
				} else if (newdata.index == 15 || newdata.index == 16) {
					o.blockIndex = newdata.blockIndex;
				}
				stage.addActor(o);
				obstacles.add(o);
				distanceWord.setZIndex(o.getZIndex() + 5);
				distanceNumberRender.setZIndex(o.getZIndex() + 5);
				currentItemIndex++;

				// Once the last item of the map spawns, the flag is placed 400 to its right to
				// mark where the next map starts.
				if (currentItemIndex == getMapData()[currentMapIndex].size()) {
					startPoint.setX(o.getX() + 400);
					startPoint.setVisible(true);
				}
			}
		} else {
			// The next map is chosen only after every obstacle of the current one has gone, and
			// all distance counters for the map restart from 0.
			if (obstacles.size == 0) {
				
				backDistance = 0;
				
				// Draws from 1 to length - 1; a repeat of the current map is bumped by one and
				// wrapped, and a wrap to 0 is replaced with 1 to 5, so with 10 maps a current map
				// 9 that repeats becomes 0 and then 1 to 5; map 0 is never chosen here.
				int pick = (random.nextInt(getMapData().length - 1) + 1)
						% getMapData().length;
				
				if (currentMapIndex == pick) {
					pick++;
				}
				currentMapIndex = pick;
				
				currentMapIndex %= getMapData().length;
				
				if (currentMapIndex == 0) {
					currentMapIndex = random.nextInt(5) + 1;
				}
				
				currentItemIndex = 0;
				distance = 0;
			}
		}
	}

	void deleteOutScreenObstacles() {
		// Obstacles whose right edge is left of x 0 are taken off their stage; ones no longer on a
		// stage are skipped.
		for (final Obstacle o : obstacles) {
			if (o != null && o.getRight() < 0) {
				if (o.getStage() == null || o.getStage().getRoot() == null) continue;
				o.getStage().getRoot().removeActor(o);
				toDeleteObstacles.add(o);
			}
		}
		// Ice and block pieces removed by their actions are already in toDeleteObstacles and are
		// freed here too.
		if (toDeleteObstacles.size > 0) {
			obstacles.removeAll(toDeleteObstacles, true);
		}
		obstaclePool.freeAll(toDeleteObstacles);
		toDeleteObstacles.clear();
	}

	void restart() {
		try {
			// Full run reset: sends message 6, resets the revive count and price, and counts the
			// run toward playTime's ad interval.
			Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(6);
		} catch (Exception e) {}
		reviveNumber = 0;
		revivePrice = 1;
		
		mapShowNumber = 0;
		playTime++;
		distance = 0;
		totalDistance = 0;
		// Clearing must come before resetObstacle, which spawns map 0's first item at once.
		clearObstacles();
		resetObstacle();
		// Restores SPEED on all three backgrounds and the obstacles, which stopMove and initGame
		// set to 0.
		background1.speed = SPEED;
		background2.speed = SPEED;
		background3.speed = SPEED;
		Obstacle.speed = SPEED;
		doctor.reset();
		
		distanceWord.setVisible(true);
		distanceNumberRender.setVisible(true);

	}

	void revive() {
		try {
			Platform.getHandler(Doodle2DActivity._instance).sendEmptyMessage(6);
		} catch (Exception e) {
		}
		
		// The price is updated after it was paid: revives 1 to 3 cost 1, 4 to 6 cost 2, then 4, 8,
		// and 16 from the thirteenth on.
		reviveNumber++;
		if (reviveNumber % 3 == 0) {
			revivePrice *= 2;
			if (revivePrice > 16) {
				revivePrice = 16;
			}
		}
		
		distance = 0;
		// Progress inside the current map is taken back: a total of 5000 with 1200 since the map
		// started drops to 3800, showing 380.
		totalDistance -= backDistance;
		backDistance = 0;
		if (totalDistance < 0) {
			totalDistance = 0;
		}
		
		// The current map then restarts from its first item with the world moving again.
		clearObstacles();
		reviveObstacle();
		background1.speed = SPEED;
		background2.speed = SPEED;
		background3.speed = SPEED;
		Obstacle.speed = SPEED;
		doctor.reset();
		// The flag marks the doctor's restart point.
		startPoint.setVisible(true);
		startPoint.setX(doctor.getX());
	}

	boolean checkOver() {
		// Death is read straight from the doctor; render guards against repeated handling.
		return doctor.isDead;
	}

	Action getDeadAction() {
		// deadType 1 knocks the doctor back 60 and up 100 while tilting to 80 degrees; any other
		// type sends it up 100 with two full spins.
		if (doctor.deadType == 1) {
			return parallel(Actions.moveBy(-60, 100, 0.5f, Interpolation.pow2),
					rotateTo(80, 0.5f));
		}
		return parallel(Actions.moveBy(0, 100, 0.5f, Interpolation.pow2),
				rotateBy(720, 0.5f));
	}

	void setReviveShow() {
		// Opens the revive panel with the current price and routes touches to it alone.
		isReviveShow = true;
		reviveLifePriceNumber.n = revivePrice;
		Gdx.input.setInputProcessor(reviveStage);
		reviveTime.clearActions();
		// Countdown shows 3, 2, 1 a second apart, removes input at 3 s so no late tap can revive,
		// and ends the run at 3.5 s.
		reviveTime.addAction(sequence(run(new Runnable(){
			@Override
			public void run() {
				reviveTime.n = 3;
			}}),
			delay(1),
			run(new Runnable(){
			@Override
			public void run() {
				reviveTime.n = 2;
			}}),
			delay(1),
			run(new Runnable(){
			@Override
			public void run() {
				reviveTime.n = 1;
			}}),
			delay(1),
			run(new Runnable() {
				@Override
				public void run() {
					Gdx.input.setInputProcessor(null);
				}
			}),
			delay(0.5f),
			run(new Runnable() {
				@Override
				public void run() {
					isReviveShow = false;
					gameover();
				}
			})
			));
	}
	
	void stopRevive() {
		// Clearing the countdown's actions stops it before it reaches gameover.
		reviveTime.clearActions();
	}

	void setOverAnimation() {
		// Death pose for 0.5 s, a 0.6 s fall of 800 units off screen, then STAGE_OVER with the
		// revive offer.
		doctor.addAction(sequence(getDeadAction(), Actions.moveBy(0, -800, 0.6f), run(new Runnable(){
			@Override
			public void run() {
				stageStatu = STAGE_OVER;
				setReviveShow();
			}})));
	}

	int getBestScore() {
		// Best score for currentLevel, with level 3's used for any other value.
		switch (currentLevel) {
		case 1:
			return bestScore1;
		case 2:
			return bestScore2;
		default:
			return bestScore3;
		}
	}
	
	void gameover() {
		// The final score is the HUD value, totalDistance / 10.
		gameOverScore.n = (int) distanceNumberRender.n;
		gameOverRecordNumber.n = 0;
		// A score above 2000 unlocks the next level, up to 3.
		if (gameOverScore.n > 2000) {
			if (maxLevel != 3) {
				maxLevel++;
				pref.putInteger("max", maxLevel);
				pref.flush();
			}
		}
		
		int bestScore = getBestScore();
		// A new best is saved under the level's key; only one above 500 also earns 1 gold and sets
		// the record value to 1.
		if ((int) distanceNumberRender.n > bestScore) {
			bestScore = (int) distanceNumberRender.n;
			if ((int) distanceNumberRender.n > 500) {
				gameOverRecordNumber.n = 1;
				Doodle2DActivity._instance.gold++;
				pref.putInteger("gold", Doodle2DActivity._instance.gold);
			}
			switch (currentLevel) {
			case 1:
				pref.putInteger("best", bestScore);
				bestScore1 = bestScore;
				break;
			case 2:
				pref.putInteger("best2", bestScore);
				bestScore2 = bestScore;
				break;
			case 3:
				pref.putInteger("best3", bestScore);
				bestScore3 = bestScore;
				break;
			}
			
			// Every third new best opens the rate dialog once; isRated is saved so it is not
			// offered again.
			bestScoreTime++;
			if (bestScoreTime >= 3 && !isRated) {
				bestScoreTime = 0;
				isRateStageShow = true;
				pref.putBoolean("rate", true);
				isRated = true;
				setRateInput();
			}
			
			pref.flush();
			newRecord.setVisible(true);
			newRecord.addAction(sequence(
					Actions.scaleTo(1.5f, 1.5f), Actions.scaleTo(1f, 1f, 0.2f)));
		} else {
			newRecord.setVisible(false);
		}
		 
		// gameover can run with input still on the rate dialog, so the game-over input is
		// installed only when nothing else holds input.
		if (Gdx.input.getInputProcessor() == null) {
			setOverInput();
		}
		gameOverBestScore.n = bestScore;
		
		
		try {
			if (!Doodle2DActivity._instance.adFree) {
		        // Unless adFree is set, sends message 5 with arguments 14 and 12 and a rectangle
		        // from (150, 410) to (650, 480).
		        Message.obtain(Platform.getHandler(Doodle2DActivity._instance), 5, 14, 12, new Rect(150, 410, 650, 480)).sendToTarget();
			}
		} catch (Exception e) {
		
		}
		
		// Every third run sends message 9 unless the rate dialog is showing or adFree is set.
		if (playTime >= 3 && !isRateStageShow) {
			playTime = 0;
			
			try {
				if (!Doodle2DActivity._instance.adFree) {
					Message msg = Platform.getHandler(Doodle2DActivity._instance).obtainMessage(9, false);
			        Platform.getHandler(Doodle2DActivity._instance).sendMessage(msg);
				}
			} catch (Exception e) {}
		}
	}
	
	Action getTouchAction() {
		// 0.2 s press pulse (up to 1.1 scale and back) that buttons chain before running their
		// effect.
		return sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f));
	}
	
	/**
	 * The menu, its quit dialog and the level select play musicMain, and every other state plays
	 * the game track. The select keeps the game track when it is opened from game over, so pause
	 * stops both.
	 */
	void mPause() {
		stopMainMusic();
		stopGameMusic();
	}
	
	void mResume() {
		// The menu, quit dialog and level select use the menu track; every other state uses the
		// game track.
		if (stageStatu == STAGE_MAIN || stageStatu == STAGE_QUIT || stageStatu == STAGE_SELECT) {
			playMainMusic();
		} else {
			playGameMusic();
		}
	}
	

	@Override
	public void pause() {
		// Music is stopped only if the window has also lost focus.
		super.pause();
		if (!hasFocus) {
			mPause();
		}
	}

	@Override
	public void resume() {
		// Music restarts only when the window has focus.
		super.resume();
		if (hasFocus) {
			mResume();
		}
	}
	
	public GameScreen() {
		// Assets are only queued here; they finish loading through manager.update in render or in
		// the comic's busy-wait.
		manager.load("game.pack", TextureAtlas.class);
		manager.load("drshop.pack", TextureAtlas.class);
		
		manager.load("season1.pack", TextureAtlas.class);
		manager.load("season2.pack", TextureAtlas.class);
		manager.load("season3.pack", TextureAtlas.class);
		
		manager.load("game.ogg", Music.class);
		manager.load("menu.ogg", Music.class);
		
		manager.load("button.ogg", Sound.class);
		manager.load("lose2.ogg", Sound.class);
		
		manager.load("select.pack", TextureAtlas.class);
		
		pref = Gdx.app.getPreferences("dr_jump");
		playTime = 0;
		
		bestScore1 = pref.getInteger("best", 0);
		bestScore2 = pref.getInteger("best2", 0);
		bestScore3 = pref.getInteger("best3", 0);
		isRated = pref.getBoolean("rate", false);

		
		// first, music and max fall back to true, true and 1 on a fresh install.
		isFirstGame = pref.getBoolean("first", true);
		isMusicOn = pref.getBoolean("music", true);
		maxLevel = pref.getInteger("max", 1);
		
		// Best scores above 2000 raise the unlocked level, with level 2's score checked first.
		if (bestScore2 > 2000) {
			maxLevel = 3;
		} else if (bestScore1 > 2000 && maxLevel < 2) {
			maxLevel = 2;
		}
		
		// A random season among 1 to 3 is shown behind the main menu until the player picks a
		// level.
		currentLevel = 1 + new Random().nextInt(3);
		// New players start with 3 gold.
		Doodle2DActivity._instance.gold = pref.getInteger("gold", 3);
		Doodle2DActivity._instance.adFree = pref.getBoolean("adfree", false);
		
		// initLoading must run before startManHua, which animates the comic images it creates.
		initLoading();
		
		// The first launch saves "first" as false before showing the comic, so later launches go
		// through the loading screen.
		if (isFirstGame) {
			isFirstGame = false;
			pref.putBoolean("first", false);
			pref.flush();
			startManHua();
		} else {
			stageStatu = STAGE_LOADING;
		}
	}

	/**
	 * Loading screen actor: a spinning circle behind a looping eight-frame animation, with a
	 * "loading" label and dots.
	 */
	class LoadingPlayer extends Actor {
		Animation animation;
		TextureRegion region;
		float stateTime;
		int dotNumber;

		public boolean isShow;
		public long time;

		public LoadingPlayer() {
			// Constructing it sets STAGE_LOADING and removes input; startManHua can override the
			// state afterwards.
			stageStatu = STAGE_LOADING;
			Gdx.input.setInputProcessor(null);
			isShow = false;
			// Start time for the loading thresholds in render and for the circle's rotation.
			time = System.currentTimeMillis();
			dotNumber = 0;
			// 0.15 s per frame, so the eight frames loop every 1.2 s.
			animation = new Animation(0.15f, loadingRegions);
			stateTime = 0;
			region = animation.getKeyFrame(stateTime, true);
			setSize(region.getRegionWidth(), region.getRegionHeight());
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			stateTime += delta;
			region = animation.getKeyFrame(stateTime, true);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			// The circle rotates by elapsed milliseconds over 10, about 100 degrees per second,
			// around its own centre at (400, 200).
			batch.draw(yuan, 400 - yuan.getRegionWidth() / 2f, 200
					- yuan.getRegionHeight() / 2f, yuan.getRegionWidth() / 2f,
					yuan.getRegionHeight() / 2f, yuan.getRegionWidth(),
					yuan.getRegionHeight(), 1, 1,
					(System.currentTimeMillis() - time) / 10);
			batch.draw(region, 400 - region.getRegionWidth() / 2f,
					200 - region.getRegionHeight() / 2f, getOriginX(),
					getOriginY(), getWidth(), getHeight(), 1, 1, getRotation());
			batch.draw(loading, 280, 60);

			// Four dots are drawn at fixed positions every frame.
			batch.draw(dot, 420, 62);
			batch.draw(dot, 450, 62);
			batch.draw(dot, 480, 62);
			batch.draw(dot, 510, 62);
		}
	}
	
	/**
	 * Flag marker drawn with one of two regions; its constructor reads gameAtlas, so it can only
	 * be built after initGame assigns that atlas.
	 */
	class Flag extends Actor {
		
		TextureRegion region1;
		TextureRegion region2;
		
		public Flag() {
			region1 = gameAtlas.findRegion("flag1");
			region2 = gameAtlas.findRegion("flag2");
		}
		
		public void draw(SpriteBatch batch, float parentAlpha) {
			// The flag switches from flag2 to flag1 once it has scrolled left of x 260.
			if (getX() < 260) {
				batch.draw(region1, getX(), getY());
			} else {
				batch.draw(region2, getX(), getY());
			}
		}
	}
}
