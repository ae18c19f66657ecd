/*
 * Hosts the libGDX game as an Android activity and hooks the platform SDK, the in-app store and
 * analytics into the activity lifecycle. It builds the store from a fixed list of goods when the
 * object is constructed, and keeps a static `_instance` plus `gold` and `adFree` fields that
 * purchase callbacks write to. `onCreate` must run before any purchase completes, because that is
 * where `_instance` is assigned. Keep-screen-on changes are always applied on the UI thread,
 * whatever thread calls `setScreenOn`.
 */
package com.dm.ssc.drjump;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.screen.GameScreen;
import com.flurry.android.FlurryAgent;
import com.sponsorpay.SponsorPay;
import com.tapjoy.TapjoyConnect;

public class Doodle2DActivity extends AndroidApplication {
	private static String FLURRY_ID ;
	/**
	 * `SKU_ID` and `SKU_NUM` are parallel arrays, so index i pairs a product with the gold it
	 * grants; for example, `sku_499` grants 50.
	 */
	private static final String[] SKU_ID = { "sku_199", "sku_499", "sku_999",
			"sku_1999", "sku_4999", "sku_9999" };
	private static final int[] SKU_NUM = { 20, 50, 100, 200, 500, 1000 };
	/** Public keys are encoded in base-64 **/
	String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
	/**
	 * Each item receives the activity. Only the first pack (`sku_199`, 20 gold) passes `adFree` as
	 * false; the other five also grant ad-free.
	 */
	private Goods[] goodsArray = { new HintGoods(this, SKU_ID[0], SKU_NUM[0], false),
			new HintGoods(this, SKU_ID[1], SKU_NUM[1], true),
			new HintGoods(this, SKU_ID[2], SKU_NUM[2], true),
			new HintGoods(this, SKU_ID[3], SKU_NUM[3], true),
			new HintGoods(this, SKU_ID[4], SKU_NUM[4], true),
			new HintGoods(this, SKU_ID[5], SKU_NUM[5], true) };
	/**
	 * Field initialisers run in declaration order, so `store` must be declared after `goodsArray`
	 * and before `billHandler`, which reads from it.
	 */
	private Store store = new Store(base64EncodedPublicKey, goodsArray);
	public final Handler billHandler = store.getBillingHandler();
	private long uiThreadId;
	public static Doodle2DActivity _instance;

	public int gold;
	public boolean adFree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Tapjoy integration
		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");

		// `onCreate` runs on the main thread, so its thread id is the reference that `isUIThread`
		// compares against.
		uiThreadId = Thread.currentThread().getId();
		FLURRY_ID = getResources().getString(R.string.flurryId);
		 // `HintGoods.onPurchaseSuccess` updates gold through this static reference.
		 _instance = this;
		Platform.onCreate(this, true);
		// for in-app purchase
		store.onCreate(this);
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {

			@Override
			public void onServerTimeRecived(long servertime) {
			}
		});

		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {

			@Override
			public void onFullSCreenClosed() {
			}
		});
	}

	public boolean isUIThread() {
		return Thread.currentThread().getId() == uiThreadId;
	}

	boolean isScreenOn;

	/**
	 * Window flags have to change on the UI thread, so calls from other threads are posted. In
	 * that case `isScreenOn` only changes when the posted runnable runs, so a read straight after
	 * the call can still see the old value.
	 */
	public void setScreenOn(final boolean screenOn) {
		if (isUIThread())
			doSetScreenOn(screenOn);
		else
			runOnUiThread(new Runnable() {
				public void run() {
					doSetScreenOn(screenOn);
				}
			});
	}

	private void doSetScreenOn(boolean screenOn) {
		if (screenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isScreenOn = screenOn;
	}

	public boolean isScreenOn() {
		return isScreenOn;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Uses the id read from resources in `onCreate`, which runs before `onStart`.
		FlurryAgent.onStartSession(this, FLURRY_ID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
		try {
			SponsorPay.start("YOUR_SPONSORPAY_APP_ID", null, null,
					this);
		} catch (RuntimeException e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.onDestroy();
		// for in-app purchase
		store.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Copies window focus into a static field that the game screen can read.
		GameScreen.hasFocus = hasFocus;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The store gets the first chance at the result, and the superclass sees it only when the
		// store does not claim it.
		if (!store.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
