/*
 * Store item that, on a successful purchase, adds its gold amount to the activity's total, marks
 * the player ad-free if this pack grants it, and saves both values to `GameScreen.pref` with a
 * flush. `adFree` is only ever set to true here, so once granted it stays.
 */
package com.dm.ssc.drjump;

import android.app.Activity;

import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.screen.GameScreen;

public class HintGoods extends Goods {
	private Activity mainActivity;
	private int increment;
	private boolean adFree;
	public HintGoods(Activity activity, String productID, int increment, boolean adFree) {
		super(productID);
		mainActivity = activity;
		this.increment = increment;
		this.adFree = adFree;
	}
	@Override
	public final void onPurchaseSuccess() {
		FlurryHelper.fl("purchase", "sucess", increment+"");
		// Depends on `Doodle2DActivity._instance` having been set in `onCreate`.
		Doodle2DActivity._instance.gold += increment;
		GameScreen.pref.putInteger("gold",
				Doodle2DActivity._instance.gold);
		if (adFree) {
			Doodle2DActivity._instance.adFree = true;
		}
		GameScreen.pref.putBoolean("adfree",
				Doodle2DActivity._instance.adFree);
		GameScreen.pref.flush();
	}
}
