// Stand-in for the in-app billing helper (Purchase): an item and its state (0 purchased,
// 1 cancelled, 2 refunded).
package com.drabetia.dictionary.chinese.french.util;

public class Purchase {
	private final String sku;
	private final int purchaseState;

	/**
	 * Takes a sku and state, not signed JSON.
	 */
	Purchase(String sku, int purchaseState) {
		this.sku = sku;
		this.purchaseState = purchaseState;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
