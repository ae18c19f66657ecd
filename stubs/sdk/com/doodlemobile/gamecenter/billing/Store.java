/*
 * Stand-in for the maker's in-app billing store, which can't be had here. The billing handler
 * takes a goods index as the message's what and starts that purchase; the store answers unpaid,
 * so no goods is delivered. Only a test's own call sets paid.
 */
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Store {
	static final String TAG = "Store";
	public static boolean paid;
	private final Goods[] goods;
	private final Handler billingHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Goods item = goods[msg.what];
			Log.d(TAG, "purchase " + item.productID);
			if (paid) {
				item.onPurchaseSuccess();
			} else {
				Log.d(TAG, "unpaid " + item.productID);
			}
		}
	};

	public Store(String base64PublicKey, Goods[] goods) {
		this.goods = goods;
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	public void onCreate(Activity activity) {
		Log.d(TAG, "onCreate");
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "not our result " + requestCode);
		return false;
	}
}
