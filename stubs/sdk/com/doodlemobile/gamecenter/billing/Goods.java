/*
 * Stand-in for the maker's game-center SDK: a product the store sells.
 */
package com.doodlemobile.gamecenter.billing;

public abstract class Goods {
	final String productID;

	public Goods(String productID) {
		this.productID = productID;
	}

	public abstract void onPurchaseSuccess();
}
